/*
 * Holds errand configuration for one app: settings for send orders (goods info, charging rule,
 * arrival time), settings for buy orders (buy address, fee rule, arrival time) and shared common
 * settings. Only getters exist, so the fields are filled from outside the class, and a new
 * instance returns null or zero for each.
 */
package com.ixdelin.mobile.module.errand.model;

import java.util.List;

public class ErrandSetting {

    /** 跑腿设置 **/

    private String appId;
    private ErrandFoodsInfo goodsInfo4Send;
    private ErrandChargingRule chargingRule4Send;
    private ArrivalTime4Send arrivalTime4Send;
    private BuyAddress4Buy buyAddress4Buy;
    private ErrandFeeRule4Buy errandFeeRule4Buy;
    // 跑腿代买大约送达时间
    private int arrivalTime4Buy;
    private ErrandCommonSetting commonSetting;

    public String getAppId() {
        return appId;
    }

    public ErrandFoodsInfo getGoodsInfo4Send() {
        return goodsInfo4Send;
    }

    public ErrandChargingRule getChargingRule4Send() {
        return chargingRule4Send;
    }

    public ArrivalTime4Send getArrivalTime4Send() {
        return arrivalTime4Send;
    }

    public BuyAddress4Buy getBuyAddress4Buy() {
        return buyAddress4Buy;
    }

    public ErrandFeeRule4Buy getErrandFeeRule4Buy() {
        return errandFeeRule4Buy;
    }

    /**
     * A plain int, whereas the send-side arrival time is held in its own object.
     */
    public int getArrivalTime4Buy() {
        return arrivalTime4Buy;
    }

    public ErrandCommonSetting getCommonSetting() {
        return commonSetting;
    }

    /**
     * Static nested class, so it is created without an enclosing ErrandSetting; its fields are
     * package-private, readable only through getters from outside the package.
     */
    public static class ErrandFoodsInfo {
        /**
         * Nothing here checks that minWeight is at most maxWeight.
         */
        int minWeight;
        int maxWeight;
        List<String> goodsTypeTags;

        public List<String> getGoodsTypeTags() {
            return goodsTypeTags;
        }

        public int getMinWeight() {
            return minWeight;
        }

        public int getMaxWeight() {
            return maxWeight;
        }
    }

}
