package com.huawei.colorbands.view.wheel;

/**
 * Height wheel in cm, built like WheelWeightPicker. The height is kept in one byte, so the wheel
 * ends at 250.
 */
public class WheelHeightPicker {

    private WheelView wv_height;

    private int min_num = 50;
    private int max_num = 250;

    public WheelHeightPicker(WheelView wv_height) {
        super();
        this.wv_height = wv_height;
    }

    /**
     * @param heightText the current height, digits only
     */
    public void initDateTimePicker(String heightText) {
        int height = Integer.parseInt(heightText.trim());

        wv_height.setAdapter(new NumericWheelAdapter(min_num, max_num));
        wv_height.setCyclic(true);
        // Items are indexed from min_num; getValueString adds it back.
        wv_height.setCurrentItem(height - min_num);
        wv_height.setColor(true);
        wv_height.TEXT_SIZE = 30;
    }

    public String getValueString() {
        return String.valueOf(wv_height.getCurrentItem() + min_num);
    }
}
