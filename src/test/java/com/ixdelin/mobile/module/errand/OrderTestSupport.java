package com.ixdelin.mobile.module.errand;

import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.google.gson.JsonObject;
import com.ixdelin.mobile.module.errand.activities.ErrandOrderDetailActivity;
import com.ixdelin.mobile.module.errand.fragments.OrderListFragment;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** Order helpers for the order list, detail and buy-again tests. */
public abstract class OrderTestSupport extends ErrandTestBase {
    /**
     * SEND and BUY are object openings ending in a comma. TO finishes the object, so SEND + TO or
     * BUY + TO is one JSON body.
     */
    static final String SEND = "{\"sendPickUpName\":\"张伟\",\"sendPickUpPhone\":\"13800138001\","
            + "\"sendPickUpAddress\":\"卓越世纪中心1号楼\",\"sendPickUpAddressDetail\":\"28楼\",\"sendPickUpLatitude\":22.5366,"
            + "\"sendPickUpLongitude\":114.0556,\"sendGoodsType\":\"文件\",\"sendGoodsMaxWeight\":3,";
    static final String BUY = "{\"buyAddressType\":2,\"buyAddress\":\"华强北路1019号\",\"buyLatitude\":22.5445,"
            + "\"buyLongitude\":114.086,\"buyGoodsInfo\":\"充电线一根\",\"buyGoodsEstimateFee\":3000,";
    static final String TO = "\"receiverName\":\"王芳\",\"receiverPhone\":\"13712345678\",\"receiverAddress\":\"国贸大厦\","
            + "\"receiverAddressDetail\":\"15楼1502\",\"receiverLatitude\":22.54,\"receiverLongitude\":114.118,\"tip\":0}";

    /** Creates a send (type 1) or buy (type 2) order in status 1 and returns it. */
    static JsonObject create(int type) throws IOException {
        // Any type other than 1 creates a buy order.
        return backend("POST", "errand/order/" + (type == 1 ? "send" : "buy") + "/client", (type == 1 ? SEND : BUY) + TO)
                .getAsJsonObject();
    }

    static String createBill(int type) throws IOException {
        return create(type).get("billNum").getAsString();
    }

    static String createCanceled(int type) throws IOException {
        String bill = createBill(type);
        // Cancels through the backend directly, not through the app.
        backend("PUT", "errand/order/cancel/" + bill + "/client", "{}");
        return bill;
    }

    /** The order as the backend has it now, or null when it is gone. */
    static JsonObject order(String bill) throws IOException {
        JsonObject o = backend("GET", "errand/order/" + bill + "/client", null).getAsJsonObject();
        // A missing bill comes back as an object without billNum.
        return o.has("billNum") ? o : null;
    }

    /** The bill numbers of one backend page of the status. */
    static List<String> backendPage(int status, int skip, int limit) throws IOException {
        List<String> bills = new ArrayList<>();
        // where is URL-encoded JSON. For status 1 it reads {"status":1}.
        backend("GET", "errand/order/client?skip=" + skip + "&limit=" + limit + "&where=%7B%22status%22:" + status + "%7D", null)
                .getAsJsonObject().getAsJsonArray("results")
                .forEach(e -> bills.add(e.getAsJsonObject().get("billNum").getAsString()));
        return bills;
    }

    /** Like idleUntil, but lets the main looper's clock run too, for animations and delayed posts. */
    static void settle(BooleanSupplier condition) {
        idleUntil(() -> {
            // Each poll moves the main looper's clock 100 ms, so delayed posts and animations run
            // while idleUntil repeats the check.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return condition.getAsBoolean();
        });
    }

    /** The list page of the status, after selecting its tab. */
    static OrderListFragment tab(FragmentActivity list, int index, int status) {
        ((ViewPager) list.findViewById(R.id.view_pager)).setCurrentItem(index);
        // Lets the ViewPager create the selected page before searching for it.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : list.getSupportFragmentManager().getFragments()) {
            // Pages are matched by status, not position: tab index 0 holds status 1.
            if (f instanceof OrderListFragment && f.getArguments().getInt("order_type") == status) {
                return (OrderListFragment) f;
            }
        }
        throw new AssertionError("no page for status " + status);
    }

    /** Opens the detail of the order as a row tap does and waits until it shows. */
    static ErrandOrderDetailActivity detail(String bill, int type) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ErrandOrderDetailActivity.class);
        ErrandOrderDetailActivity a = launch(ErrandOrderDetailActivity.class, intent.putExtra("bill_num", bill).putExtra("type", type));
        // The detail page counts as shown once its order number reads the bill, that is, after its
        // data loaded.
        settle(() -> bill.equals(text(a, R.id.tv_order_num)));
        return a;
    }

    static RecyclerView rows(OrderListFragment page) {
        return page.findView(R.id.recycler_view_errand_order);
    }

    @SuppressWarnings("unchecked")
    static List<String> bills(OrderListFragment page) {
        List<String> bills = new ArrayList<>();
        // The adapter's data is exactly the list of rows shown.
        for (ErrandOrder o : ((BaseQuickAdapter<ErrandOrder, ?>) rows(page).getAdapter()).getData()) {
            bills.add(o.getBillNum());
        }
        return bills;
    }

    /** Confirms the latest dialog, as a tap on its positive button. */
    static void confirm() {
        // Idling first runs the posted work that shows the dialog. Idling after runs what the
        // positive button starts.
        shadowOf(Looper.getMainLooper()).idle();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
