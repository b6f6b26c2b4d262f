/*
 * Drives the order detail screen through one long flow. It starts on a new unpaid send bill:
 * fields, actions, copying the number, then cancelling it. Next it opens a fixed finished order
 * from the list's finished tab, deletes it, and checks the backend and the list. Last, it pays a
 * fixed buy order's goods price through PayActivity with BillingStandIn answering paid, and waits
 * for the detail to reload. A second test opens a bill the backend lacks.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderListActivity;
import com.ixdelin.mobile.module.errand.fragments.OrderListFragment;
import com.ixdelin.mobile.stubs.BillingStandIn;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

/** One order's detail, its actions and the goods price payment. */
public class OrderDetailJobTest extends OrderTestSupport {
    /**
     * Fixed bills from the copied orders data. The data directory is copied once per JVM, so
     * deleting FINISHED below holds for every later test in the run.
     */
    static final String PAID_LATER = "E20261210101500006";
    static final String FINISHED = "E20261208170500008";

    @Test
    public void showsActsPaysTheGoodsAndCopies() throws Exception {
        String bill = createBill(1);
        ErrandOrderDetailActivity send = detail(bill, 1);
        assertEquals("待付款", text(send, R.id.tv_order_status));
        assertEquals("文件，3kg", text(send, R.id.tv_item_name));
        assertEquals("卓越世纪中心1号楼", text(send, R.id.tv_get_from_where));
        assertEquals("国贸大厦", text(send, R.id.tv_location_go_to));
        assertEquals("取消订单", text(send, R.id.tv_order_normal));
        assertEquals("去支付", text(send, R.id.tv_order_high_light));

        // The clipboard's first item must be the bill number exactly.
        send.findViewById(R.id.tv_order_num_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) send.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(bill, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        send.findViewById(R.id.tv_order_normal).performClick();
        confirm();
        settle(() -> "已取消".equals(text(send, R.id.tv_order_status)));
        assertEquals("订单已取消，如有疑问请联系客服", text(send, R.id.tv_order_cancel_time));
        assertEquals("删除订单", text(send, R.id.tv_order_normal));
        assertEquals("再来一单", text(send, R.id.tv_order_high_light));
        // The backend stores a cancelled order as status 3, the status the list test filters on.
        assertEquals(3, order(bill).get("status").getAsInt());

        ActivityController<ErrandOrderListActivity> list = Robolectric.buildActivity(ErrandOrderListActivity.class).setup();
        OrderListFragment finished = tab(list.get(), 4, 6);
        // Waits until the bill is in the tab's data and every row is laid out, so the child index
        // equals the data index.
        settle(() -> bills(finished).contains(FINISHED) && rows(finished).getChildCount() == bills(finished).size());
        rows(finished).getChildAt(bills(finished).indexOf(FINISHED)).performClick();
        Intent opened = nextStarted(list.get());
        // The list is paused and stopped while the detail is on top; after restart and resume, the
        // deleted bill must drop out of its data.
        list.pause().stop();
        ErrandOrderDetailActivity done = launch(ErrandOrderDetailActivity.class, opened);
        settle(() -> FINISHED.equals(text(done, R.id.tv_order_num)));
        assertEquals("删除订单", text(done, R.id.tv_order_normal));
        done.findViewById(R.id.tv_order_normal).performClick();
        confirm();
        settle(done::isFinishing);
        assertNull(order(FINISHED));
        list.restart().resume();
        settle(() -> !bills(finished).contains(FINISHED));

        ErrandOrderDetailActivity buy = detail(PAID_LATER, 2);
        assertEquals("配送中", text(buy, R.id.tv_order_status));
        assertEquals(order(PAID_LATER).get("buyGoodsInfo").getAsString(), text(buy, R.id.tv_item_buy_name));
        assertEquals(order(PAID_LATER).get("buyAddress").getAsString(), text(buy, R.id.tv_buy_location_buy));
        // The price is shown in yuan, while order_price below carries hundredths: 13500 shows as
        // ¥135.00.
        assertEquals("¥135.00", text(buy, R.id.tv_real_price));
        assertTrue(visible(buy.findViewById(R.id.tv_item_order_pay)));

        buy.findViewById(R.id.tv_item_order_pay).performClick();
        ShadowActivity.IntentForResult pay = shadowOf(buy).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        assertEquals(29, pay.intent.getIntExtra("payType", 0));
        // The goods payment uses the bill number with a _goods suffix, not the bare number.
        assertEquals(PAID_LATER + "_goods", pay.intent.getStringExtra("bilNum"));
        assertEquals(13500L, pay.intent.getLongExtra("order_price", 0));

        PayActivity payment = launch(PayActivity.class, pay.intent);
        // Switched only after PayActivity is launched and before pay is tapped, so this payment
        // returns RESULT_OK.
        BillingStandIn.answerPaidForTest(true);
        payment.findViewById(R.id.btn_pay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(payment).getResultCode());
        ((TextView) buy.findViewById(R.id.tv_order_num)).setText("");
        shadowOf(buy).receiveResult(pay.intent, shadowOf(payment).getResultCode(), shadowOf(payment).getResultIntent());
        settle(() -> PAID_LATER.equals(text(buy, R.id.tv_order_num)));
    }

    @Test
    public void copyDoesNothingWithoutADetail() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrandOrderDetailActivity.class);
        // E404 is not in the backend, and the toast repeats the requested number.
        ErrandOrderDetailActivity missing = launch(ErrandOrderDetailActivity.class, intent.putExtra("bill_num", "E404").putExtra("type", 1));
        idleUntil(() -> "订单不存在: E404".equals(ShadowToast.getTextOfLatestToast()));
        missing.findViewById(R.id.tv_order_num_copy).performClick();
        // With no detail loaded, the copy tap must leave the clipboard empty.
        assertFalse(((ClipboardManager) missing.getSystemService(Context.CLIPBOARD_SERVICE)).hasPrimaryClip());
    }
}
