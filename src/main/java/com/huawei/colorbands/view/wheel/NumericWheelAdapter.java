/*
 * Wheel index i stands for minValue + i, so for 0 to 23 index 5 is 5, written "05" with "%02d".
 */
package com.huawei.colorbands.view.wheel;

import java.util.Locale;

/**
 * The numbers from minValue to maxValue, each written with format ("%02d" pads to two digits).
 */
public class NumericWheelAdapter implements WheelAdapter {

    private int minValue;
    private int maxValue;
    private String format;

    public NumericWheelAdapter(int minValue, int maxValue) {
        this(minValue, maxValue, null);
    }

    public NumericWheelAdapter(int minValue, int maxValue, String format) {
        this.minValue = minValue;
        this.maxValue = maxValue;
        this.format = format;
    }

    @Override
    public int getItemsCount() {
        // A maxValue below minValue gives no items rather than a negative count.
        return Math.max(0, maxValue - minValue + 1);
    }

    @Override
    public String getItem(int index) {
        // Out-of-range indices give null, and Locale.US keeps the digits ASCII.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        int value = minValue + index;
        return format != null ? String.format(Locale.US, format, value) : Integer.toString(value);
    }
}
