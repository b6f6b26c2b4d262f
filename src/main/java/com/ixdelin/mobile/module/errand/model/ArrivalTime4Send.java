/*
 * Read-only holder for four long values: a base mileage and an added mileage, each paired with its
 * own Min value. The class has no setters and no constructor that assigns them, so every getter
 * returns 0 unless the fields are written directly, for example by reflection.
 */
package com.ixdelin.mobile.module.errand.model;

public class ArrivalTime4Send {

    private long baseMileage;
    private long baseMileageMin;
    private long addMileage;
    private long addMileageMin;

    public long getBaseMileage() {
        return baseMileage;
    }

    public long getBaseMileageMin() {
        return baseMileageMin;
    }

    public long getAddMileage() {
        return addMileage;
    }

    public long getAddMileageMin() {
        return addMileageMin;
    }
}
