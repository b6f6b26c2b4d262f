/*
 * Launches the errand home against the backend's setting file and checks the tabs, the pager and
 * the closed overlay. Where a test needs other hours, weekdays or sections, it rewrites the file
 * first by text replacement. These replacements depend on exact text in the original setting:
 * startTime 0, endTime 86399, the full weekday list and a buyAddress4Buy object. The base class
 * restores the file after each test.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** The errand home from the backend's setting. */
public class ErrandHomeJobTest extends ErrandTestBase {

    @Test
    public void showsSendAndBuyTabsFromTheSetting() {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Tabs appear only after the setting has loaded, so the test waits for both before
        // checking.
        idleUntil(() -> tabs.getTabCount() == 2);
        assertEquals("帮我送", tabs.getTabAt(0).getText());
        assertEquals("帮我买", tabs.getTabAt(1).getText());
        // GONE means open: the unmodified setting covers every hour of every weekday.
        assertEquals(View.GONE, home.findViewById(R.id.layout_bg).getVisibility());
        assertEquals(2, ((ViewPager) home.findViewById(R.id.view_pager)).getAdapter().getCount());
    }

    @Test
    public void showsTheClosedOverlayOutsideBusinessHours() throws Exception {
        // open today only in the hour that lies twelve hours away
        int hour = (Calendar.getInstance().get(Calendar.HOUR_OF_DAY) + 12) % 24;
        // Times are seconds of the day; for hour 15 the window is 54000 to 57599, which cannot
        // contain the current hour, twelve hours away. The patterns allow spaces around the colon
        // but need the original values exactly; otherwise the setting stays unchanged.
        writeSetting(originalSetting().replaceAll("\"startTime\"\\s*:\\s*0", "\"startTime\": " + hour * 3600)
                .replaceAll("\"endTime\"\\s*:\\s*86399", "\"endTime\": " + (hour * 3600 + 3599)));
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        idleUntil(() -> tabs.getTabCount() == 2);
        View overlay = home.findViewById(R.id.layout_bg);
        assertEquals(View.VISIBLE, overlay.getVisibility());
        // The overlay must show the app's closed-hours string, not only be visible.
        assertEquals(home.getString(R.string.errand_store_non_business), ((TextView) home.findViewById(R.id.tv_content)).getText().toString());
    }

    @Test
    public void isClosedOnTheWeekdaysNotListed() throws Exception {
        // business days count Monday as 1 and Sunday as 7
        int today = (Calendar.getInstance().get(Calendar.DAY_OF_WEEK) + 5) % 7 + 1;
        // Calendar numbers Sunday 1 to Saturday 7, and (d + 5) % 7 + 1 maps Sunday 1 to 7 and
        // Monday 2 to 1. The loop then lists every other day comma-separated; for today 3 it
        // builds "1, 2, 4, 5, 6, 7".
        StringBuilder others = new StringBuilder();
        for (int day = 1; day <= 7; day++) {
            if (day != today) {
                others.append(others.length() == 0 ? "" : ", ").append(day);
            }
        }
        // replace is literal, so the original must hold the list with exactly this spacing.
        writeSetting(originalSetting().replace("[1, 2, 3, 4, 5, 6, 7]", "[" + others + "]"));
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        idleUntil(() -> ((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() == 2);
        assertEquals(View.VISIBLE, home.findViewById(R.id.layout_bg).getVisibility());

        // A second launch with only today listed must hide the overlay, showing that the first
        // result came from the weekday and not from the hours.
        writeSetting(originalSetting().replace("[1, 2, 3, 4, 5, 6, 7]", "[" + today + "]"));
        ErrandRootActivity open = launch(ErrandRootActivity.class, null);
        idleUntil(() -> ((TabLayout) open.findViewById(R.id.tab_layout)).getTabCount() == 2);
        assertEquals(View.GONE, open.findViewById(R.id.layout_bg).getVisibility());
    }

    @Test
    public void showsTheNoSettingMessageAndHidesThePager() throws Exception {
        // With no setting file, the home shows the error toast, leaves the pager invisible and
        // adds no tabs.
        writeSetting(null);
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertEquals("出错了！暂无配置跑腿相关信息！", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, home.findViewById(R.id.view_pager).getVisibility());
        assertFalse(((TabLayout) home.findViewById(R.id.tab_layout)).getTabCount() > 0);
    }

    @Test
    public void comesBackWholeWhenRecreated() {
        // Built through a controller rather than launch, so that recreate can be called on it.
        ActivityController<ErrandRootActivity> home = Robolectric.buildActivity(ErrandRootActivity.class).setup();
        idleUntil(() -> buyPage(home.get()) != null);
        // recreate destroys and rebuilds the activity; the buy page must come back with both
        // buy-type children.
        home.recreate();
        idleUntil(() -> buyPage(home.get()) != null);
        ViewGroup buyTypes = buyPage(home.get()).findViewById(R.id.anl_buy_type);
        assertEquals(2, buyTypes.getChildCount());
        ViewGroup toolbar = home.get().findViewById(R.id.toolbar);
        // Clicks every ImageButton in the toolbar, which includes its navigation button; the
        // activity must then be finishing.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
        assertTrue(home.get().isFinishing());
    }

    @Test
    public void buyPageLoadsWithoutTheBuyAddressSection() throws Exception {
        // Removes the buyAddress4Buy object together with its trailing comma; [^}]* only matches
        // an object without nested braces. The first buy type must then read the designated-place
        // string.
        writeSetting(originalSetting().replaceAll("\"buyAddress4Buy\"\\s*:\\s*\\{[^}]*\\},", ""));
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        idleUntil(() -> buyPage(home) != null);
        ViewGroup buyTypes = buyPage(home).findViewById(R.id.anl_buy_type);
        assertEquals(home.getString(R.string.buy_from_designated), ((TextView) buyTypes.getChildAt(0)).getText().toString());
    }
}
