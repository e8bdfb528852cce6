package com.landaria.echatsdk.core.utils.aes;

import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.nio.charset.Charset;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encrypts the visitor's user info for the server with the app's encoding key.
 *
 * The encoding key is 43 Base64 characters holding a 32-byte AES key. The plain text is
 * 16 random bytes, the 4-byte big-endian length of the UTF-8 text, the text and the app id,
 * padded PKCS#7-style to a multiple of 32 bytes. It is encrypted with AES-256/CBC, the IV being
 * the first 16 key bytes, and the result is Base64 text. The server checks the app id at the end.
 */
public class AesUtils {

    private static final Charset UTF_8 = Charset.forName("UTF-8");
    private static final int BLOCK_SIZE = 32;

    private final byte[] aesKey;
    private final String appId;

    public AesUtils(String encodingAesKey, String appId) throws AesException {
        if (encodingAesKey == null || encodingAesKey.length() != 43) {
            throw new AesException("illegal encoding AES key");
        }
        this.aesKey = Base64.decode(encodingAesKey + "=", Base64.DEFAULT);
        this.appId = appId;
    }

    public String encrypt(String text) throws AesException {
        byte[] random = new byte[16];
        new SecureRandom().nextBytes(random);
        byte[] textBytes = text.getBytes(UTF_8);
        byte[] appIdBytes = appId.getBytes(UTF_8);

        ByteArrayOutputStream plain = new ByteArrayOutputStream();
        plain.write(random, 0, random.length);
        int length = textBytes.length;
        plain.write(length >>> 24);
        plain.write(length >>> 16);
        plain.write(length >>> 8);
        plain.write(length);
        plain.write(textBytes, 0, textBytes.length);
        plain.write(appIdBytes, 0, appIdBytes.length);
        int pad = BLOCK_SIZE - plain.size() % BLOCK_SIZE;
        for (int i = 0; i < pad; i++) {
            plain.write(pad);
        }

        try {
            Cipher cipher = Cipher.getInstance("AES/CBC/NoPadding");
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(aesKey, "AES"),
                    new IvParameterSpec(Arrays.copyOfRange(aesKey, 0, 16)));
            return Base64.encodeToString(cipher.doFinal(plain.toByteArray()), Base64.NO_WRAP);
        } catch (Exception e) {
            throw new AesException("encrypt error", e);
        }
    }
}
