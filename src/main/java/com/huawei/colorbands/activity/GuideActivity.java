/*
 * Runs a four-page swipe guide and asks for whichever of the location, phone-state and storage
 * permissions are not yet granted, then offers a dialog about notification access. onCreate sets
 * the first-launch flag, builds the pager, then calls requestPermission. The notification dialog
 * appears at once when nothing is missing, or from onRequestPermissionsResult once the system
 * prompt returns. The adapter and the page listener both follow mLayoutIds, so the page count and
 * the dot images stay tied to the four layouts. The Next click moves on to PremissInitActivity.
 */
package com.huawei.colorbands.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.notification.NotifyPermission;

import java.util.ArrayList;
import java.util.List;

public class GuideActivity extends BaseActivity {
    private static final String TAG = "GuideActivity";
    private static final boolean mDebug = true;

    ViewPager guideViewPager;
    ImageView dotImageView;
    LinearLayout mLinearLayout;

    /**
     * Page layouts in display order; getCount returns their number and mLayouts is sized from it,
     * so a new page here also needs a matching dot branch in onPageSelected.
     */
    int[] mLayoutIds = new int[]{R.layout.view_guide_1,R.layout.view_guide_2,R.layout.view_guide_3,R.layout.view_guide_4};
    /**
     * Cache of inflated pages indexed like mLayoutIds, filled lazily so each layout is inflated at
     * most once per activity.
     */
    View[] mLayouts = new View[mLayoutIds.length];
    private final String[] PERMISSION = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.READ_PHONE_STATE",
            "android.permission.WRITE_EXTERNAL_STORAGE",
            "android.permission.READ_EXTERNAL_STORAGE",
    };

    private PagerAdapter mPagerAdapter = new PagerAdapter() {

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Pages are the cached views themselves, so an identity comparison is enough.
            return view == object;
        }

        @Override
        public int getCount() {
            return mLayoutIds.length;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Detaching here lets instantiateItem re-add the same cached view later, since addView
            // fails on a view that still has a parent.
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
           // The first visit to a page inflates it; later visits reuse the cached view with
           // whatever state it kept.
           if (mLayouts[position] == null) {
               mLayouts[position] = LayoutInflater.from(GuideActivity.this).inflate(mLayoutIds[position], null); //加载layout
           }

            View view = mLayouts[position];
            container.addView(view);

            return view;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_guide);
        SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH, true);
        initView();
        requestPermission(PERMISSION);
    }

    /**
     * request permission
     */
    private void requestPermission(String[] permission) {
        // Collects only the permissions still ungranted, so the system prompt lists nothing
        // already allowed.
        final List<String> permissionsList = new ArrayList<String>();
        for(int i=0; i<permission.length; ++i) {
            if (ContextCompat.checkSelfPermission(this, permission[i]) != PackageManager.PERMISSION_GRANTED) {
                //android6.0需要动态获取权限
                permissionsList.add(permission[i]);
            }
        }

        if (!permissionsList.isEmpty()) {
            int permSize = permissionsList.size();
            // Request code 1 is the value onRequestPermissionsResult checks before offering the
            // notification dialog.
            int requestCode = 1;
            ActivityCompat.requestPermissions(this, permissionsList.toArray(new String[permSize]), requestCode);
        } else { //其他条件，也就是已经有权限了

            if (!NotifyPermission.isEnabled(this)) //判断用户是否打开通知栏
                showNotifyDialog();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Runs whatever the user chose, since grantResults are not read; the dialog is offered
        // whenever notification access is still off.
        if (requestCode == 1) {
            if (!NotifyPermission.isEnabled(this))
                showNotifyDialog();

        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * 判断是否打开通知栏权限
     */
    private void showNotifyDialog() {
        final LinearLayout layout = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.dialog_notify, null);
        final Dialog dialog = new AlertDialog.Builder(this).create();

        // show() comes first because the AlertDialog installs its own layout when first shown,
        // which would replace content set earlier; the transparent background lets the custom
        // layout draw its own edges.
        dialog.show();
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setContentView(layout);
        // Touches outside the dialog do not dismiss it, so the user has to pick one of the two
        // buttons.
        dialog.setCanceledOnTouchOutside(false);
        layout.findViewById(R.id.notify_cancel_bt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        layout.findViewById(R.id.notify_ok_bt).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Opens the settings screen through NotifyPermission and then dismisses, so the
                // dialog is gone when the user comes back.
                NotifyPermission.launchAccessibilitySettings(GuideActivity.this, true);
                dialog.dismiss();
            }
        });
    }

    private void initView() {
        dotImageView = (ImageView)findViewById(R.id.dot);
        guideViewPager = (ViewPager)findViewById(R.id.guide_viewpager);

        guideViewPager.setAdapter(mPagerAdapter);
        guideViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions 0 to 2 pick their own dot image; any other position, which with four
                // pages can only be 3, falls through to dot_4.
                if (position == 0){//第一个图片
                    dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.dot_1));
                } else if (position == 1){//第二个图片
                    dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.dot_2));
                } else if (position == 2){//第三个图片
                    dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.dot_3));
                } else {//第四个图片
                    dotImageView.setImageDrawable(getResources().getDrawable(R.drawable.dot_4));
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
     * 视图点击事件
     *
     *
     * */
    public void onViewClick(View view){
        switch (view.getId()){
            case R.id.next:{
                // Finishing right after starting the next screen keeps the guide out of the back
                // stack.
                startActivity(new Intent(this,PremissInitActivity.class));
                this.finish();
                break;
            }
            case R.id.act_about_back:{
                finish();
                break;
            }
        }

    }

}
