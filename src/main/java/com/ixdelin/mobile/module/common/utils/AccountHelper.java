/*
 * Keeps the signed-in member's id in private shared preferences. signIn writes the id, and
 * needLogin reports that a login is needed whenever no id is stored. One shared instance serves
 * every caller.
 */
package com.ixdelin.mobile.module.common.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The signed-in member, kept in the app's preferences.
 */
public class AccountHelper {
    private static final String PREFS = "account";
    private static final String KEY_MEMBER_ID = "member_id";
    private static final AccountHelper instance = new AccountHelper();

    public static AccountHelper getInstance() {
        return instance;
    }

    public boolean needLogin(Context context) {
        return prefs(context).getString(KEY_MEMBER_ID, null) == null;
    }

    public void signIn(Context context, String memberId) {
        prefs(context).edit().putString(KEY_MEMBER_ID, memberId).apply();
    }

    private SharedPreferences prefs(Context context) {
        // Going through the application context means the same preferences file is used whichever
        // activity or service is passed in.
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }
}
