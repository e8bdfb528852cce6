package com.landaria.echatsdk.logs.net;

/**
 * Turns the body of a 2xx response into a Result.
 */
public interface ResponseHandler<T> {
    Result<T> parse(String response);
}
