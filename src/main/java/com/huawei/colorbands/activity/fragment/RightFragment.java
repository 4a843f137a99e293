/*
 * Side panel that shows the user's avatar and name and opens the personal info, target, permission
 * and about screens. On every resume it takes user data from the AW600Info cache, or queries
 * UseInfoDB asynchronously and caches the result. With no stored data it builds default values.
 * When a band connection is up, it sends height, weight, age and gender over AW600Command. Goal
 * data is also loaded into the cache if it is absent. Clicks arrive through onViewClick, which the
 * host must call.
 */
package com.huawei.colorbands.activity.fragment;

import android.app.Activity;
import android.app.Fragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaza.baseadpter.XwConnection;
import com.zenvaza.bluetooth.command.AW600Command;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.AboutActivity;
import com.huawei.colorbands.activity.PersonalInfoActivity;
import com.huawei.colorbands.activity.PremissActivity;
import com.huawei.colorbands.activity.SetTargetActivity;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.SetGoalInfo;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.service.BandService;

import java.util.Locale;

public class RightFragment extends Fragment {
    private final String TAG = getClass().getName();
    Activity act;
    private String language;
    TextView newVersionLogo;
    String userid;
    BandService.BandServiceBinder bandServiceBinder;
    private ImageView headImg_iv;// 头像
    private TextView userName_tv;// 用户名称
    private UseInfoData userInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_right, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        act = getActivity();
        // The language is captured once here and later decides whether the name gets a
        // right-to-left mark.
        Locale locale = Locale.getDefault();
        language = locale.getLanguage();
        initView();
    }

    @Override
    public void onResume() {
        super.onResume();
        act = getActivity();
        // The new-version badge is hidden on every resume, the same as in onNewVersionUpdate.
        newVersionLogo.setVisibility(View.GONE);
        // Cached data passes set=false so it is not written back; DB results pass set=true so they
        // get cached.
        if (AW600Info.getInstance().getUserInfoData() != null) {
            initUserInfoData(AW600Info.getInstance().getUserInfoData(), false);
        } else {
            UseInfoDB.getInstance(act).quertNew(new DBListener<UseInfoData>() {
                @Override
                public void restult(UseInfoData data) {
                    initUserInfoData(data, true);
                }
            });
        }
        if (AW600Info.getInstance().getGoalInfoData() == null) {
            // The goal cache is filled only when it is empty and the query returns a non-null
            // record.
            GoalStepDB.getIntance(act).quert(new DBListener<SetGoalInfo>() {
                @Override
                public void restult(SetGoalInfo data) {
                    if (data != null) {
                        AW600Info.getInstance().setGoalInfoData(data);
                    }
                }
            });
        }
    }

    private void initUserInfoData(UseInfoData data, boolean set) {
        // Defaults when nothing is stored: age 27, height 170, weight 60. With set=true these
        // defaults are cached too.
        if (data == null) {
            userInfo = new UseInfoData();
            userInfo.setAge((byte) 27);
            userInfo.setHeight((byte) 170);
            userInfo.setWeight(60);
            userInfo.setUserAgeDate("1988/01/01");
        } else {
            userInfo = data;
        }
        if(XwConnection.isConnected()){
            // Weight is clamped to one byte: 300 becomes 0xFF, and 200 is cast to the bit pattern
            // 0xC8.
            byte weight = userInfo.getWeight() > 255 ? (byte) 0xFF : (byte) userInfo.getWeight();

            // Gender 1 is sent as 0x0 and any other value as 0x01.
            AW600Command.sendPernalInfoMessage(userInfo.getHeight(), weight,
                    userInfo.getAge(), userInfo.getGender() == 1 ? (byte) 0x0 : (byte) 0x01);
        }
        // The UI is filled before the data is cached, so both paths show the same userInfo.
        initData();
        if (set) {
            AW600Info.getInstance().setUserInfoData(userInfo);
        }
    }

    /**
     * The binder is only stored here.
     */
    public void onServiceBindSuccess(BandService.BandServiceBinder binder) {
        bandServiceBinder = binder;
    }

    public void onNewVersionUpdate() {
        // isAdded keeps the badge from being touched while the fragment is detached.
        if (isAdded()) {
            newVersionLogo.setVisibility(View.GONE);
        }
    }

    private void initView() {
        headImg_iv = (ImageView) act.findViewById(R.id.fragment_right_headimg_iv);
        userName_tv = (TextView) act.findViewById(R.id.fragment_right_username_tv);
        newVersionLogo = (TextView) act.findViewById(R.id.new_version_logo);
    }

    /**
     * @方法名 initData
     * @功能 不为空则填充
     */
    private void initData() {
        if (userInfo == null) {
            return;
        }
        // Without a bitmap, the image view keeps whatever it already shows.
        if (userInfo.getHeadImgBitmap() != null) {
            headImg_iv.setImageBitmap(userInfo.getHeadImgBitmap());
        }
        // A null, empty or whitespace-only name shows the placeholder string resource instead.
        if (userInfo.getUserName() != null && !"".equals(userInfo.getUserName().trim())) {
            // For Arabic and Persian, a U+200F right-to-left mark is prefixed so the name lays out
            // right-to-left.
            if (language.equalsIgnoreCase("ar") || language.equalsIgnoreCase("fa")) {
                userName_tv.setText("\u200F" + userInfo.getUserName().toString());
            } else {
                userName_tv.setText(userInfo.getUserName().toString());
            }
        } else {
            userName_tv.setText(R.string.act_personal_info_name);
        }

    }

    public void onViewClick(View v) {
        // The avatar, the name and the personal info row all open PersonalInfoActivity, with
        // "from" set to "MainActivity".
        switch (v.getId()) {
            case R.id.fragment_right_headimg_iv: // 头像
            case R.id.fragment_right_username_tv: // 用户名称
            case R.id.right_fragment_personal_info: // 个人信息
                Intent intent = new Intent(act, PersonalInfoActivity.class);
                intent.putExtra("from", "MainActivity");
                startActivity(intent);
                break;
            case R.id.right_fragment_set_target: // 设置目标
                startActivity(new Intent(act, SetTargetActivity.class));
                break;
            case R.id.right_fragment_premiss_set: // 权限设置
                startActivity(new Intent(act, PremissActivity.class));
                break;
            case R.id.right_fragment_about: // 关于
                startActivity(new Intent(act, AboutActivity.class));
                break;
            default:
                break;
        }
    }

    /**
     * Connection changes are accepted but ignored.
     */
    public void onBtDeviceConnectionStateChanged(int status) {
    }
}
