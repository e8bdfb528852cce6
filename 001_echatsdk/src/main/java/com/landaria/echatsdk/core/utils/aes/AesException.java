package com.landaria.echatsdk.core.utils.aes;

/**
 * Thrown when the AES key is unusable or encryption fails.
 */
public class AesException extends Exception {

    public AesException(String message) {
        super(message);
    }

    public AesException(String message, Throwable cause) {
        super(message, cause);
    }
}
