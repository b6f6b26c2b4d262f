/*
 * Enumerates the six errand order states, each with a Chinese display label and a code; the codes
 * run from 1 to 6, so each equals ordinal() + 1.
 */
package com.ixdelin.mobile.module.errand.model;

public enum ErrandStatus {
    WAIT_PAY("待付款", 1),
    WAIT_TAKE_ORDER("待接单", 2),
    CANCELED("已取消", 3),
    WAIT_GET_ITEM("待取货", 4),
    IN_DISTRIBUTION("配送中", 5),
    FINISHED("已完成", 6);
    public String name;
    public int value;


    ErrandStatus(String name, int value) {
        this.name = name;
        this.value = value;
    }

}
