/*
 * Holds one call's outcome, built by the two factories. success sets successful to true and stores
 * the result; error leaves successful false and stores only the code and the message.
 */
package com.landaria.echatsdk.logs.net;

/**
 * Outcome of one IHttp call: successful with the parsed result, or an error code (IHttp.ERROR_*)
 * with its message.
 */
public class Result<T> {
    private boolean successful;
    private int errorCode;
    private String errorMsg;
    private T result;

    /**
     * The cast to T is unchecked because of erasure, so a wrongly typed result fails only where a
     * caller reads it as T.
     */
    @SuppressWarnings("unchecked")
    public static <T> Result<T> success(Object result) {
        Result<T> r = new Result<>();
        r.setSuccessful(true);
        r.setResult((T) result);
        return r;
    }

    /**
     * isSuccessful(), not errorCode, tells the two cases apart, because a success keeps errorCode
     * at 0.
     */
    public static <T> Result<T> error(int errorCode, String errorMsg) {
        Result<T> r = new Result<>();
        r.errorCode = errorCode;
        r.errorMsg = errorMsg;
        return r;
    }

    public boolean isSuccessful() {
        return successful;
    }

    public void setSuccessful(boolean successful) {
        this.successful = successful;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMsg() {
        return errorMsg;
    }

    public T getResult() {
        return result;
    }

    public void setResult(T result) {
        this.result = result;
    }
}
