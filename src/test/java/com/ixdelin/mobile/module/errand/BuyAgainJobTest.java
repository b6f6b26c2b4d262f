/*
 * Tests buying again from a canceled order, first from the canceled tab of the order list and then
 * from an order's detail. Each tap must leave a sticky RebuyEvent that carries the old bill number
 * and the page type: 1 opens the send page (pager item 0) and 2 opens the buy page (pager item 1).
 * The errand home is then started from the intent the screen launched. The test checks the
 * selected page and the fields it filled, and checks that the home removed the sticky event. The
 * second test holds the app's answers until after the 800 ms wait, to show that the rebuy still
 * lands once the setting arrives.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderListActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;
import com.ixdelin.mobile.module.errand.fragments.ErrandBuyFragment;
import com.ixdelin.mobile.module.errand.fragments.HelpToSendFragment;
import com.ixdelin.mobile.module.errand.fragments.OrderListFragment;
import com.ixdelin.mobile.module.errand.model.Event.RebuyEvent;

import java.time.Duration;

import io.reactivex.android.plugins.RxAndroidPlugins;
import io.reactivex.schedulers.TestScheduler;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** Buy again from the list and from the detail. */
public class BuyAgainJobTest extends OrderTestSupport {

    /** Starts the errand home the way the screen asked for it, lets its setting load and its 800 ms wait pass. */
    static ActivityController<ErrandRootActivity> home(Intent started) {
        // The screen must have started the errand home itself. Any other target fails here, before
        // setup runs.
        assertEquals(ErrandRootActivity.class.getName(), started.getComponent().getClassName());
        // setup takes the home through create, start and resume with the launched intent, so the
        // home sees the same extras a real start would.
        ActivityController<ErrandRootActivity> home = Robolectric.buildActivity(ErrandRootActivity.class, started).setup();
        TabLayout tabs = home.get().findViewById(R.id.tab_layout);
        // Two tabs and an existing buy page show that the setting has loaded and the pager's pages
        // exist, so the wait that follows starts from a ready home.
        idleUntil(() -> tabs.getTabCount() == 2 && buyPage(home.get()) != null);
        // Moves the main looper's clock past the home's 800 ms wait, so the delayed rebuy handling
        // runs before the assertions.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        return home;
    }

    @Test
    public void fillsTheSendAndTheBuyPageFromTheOldOrder() throws Exception {
        // The argument matches the event type checked below, here 1 for the send page.
        String sent = createCanceled(1);
        ErrandOrderListActivity list = launch(ErrandOrderListActivity.class, null);
        OrderListFragment canceled = tab(list, 5, 3);
        // Waits until the canceled tab lists the new order first, so the first row's action
        // belongs to that order.
        settle(() -> !bills(canceled).isEmpty() && bills(canceled).get(0).equals(sent) && rows(canceled).getChildCount() > 0);
        rows(canceled).getChildAt(0).findViewById(R.id.tv_item_order_action_high_light).performClick();
        // getStickyEvent reads the event without removing it, which leaves it for the home to
        // consume.
        RebuyEvent event = EventBus.getDefault().getStickyEvent(RebuyEvent.class);
        assertEquals(sent, event.errandOrder.getBillNum());
        assertEquals(1, event.type);

        // The home is built from the intent the list started, not from a fresh one.
        ActivityController<ErrandRootActivity> home = home(nextStarted(list));
        assertEquals(0, ((ViewPager) home.get().findViewById(R.id.view_pager)).getCurrentItem());
        HelpToSendFragment send = page(home.get(), HelpToSendFragment.class);
        assertEquals("卓越世纪中心1号楼", text(send.getView(), R.id.tv_get_from_where));
        assertEquals("张伟", text(send.getView(), R.id.tv_person_from_where));
        assertEquals("国贸大厦", text(send.getView(), R.id.tv_location_go_to));
        assertEquals("王芳", text(send.getView(), R.id.tv_person_go_to));
        // The send page is expected to hide its destination label once the destination has been
        // filled from the old order.
        assertEquals(View.GONE, send.getView().findViewById(R.id.tv_send_to_where_label).getVisibility());
        // The first home is destroyed before the second order, so the next home built is the only
        // one alive.
        home.pause().stop().destroy();

        String bought = createCanceled(2);
        ErrandOrderDetailActivity detail = detail(bought, 2);
        detail.findViewById(R.id.tv_order_high_light).performClick();
        // A tap on the detail's highlighted action posts type 2, the buy page.
        assertEquals(2, EventBus.getDefault().getStickyEvent(RebuyEvent.class).type);
        home = home(nextStarted(detail));
        assertEquals(1, ((ViewPager) home.get().findViewById(R.id.view_pager)).getCurrentItem());
        ErrandBuyFragment buy = page(home.get(), ErrandBuyFragment.class);
        assertEquals("华强北路1019号", text(buy.getView(), R.id.tv_buy_location_buy));
        assertEquals("国贸大厦", text(buy.getView(), R.id.tv_buy_location_receive));
        assertEquals("王芳", text(buy.getView(), R.id.tv_buy_person_receive));
        // The home removes the sticky event once it has used it, so a later home will not refill
        // its pages from the old order.
        assertNull(EventBus.getDefault().getStickyEvent(RebuyEvent.class));
    }

    @Test
    public void aRebuyWaitsForASettingSlowerThanTheWait() throws Exception {
        // A canceled buy order opened in its detail, then rebought, leaves a sticky event with
        // type 2.
        ErrandOrderDetailActivity detail = detail(createCanceled(2), 2);
        detail.findViewById(R.id.tv_order_high_light).performClick();
        // the app's answers are held back until the 800 ms wait has passed
        TestScheduler answers = new TestScheduler();
        // Every observeOn(mainThread) chain built while this handler is installed uses the
        // TestScheduler, so those answers arrive only when triggerActions is called.
        RxAndroidPlugins.setMainThreadSchedulerHandler(scheduler -> answers);
        ActivityController<ErrandRootActivity> home;
        try {
            // The home is created while its answers are held back.
            home = Robolectric.buildActivity(ErrandRootActivity.class, nextStarted(detail)).setup();
            // The 800 ms pass before any answer is delivered, so the wait ends while the setting
            // is still missing.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        } finally {
            // reset in finally restores the real main-thread scheduler even if setup throws.
            // Chains built earlier keep the TestScheduler, which is why triggerActions still
            // releases their answers.
            RxAndroidPlugins.reset();
        }
        // Each poll releases whatever answers are queued, then checks whether the buy page exists
        // yet.
        idleUntil(() -> {
            answers.triggerActions();
            return buyPage(home.get()) != null;
        });
        // A second 800 ms lets anything the late setting scheduled run before the page is checked.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        assertEquals(1, ((ViewPager) home.get().findViewById(R.id.view_pager)).getCurrentItem());
        assertEquals("华强北路1019号", text(buyPage(home.get()), R.id.tv_buy_location_buy));
        assertNull(EventBus.getDefault().getStickyEvent(RebuyEvent.class));
    }
}
