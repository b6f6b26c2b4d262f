/*
 * Checks the send page's rules one at a time. Submit reports the first missing input in a fixed
 * order, pickup, destination, weight and then agreement, and only after that sends a signed-out
 * user to sign-in. The weight sheet labels its bar from a 5 kg floor. The tip dialog fits whole on
 * a 360×800 dp screen, caps a typed tip and takes presets. ErrandSendPresenter sends quote
 * failures to showError, but order-creation failures only to onCreateOrderErr.
 */
package com.ixdelin.mobile.module.errand;

import static com.ixdelin.mobile.module.errand.SendErrandJobTest.chooseWeight;
import static com.ixdelin.mobile.module.errand.SendErrandJobTest.sendPage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.utils.AccountHelper;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;
import com.ixdelin.mobile.module.errand.contracts.ErrandSendContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.ErrandSendPresenter;
import com.ixdelin.mobile.module.errand.fragments.HelpToSendFragment;
import com.ixdelin.mobile.module.errand.fragments.ItemInfoBottomSheet;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeSendResult;
import com.ixdelin.mobile.module.errand.model.ErrandOrderSendRequestBody;
import com.ixdelin.mobile.stubs.SignInActivity;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** The rules the send page rests on: its input checks, the weight sheet, the tip dialog, the presenter's errors. */
public class SendPageRulesTest extends ErrandTestBase {

    @Test
    public void submitChecksInputThenAgreementThenSignIn() {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        View root = sendPage(home).getView();
        // With nothing chosen and no account, the pickup check comes first, before any sign-in
        // check.
        assertEquals("请选择取件地点", submit(root));
        AccountHelper.getInstance().signIn(home, "member-1");
        root.findViewById(R.id.layout_from_where).performClick();
        chooseAddress(home, AddressActivity.class, 0);
        assertEquals("请选择往哪里送的地点", submit(root));
        root.findViewById(R.id.layout_go_to).performClick();
        chooseAddress(home, AddressActivity.class, 1);
        assertEquals("请选择物品重量", submit(root));
        // Confirming the sheet at step 0 still counts as choosing a weight.
        chooseWeight(sendPage(home), 0).getView().findViewById(R.id.tv_ensure).performClick();
        assertEquals(home.getString(R.string.errand_read_agreement_first), submit(root));

        ((CheckBox) root.findViewById(R.id.agreement_check)).setChecked(true);
        // Clearing the "account" preferences signs the user out, which is why sign-in starts next.
        home.getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
        // null means submit showed no message; it opened the sign-in screen instead.
        assertNull(submit(root));
        assertEquals(SignInActivity.class.getName(), nextStarted(home).getComponent().getClassName());
    }

    @Test
    public void weightSheetLabelsTheBarFromItsMinimum() {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        HelpToSendFragment page = sendPage(home);
        ItemInfoBottomSheet sheet = chooseWeight(page, 0);
        View view = sheet.getView();
        // At step 0 the bar's current label reads as the "<5kg" minimum, not as a number.
        assertEquals("<5kg", text(view, R.id.tv_item_min_weight));
        assertEquals("30kg", text(view, R.id.tv_item_max_weight));
        assertEquals("<5kg", text(view, R.id.tv_item_weight));
        ((android.widget.SeekBar) view.findViewById(R.id.seek_bar_weight)).setProgress(3);
        // Step 3 is 5 + 3 = 8 kg.
        assertEquals("8kg", text(view, R.id.tv_item_weight));
        ((RecyclerView) view.findViewById(R.id.rv_tags)).findViewHolderForAdapterPosition(2).itemView.performClick();
        view.findViewById(R.id.tv_ensure).performClick();
        assertEquals("鲜花，8kg", text(page.getView(), R.id.tv_item_info));
    }

    @Test
    @Config(qualifiers = "w360dp-h800dp")
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void tipDialogShowsWholeCapsTheTypedTipAndTakesPresets() {
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        View root = sendPage(home).getView();
        root.findViewById(R.id.layout_tip).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        RecyclerView presets = dialog.findViewById(R.id.rv_tips);
        // The dialog's six presets are laid out asynchronously after it shows.
        idleUntil(() -> presets.getChildCount() == 6);
        // the send page makes it half the screen width tall: each part shows whole, unscrolled
        for (View part : new View[]{dialog.findViewById(R.id.iv_dismiss), presets.getChildAt(5),
                dialog.findViewById(R.id.etv_fee_input_tip), dialog.findViewById(R.id.tv_max_value), dialog.findViewById(R.id.tv_ensure)}) {
            Rect shown = new Rect();
            // A true result with a visible height equal to the full height means the part is
            // neither hidden nor clipped.
            assertTrue(part.getGlobalVisibleRect(shown) && shown.height() == part.getHeight());
        }
        EditText input = dialog.findViewById(R.id.etv_fee_input_tip);
        input.setText("500");
        // Typing 500 is capped at once to the 200 maximum and written with two decimals.
        assertEquals("200.00", input.getText().toString());
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertEquals("¥200.00", text(root, R.id.tv_tip));

        // The page reopens the same dialog, so the presets and input found earlier still apply.
        root.findViewById(R.id.layout_tip).performClick();
        idleUntil(() -> presets.getChildCount() == 6);
        // Picking a preset clears the typed amount; preset 2 is ¥5.00.
        presets.getChildAt(2).performClick();
        assertEquals("", input.getText().toString());
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertEquals("¥5.00", text(root, R.id.tv_tip));

        root.findViewById(R.id.layout_tip).performClick();
        idleUntil(() -> presets.getChildCount() == 6);
        // Preset 0 is a zero tip.
        presets.getChildAt(0).performClick();
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertEquals("¥0.00", text(root, R.id.tv_tip));
    }

    /** Records what the presenter hands its view. */
    static class SendView implements ErrandSendContract.View {
        /**
         * Each field holds the last value its callback got and stays null until that callback
         * runs.
         */
        String error;
        Throwable createError;
        ErrandOrderFeeSendResult quote;

        @Override public void showError(String message) { error = message; }
        @Override public void onCalFeeSuccess(ErrandOrderFeeSendResult result) { quote = result; }
        /**
         * A created order is not recorded; only the errors are checked.
         */
        @Override public void onCreateOrderSuccess(ErrandOrder order) { }
        @Override public void onCreateOrderErr(Throwable err) { createError = err; }
    }

    @Test
    public void presenterShowsQuoteErrorsAndHandsOnOrderErrors() {
        SendView view = new SendView();
        ErrandSendPresenter presenter = new ErrandSendPresenter();
        presenter.attachView(view);
        ErrandOrderSendRequestBody body = new ErrandOrderSendRequestBody();
        body.setSendPickUpAddress("卓越世纪中心1号楼");
        // A body with only a pickup address is refused by the quote, and showError gets "error:"
        // followed by a non-empty message.
        presenter.calFeeForSend(body);
        idleUntil(() -> view.error != null);
        assertTrue(view.error.startsWith("error:") && view.error.length() > "error:".length());
        assertNull(view.quote);

        presenter.createSendOrder(body);
        // error is cleared before waiting, so the check below shows that the failed create reached
        // only onCreateOrderErr, not showError.
        view.error = null;
        idleUntil(() -> view.createError != null);
        assertNull(view.error);
    }
}
