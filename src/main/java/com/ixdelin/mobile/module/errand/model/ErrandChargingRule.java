/*
 * Groups four fee rules for an errand: a flat fee, a mileage-based fee, a weight-based fee and
 * time-of-day surcharges. Each rule has its own boolean switch next to its numbers. The classes
 * only carry values through getters and compute no fee, so whoever prices an order must read each
 * switch and apply the numbers. Any of the four rule references can be null if it was never
 * assigned, so check before calling getters on it.
 */
package com.ixdelin.mobile.module.errand.model;

import java.util.List;

public class ErrandChargingRule {

    /**
     * Every rule reference has no setter, and none is created here, so each stays null unless the
     * fields are written directly.
     */
    private ErrandFeeRule errandFeeRule;
    private MileageFeeRule mileageFeeRule;
    private WeightFeeRule weightFeeRule;
    private SpecialHoursFeeRule specialHoursFeeRule;

    public ErrandFeeRule getErrandFeeRule() {
        return errandFeeRule;
    }

    public MileageFeeRule getMileageFeeRule() {
        return mileageFeeRule;
    }

    public WeightFeeRule getWeightFeeRule() {
        return weightFeeRule;
    }

    public SpecialHoursFeeRule getSpecialHoursFeeRule() {
        return specialHoursFeeRule;
    }

    /**
     * A flat fee with an on/off switch. Its fields are package-private, so other classes in this
     * package can write them without a setter.
     */
    public static class ErrandFeeRule {
        boolean errandFeeSwitch;
        /**
         * Declared as Number rather than long, so the runtime type may be Integer, Long, Double or
         * another subclass. Callers must pick longValue() or doubleValue() themselves, and they
         * must check for null first.
         */
        Number errandFee;

        public boolean isErrandFeeSwitch() {
            return errandFeeSwitch;
        }

        public Number getErrandFee() {
            return errandFee;
        }
    }

    /**
     * Holds three tiers of mileage pricing: a base distance with its fee, an added step with its
     * fee, and, past moreThanMileage, a different step with its own fee. The tier numbers only
     * take effect where the caller applies them, and only when the switch is on.
     */
    public static class MileageFeeRule {
        boolean mileageFeeSwitch;
        long baseMileage;
        long baseMileageFee;
        long addMileage;
        long addMileageFee;
        /**
         * A threshold that starts the second stepping rule. This class enforces no order against
         * baseMileage, so callers should not assume moreThanMileage is larger.
         */
        long moreThanMileage;
        long moreThanAddMileage;
        long moreThanAddMileageFee;

        public boolean isMileageFeeSwitch() {
            return mileageFeeSwitch;
        }

        public long getBaseMileage() {
            return baseMileage;
        }

        public long getBaseMileageFee() {
            return baseMileageFee;
        }

        public long getAddMileage() {
            return addMileage;
        }

        public long getAddMileageFee() {
            return addMileageFee;
        }

        public long getMoreThanMileage() {
            return moreThanMileage;
        }

        public long getMoreThanAddMileage() {
            return moreThanAddMileage;
        }

        public long getMoreThanAddMileageFee() {
            return moreThanAddMileageFee;
        }
    }

    /**
     * Has the same tier layout as MileageFeeRule but for weight: base, added step, then a separate
     * step past moreThanWeight, all gated by the switch.
     */
    public static class WeightFeeRule {
        boolean weightFeeSwitch;
        long baseWeight;
        long baseWeightFee;
        long addWeight;
        long addWeightFee;
        long moreThanWeight;
        long moreThanAddWeight;
        long moreThanAddWeightFee;

        public boolean isWeightFeeSwitch() {
            return weightFeeSwitch;
        }

        public long getBaseWeight() {
            return baseWeight;
        }

        public long getBaseWeightFee() {
            return baseWeightFee;
        }

        public long getAddWeight() {
            return addWeight;
        }

        public long getAddWeightFee() {
            return addWeightFee;
        }

        public long getMoreThanWeight() {
            return moreThanWeight;
        }

        public long getMoreThanAddWeight() {
            return moreThanAddWeight;
        }

        public long getMoreThanAddWeightFee() {
            return moreThanAddWeightFee;
        }
    }

    /**
     * A switch plus a list of time windows, each with its own surcharge.
     */
    public static class SpecialHoursFeeRule {
        boolean specialHoursFeeSwitch;
        /**
         * The list can be null or empty. A caller that loops over it must guard against null, and
         * when no window matches it should treat the surcharge as none.
         */
        List<SpecialHours> specialHoursList;

        public boolean isSpecialHoursFeeSwitch() {
            return specialHoursFeeSwitch;
        }

        public List<SpecialHours> getSpecialHoursList() {
            return specialHoursList;
        }

        /**
         * A single window. Nothing here checks that start is less than end, so a window that wraps
         * past midnight, if one is stored, must be handled by the caller.
         */
        public static class SpecialHours {
            long start;
            long end;
            long specialHoursFee;

            public long getStart() {
                return start;
            }

            public long getEnd() {
                return end;
            }

            public long getSpecialHoursFee() {
                return specialHoursFee;
            }
        }
    }
}
