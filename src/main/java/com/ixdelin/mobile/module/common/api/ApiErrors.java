package com.ixdelin.mobile.module.common.api;

import com.ixdelin.mobile.module.common.CommonLibApp;
import com.ixdelin.mobile.module.common.models.ErrorBody;

import retrofit2.HttpException;

/**
 * Reads the backend's error body out of a failed call.
 */
public class ApiErrors {

    /**
     * The parsed error body of an HTTP error, or null for any other failure or an unreadable body.
     */
    public static ErrorBody getErrorBody(Throwable e) {
        // Only an HttpException carries a response. Network and parse failures give null.
        if (e instanceof HttpException && ((HttpException) e).response() != null
                && ((HttpException) e).response().errorBody() != null) {
            try {
                // Reading the body consumes it. A second read of the same exception fails, is
                // caught, and gives null.
                return CommonLibApp.getInstance().getGson().fromJson(((HttpException) e).response().errorBody().string(), ErrorBody.class);
            } catch (Exception ignored) {
                return null;
            }
        }
        return null;
    }

    /**
     * The error body's message when there is one, else the throwable's own message.
     */
    public static String getErrorMessage(Throwable e) {
        ErrorBody body = getErrorBody(e);
        if (body != null && body.getErrorMessage() != null) {
            return body.getErrorMessage();
        }
        // May be null when the throwable has no message.
        return e.getMessage();
    }
}
