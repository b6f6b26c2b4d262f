/*
 * MVP contract for the buy flow: the presenter asks for a fee quote and can then create the order,
 * and the view receives each result or error.
 */
package com.ixdelin.mobile.module.errand.contracts;

import com.ixdelin.mobile.module.common.base.view.BaseView;
import com.ixdelin.mobile.module.errand.model.ErrandOrder;
import com.ixdelin.mobile.module.errand.model.ErrandOrderBuyRequest;
import com.ixdelin.mobile.module.errand.model.ErrandOrderFeeBuyResult;

public interface ErrandBuyContract {
    interface Presenter{
        /**
         * isNeedCreateOrder is handed back unchanged in onCalFeeSuccess, so the view knows on
         * arrival whether to follow with createOrderForBuy.
         */
        void onCalFeeForBuy(ErrandOrderBuyRequest request, boolean isNeedCreateOrder);
        void createOrderForBuy(ErrandOrderBuyRequest request);
    }

    interface View extends BaseView{
        void onCalFeeSuccess(ErrandOrderFeeBuyResult result, boolean isNeedCreateOrder);
        void onCalFeeErr(Throwable err);
        void onCreateOrderSuccess(ErrandOrder order);
        /**
         * Receives a formatted message string rather than a Throwable.
         */
        void onCreateOrderErr(String err);
    }
}
