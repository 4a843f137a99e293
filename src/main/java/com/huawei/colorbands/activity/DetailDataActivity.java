/*
 * Hosts the sport, sleep and UV detail pages in a DetailViewPager with swiping turned off, so
 * pages change only through three radio tabs. The starting page comes from the FROM extra, which
 * is one of FROM_STEP, FROM_SLEEP or FROM_UV and defaults to FROM_STEP. The matching tab gets an
 * underline drawable and white text. Checking a tab repaints all three tabs and moves the pager,
 * and the pager's listener then tells the sport and sleep fragments to show or close their pages.
 * Clicks go to the sleep and sport fragments before the activity handles its own back control.
 */
package com.huawei.colorbands.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;

import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.fragment.DetailSleepFragment;
import com.huawei.colorbands.activity.fragment.DetailSportFragment;
import com.huawei.colorbands.activity.fragment.DetailUVFragment;
import com.huawei.colorbands.view.DetailViewPager;

import java.util.ArrayList;
import java.util.List;

public class DetailDataActivity extends FragmentActivity {
    private static String TAG = DetailDataActivity.class.getSimpleName();
    public static String FROM = "from";
    /**
     * These values double as pager indexes and match the order in which initView adds the
     * fragments: sport 0, sleep 1, UV 2.
     */
    public static final int FROM_STEP = 0;
    public static final int FROM_SLEEP = 1;
    public static final int FROM_UV = 2;

    Activity act;
    RadioButton radioSport;
    RadioButton radioSleep;
    RadioButton radioUV;
    private DetailViewPager mPage;
    private DetailFragmentPagerAdapter fragmentPagerAdapter;
    private List<Fragment> fragments = new ArrayList<Fragment>();
    DetailSleepFragment sleepFragment;
    DetailSportFragment sportFragment;
    DetailUVFragment uvFragment;

    /**
     * Underline drawn below the selected tab; its bounds are set once in initView.
     */
    Drawable drawable = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail);
        // When recreated from saved state, restart the app from the welcome screen
        if (null != savedInstanceState) {
            Intent intent = new Intent(DetailDataActivity.this, WelcomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            // The activity is not finished here and goes on to build its views.
            startActivity(intent);
        }
        int from = FROM_STEP;
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // getInt returns 0, which is FROM_STEP, when the key is missing.
            from = extras.getInt(FROM);
        }
        act = this;
        initView(from);
    }

    private void initView(int from) {
        drawable = DetailDataActivity.this.getResources().getDrawable(R.drawable.day_ic_highlight);
        // setCompoundDrawables draws a drawable using its own bounds, so the bounds are set to its
        // minimum size before any tab uses it.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        radioSport = (RadioButton) act.findViewById(R.id.radio_sport);
        radioSleep = (RadioButton) act.findViewById(R.id.radio_sleep);
        radioUV = (RadioButton) act.findViewById(R.id.radio_uv);

        radioSport.setOnCheckedChangeListener(onCheckedChangeListener);
        radioSleep.setOnCheckedChangeListener(onCheckedChangeListener);
        radioUV.setOnCheckedChangeListener(onCheckedChangeListener);

        mPage = (DetailViewPager) act.findViewById(R.id.detail_viewpager);
        sleepFragment = new DetailSleepFragment();
        sportFragment = new DetailSportFragment();
        uvFragment = new DetailUVFragment();
        fragments.add(sportFragment);
        fragments.add(sleepFragment);
        fragments.add(uvFragment);

        fragmentPagerAdapter = new DetailFragmentPagerAdapter(getSupportFragmentManager(), fragments);
        // Swiping is off, so the radio tabs and setCurrentItem are the only ways to change pages.
        mPage.setScrollEnable(false);
        mPage.setAdapter(fragmentPagerAdapter);
        mPage.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int index) {
                // Only the sport and sleep fragments get show and close calls, and every branch
                // needs both to be non-null. Selecting the UV page closes both of them.
                if (FROM_STEP == index && sportFragment != null && sleepFragment != null) {
                    sportFragment.showPage();
                    sleepFragment.closePage();
                } else if (FROM_SLEEP == index && sportFragment != null && sleepFragment != null) {
                    sleepFragment.showPage();
                    sportFragment.closePage();
                } else if (FROM_UV == index && sportFragment != null && sleepFragment != null) {
                    sportFragment.closePage();
                    sleepFragment.closePage();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // Moves to the requested page before the tabs are painted below.
        mPage.setCurrentItem(from);

        // All underlines are cleared first so that at most one tab shows one. A from value outside
        // the three constants leaves every tab without an underline and with its current text
        // color.
        radioSport.setCompoundDrawables(null, null, null, null);
        radioSleep.setCompoundDrawables(null, null, null, null);
        radioUV.setCompoundDrawables(null, null, null, null);
        if (from == FROM_STEP) {
            radioSport.setCompoundDrawables(null, null, null, drawable);
            radioSport.setTextColor(getResources().getColor(R.color.text_normal_white));
            radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
        } else if (from == FROM_SLEEP) {
            radioSleep.setCompoundDrawables(null, null, null, drawable);
            radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioSleep.setTextColor(getResources().getColor(R.color.text_normal_white));
            radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
        } else if (from == FROM_UV) {
            radioUV.setCompoundDrawables(null, null, null, drawable);
            radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
            radioUV.setTextColor(getResources().getColor(R.color.text_normal_white));
        }

    }

    /**
     * Acts only when isChecked is true, so a button that loses its check does nothing. Each tab
     * clears all underlines, gives the checked tab the underline and white text, greys the other
     * two, and moves the pager to the matching index.
     */
    CompoundButton.OnCheckedChangeListener onCheckedChangeListener = new CompoundButton.OnCheckedChangeListener() {

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            if (isChecked) {
                radioSport.setCompoundDrawables(null, null, null, null);
                radioSleep.setCompoundDrawables(null, null, null, null);
                radioUV.setCompoundDrawables(null, null, null, null);
                switch (buttonView.getId()) {
                    case R.id.radio_sport:
                        radioSport.setCompoundDrawables(null, null, null, drawable);
                        radioSport.setTextColor(getResources().getColor(R.color.text_normal_white));
                        radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        mPage.setCurrentItem(FROM_STEP);
                        break;
                    case R.id.radio_sleep:
                        radioSleep.setCompoundDrawables(null, null, null, drawable);
                        radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        radioSleep.setTextColor(getResources().getColor(R.color.text_normal_white));
                        radioUV.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        mPage.setCurrentItem(FROM_SLEEP);
                        break;
                    case R.id.radio_uv:
                        radioUV.setCompoundDrawables(null, null, null, drawable);
                        radioSport.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        radioSleep.setTextColor(getResources().getColor(R.color.text_no_chose_gray));
                        radioUV.setTextColor(getResources().getColor(R.color.text_normal_white));
                        mPage.setCurrentItem(FROM_UV);
                        break;
                    default:
                        break;
                }
            }
        }
    };

    /**
     * Every click goes to both fragments first, whatever its id; only go_back is handled by the
     * activity itself.
     */
    public void onViewClick(View v) {
        int id = v.getId();

        if (sleepFragment != null) {
            sleepFragment.onViewClick(v);
        }

        if (sportFragment != null) {
            sportFragment.onViewClick(v);
        }

        switch (id) {
            case R.id.go_back:
                finish();
                break;
            default:
                break;
        }
    }

    /**
     * Serves the fragments built in initView by index from the shared list; the page count is the
     * list size.
     */
    class DetailFragmentPagerAdapter extends FragmentPagerAdapter {
        List<Fragment> mFragments;

        public DetailFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragments) {
            super(fm);
            this.mFragments = fragments;
        }

        @Override
        public Fragment getItem(int index) {
            return mFragments.get(index);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            return super.instantiateItem(container, position);
        }

        @Override
        public int getCount() {
            return mFragments.size();
        }

        @Override
        public int getItemPosition(Object object) {
            // POSITION_NONE marks every item as having no fixed position, so on
            // notifyDataSetChanged the pager treats all pages as removed and rebuilds them.
            return PagerAdapter.POSITION_NONE;
        }
    }
}
