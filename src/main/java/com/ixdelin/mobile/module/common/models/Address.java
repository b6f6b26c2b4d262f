/*
 * Read-only data holder filled from the common API's JSON by the Gson converter set up in
 * CommonLibApp. Being Serializable lets screens put it in an intent extra. A field the JSON lacks
 * stays null, or 0 for the number fields.
 */
package com.ixdelin.mobile.module.common.models;

import java.io.Serializable;

/**
 * A member's address or a known place, passed between screens as a Serializable extra.
 */
public class Address implements Serializable {
    /**
     * Compared against intent_selected_address_id to highlight the address in use.
     */
    private String id;
    private String name;
    private String tel;
    private String buildingAndStreetNum;
    private String detailAddress;
    /**
     * An absent coordinate reads as 0.0, the same as a real zero.
     */
    private double latitude;
    private double longitude;
    private int zoneCode;
    private String zoneAddress;
    private String street;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getTel() {
        return tel;
    }

    public String getBuildingAndStreetNum() {
        return buildingAndStreetNum;
    }

    public String getDetailAddress() {
        return detailAddress;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public int getZoneCode() {
        return zoneCode;
    }

    public String getZoneAddress() {
        return zoneAddress;
    }

    public String getStreet() {
        return street;
    }
}
