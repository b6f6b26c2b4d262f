/*
 * Drives the 帮我买 page of the errand home under Robolectric. What the page shows and sends is
 * compared with what the backend answers for the same query. The tests cover a nearby-buy order
 * placed from the device's last known location and then paid, and repricing in designated-address
 * mode. They also cover the order in which submit checks its inputs, a setting that offers no buy
 * mode, and how the presenter reports fee and order errors. Further tests cover reference-image
 * upload, location refusal and the estimated-price dialog. The page's internals are read through
 * its private buyRequest field.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.common.activities.AddressActivity;
import com.ixdelin.mobile.module.common.activities.ChooseAddressActivity;
import com.ixdelin.mobile.module.common.activities.PayActivity;
import com.ixdelin.mobile.module.common.adapters.SelectedImageAdapter;
import com.ixdelin.mobile.module.common.models.AMEvent;
import com.ixdelin.mobile.module.common.utils.AccountHelper;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.activities.ErrandRootActivity;
import com.ixdelin.mobile.module.errand.contracts.ErrandBuyContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.ErrandBuyPresenter;
import com.ixdelin.mobile.module.errand.fragments.ErrandBuyFragment;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderBuyRequest;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeBuyResult;
import com.ixdelin.mobile.stubs.BillingStandIn;
import com.ixdelin.mobile.stubs.SignInActivity;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Buy an errand on the 帮我买 page. */
public class BuyErrandJobTest extends ErrandTestBase {

    @Test
    public void buysNearbyHereThenQuotesADesignatedPlace() throws Exception {
        // Places a nearby-buy order, reprices the page in designated mode, then pays the first
        // order and checks the detail that opens.
        Application app = RuntimeEnvironment.getApplication();
        // Fine location is granted and a GPS fix is set as the last known location, so the page
        // can locate without a live provider.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(22.5531);
        here.setLongitude(114.0381);
        here.setTime(System.currentTimeMillis());
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        // The backend's reverse lookup of the same coordinates is the buy address that the order
        // should end up with.
        JsonObject located = backend("GET", "geo/reverse/client?latitude=22.5531&longitude=114.0381", null).getAsJsonObject();

        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        ErrandBuyFragment buy = openBuyPage(home);
        View v = buy.getView();
        // Signing in after launch is enough, because needLogin reads the preferences each time it
        // is called.
        AccountHelper.getInstance().signIn(home, "member-13800138001");
        // A nonzero buy latitude shows that the location answer has reached the order request.
        idleUntil(() -> request(buy).getBuyLatitude() != 0);

        v.findViewById(R.id.layout_buy_get_location).performClick();
        // Picks the second saved address as the receiver. The next line fetches the same entry
        // from the backend so it can be compared.
        chooseAddress(home, AddressActivity.class, 1);
        JsonObject receiver = backend("GET", "member/address/client", null).getAsJsonObject().getAsJsonArray("results").get(1).getAsJsonObject();
        ((EditText) v.findViewById(R.id.etv_buy_info)).setText("两瓶鲜牛奶");
        ((CheckBox) v.findViewById(R.id.agreement_check)).setChecked(true);
        // Submitting with goods entered and the agreement checked should price the order, create
        // it and then open payment.
        v.findViewById(R.id.btn_submit).performClick();

        ShadowActivity.IntentForResult[] pay = new ShadowActivity.IntentForResult[1];
        // Polls until the page starts the pay screen for a result. The one-element array lets the
        // lambda keep the intent it found.
        idleUntil(() -> (pay[0] = shadowOf(home).getNextStartedActivityForResult()) != null);
        assertEquals(PayActivity.class.getName(), pay[0].intent.getComponent().getClassName());
        // The pay intent carries the new bill number, which is used to fetch the order as the
        // backend stored it.
        String bill = pay[0].intent.getStringExtra("bilNum");
        JsonObject order = backend("GET", "errand/order/buy/" + bill + "/client", null).getAsJsonObject();
        // The price handed to payment must equal the stored order's total fee, so the page may not
        // pass its own rounding.
        assertEquals(order.get("totalFee").getAsLong(), pay[0].intent.getLongExtra("order_price", -1));
        assertEquals("两瓶鲜牛奶", order.get("buyGoodsInfo").getAsString());
        // buyAddressType 1 is the nearby mode the page starts in. The designated mode below sends
        // 2.
        assertEquals(1, order.get("buyAddressType").getAsInt());
        assertEquals(located.get("detailAddress").getAsString(), order.get("buyAddressDetail").getAsString());
        assertEquals(located.get("latitude").getAsDouble(), order.get("buyLatitude").getAsDouble(), 0);
        assertEquals(receiver.get("buildingAndStreetNum").getAsString(), order.get("receiverAddress").getAsString());
        assertEquals(receiver.get("tel").getAsString(), order.get("receiverPhone").getAsString());

        // designated mode: a searched place, priced as the backend prices those coordinates
        ((LinearLayout) v.findViewById(R.id.anl_buy_type)).getChildAt(1).performClick();
        // Opens the place list for the designated buy address.
        v.findViewById(R.id.layout_buy_address_from_where).performClick();
        TextView distance = v.findViewById(R.id.tv_distance);
        // The distance text from before the search lets the wait below detect that the quote has
        // been refreshed.
        String before = distance.getText().toString();
        JsonObject shop = searchPlace(home, "烘焙");
        idleUntil(() -> !before.equals(distance.getText().toString()));
        // Rebuilds the fee query the page should have made from the searched shop and the chosen
        // receiver, and asks the backend directly.
        JsonObject quote = backend("POST", "errand/order/buy/calcFee/client", "{\"buyAddressType\":2,\"buyLatitude\":" + shop.get("latitude")
                + ",\"buyLongitude\":" + shop.get("longitude") + ",\"receiverLatitude\":" + receiver.get("latitude")
                + ",\"receiverLongitude\":" + receiver.get("longitude") + "}").getAsJsonObject();
        // Fees come in cents, so a totalFee of 1550 shows as ¥15.50.
        assertEquals(String.format("¥%.2f", quote.get("totalFee").getAsLong() / 100.0), text(v, R.id.tv_total_pay_price));
        // The distance is shown in km with two decimals, so 3.456 shows as 3.46Km.
        assertEquals(String.format("%.2fKm", quote.get("distance").getAsDouble()), distance.getText().toString());
        assertEquals(shop.get("buildingAndStreetNum").getAsString(), text(v, R.id.tv_buy_location_buy));

        // paid: the order's detail opens and the page is rebuilt
        BillingStandIn.answerPaidForTest(true);
        // The pay screen is launched with the very intent the buy page started.
        PayActivity payPage = launch(PayActivity.class, pay[0].intent);
        payPage.findViewById(R.id.btn_pay).performClick();
        // Clearing earlier starts makes nextStarted return the activity that this result triggers.
        shadowOf(home).clearNextStartedActivities();
        // The test forwards the pay screen's result code and intent to the home itself, as the
        // home would receive them after payment.
        shadowOf(home).receiveResult(pay[0].intent, shadowOf(payPage).getResultCode(), shadowOf(payPage).getResultIntent());
        Intent detail = nextStarted(home);
        assertEquals(ErrandOrderDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(bill, detail.getStringExtra("bill_num"));
        // The detail opens with the paid bill and type 2, the buy type.
        assertEquals(2, detail.getIntExtra("type", 0));
        // A different fragment instance with a view shows that the page was rebuilt after payment.
        idleUntil(() -> page(home, ErrandBuyFragment.class) != buy && page(home, ErrandBuyFragment.class).getView() != null);
    }

    @Test
    public void submitChecksEachInputInTurn() throws Exception {
        // Each submit returns the message the page showed, and each step fixes one input so the
        // next check is reached.
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        ErrandBuyFragment buy = openBuyPage(home);
        View v = buy.getView();
        AccountHelper.getInstance().signIn(home, "member-13800138001");
        ((LinearLayout) v.findViewById(R.id.anl_buy_type)).getChildAt(1).performClick();
        // In designated mode with nothing chosen, the buy address is checked first.
        assertEquals("请选择购买地址", submit(v));

        v.findViewById(R.id.layout_buy_address_from_where).performClick();
        searchPlace(home, "华强北");
        // With the buy place chosen, the destination is checked next.
        assertEquals("请选择送达目的地", submit(v));

        v.findViewById(R.id.layout_buy_get_location).performClick();
        chooseAddress(home, AddressActivity.class, 0);
        // The Km text shows the quote for both places has come back, so the delivery time it set
        // is in place before being cleared.
        idleUntil(() -> text(v, R.id.tv_distance).endsWith("Km"));
        // The delivery time is saved, set to zero to reach the time check, and restored
        // afterwards.
        long time = request(buy).getDeliveryTime();
        request(buy).setDeliveryTime(0);
        assertEquals("请选择送达时间！", submit(v));

        request(buy).setDeliveryTime(time);
        // With every input given, the unchecked agreement is the remaining block.
        assertEquals(home.getString(R.string.errand_read_agreement_first), submit(v));

        ((CheckBox) v.findViewById(R.id.agreement_check)).setChecked(true);
        // signed out (AccountHelper keeps the member in its "account" preferences)
        RuntimeEnvironment.getApplication().getSharedPreferences("account", Context.MODE_PRIVATE).edit().clear().commit();
        shadowOf(home).clearNextStartedActivities();
        // No message is shown when signed out, because submit goes to the sign-in screen instead.
        assertNull(submit(v));
        // The signed-out submit opens the sign-in screen.
        assertEquals(SignInActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());

        // signed in, goods left empty: priced first, then asked for the goods, no order
        AccountHelper.getInstance().signIn(home, "member-13800138001");
        shadowOf(home).clearNextStartedActivities();
        // The fee request runs first and the goods check comes after its answer, so the toast is
        // awaited rather than returned.
        submit(v);
        idleUntil(() -> "请输入需要购买的物品信息！".equals(ShadowToast.getTextOfLatestToast()));
        // No activity is started, so no order reaches payment.
        assertNull(shadowOf(home).getNextStartedActivity());
    }

    @Test
    public void submitAsksForABuyModeWhenTheSettingOffersNone() throws Exception {
        // Both buy-mode switches are turned off in the stored setting, leaving the page with no
        // mode chosen.
        writeSetting(originalSetting().replace("\"specifiedAddressSwitch\": true", "\"specifiedAddressSwitch\": false")
                .replace("\"nearbyBuySwitch\": true", "\"nearbyBuySwitch\": false"));
        ErrandBuyFragment buy = openBuyPage(launch(ErrandRootActivity.class, null));
        // With neither mode offered, submit asks the user to choose a buy mode.
        assertEquals("请选择就近购买还是指定地址购买", submit(buy.getView()));
    }

    @Test
    public void presenterReportsFeeAndOrderFailures() throws Exception {
        List<String> calls = new ArrayList<>();
        // The presenter is attached to a view that only records calls, so its callbacks can be
        // checked without the page.
        ErrandBuyPresenter presenter = new ErrandBuyPresenter();
        presenter.attachView(new RecordingView(calls));
        // A designated-mode request without receiver coordinates. Its error text is fetched from
        // the backend first so the presenter's report can be compared with it.
        ErrandOrderBuyRequest noReceiverPoint = new ErrandOrderBuyRequest();
        noReceiverPoint.setBuyAddressType(2);
        noReceiverPoint.setBuyLatitude(22.537);
        noReceiverPoint.setBuyLongitude(114.024);
        noReceiverPoint.setReceiverAddress("国贸大厦");
        noReceiverPoint.setBuyGoodsInfo("面包");
        String feeError = backend("POST", "errand/order/buy/calcFee/client", new Gson().toJson(noReceiverPoint)).getAsJsonObject().get("errorMessage").getAsString();
        // The order count before the fee call shows that a failed quote creates no order.
        long orders = backend("GET", "errand/order/client?limit=1", null).getAsJsonObject().get("count").getAsLong();

        presenter.onCalFeeForBuy(noReceiverPoint, true);
        idleUntil(() -> !calls.isEmpty());
        // An extra idle lets any further callbacks arrive, so the single-entry check also rules
        // out a second call.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // Fee errors reach the view through showError, with the backend's message behind an
        // "error:" prefix.
        assertEquals(Collections.singletonList("showError:error:" + feeError), calls);
        assertEquals(orders, backend("GET", "errand/order/client?limit=1", null).getAsJsonObject().get("count").getAsLong());

        calls.clear();
        // A nearby-mode request with a receiver point but no receiver address, which the backend
        // refuses to turn into an order.
        ErrandOrderBuyRequest noReceiver = new ErrandOrderBuyRequest();
        noReceiver.setBuyAddressType(1);
        noReceiver.setReceiverLatitude(22.54);
        noReceiver.setReceiverLongitude(114.118);
        String orderError = backend("POST", "errand/order/buy/client", new Gson().toJson(noReceiver)).getAsJsonObject().get("errorMessage").getAsString();
        presenter.createOrderForBuy(noReceiver);
        idleUntil(() -> !calls.isEmpty());
        // Order errors reach the view through onCreateOrderErr with the same prefix.
        assertEquals(Collections.singletonList("onCreateOrderErr:error:" + orderError), calls);
    }

    @Test
    public void uploadsPickedReferenceImagesIntoTheRequest() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Storage and camera permissions are granted so that tapping the image slot goes straight
        // to the picker.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.CAMERA);
        ErrandRootActivity home = launch(ErrandRootActivity.class, null);
        ErrandBuyFragment buy = openBuyPage(home);
        RecyclerView images = buy.getView().findViewById(R.id.rv_selected_img);
        // Before any image is picked, the list holds a single child, the slot that opens the
        // picker.
        idleUntil(() -> images.getChildCount() == 1);
        images.getChildAt(0).performClick();

        ShadowActivity.IntentForResult pick = shadowOf(home).getNextStartedActivityForResult();
        // The picker is a content chooser limited to images.
        assertEquals(Intent.ACTION_GET_CONTENT, pick.intent.getAction());
        assertEquals("image/*", pick.intent.getType());
        File picked = new File(app.getCacheDir(), "shelf.jpg");
        // The picked file is written to the app's cache directory and returned as a file URI, in
        // the same form as a picker result.
        Files.write(picked.toPath(), new byte[]{(byte) 0xff, (byte) 0xd8, 1, 2, 3, 4});
        shadowOf(home).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));

        SelectedImageAdapter adapter = (SelectedImageAdapter) images.getAdapter();
        // The upload is done when the adapter holds one URL and the list shows that image next to
        // the add slot.
        idleUntil(() -> adapter.getData().size() == 1 && images.getChildCount() == 2);
        String url = adapter.getData().get(0);
        // The image view is tagged with its URL.
        assertEquals(url, images.getChildAt(0).findViewById(R.id.iv_image).getTag());
        // The URL must come from the upload, not from the local file URI.
        assertTrue(url, url.startsWith("http://"));
        // The order request lists the uploaded URL as its reference image.
        assertEquals(Collections.singletonList(url), request(buy).getBuyGoodsReferenceImageList());
    }

    @Test
    public void refusedLocationPostsLocateFail() {
        LocateFails fails = new LocateFails();
        // Registered before launch so that a failure posted while the page starts is counted. No
        // location permission is granted in this test.
        EventBus.getDefault().register(fails);
        openBuyPage(launch(ErrandRootActivity.class, null));
        assertTrue(fails.count > 0);
    }

    @Test
    public void estimatedGoodsPriceIsKeptInCentsAndCancelResetsIt() {
        ErrandBuyFragment buy = openBuyPage(launch(ErrandRootActivity.class, null));
        View v = buy.getView();
        // Opens the estimated-price dialog.
        v.findViewById(R.id.layout_expected_to_price).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.etv_fee_input)).setText("12.5");
        dialog.findViewById(R.id.tv_ensure).performClick();
        assertEquals("¥12.50", text(v, R.id.tv_expected_to_price));
        // 12.5 yuan is stored as 1250 cents, and the label shows it with two decimals.
        assertEquals(1250, request(buy).getBuyGoodsEstimateFee());

        v.findViewById(R.id.layout_expected_to_price).performClick();
        // Cancel is pressed on the reopened dialog, which is the same dialog object as before.
        dialog.findViewById(R.id.tv_cancel).performClick();
        assertEquals("¥0.00", text(v, R.id.tv_expected_to_price));
        assertEquals(0, request(buy).getBuyGoodsEstimateFee());
        // Cancel resets the price to zero and also empties the input, so the next opening starts
        // blank.
        assertEquals("", ((EditText) dialog.findViewById(R.id.etv_fee_input)).getText().toString());
    }

    // ---- helpers ----

    public static class LocateFails {
        /**
         * Counts the LocateFail events the bus delivers to this subscriber.
         */
        int count;

        @Subscribe
        public void onLocateFail(AMEvent.LocateFail event) {
            count++;
        }
    }

    /**
     * Records each view callback as a string, with the message after a colon, so a test can
     * compare the whole sequence of calls.
     */
    private static class RecordingView implements ErrandBuyContract.View {
        private final List<String> calls;

        RecordingView(List<String> calls) {
            this.calls = calls;
        }

        @Override public void showError(String message) { calls.add("showError:" + message); }
        @Override public void onCalFeeSuccess(ErrandOrderFeeBuyResult result, boolean submit) { calls.add("onCalFeeSuccess"); }
        @Override public void onCalFeeErr(Throwable err) { calls.add("onCalFeeErr"); }
        @Override public void onCreateOrderSuccess(ErrandOrder order) { calls.add("onCreateOrderSuccess"); }
        @Override public void onCreateOrderErr(String err) { calls.add("onCreateOrderErr:" + err); }
    }

    private static ErrandBuyFragment openBuyPage(ErrandRootActivity home) {
        // The page counts as open only once the fragment exists and its view has been created.
        idleUntil(() -> page(home, ErrandBuyFragment.class) != null && page(home, ErrandBuyFragment.class).getView() != null);
        return page(home, ErrandBuyFragment.class);
    }

    /** The page's order request, to check what the inputs wrote into it. */
    private static ErrandOrderBuyRequest request(ErrandBuyFragment buy) {
        try {
            // The request is read from the fragment's private buyRequest field. Renaming that
            // field makes these tests fail with an AssertionError.
            java.lang.reflect.Field field = ErrandBuyFragment.class.getDeclaredField("buyRequest");
            field.setAccessible(true);
            return (ErrandOrderBuyRequest) field.get(buy);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Searches the place list the page opened, taps the only hit and hands it back; answers that place. */
    private static JsonObject searchPlace(Activity host, String keyword) throws Exception {
        // The expected place is the first result of the backend's own search for the keyword.
        JsonObject hit = backend("GET", "place/search/client?keyword=" + Uri.encode(keyword), null).getAsJsonObject()
                .getAsJsonArray("results").get(0).getAsJsonObject();
        // An empty keyword gives the count of all places, which the list shows before it is
        // filtered.
        int all = backend("GET", "place/search/client?keyword=", null).getAsJsonObject().get("count").getAsInt();
        ShadowActivity.IntentForResult request = shadowOf(host).getNextStartedActivityForResult();
        // The page must have opened the place list for a result.
        assertEquals(ChooseAddressActivity.class.getName(), request.intent.getComponent().getClassName());
        ChooseAddressActivity list = launch(ChooseAddressActivity.class, request.intent);
        RecyclerView rows = list.findViewById(R.id.rv_address);
        // The full list must load before typing, so the filtered count below reflects the search.
        idleUntil(() -> rows.getAdapter().getItemCount() == all);
        ((EditText) list.findViewById(R.id.etv_search)).setText(keyword);
        // The search must narrow the list to exactly one row before that row is tapped.
        idleUntil(() -> rows.getAdapter().getItemCount() == 1 && rows.getChildCount() == 1);
        rows.getChildAt(0).performClick();
        // Forwards the list's result code and intent to the page that asked for them.
        shadowOf(host).receiveResult(request.intent, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
        // Idling lets the host handle the chosen place before the caller goes on.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return hit;
    }
}
