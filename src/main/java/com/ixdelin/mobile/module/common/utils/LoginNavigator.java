/*
 * Starts the sign-in screen as a new activity on top of the given one, which must not be null.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;
import android.content.Intent;

import com.ixdelin.mobile.stubs.SignInActivity;

public class LoginNavigator {

    /**
     * Opens the sign-in screen.
     */
    public static void toLogin(Activity activity) {
        activity.startActivity(new Intent(activity, SignInActivity.class));
    }
}
