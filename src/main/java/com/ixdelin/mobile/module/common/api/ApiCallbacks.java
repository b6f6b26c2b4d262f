package com.ixdelin.mobile.module.common.api;

/**
 * Callbacks of the common module's plain (non-Rx) calls.
 */
public class ApiCallbacks {

    public interface ApiCallback {
        /**
         * result is the call's answer object as an Object. The caller casts it.
         */
        void onSuccess(Object result);

        void onFail(Throwable e);
    }
}
