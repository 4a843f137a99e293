/*
 * Robolectric test of the pairing guide: it has three pages, and the last page shows the third
 * dot. The pair button starts the scan screen, and the previous button closes the guide.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.huawei.colorbands.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ConnectGuideActivityTest {

    @Test
    public void threePagesThenPairOpensTheScan() {
        ConnectGuideActivity activity = Robolectric.buildActivity(ConnectGuideActivity.class).setup().get();
        ViewPager pager = (ViewPager) activity.findViewById(R.id.connect_guide_viewpager);
        ImageView dot = (ImageView) activity.findViewById(R.id.connect_dot);
        assertEquals(3, pager.getAdapter().getCount());

        pager.setCurrentItem(2);
        // The dot's image must come from the third dot resource when the last of the three pages
        // is shown.
        assertEquals(R.drawable.conncect_dot3, shadowOf(dot.getDrawable()).getCreatedFromResId());

        activity.findViewById(R.id.connect_guide_pair_btn).performClick();
        assertEquals(new ComponentName(activity, ScanActivity.class),
                shadowOf(activity).getNextStartedActivity().getComponent());
        activity.findViewById(R.id.connect_guide_pre_btn).performClick();
        // The previous button finishes the guide.
        assertTrue(activity.isFinishing());
    }
}
