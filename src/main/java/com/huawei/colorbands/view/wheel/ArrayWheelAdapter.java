/*
 * Wheel index i shows items[i] as text.
 */
package com.huawei.colorbands.view.wheel;

/**
 * The items of an array, shown with toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

    private T[] items;

    public ArrayWheelAdapter(T[] items) {
        this.items = items;
    }

    @Override
    public int getItemsCount() {
        return items.length;
    }

    @Override
    public String getItem(int index) {
        // An index outside the array gives null instead of an exception.
        if (index < 0 || index >= items.length) {
            return null;
        }
        return items[index].toString();
    }
}
