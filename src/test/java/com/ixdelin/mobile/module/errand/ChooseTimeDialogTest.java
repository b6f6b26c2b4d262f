/*
 * Opens the time dialog from a row on the send page or the buy page, then reads the day list and
 * the time list straight from their adapters. The pick-up test chooses the day after today, checks
 * that it holds a whole day of quarter-hour slots, and checks the label written back to the page.
 * The delivery test checks that the first slot lies the buy arrival time after opening, and that
 * slots step by ten minutes.
 */
package com.ixdelin.mobile.module.errand;

import static com.ixdelin.mobile.module.errand.SendErrandJobTest.sendPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;
import com.ixdelin.mobile.module.errand.fragments.ErrandBuyFragment;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** The time picker of both pages: quarter hours from the next one for pick-up, ten minutes from the arrival time for delivery. */
public class ChooseTimeDialogTest extends ErrandTestBase {

    /**
     * Waits twice before returning: first until the child fragment manager holds the dialog under
     * its tag, then until the day list has an adapter and the time list has laid out a row, so
     * callers can read and click at once; index 0 is days, index 1 is times.
     */
    private static RecyclerView[] open(androidx.fragment.app.Fragment page, int rowId) {
        page.getView().findViewById(rowId).performClick();
        idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("ChooseTimeDialog") != null);
        View dialog = page.getChildFragmentManager().findFragmentByTag("ChooseTimeDialog").getView();
        RecyclerView days = dialog.findViewById(R.id.rv_days);
        RecyclerView times = dialog.findViewById(R.id.rv_day_times);
        idleUntil(() -> days.getAdapter() != null && times.getChildCount() > 0);
        return new RecyclerView[]{days, times};
    }

    @SuppressWarnings("unchecked")
    private static <T> List<T> data(RecyclerView list) {
        // The cast is unchecked, so the caller's element type must match the adapter: strings for
        // the day list and millisecond longs for the time list, as the tests use them.
        return ((BaseQuickAdapter<T, ?>) list.getAdapter()).getData();
    }

    @Test
    public void pickUpTimeIsAQuarterHourUntilTheEndOfTheDayAfterTomorrow() {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        androidx.fragment.app.Fragment page = sendPage(home);
        RecyclerView[] lists = open(page, R.id.layout_take_the_time);
        List<String> days = data(lists[0]);
        // 今天 too, unless its last quarter hour has begun
        assertEquals(Arrays.asList("明天", "后天"), days.subList(days.size() - 2, days.size()));
        // Clicking the day row by its adapter position makes the time list show that day's slots.
        lists[0].findViewHolderForAdapterPosition(days.indexOf("明天")).itemView.performClick();
        List<Long> times = data(lists[1]);
        // 96 is 24 hours times 4 quarter hours, so the chosen day is covered from its first
        // quarter hour to its last.
        assertEquals(96, times.size());
        assertEquals(15 * 60 * 1000L, times.get(1) - times.get(0));
        // Row 4 may not be bound yet; it lies 4 × 15 minutes after the first slot, so it reads
        // 01:00 when the day's slots start at 00:00.
        idleUntil(() -> lists[1].findViewHolderForAdapterPosition(4) != null);
        lists[1].findViewHolderForAdapterPosition(4).itemView.performClick();
        assertEquals("明天01:00", text(page.getView(), R.id.tv_take_time));
    }

    @Test
    public void deliveryTimeStartsAfterTheBuyArrivalTimeInTenMinuteSteps() {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        idleUntil(() -> page(home, ErrandBuyFragment.class) != null && page(home, ErrandBuyFragment.class).getView() != null);
        // Taken before the dialog opens, so the first slot is compared with it allowing one minute
        // either way.
        long opened = System.currentTimeMillis();
        RecyclerView[] lists = open(page(home, ErrandBuyFragment.class), R.id.layout_buy_take_time);
        List<Long> times = data(lists[1]);
        // the setting's arrivalTime4Buy is 45 minutes
        assertTrue(Math.abs(times.get(0) - opened - 45 * 60 * 1000L) < 60 * 1000L);
        assertEquals(10 * 60 * 1000L, times.get(1) - times.get(0));
    }
}
