/*
 * Builds a shareable card from one entry of the UV list held by HealthDatasManagerUtils and the
 * profile from UseInfoDB, then hands a capture of that card to a chosen app. onCreate reads the
 * page index, fills the card in init and hides targets by mode; a tap on a target goes through
 * share, which switches the card into its capture layout and, after a delay, runs
 * sharePictureBySystemWay as a background task. onResume puts the normal layout back, so returning
 * from the target app shows the back and share controls again.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.utils.CustomeToast;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.utils.Utils;

import java.util.List;

/**
 * Shows one UV reading, picked by the "uvCurrentPage" extra from the loaded UV list, with the
 * user's profile, and shares a picture of it, as the sport and sleep share screens do.
 */
public class ShareUVActivity extends BaseActivity {
    /**
     * Card text views, filled once in init from the chosen reading or the fallback values.
     */
    private TextView shareTime, uvLevel, uvRate, uvAdvice;
    private TextView infoName;
    private ImageView infoHeadIV, infoGender;
    /**
     * Obtained in init and used from the background task to capture and send the card.
     */
    private ShareSdkUtil shareSdkUtil;
    private LinearLayout uvContentLayout;
    /**
     * uvShare and uvBack are hidden and shareFrom is shown while the card is captured; onResume
     * reverses all three.
     */
    private View uvShare, uvBack, shareFrom;
    /**
     * Index into the UV list; it stays 0, the first reading, when the intent has no extras.
     */
    private int currentPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_uv_share);
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            currentPage = bundle.getInt("uvCurrentPage");
        }
        init();
        hideForCountry();
    }

    private void hideForCountry() {
        // As on the other share screens, WeChat and VK stay in every mode.
        if (!Config.isOverseasMode) {
            // Each target has an icon and a label that both start it, so the two are hidden
            // together.
            findViewById(R.id.share_uv_whatsapp).setVisibility(View.GONE);
            findViewById(R.id.share_uv_whatsapp_tv).setVisibility(View.GONE);
            findViewById(R.id.share_uv_facebook).setVisibility(View.GONE);
            findViewById(R.id.share_uv_facebook_tv).setVisibility(View.GONE);
            findViewById(R.id.share_uv_line).setVisibility(View.GONE);
            findViewById(R.id.share_uv_line_tv).setVisibility(View.GONE);
            findViewById(R.id.share_uv_twitter).setVisibility(View.GONE);
            findViewById(R.id.share_uv_twitter_tv).setVisibility(View.GONE);
        }
    }

    private void init() {
        shareTime = (TextView) findViewById(R.id.share_uv_time_txt);
        uvLevel = (TextView) findViewById(R.id.share_uv_level_txt);
        uvRate = (TextView) findViewById(R.id.share_uv_rate_txt);
        uvAdvice = (TextView) findViewById(R.id.share_uv_advice_txt);
        infoName = (TextView) findViewById(R.id.act_personal_info_name_et);
        infoGender = (ImageView) findViewById(R.id.act_info_gender);
        infoHeadIV = (ImageView) findViewById(R.id.act_personal_info_head_iv);
        List<UVInfo> uvInfoList = HealthDatasManagerUtils.getInstance().getUVListInfos();
        // A null list, or an index at or past the list size, takes the fallback branch instead of
        // reading the list.
        if (uvInfoList != null && currentPage < uvInfoList.size()) {
            UVInfo uvInfo = uvInfoList.get(currentPage);
            // getTime is in seconds and is scaled to milliseconds for the formatter; multiplying
            // by 1000L does the product in long, so large second counts do not overflow int.
            shareTime.setText(TextSpannableUtils.CreateDetailUVViewDateStringForm(this, uvInfo.getTime() * 1000L));
            // The integer level is widened to float for the three note helpers, which give the
            // quality word, the rate and the protection advice.
            uvLevel.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(this, (float) uvInfo.getLevel()));
            uvRate.setText(FoodAndSleepQualityNoteUtils.getUVLevelRate(this, (float) uvInfo.getLevel()));
            uvAdvice.setText(FoodAndSleepQualityNoteUtils.getUVLevelProtectNote(this, (float) uvInfo.getLevel()));
        } else {
            // No reading: today's date and the lowest level.
            shareTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this, System.currentTimeMillis()));
            // The fallback uses the general date format with the current time, unlike the UV date
            // format of a real reading, and level 0 for all three notes.
            uvLevel.setText(FoodAndSleepQualityNoteUtils.getUVLevelQuality(this, 0f));
            uvRate.setText(FoodAndSleepQualityNoteUtils.getUVLevelRate(this, 0f));
            uvAdvice.setText(FoodAndSleepQualityNoteUtils.getUVLevelProtectNote(this, 0f));
        }
        shareSdkUtil = ShareSdkUtil.getInstance(this);
        uvContentLayout = (LinearLayout) findViewById(R.id.share_uv_content_lly);
        shareFrom = findViewById(R.id.uv_share_from);
        uvShare = findViewById(R.id.uv_share);
        uvBack = findViewById(R.id.act_personal_info_back);
        // The profile arrives through a callback; until it does, the head image, name and gender
        // keep their layout defaults.
        UseInfoDB.getInstance(this).quertNew(new DBListener<UseInfoData>() {
            @Override
            public void restult(UseInfoData infoData) {
                if (infoData != null) {
                    // Without a head bitmap the default image stays in place.
                    if (infoData.getHeadImgBitmap() != null) {
                        infoHeadIV.setImageBitmap(infoData.getHeadImgBitmap());
                    }
                    infoName.setText(infoData.getUserName());
                    // Gender 0 and 1 select their own icons; every other value gets the third
                    // icon.
                    if (infoData.getGender() == 0) {
                        infoGender.setImageResource(R.drawable.share_sport_man);
                    } else if (infoData.getGender() == 1) {
                        infoGender.setImageResource(R.drawable.share_sport_woman);
                    } else {
                        infoGender.setImageResource(R.drawable.share_sport_other);
                    }
                }
            }
        });
    }

    public void onViewClick(View v) {
        // Icon and label ids share a case, so a tap on either starts the same share.
        switch (v.getId()) {
            case R.id.act_personal_info_back:
                finish();
                break;
            case R.id.share_uv_wechat:
            case R.id.share_uv_wechat_tv:
                share("com.tencent.mm", R.string.weixin_show);
                break;
            case R.id.share_uv_facebook:
            case R.id.share_uv_facebook_tv:
                // The full app is preferred when both it and the lite one are installed.
                if (Utils.isApkInstalled(this, "com.facebook.katana")) {
                    share("com.facebook.katana", R.string.facebook_show);
                } else {
                    share("com.facebook.lite", R.string.facebook_show);
                }
                break;
            case R.id.share_uv_whatsapp:
            case R.id.share_uv_whatsapp_tv:
                share("com.whatsapp", R.string.whatsapp_show);
                break;
            case R.id.share_uv_line:
            case R.id.share_uv_line_tv:
                share("jp.naver.line.android", R.string.line_show);
                break;
            case R.id.share_uv_twitter:
            case R.id.share_uv_twitter_tv:
                share("com.twitter.android", R.string.twitter_show);
                break;
            case R.id.share_uv_vk:
            case R.id.share_uv_vk_tv:
                share("com.vkontakte.android", R.string.vk_show);
                break;
        }
    }

    /**
     * With the app installed, the card is put in its share state (footer shown, back and targets
     * hidden) and captured 2000 ms later, after that layout pass; otherwise a toast names the
     * missing app.
     */
    private void share(final String packageName, int missingNote) {
        if (Utils.isApkInstalled(this, packageName)) {
            uvShare.setVisibility(View.GONE);
            uvBack.setVisibility(View.GONE);
            shareFrom.setVisibility(View.VISIBLE);
            // The loading dialog opened here is closed only in the task's onPostExecute, which
            // runs even when the capture throws.
            AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
            baseHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    sharePictureBySystemWay(packageName);
                }
            }, 2000);
        } else {
            CustomeToast.createToastConfig().showToast(this, getString(missingNote));
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sharePictureBySystemWay(final String sharePakeageName) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The card height is read inside doInBackground and passed to startShare with
                    // the file name share.png and the target package.
                    shareSdkUtil.startShare(uvContentLayout.getHeight(), "share.png", sharePakeageName);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object result) {
                AW600CustomeDialog.getInstance().closeToastDialog();
            }
        }.execute();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Also runs on the first show, so the footer stays hidden until a share starts.
        uvShare.setVisibility(View.VISIBLE);
        uvBack.setVisibility(View.VISIBLE);
        shareFrom.setVisibility(View.GONE);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes at once, skipping the default handling; other keys go to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
