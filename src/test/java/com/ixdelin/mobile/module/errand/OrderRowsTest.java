/*
 * Checks how order rows are bound. One view holder is created and rebound in turn for orders in
 * statuses 1 to 6 and then 1 again, and row() reads the status text and both buttons into one
 * string. The final status 1 row shows that a reused row gets back the buttons that earlier
 * statuses hid. A second test checks the pay type names for codes 0 and 2 to 5.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.viewholder.BaseViewHolder;
import com.google.gson.Gson;
import com.ixdelin.mobile.module.errand.adapter.OrderAdapter;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.payment.PayTypeHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** OrderAdapter's status text and buttons per status, and PayTypeHelper's names per code. */
public class OrderRowsTest extends ErrandTestBase {

    /** "status text | normal button | highlighted button", a hidden button as "-". */
    static String row(BaseViewHolder row) {
        StringBuilder s = new StringBuilder(((TextView) row.getView(R.id.tv_item_status)).getText());
        for (int id : new int[]{R.id.tv_item_order_action_normal, R.id.tv_item_order_action_high_light}) {
            TextView button = row.getView(id);
            // A hidden button reads as "-" whatever text it still holds from an earlier bind.
            s.append(" | ").append(button.getVisibility() == View.VISIBLE ? button.getText() : "-");
        }
        return s.toString();
    }

    @Test
    public void eachStatusHasItsTextAndButtonsOnAReusedRow() {
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        RecyclerView list = new RecyclerView(host);
        list.setLayoutManager(new LinearLayoutManager(host));
        OrderAdapter adapter = new OrderAdapter(R.layout.merrand_item_order);
        List<ErrandOrder> orders = new ArrayList<>();
        for (int status : new int[]{1, 2, 3, 4, 5, 6, 1}) {
            // Type is status % 2 + 1, so odd statuses get type 2 and even ones type 1; the
            // expected rows are the same for both types.
            orders.add(new Gson().fromJson("{\"type\":" + (status % 2 + 1) + ",\"status\":" + status + "}", ErrandOrder.class));
        }
        adapter.setList(orders);
        list.setAdapter(adapter);
        // One holder, made for position 0's view type, is rebound at every position, as a scrolled
        // list would reuse it.
        BaseViewHolder row = adapter.onCreateViewHolder(list, adapter.getItemViewType(0));
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < orders.size(); i++) {
            adapter.onBindViewHolder(row, i);
            shown.add(row(row));
        }
        // Status 2 hides the highlighted button, statuses 4 and 5 show only the normal one, and
        // status 3 shows the same buttons as 6.
        assertEquals(Arrays.asList(
                "待付款 | 取消订单 | 去支付",
                "待接单 | 申请退款 | -",
                "已取消 | 删除订单 | 再来一单",
                "待取货 | 联系骑手 | -",
                "配送中 | 联系骑手 | -",
                "已完成 | 删除订单 | 再来一单",
                "待付款 | 取消订单 | 去支付"), shown);
    }

    @Test
    public void payTypeNamesForCodesTwoToFiveOnly() {
        List<String> names = new ArrayList<>();
        // Code 0 gives an empty name; code 1 is not checked.
        for (int code : new int[]{0, 2, 3, 4, 5}) {
            names.add(PayTypeHelper.getPayTypeName(code, RuntimeEnvironment.getApplication()));
        }
        assertEquals(Arrays.asList("", "支付宝支付", "微信支付", "在线支付", "银联支付"), names);
    }
}
