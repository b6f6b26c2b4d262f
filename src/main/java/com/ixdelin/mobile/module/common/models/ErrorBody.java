package com.ixdelin.mobile.module.common.models;

/**
 * The JSON body the backend answers an error with.
 */
public class ErrorBody {
    /**
     * Filled by Gson from the keys errorCode and errorMessage. errorCode stays 0 when absent.
     */
    private int errorCode;
    private String errorMessage;

    public int getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
