/*
 * Walks a send order through the home activity. sendPage waits for the HelpToSendFragment,
 * addresses are picked through AddressActivity, and chooseWeight opens the goods sheet and sets
 * the weight bar, after which the page shows a quote. Submitting starts PayActivity for a result;
 * the test fetches the created order from the backend by the bill extra and matches its type,
 * status, weight and total fee against the intent and the page. Handing the paid result back to
 * home opens the order detail and replaces the send page. A second test follows the agreement link
 * to the web view.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.activities.WebViewActivity;
import com.ixdelin.mobile.module.common.utils.AccountHelper;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;
import com.ixdelin.mobile.module.errand.fragments.HelpToSendFragment;
import com.ixdelin.mobile.module.errand.fragments.ItemInfoBottomSheet;
import com.ixdelin.mobile.stubs.BillingStandIn;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

/** Send an errand, from the addresses and the weight to a quote, an order and its payment. */
public class SendErrandJobTest extends ErrandTestBase {

    static HelpToSendFragment sendPage(ErrandRootActivity home) {
        // The page is looked up again after the wait because idleUntil hands back nothing;
        // SendPageRulesTest reuses this helper.
        idleUntil(() -> page(home, HelpToSendFragment.class) != null);
        return page(home, HelpToSendFragment.class);
    }

    /** Opens the goods sheet, moves the weight bar by steps and confirms. */
    static ItemInfoBottomSheet chooseWeight(HelpToSendFragment page, int steps) {
        page.getView().findViewById(R.id.layout_item_info).performClick();
        // The sheet is added under a tag to the page's child fragment manager, and its view exists
        // only once pending work has run, hence the two waits.
        idleUntil(() -> page.getChildFragmentManager().findFragmentByTag("ItemInfoBottomSheet") != null);
        ItemInfoBottomSheet sheet = (ItemInfoBottomSheet) page.getChildFragmentManager().findFragmentByTag("ItemInfoBottomSheet");
        idleUntil(() -> sheet.getView() != null);
        ((SeekBar) sheet.getView().findViewById(R.id.seek_bar_weight)).setProgress(steps);
        return sheet;
    }

    @Test
    public void sendsAnErrandFromAddressesAndWeightToPayment() throws Exception {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        HelpToSendFragment page = sendPage(home);
        View root = page.getView();
        // A signed-in account is needed, otherwise a complete submit opens sign-in instead of
        // payment, as SendPageRulesTest shows.
        AccountHelper.getInstance().signIn(home, "member-1");

        root.findViewById(R.id.layout_from_where).performClick();
        // Address 0 is the pickup point, as the next assertion on tv_get_from_where checks.
        chooseAddress(home, AddressActivity.class, 0);
        root.findViewById(R.id.layout_go_to).performClick();
        chooseAddress(home, AddressActivity.class, 2);
        assertEquals("卓越世纪中心1号楼", text(root, R.id.tv_get_from_where));

        chooseWeight(page, 5).getView().findViewById(R.id.tv_ensure).performClick();
        assertEquals("文件，10kg", text(root, R.id.tv_item_info));
        // The quote arrives asynchronously; the total leaves "¥0.00" once it has been shown.
        idleUntil(() -> !"¥0.00".equals(text(root, R.id.tv_total_pay_price)));
        assertTrue(visible(root.findViewById(R.id.layout_order_detail)));
        assertTrue(text(root, R.id.tv_distance).endsWith("Km"));

        ((CheckBox) root.findViewById(R.id.agreement_check)).setChecked(true);
        root.findViewById(R.id.btn_submit).performClick();
        // Submit first creates the order on the backend and only then starts the pay activity, so
        // the test waits for that start.
        idleUntil(() -> shadowOf(home).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult pay = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(PayActivity.class.getName(), pay.intent.getComponent().getClassName());
        // The pay intent carries the bill number under "bilNum", while the detail intent uses
        // "bill_num".
        String billNum = pay.intent.getStringExtra("bilNum");
        JsonObject order = backend("GET", "errand/order/" + billNum + "/client", null).getAsJsonObject();
        assertEquals(1, order.get("type").getAsInt());
        assertEquals(1, order.get("status").getAsInt());
        assertEquals(10, order.get("sendGoodsMaxWeight").getAsInt());
        assertEquals(order.get("totalFee").getAsLong(), pay.intent.getLongExtra("order_price", 0));
        // totalFee is in cents: 1234 would show as "¥12.34".
        assertEquals(String.format("¥%.2f", order.get("totalFee").getAsLong() / 100.0), text(root, R.id.tv_total_pay_price));

        // Set before the pay activity is launched, so the answer is in place when the pay button
        // is clicked.
        BillingStandIn.answerPaidForTest(true);
        PayActivity payActivity = launch(PayActivity.class, pay.intent);
        payActivity.findViewById(R.id.btn_pay).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(payActivity).getResultCode());
        // Robolectric does not route the pay activity's result back by itself, so it is delivered
        // to home here with the same intent.
        shadowOf(home).receiveResult(pay.intent, Activity.RESULT_OK, null);
        Intent detail = nextStarted(home);
        assertEquals(ErrandOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(billNum, detail.getStringExtra("bill_num"));
        // After payment, home holds a new send page instance.
        assertNotSame(page, sendPage(home));
    }

    @Test
    public void agreementLinkOpensTheAgreement() {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        TextView agreement = sendPage(home).getView().findViewById(R.id.register_agreement);
        Spanned text = (Spanned) agreement.getText();
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        // The first clickable span covers exactly the agreement title in its brackets.
        assertEquals("《跑腿用户服务协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        links[0].onClick(agreement);
        Intent intent = nextStarted(home);
        assertEquals(WebViewActivity.class.getName(), intent.getComponent().getClassName());
        // The content extra holds markup text, checked here only by its "<".
        assertTrue(intent.getStringExtra("intent_key_content").contains("<"));
    }
}
