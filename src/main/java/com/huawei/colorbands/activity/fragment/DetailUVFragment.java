/*
 * Shows the details of one UV reading, picked from the list that HealthDatasManagerUtils supplies,
 * above a list of all readings. Tapping a row stores its index in currentPage and redraws the
 * level, rating, advice, date and level colour for that entry. The share button checks the two
 * storage permissions, asks for any that are missing, and once all are granted starts
 * ShareUVActivity with the current index. That launch is reached either straight from
 * requestPermission or later from onRequestPermissionsResult. All views are looked up through the
 * host activity, so setup waits for onActivityCreated.
 */
package com.huawei.colorbands.activity.fragment;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.ShareUVActivity;
import com.huawei.colorbands.activity.adapter.DetailUVAdapter;
import com.huawei.colorbands.db.info.UVDayInfo;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * uv详情
 *
 */
public class DetailUVFragment extends Fragment {
    private static final String TAG = "DetailUVFragment";
    /**
     * 上下文
     */
    Activity act;
    /**
     * uv 数值
     */
    TextView uvLevel;
    /**
     * uv说明
     */
    TextView uvRateTv;
    /**
     * uv日期
     */
    TextView dateStringTv;
    /**
     * uv分享
     */
    TextView uvShare;
    /**
     * uv建议
     */
    TextView uvAdviceTv;
    /**
     * uv无数据tip
     */
    TextView uvZeroNoteTv;
    /**
     * uv 数据列表
     */
    ListView mUVListView;
    /**
     * uv 适配器
     */
    DetailUVAdapter mUVAdapter;
    /**
     * 当前页面
     */
    int currentPage = 0;
    /**
     * uv 每日记录
     */
    List<UVDayInfo> uvDayList;
    /**
     * Text colours for the four UV bands that setColor chooses between.
     */
    int UV_1_2_COLOR = 0xFF1CE57E;
    int UV_3_5_COLOR = 0xFFE5DC17;
    int UV_6_9_COLOR = 0xFFE9A615;
    int UV_10_15_COLOR = 0xFFE2221A;
    List<UVInfo> uvInfoList;
    public UVInfo uvInfo;
    private final String[] PERMISSION = { Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE
    };

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail_uv, container, false);
    }

    /**
     * Picks the band from fixed thresholds: 2 gets UV_1_2_COLOR, 4 gets UV_3_5_COLOR, 7 gets
     * UV_6_9_COLOR, and 10 or more gets UV_10_15_COLOR. Negative levels fall into the first band.
     * A null view is ignored.
     */
    public void setColor(int uvLevel, TextView view) {
        if (view == null) {
            return;
        }
        if (uvLevel < 3) {
            view.setTextColor(UV_1_2_COLOR);
        } else if (uvLevel < 6) {
            view.setTextColor(UV_3_5_COLOR);
        } else if (uvLevel < 10) {
            view.setTextColor(UV_6_9_COLOR);
        } else {
            view.setTextColor(UV_10_15_COLOR);
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        // The list must be fetched before initView, because initView hands it to the adapter;
        // refreshData(0) then shows the first entry.
        uvInfoList = HealthDatasManagerUtils.getInstance().getUVListInfos();
        initView();
        refreshData(0);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    private void initView() {
        // Views are found through the activity, not the inflated root, which works because the
        // fragment layout is already attached when onActivityCreated runs.
        uvAdviceTv = (TextView) act.findViewById(R.id.detail_uv_advice);

        mUVAdapter = new DetailUVAdapter(act, (LayoutInflater) act.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        mUVListView = (ListView) act.findViewById(R.id.detail_uv_listview);
        mUVListView.setAdapter(mUVAdapter);
        mUVAdapter.refresh(uvInfoList);
        uvLevel = (TextView) act.findViewById(R.id.detail_uv_level);
        uvRateTv = (TextView) act.findViewById(R.id.detail_uv_level_rate);
        uvZeroNoteTv = (TextView) act.findViewById(R.id.detail_uv_zero_sleep_note);
        dateStringTv = (TextView) act.findViewById(R.id.detail_uv_date);
        uvShare = (TextView) act.findViewById(R.id.uv_share);
        uvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(act != null){
                    requestPermission(PERMISSION);
                }
            }
        });
        mUVListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The selected row index is kept so the share screen can receive it as
                // "uvCurrentPage".
                currentPage = position;
                refreshData(position);
            }
        });
    }

    /**
     *
     * 方法作用：权限申请
     */
    private void requestPermission(String[] permissions){
            //创建一个集合，判断权限是否已经授予
            List<String> mPermissionList = new ArrayList<>();
            //逐个判断你要的权限是否已经通过
            for (int i = 0; i < permissions.length; i++) {
                // Only permissions not yet granted are collected, so a second tap asks just for
                // what is still missing.
                if (ContextCompat.checkSelfPermission(act, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
                    mPermissionList.add(      permissions[i]);//添加还未授予的权限

                }
            }
            //申请权限
            if (!mPermissionList.isEmpty()) {//未授予的权限为空表示都授予了
                // Request code 1 must match the case in onRequestPermissionsResult. The fragment's
                // own requestPermissions routes the answer back to this fragment.
                requestPermissions(mPermissionList.toArray(new String[mPermissionList.size()]), 1);//请求权限方法
            } else {//跳过权限请求部分代码执行正常的逻辑
                // Every permission is already granted, so the share screen opens at once without a
                // callback round trip.
                Intent mIntent = new Intent(act, ShareUVActivity.class);
                mIntent.putExtra("uvCurrentPage",currentPage);
                if (uvInfoList != null && uvInfoList.size() > 0) {
                    // uvInfo is the last list entry, whatever the selected page is, and null when
                    // the list is null or empty.
                    uvInfo = uvInfoList.get(uvInfoList.size() - 1);
                } else {
                    uvInfo = null;
                }
                startActivity(mIntent);

            }
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Unless the request code is 1, nothing is launched and the call falls through to super.
        switch (requestCode) {
            case 1:
                if(grantResults != null && grantResults.length > 0){

                    for ( int i = 0; i < grantResults.length; i++) {
                        // One denied entry returns at once, skipping both the launch and the super
                        // call below.
                        if (grantResults[i] != PackageManager.PERMISSION_GRANTED ) {//有权限被拒绝
                            return;
                        }
                    }
                    // Same launch as the all-granted branch of requestPermission; a change to one
                    // needs the same change in the other.
                    Intent mIntent = new Intent(act, ShareUVActivity.class);
                    mIntent.putExtra("uvCurrentPage",currentPage);
                    if (uvInfoList != null && uvInfoList.size() > 0) {
                        uvInfo = uvInfoList.get(uvInfoList.size() - 1);
                    } else {
                        uvInfo = null;
                    }
                    startActivity(mIntent);
                }

                break;
            default:
                break;
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * position must be a valid index whenever the list is non-empty. Callers pass 0 or a tapped
     * row index.
     */
    private void refreshData(int position) {
        if (uvInfoList != null && uvInfoList.size() > 0) {
            // getTime is in seconds and is scaled to milliseconds as a long. For example,
            // 1,500,000,000 times 1000 would overflow int, whose maximum is 2,147,483,647.
            String dateString = TextSpannableUtils.CreateDetailUVViewDateStringForm(act, uvInfoList.get(position).getTime() * 1000L);
            dateStringTv.setText("" + dateString);
            uvZeroNoteTv.setVisibility(View.GONE);
            uvAdviceTv.setVisibility(View.VISIBLE);
            uvLevel.setVisibility(View.VISIBLE);
            uvRateTv.setVisibility(View.VISIBLE);
            // The same integer level drives the three note texts, passed as float, and the colour
            // chosen by setColor.
            int level = uvInfoList.get(position).getLevel();
            uvLevel.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(act, (float) level));
            uvRateTv.setText(FoodAndSleepQualityNoteUtils.getUVLevelRate(act, (float) level));
            uvAdviceTv.setText(FoodAndSleepQualityNoteUtils.getUVLevelProtectNote(act, (float) level));
            setColor(level, uvLevel);
        } else {
            // With no readings, the level, rating and advice views are hidden, the empty note is
            // shown, and the current time is formatted with the non-UV date formatter.
            uvLevel.setVisibility(View.GONE);
            uvRateTv.setVisibility(View.GONE);
            uvAdviceTv.setVisibility(View.GONE);
            uvZeroNoteTv.setVisibility(View.VISIBLE);
            String dateString = TextSpannableUtils.CreateDetailViewDateStringForm(act, System.currentTimeMillis());
            dateStringTv.setText("" + dateString);
        }
    }



}
