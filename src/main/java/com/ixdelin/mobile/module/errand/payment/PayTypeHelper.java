/*
 * Maps a numeric pay type code to its localized display name from the module's string resources.
 */
package com.ixdelin.mobile.module.errand.payment;

import android.content.Context;

import com.ixdelin.mobile.module.errand.R;

public class PayTypeHelper {
    //{"2": "阿里支付", "3": "微信支付", "4": "在线支付", "5", "银联支付"}
    public static String getPayTypeName(int payType, Context context) {
        if (payType == 2)
            return context.getResources().getString(R.string.alipay_pay_type);
        else if (payType == 3)
            return context.getResources().getString(R.string.wechat_pay_type);
        else if (payType == 4){
            return context.getResources().getString(R.string.pay_online);
        } else if (payType == 5)
            return context.getResources().getString(R.string.union_pay_type);
        // Any other code, such as 0 or 1, gives an empty string rather than null, so the result
        // can be set as text directly.
        return "";
    }
}
