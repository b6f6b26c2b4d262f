/*
 * MVP contract for one order's detail screen: load it, cancel it or delete it, with paired success
 * and error callbacks on the view.
 */
package com.ixdelin.mobile.module.errand.contracts;

import com.ixdelin.mobile.module.common.base.view.BaseView;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;

public interface OrderDetailContract {
    interface Presenter{
        /**
         * type selects the endpoint inside ErrandApi: 1 for send, 2 for buy, anything else the
         * generic one.
         */
        void getOrderDetail(String billNum, int type);
        void onCancelOrder(String billNum);
        void deleteOrder(String billNum);
    }

    interface View extends BaseView{
        void onGetDetailSuccess(ErrandOrder order);
        void onGetDetailErr(Throwable err);
        void onCancelSucc();
        void onCancelErr(Throwable err);
        void onDeleteSuccess();
        void onDeleteErr(Throwable err);
        void buyAgain();
    }
}
