/*
 * MVP contract for loading errand settings: the presenter fetches them, and the view gets the
 * setting or a bare error callback.
 */
package com.ixdelin.mobile.module.errand.contracts;

import com.ixdelin.mobile.module.common.base.view.BaseView;
import com.ixdelin.mobile.module.errand.model.ErrandSetting;

public interface ErrandRootContract {
    interface View extends BaseView{
        void onGetSettingSuccess(ErrandSetting setting);
        void onGetSettingError();
    }

    interface Presenter{
        void getErrandSetting();
    }
}
