/*
 * Drives a weight wheel over whole numbers 20 to 300. initDateTimePicker sets the wheel's start
 * position, and getValueString reads it back; both use the same min_num offset.
 */
package com.huawei.colorbands.view.wheel;

import android.view.MotionEvent;
import android.view.View;

public class WheelWeightPicker {
	private View view;
	private WheelView wv_weight;

	private int min_num = 20;
	private int max_num = 300;

	public WheelWeightPicker(WheelView wv_weight) {
		super();
		this.wv_weight = wv_weight;
	}

	public View getView() {
		return view;
	}

	public void setView(View view) {
		this.view = view;
	}

	/**
	 * 设置数据属性
	 * 
	 * @param weightText 当前体重
	 */
	public void initDateTimePicker(String weightText) {
		// Throws NumberFormatException if the trimmed text is not an integer.
		int weight = Integer.parseInt(weightText.trim());

		wv_weight.setAdapter(new NumericWheelAdapter(min_num, max_num));
		wv_weight.setCyclic(true);// 是否可循环滑动
		// Positions count from min_num, so a weight of 70 selects item 50.
		wv_weight.setCurrentItem(weight - min_num);

		// 字体颜色
		wv_weight.setColor(true);

		wv_weight.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves the touch unconsumed, so the wheel still handles it.
				return false;
			}
		});

		// 滚动监听
		OnWheelChangedListener changingListener = new OnWheelChangedListener() {
			@Override
			public void onChanged(WheelView wheel, int oldValue, int newValue) {

			}
		};

		// 添加监听
		wv_weight.addChangingListener(changingListener);

		wv_weight.TEXT_SIZE = 30;

	}

	/** 获得体重数值 */
	public String getValueString() {
		StringBuffer sb = new StringBuffer();
		// Reverses the offset: item 50 gives "70".
		sb.append((wv_weight.getCurrentItem()) + min_num);
		return sb.toString();
	}

}
