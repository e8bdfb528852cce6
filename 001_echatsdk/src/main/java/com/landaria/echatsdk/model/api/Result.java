/*
 * Generic reply envelope built by two factories: success sets the flag and stores the data, while
 * error stores a code and message and leaves successful false and result null.
 */
package com.landaria.echatsdk.model.api;

import com.landaria.echatsdk.model.BaseModel;

/**
 * The API reply envelope: {"successful", "errorCode", "errorMsg", "result"}.
 */
public class Result<T> extends BaseModel {
    private boolean successful;
    private int errorCode;
    private String errorMsg;
    private T result;

    /**
     * A success leaves errorCode at 0 and errorMsg null, so isSuccessful, not the code, is the
     * value to branch on.
     */
    public static <T> Result<T> success(T data) {
        Result<T> result = new Result<>();
        result.successful = true;
        result.result = data;
        return result;
    }

    /**
     * successful keeps its default false, so even error(0, msg) is told apart from a success only
     * by that flag.
     */
    public static <T> Result<T> error(int errorCode, String errorMsg) {
        Result<T> result = new Result<>();
        result.errorCode = errorCode;
        result.errorMsg = errorMsg;
        return result;
    }

    public boolean isSuccessful() {
        return successful;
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
}
