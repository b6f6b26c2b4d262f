package com.maxleap;

import android.content.Context;

import com.ixdelin.mobile.module.common.CommonLibApp;

/**
 * Stand-in for the MaxLeap SDK, which can't be had: the errand code only asks it for the
 * application's context.
 */
public class MaxLeap {

    public static Context getApplicationContext() {
        return CommonLibApp.getInstance();
    }
}
