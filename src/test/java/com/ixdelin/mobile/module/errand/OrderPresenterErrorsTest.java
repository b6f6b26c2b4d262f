/*
 * Drives the real list and detail presenters against the backend, with Calls as their view, and
 * checks that each refused request reaches the matching error callback with the message ApiErrors
 * takes from it. Calls implements both view contracts and records each callback as a string. next
 * waits until a record exists and removes the oldest, so callbacks are checked in arrival order.
 * Each test then reads the orders back to show that a refusal left their status unchanged.
 */
package com.ixdelin.mobile.module.errand;

import static org.junit.Assert.assertEquals;

import com.ixdelin.mobile.module.common.api.ApiErrors;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.contracts.OrderDetailContract;
import com.ixdelin.mobile.module.errand.contracts.OrderListContract;
import com.ixdelin.mobile.module.errand.contracts.presenter.OrderDetailPresenter;
import com.ixdelin.mobile.module.errand.contracts.presenter.OrderListPresenter;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

/** Which view callback the real presenters call when the backend refuses, and with what message. */
public class OrderPresenterErrorsTest extends OrderTestSupport {
    /**
     * A bill number the backend already holds in status 6, as the first test asserts, so a cancel
     * on it is refused.
     */
    static final String FINISHED = "E20261209152000007";
    static final String CANT_CANCEL = "当前状态不能取消";
    static final String CANT_DELETE = "只有已取消或已完成的订单可以删除";

    /** Records each callback as "name" or "name: message". */
    static class Calls implements OrderListContract.View, OrderDetailContract.View {
        final List<String> seen = new ArrayList<>();

        /**
         * Formatting through ApiErrors.getErrorMessage lets assertions compare the message text
         * rather than the exception type.
         */
        void err(String name, Throwable e) {
            seen.add(name + ": " + ApiErrors.getErrorMessage(e));
        }

        public void showError(String message) { seen.add("showError: " + message); }
        public void onGetOrderListSuccess(MaxResponse<ErrandOrder> r) { seen.add("onGetOrderListSuccess"); }
        public void onGetError(Throwable e) { err("onGetError", e); }
        public void onCancelSuccess() { seen.add("onCancelSuccess"); }
        public void onCancelErr(Throwable e) { err("onCancelErr", e); }
        public void onDeleteSuccess() { seen.add("onDeleteSuccess"); }
        public void onDeleteErr(Throwable e) { err("onDeleteErr", e); }
        public void buyAgain() { seen.add("buyAgain"); }
        public void onGetDetailSuccess(ErrandOrder order) { seen.add("onGetDetailSuccess"); }
        public void onGetDetailErr(Throwable e) { err("onGetDetailErr", e); }
        public void onCancelSucc() { seen.add("onCancelSucc"); }

        String next() {
            // idleUntil runs pending work until a record exists, so a second call waits for the
            // following callback.
            idleUntil(() -> !seen.isEmpty());
            return seen.remove(0);
        }
    }

    @Test
    public void listPresenterReportsRefusedCancelAndDelete() throws Exception {
        Calls view = new Calls();
        OrderListPresenter presenter = new OrderListPresenter();
        presenter.attachView(view);
        String waitPay = createBill(1);
        presenter.cancelOrder(FINISHED);
        assertEquals("onCancelErr: " + CANT_CANCEL, view.next());
        // A status 1 order cannot be deleted: the backend allows deleting only cancelled or
        // completed orders.
        presenter.deleteOrder(waitPay);
        assertEquals("onDeleteErr: " + CANT_DELETE, view.next());
        // Both refusals left the orders as they were, waitPay in status 1 and FINISHED in status
        // 6.
        assertEquals(1, order(waitPay).get("status").getAsInt());
        assertEquals(6, order(FINISHED).get("status").getAsInt());
    }

    @Test
    public void detailPresenterReportsUnknownBillsAndRefusals() throws Exception {
        Calls view = new Calls();
        OrderDetailPresenter presenter = new OrderDetailPresenter();
        presenter.attachView(view);
        String waitPay = createBill(2);
        // createCanceled cancels through the backend directly, not through the presenter.
        String canceled = createCanceled(1);
        // An unknown bill gets a message that ends with the bill number.
        presenter.getOrderDetail("E404", 2);
        assertEquals("onGetDetailErr: 订单不存在: E404", view.next());
        // Cancelling an already cancelled order is refused with the same message as for a finished
        // one.
        presenter.onCancelOrder(canceled);
        assertEquals("onCancelErr: " + CANT_CANCEL, view.next());
        presenter.deleteOrder(waitPay);
        assertEquals("onDeleteErr: " + CANT_DELETE, view.next());
        assertEquals(1, order(waitPay).get("status").getAsInt());
    }
}
