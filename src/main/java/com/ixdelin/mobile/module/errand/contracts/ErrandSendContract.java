/*
 * MVP contract for the send flow: the presenter quotes a fee and creates the order, and the view
 * receives the quote, the new order or the failure.
 */
package com.ixdelin.mobile.module.errand.contracts;

import com.ixdelin.mobile.module.common.base.view.BaseView;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeSendResult;
import com.ixdelin.mobile.module.errand.model.ErrandOrderSendRequestBody;

public interface ErrandSendContract {
    interface Presenter{
        void calFeeForSend(ErrandOrderSendRequestBody body);
        void createSendOrder(ErrandOrderSendRequestBody body);
    }

    interface View extends BaseView{
        void onCalFeeSuccess(ErrandOrderFeeSendResult result);
        void onCreateOrderSuccess(ErrandOrder order);
        /**
         * Receives the raw Throwable, so the view formats the error itself.
         */
        void onCreateOrderErr(Throwable err);
    }
}
