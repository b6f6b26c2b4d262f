package com.ixdelin.mobile.module.errand.model;

/**
 * Events the errand screens post on the event bus.
 */
public class Event {

    /**
     * Asks the errand home to open the page of the given type and fill it from an earlier order.
     */
    public static class RebuyEvent {
        /**
         * type picks the page: the tests expect 1 to open the send page and 2 the buy page.
         */
        public ErrandOrder errandOrder;
        public int type;

        public RebuyEvent(ErrandOrder errandOrder, int type) {
            this.errandOrder = errandOrder;
            this.type = type;
        }

        public ErrandOrder getErrandOrder() {
            return errandOrder;
        }
    }

    /**
     * Asks the order lists to reload.
     */
    public static class ReFreshEvent {
    }
}
