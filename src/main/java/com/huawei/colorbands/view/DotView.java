package com.huawei.colorbands.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.huawei.colorbands.R;

/**
 * A row of page dots; the dot of the current page is shown selected.
 */
public class DotView extends LinearLayout {

    public DotView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    /**
     * Shows count dots with the one at selected marked. The row is rebuilt only when the count
     * changes.
     */
    public void setDotCount(int count, int selected) {
        if (getChildCount() != count) {
            removeAllViews();
            int margin = getResources().getDimensionPixelSize(R.dimen.main_dot_margin);
            for (int i = 0; i < count; i++) {
                ImageView dot = new ImageView(getContext());
                dot.setImageResource(R.drawable.main_dot_selector);
                LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT,
                        LayoutParams.WRAP_CONTENT);
                params.leftMargin = margin;
                params.rightMargin = margin;
                addView(dot, params);
            }
        }
        for (int i = 0; i < count; i++) {
            getChildAt(i).setSelected(i == selected);
        }
    }
}
