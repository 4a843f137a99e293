package com.huawei.colorbands.view.wheel;

/**
 * Items shown by a WheelView.
 */
public interface WheelAdapter {

    int getItemsCount();

    String getItem(int index);
}
