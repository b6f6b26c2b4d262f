/*
 * Carries the general errand settings: an agreement text, the weekly business hours and the tip
 * options. Gson maps the JSON into the nested types, where each business-hours entry pairs a list
 * of weekdays with a list of start/end time ranges. Any JSON key that is absent leaves its field
 * null, false or 0.
 */
package com.ixdelin.mobile.module.errand.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class ErrandCommonSetting {

    private String agreement;
    @SerializedName("businessTime")
    private List<BusinessTimeEntity> businessTime;
    private TipInfoBean tipInfo;

    public String getAgreement() {
        return agreement;
    }

    public TipInfoBean getTipInfo() {
        return tipInfo;
    }

    public void setTipInfo(TipInfoBean tipInfo) {
        this.tipInfo = tipInfo;
    }

    public List<BusinessTimeEntity> getBusinessTime() {
        return businessTime;
    }

    public void setBusinessTime(List<BusinessTimeEntity> businessTime) {
        this.businessTime = businessTime;
    }

    /**
     * Each entry applies every one of its time ranges to every weekday in its list. To decide
     * whether a given moment is open, a caller has to check every entry.
     */
    public static class BusinessTimeEntity {
        @SerializedName("weekday")
        private List<Integer> weekday;
        @SerializedName("time")
        private List<TimeEntity> time;

        public void setWeekday(List<Integer> weekday) {
            this.weekday = weekday;
        }

        public void setTime(List<TimeEntity> time) {
            this.time = time;
        }

        public List<Integer> getWeekday() {
            return weekday;
        }

        public List<TimeEntity> getTime() {
            return time;
        }

        public static class TimeEntity {
            /**
             * Start and end are plain ints with no check that start is before end, so a range that
             * crosses midnight must be handled by whoever reads it.
             */
            @SerializedName("startTime")
            private int startTime;
            @SerializedName("endTime")
            private int endTime;

            public void setStartTime(int startTime) {
                this.startTime = startTime;
            }

            public void setEndTime(int endTime) {
                this.endTime = endTime;
            }

            public int getStartTime() {
                return startTime;
            }

            public int getEndTime() {
                return endTime;
            }
        }
    }

    /**
     * Controls whether a tip can be added, a limit for it, and the preset tip amounts.
     */
    public static class TipInfoBean {
        //开关
        private boolean tipSwitch;
        private int tipLimit;
        /**
         * Null when the JSON has no tipList key, so check for null before showing the presets.
         */
        private List<Long> tipList;

        public boolean isTipSwitch() {
            return tipSwitch;
        }

        public void setTipSwitch(boolean tipSwitch) {
            this.tipSwitch = tipSwitch;
        }

        /**
         * The getter returns long while the field is int, so the value is widened. A limit above
         * Integer.MAX_VALUE cannot be stored, even though the return type suggests it could.
         */
        public long getTipLimit() {
            return tipLimit;
        }

        public List<Long> getTipList() {
            return tipList;
        }

        public void setTipList(List<Long> tipList) {
            this.tipList = tipList;
        }
    }
}
