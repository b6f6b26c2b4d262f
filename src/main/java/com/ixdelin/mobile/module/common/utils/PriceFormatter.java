package com.ixdelin.mobile.module.common.utils;

import android.content.Context;

import java.math.BigDecimal;
import java.math.RoundingMode;

/**
 * Money is kept in whole cents; the screens show yuan with two decimals.
 */
public class PriceFormatter {
    private static final BigDecimal HUNDRED = BigDecimal.valueOf(100);

    /**
     * Cents to yuan with two decimals, ready for a %.2f format.
     */
    public static BigDecimal formatPrice(Number cents) {
        // Goes through the number's text, e.g. 1250 becomes 12.50 and 5 becomes 0.05.
        return new BigDecimal(cents.toString()).divide(HUNDRED, 2, RoundingMode.HALF_UP);
    }

    /**
     * Yuan text, e.g. "12.5", to cents; throws NumberFormatException when it is no number.
     */
    public static BigDecimal parsePrice(String yuan) {
        // Rounded half up to whole cents: "12.5" is 1250 and "0.005" is 1.
        return new BigDecimal(yuan.trim()).multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP);
    }

    public static BigDecimal toCents(double yuan) {
        // valueOf uses the double's shortest text, so 0.1 gives exactly 10 cents.
        return BigDecimal.valueOf(yuan).multiply(HUNDRED).setScale(0, RoundingMode.HALF_UP);
    }

    public static BigDecimal toDecimal(long value) {
        return BigDecimal.valueOf(value);
    }

    /**
     * Kilometres rounded to two decimals.
     */
    public static BigDecimal formatDistance(double kilometers) {
        // For example, 3.14159 becomes 3.14.
        return BigDecimal.valueOf(kilometers).setScale(2, RoundingMode.HALF_UP);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
