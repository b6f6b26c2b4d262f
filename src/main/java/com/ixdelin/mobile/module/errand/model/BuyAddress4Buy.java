/*
 * Holds the options for where goods are bought: two string constants naming the choices, a default
 * choice, an on/off flag for each choice, and a distance limit for the nearby option. Only the two
 * flags and the limit can be changed through setters.
 */
package com.ixdelin.mobile.module.errand.model;

public class BuyAddress4Buy {

    /**
     * Compare these with equals, not ==, because a deserialized string is a different object from
     * the constant.
     */
    public static final String NEARBY_BUY = "nearbyBuy";                    //就近购买
    public static final String SPECIFIED_ADDRESS = "specifiedAddress";      //指定地址购买

    /**
     * Stored as a plain string. Nothing in this class checks it against the two constants above,
     * so it may hold any text or null.
     */
    private String buyAddressDefaultEnum;
    private boolean specifiedAddressSwitch;
    private boolean nearbyBuySwitch;
    /**
     * Kept as a String rather than a number, so any caller must parse it and handle null or
     * non-numeric text before comparing distances.
     */
    private String nearbyBuyMaxMileage;

    public String getBuyAddressDefaultEnum() {
        return buyAddressDefaultEnum;
    }

    public boolean isSpecifiedAddressSwitch() {
        return specifiedAddressSwitch;
    }

    public void setSpecifiedAddressSwitch(boolean specifiedAddressSwitch) {
        this.specifiedAddressSwitch = specifiedAddressSwitch;
    }

    public boolean isNearbyBuySwitch() {
        return nearbyBuySwitch;
    }

    public void setNearbyBuySwitch(boolean nearbyBuySwitch) {
        this.nearbyBuySwitch = nearbyBuySwitch;
    }

    public String getNearbyBuyMaxMileage() {
        return nearbyBuyMaxMileage;
    }

    public void setNearbyBuyMaxMileage(String nearbyBuyMaxMileage) {
        this.nearbyBuyMaxMileage = nearbyBuyMaxMileage;
    }
}
