/*
 * MVP contract for the order list: paged loading by status plus cancel and delete, each with
 * success and error callbacks.
 */
package com.ixdelin.mobile.module.errand.contracts;

import com.ixdelin.mobile.module.common.base.view.BaseView;
import com.ixdelin.mobile.module.common.models.MaxResponse;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

public interface OrderListContract {
    interface Presenter{
        /**
         * skip is a row offset into pages of 20, and status is sent as the list filter.
         */
        void getOrderList(int skip, int status);
        void cancelOrder(String billNum);
        void deleteOrder(String billNum);
    }

    interface View extends BaseView{
        void onGetOrderListSuccess(MaxResponse<ErrandOrder> response);
        void onGetError(Throwable err);
        void onCancelSuccess();
        void onCancelErr(Throwable err);
        void onDeleteSuccess();
        void buyAgain();
        void onDeleteErr(Throwable err);
    }
}
