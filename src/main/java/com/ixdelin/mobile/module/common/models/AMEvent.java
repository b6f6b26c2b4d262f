package com.ixdelin.mobile.module.common.models;

/**
 * Location events posted on the event bus.
 */
public class AMEvent {

    /**
     * Posted when locating can't start, e.g. the permission was refused.
     */
    public static class LocateFail {
    }
}
