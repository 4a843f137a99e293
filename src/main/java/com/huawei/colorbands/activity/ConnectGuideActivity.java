/*
 * Shows a three-page pairing guide in a ViewPager, with a dot image that follows the current page
 * and buttons to go back or move on to ScanActivity. onCreate registers the activity with
 * ActManger. When a user id is stored in shared preferences, onCreate also sets the
 * IS_JUMP_PERSONALINFOSET_ACTIVITY flag. The pager adapter inflates each guide layout on first
 * request and keeps it in mLayouts, so a revisited page reuses its view instead of being inflated
 * again.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.ActManger;
import com.huawei.colorbands.R;

public class ConnectGuideActivity extends BaseActivity {
    private static final int BLUETOOTH_ENABLE_REQUEST = 1;
    ImageView connectDot;
    ViewPager connectGuideViewPager;

    /**
     * Page layouts in display order; their count sets both the adapter's page count and the size
     * of mLayouts.
     */
    int[] mLayoutIds = {R.layout.view_connect_guide_1, R.layout.view_connect_guide_2, R.layout.view_connect_guide_3};
    /**
     * Holds one cached view per layout in mLayoutIds, filled lazily by the adapter. Each index
     * matches a pager position.
     */
    View[] mLayouts = new View[mLayoutIds.length];

    @Override
    @SuppressLint("NewApi")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_connect_guide);
        initView();
        ActManger.getInstance().addAct(this);
        if (SharedPreferencesUtils.getSharedStringData(this, SharedPreferencesUtils.USERID) != null) {
            SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.IS_JUMP_PERSONALINFOSET_ACTIVITY, true);
        }
    }

    /**
     * Pages are plain views. destroyItem only detaches a view from the container, and the view
     * stays cached in mLayouts so instantiateItem can add it back.
     */
    private PagerAdapter mPagerAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return mLayoutIds.length;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // The key returned by instantiateItem is the page view itself, so an identity
            // comparison is enough.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Pages are inflated once and reused
            if (mLayouts[position] == null) {
                View layout = LayoutInflater.from(ConnectGuideActivity.this).inflate(mLayoutIds[position], null);
                mLayouts[position] = layout;
            }
            View layout = mLayouts[position];
            container.addView(layout);
            return layout;
        }
    };

    private void initView() {
        connectDot = (ImageView) findViewById(R.id.connect_dot);
        connectGuideViewPager = (ViewPager) findViewById(R.id.connect_guide_viewpager);
        connectGuideViewPager.setAdapter(mPagerAdapter);
        connectGuideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                // Every position after 1 uses the third dot image; with three pages that is only
                // position 2.
                if (position == 0) {
                    connectDot.setImageDrawable(getResources().getDrawable(R.drawable.conncect_dot1));
                } else if (position == 1) {
                    connectDot.setImageDrawable(getResources().getDrawable(R.drawable.conncect_dot2));
                } else {
                    connectDot.setImageDrawable(getResources().getDrawable(R.drawable.conncect_dot3));
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * The previous button and the back control both finish this screen. The pair button opens
     * ScanActivity and leaves this screen on the stack.
     */
    public void onViewClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.connect_guide_pre_btn:
                finish();
                break;
            case R.id.connect_guide_pair_btn:
                startActivity(new Intent(this, ScanActivity.class));
                break;
            case R.id.act_about_back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
