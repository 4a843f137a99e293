package com.huawei.colorbands.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * A ViewPager whose swiping can be turned off, leaving setCurrentItem as the only way to change
 * page: the main pager's lock under the name the detail screen uses.
 */
public class DetailViewPager extends MainViewPager {

    public DetailViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setScrollEnable(boolean scrollEnable) {
        setScrollble(scrollEnable);
    }
}
