/*
 * Runs the order list activity against the backend. After creating 21 orders, it checks the six
 * tab titles. On the status 1 page it then checks the first page and one load-more against backend
 * pages, that a row tap opens the detail, a cancel through the row button and confirm dialog, and
 * a reload on ReFreshEvent. Each step waits with settle, which advances the main looper 100 ms at
 * a time until the adapter data matches.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderListActivity;
import com.ixdelin.mobile.module.errand.fragments.OrderListFragment;
import com.ixdelin.mobile.module.errand.model.Event.ReFreshEvent;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;

/** The order list in six status tabs. */
public class OrderListJobTest extends OrderTestSupport {

    @Test
    public void listsPagesOpensCancelsAndRefreshes() throws Exception {
        // i % 2 + 1 gives 11 send and 10 buy orders, all in status 1, so that status has more than
        // one 20-row page.
        for (int i = 0; i < 21; i++) {
            createBill(i % 2 + 1);
        }
        ErrandOrderListActivity list = launch(ErrandOrderListActivity.class, null);
        TabLayout tabs = list.findViewById(R.id.tab_layout);
        String[] titles = new String[tabs.getTabCount()];
        for (int i = 0; i < titles.length; i++) {
            titles[i] = tabs.getTabAt(i).getText().toString();
        }
        assertEquals(Arrays.asList("待付款", "待接单", "待取货", "配送中", "已完成", "已取消"), Arrays.asList(titles));

        OrderListFragment waitPay = tab(list, 0, 1);
        settle(() -> bills(waitPay).size() == 20);
        assertEquals(backendPage(1, 0, 20), bills(waitPay));
        ((SmartRefreshLayout) waitPay.findView(R.id.srl_errand_order)).autoLoadMore();
        settle(() -> bills(waitPay).size() > 20);
        // After load more, the adapter equals one 40-row backend page, so the second request
        // appended from offset 20 with no gap or repeat.
        assertEquals(backendPage(1, 0, 40), bills(waitPay));

        RecyclerView rows = rows(waitPay);
        settle(() -> rows.getChildCount() > 0);
        String first = bills(waitPay).get(0);
        rows.getChildAt(0).performClick();
        Intent detail = nextStarted(list);
        assertEquals(ErrandOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(first, detail.getStringExtra("bill_num"));
        assertEquals(order(first).get("type").getAsInt(), detail.getIntExtra("type", 0));

        rows.getChildAt(0).findViewById(R.id.tv_item_order_action_normal).performClick();
        confirm();
        // On a status 1 row the normal button cancels the order, and the page then reloads to 20
        // rows without that bill.
        settle(() -> !bills(waitPay).contains(first) && bills(waitPay).size() == 20);
        assertEquals(3, order(first).get("status").getAsInt());

        String fresh = createBill(1);
        assertFalse(bills(waitPay).contains(fresh));
        // Creating an order alone leaves the page as it is; the event makes it reload from offset
        // 0.
        EventBus.getDefault().post(new ReFreshEvent());
        settle(() -> bills(waitPay).contains(fresh));
        assertEquals(backendPage(1, 0, 20), bills(waitPay));
    }
}
