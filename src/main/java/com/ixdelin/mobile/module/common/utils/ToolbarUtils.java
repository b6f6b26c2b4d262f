package com.ixdelin.mobile.module.common.utils;

import android.app.Activity;

import androidx.appcompat.widget.Toolbar;

public class ToolbarUtils {

    /**
     * Titles a page's toolbar: with the hidden-nav-title flag on, the page stands as a tab of a
     * host screen and takes its tab title, otherwise the title it has when navigated to.
     */
    public static void initToolbar(Activity activity, Toolbar toolbar, int hiddenNavTitleRes, int tabTitleRes, int navTitleRes) {
        // A boolean resource, so the choice can differ by resource configuration.
        boolean hiddenNavTitle = activity.getResources().getBoolean(hiddenNavTitleRes);
        toolbar.setTitle(hiddenNavTitle ? tabTitleRes : navTitleRes);
    }
}
