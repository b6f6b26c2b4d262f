/*
 * Shows a one-button message dialog in the app's alert style over an activity, and does nothing
 * when the activity is null or already finishing.
 */
package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;

import com.ixdelin.mobile.module.errand.R;

public class AlertHelper {

    /**
     * Shows a message with an OK button.
     */
    public static void show(Activity activity, String message, boolean cancelable) {
        // A finishing activity has no window left to host the dialog, so the message is dropped.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle)
                .setMessage(message)
                .setCancelable(cancelable)
                .setPositiveButton(R.string.ord_dialog_confirm, null)
                .create()
                .show();
    }
}
