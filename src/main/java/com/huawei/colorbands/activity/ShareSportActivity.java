/*
 * Shows one day's activity summary (steps, goal percentage, calories with a food comparison,
 * distance and active time) next to the user's profile, and sends that content to a chosen
 * messaging app. onCreate reads the page index from the intent extras, picks a random note and
 * calls init, which looks the day up in the list held by HealthDatasManagerUtils and fills the
 * views, or fills zero values when no entry matches. Tapping a share target hides the share and
 * back controls, shows the "shared from" view and a loading dialog, and two seconds later hands
 * the content height and target package to ShareSdkUtil on a background task. onResume puts the
 * controls back when the screen is shown again.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.info.SportDayInfo;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.utils.CustomeToast;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.utils.Utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;
import java.util.Random;

public class ShareSportActivity extends BaseActivity {
    private TextView shareStep;
    private TextView shareSportNote;
    private TextView stepTime, stepNote, qualityTofood, shareCurCal, shareCurDistance, shareCurDistanceUnit, shareCurTime, stepFinish;
    private ShareSdkUtil shareSdkUtil;
    private LinearLayout sportContentLayout;
    private View sportShare, sportBack;
    private View shareFrom;
    /**
     * Index into sportDayInfoList taken from the "currentPage" extra; it stays 0 when the intent
     * carries no extras.
     */
    private int currentPage;
    /**
     * Always in 0..7 because of the bound used in onCreate, so it selects one of the eight entries
     * of sportNote.
     */
    private int noteIndex;
    private List<SportDayInfo> sportDayInfoList;
    private SportDayInfo dayInfo;
    private ImageView infoHeadIV, infoGender;
    private TextView infoName;
    private String sportNote[] = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_sport_share);
        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            currentPage = bundle.getInt("currentPage");
        }
        // The bound 8 has to match the number of strings in the array built next; adding or
        // removing a note without changing it would either skip notes or index past the end.
        noteIndex = new Random().nextInt(8);
        sportNote = new String[]{getResources().getString(R.string.sport_note),
                getResources().getString(R.string.sport_note1),
                getResources().getString(R.string.sport_note2),
                getResources().getString(R.string.sport_note3),
                getResources().getString(R.string.sport_note4),
                getResources().getString(R.string.sport_note5),
                getResources().getString(R.string.sport_note6),
                getResources().getString(R.string.sport_note7)};
        // init reads sportNote[noteIndex], so the array must be built first. hideForCountry looks
        // up views, so it must run after setContentView.
        init();
        hideForCountry();
    }

    /**
     * The WeChat and VK buttons are not touched here, so they stay visible whatever
     * Config.isOverseasMode is. The other four targets, each with its label, are removed from the
     * layout with GONE unless overseas mode is on.
     */
    public void hideForCountry() {
        if (!Config.isOverseasMode) {
            findViewById(R.id.share_sport_whatsapp).setVisibility(View.GONE);
            findViewById(R.id.share_sport_whatsapp_tv).setVisibility(View.GONE);
            findViewById(R.id.share_sport_facebook).setVisibility(View.GONE);
            findViewById(R.id.share_sport_facebook_tv).setVisibility(View.GONE);
            findViewById(R.id.share_sport_line).setVisibility(View.GONE);
            findViewById(R.id.share_sport_line_tv).setVisibility(View.GONE);
            findViewById(R.id.share_sport_twitter).setVisibility(View.GONE);
            findViewById(R.id.share_sport_twitter_tv).setVisibility(View.GONE);
        }
    }

    /**
     * 主布局上的手势响应接口
     */
    public void onViewClick(View v) {
        // Each target has two cases, the icon and its text label, so both trigger the same share.
        // If the target app is not installed, only a toast is shown and the screen stays as it is.
        switch (v.getId()) {
            case R.id.act_personal_info_back:
                finish();
                break;
            case R.id.share_sport_wechat:
            case R.id.share_sport_wechat_tv:
                if (Utils.isApkInstalled(this, "com.tencent.mm")) {
                    // The share and back controls are hidden and the shared-from view is shown
                    // before the delayed share call. The 2000 ms post separates these visibility
                    // changes and the loading dialog from the moment startShare runs.
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(ShareSportActivity.this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sharePictureBySystemWay("com.tencent.mm");
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.weixin_show));
                }
                break;
            case R.id.share_sport_facebook:
            case R.id.share_sport_facebook_tv:
                // Facebook counts as available if either the full app or the lite app is present.
                // The delayed runnable checks again and prefers the full app when both are
                // installed.
                if (Utils.isApkInstalled(this, "com.facebook.katana") || Utils.isApkInstalled(this, "com.facebook.lite")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(ShareSportActivity.this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (Utils.isApkInstalled(ShareSportActivity.this, "com.facebook.katana")) {
                                sharePictureBySystemWay("com.facebook.katana");
                            } else {
                                sharePictureBySystemWay("com.facebook.lite");
                            }
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.facebook_show));
                }
                break;
            case R.id.share_sport_whatsapp:
            case R.id.share_sport_whatsapp_tv:
                if (Utils.isApkInstalled(this, "com.whatsapp")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(ShareSportActivity.this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sharePictureBySystemWay("com.whatsapp");
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.whatsapp_show));
                }
                break;
            case R.id.share_sport_line:
            case R.id.share_sport_line_tv:
                if (Utils.isApkInstalled(this, "jp.naver.line.android")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(ShareSportActivity.this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sharePictureBySystemWay("jp.naver.line.android");
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.line_show));
                }
                break;
            case R.id.share_sport_twitter:
            case R.id.share_sport_twitter_tv:
                if (Utils.isApkInstalled(this, "com.twitter.android")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(ShareSportActivity.this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sharePictureBySystemWay("com.twitter.android");
                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.twitter_show));
                }
                break;
            case R.id.share_sport_vk:
            case R.id.share_sport_vk_tv:
                // VK follows the same hide, show, dialog and delayed-share sequence as the other
                // targets, under its own package name.
                if (Utils.isApkInstalled(this, "com.vkontakte.android")) {
                    sportShare.setVisibility(View.GONE);
                    sportBack.setVisibility(View.GONE);
                    shareFrom.setVisibility(View.VISIBLE);
                    AW600CustomeDialog.getInstance().showToastDialog(ShareSportActivity.this, getResources().getString(R.string.loading), true);
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            sharePictureBySystemWay("com.vkontakte.android");

                        }
                    }, 2000);
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.vk_show));
                }
                break;
        }
    }

    @SuppressLint("StaticFieldLeak")
    private void sharePictureBySystemWay(final String sharePakeageName) {
        new AsyncTask<Void, Void, Object>() {
            @Override
            protected void onPreExecute() {
            }

            @SuppressLint("WrongThread")
            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The height of the content layout is passed together with the fixed name
                    // "share.png" and the package chosen by the caller.
                    shareSdkUtil.startShare(sportContentLayout.getHeight(), "share.png", sharePakeageName);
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
        // This runs on first start (after init has assigned these views in onCreate) and again
        // when the user comes back from the target app. Either way it restores the normal controls
        // and hides the shared-from view that the share flow made visible.
        sportShare.setVisibility(View.VISIBLE);
        sportBack.setVisibility(View.VISIBLE);
        shareFrom.setVisibility(View.GONE);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Only delegates to the base class; this activity starts nothing for a result itself.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    public void init() {
        shareStep = (TextView) findViewById(R.id.share_sport_step);
        shareSportNote = (TextView) findViewById(R.id.share_sport_other_login);
        shareSportNote.setText(sportNote[noteIndex]);
        // US symbols fix the decimal separator to a dot on every device locale; the pattern gives
        // one decimal place, e.g. 234.5.
        DecimalFormat df = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
        stepTime = (TextView) findViewById(R.id.step_time_txt);
        stepNote = (TextView) findViewById(R.id.step_note_txt);
        qualityTofood = (TextView) findViewById(R.id.quality_to_food_txt);
        shareCurCal = (TextView) findViewById(R.id.share_cur_cal_txt);
        shareCurDistance = (TextView) findViewById(R.id.share_cur_distance_txt);
        shareCurDistanceUnit = (TextView) findViewById(R.id.share_cur_distance_unit);
        shareCurTime = (TextView) findViewById(R.id.share_cur_time_txt);
        stepFinish = (TextView) findViewById(R.id.step_finish);
        infoName = (TextView) findViewById(R.id.act_personal_info_name_et);
        infoGender = (ImageView) findViewById(R.id.act_info_gender);
        infoHeadIV = (ImageView) findViewById(R.id.act_personal_info_head_iv);
        sportDayInfoList = HealthDatasManagerUtils.getInstance().getSportDayInfoList();
        // An entry is used only when the list is non-empty and currentPage is no larger than the
        // last index. Otherwise dayInfo is null and the placeholder branch below fills every
        // field.
        if (sportDayInfoList != null && sportDayInfoList.size() != 0 && currentPage <= sportDayInfoList.size() - 1) {
            dayInfo = sportDayInfoList.get(currentPage);
        } else {
            dayInfo = null;
        }
        if (dayInfo != null) {
            int steps = dayInfo.getDay_steps();
            // The stored time is turned into a string and parsed with the pattern yyyyMMdd, so it
            // is expected to be an eight-digit day number, not a timestamp.
            stepTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this, DateConvertUtils.convertUserToUTCMill(dayInfo.getTime() + "", "yyyyMMdd")));
            stepNote.setText(steps + "");
            // The plural label is used only above one step; 0 and 1 both get the singular label.
            if (steps > 1) {
                shareStep.setText(getString(R.string.step));
            } else {
                shareStep.setText(getString(R.string.step1));
            }
            // The stored calorie value is divided by 10 before use, e.g. a stored 2345 becomes
            // 234.5. The same scaled value feeds both the food comparison and the calorie text on
            // the next line.
            qualityTofood.setText(FoodAndSleepQualityNoteUtils.covertFoodFromKcal(this, (float) dayInfo.getDay_kCalories() / 10));
            shareCurCal.setText(String.format(Locale.US, getString(R.string.share_cur_cal), df.format((float) dayInfo.getDay_kCalories() / 10)));
            DecimalFormat formatKm = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
            // A stored target of 0 is treated as unset and replaced by 10000, which also keeps the
            // percentage division below from dividing by zero.
            int stepTaget = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.SPORT_TARGET_STEP);
            if (stepTaget == 0) {
                stepTaget = 10000;
            }
            if (steps == 0) {
                stepFinish.setText(getString(R.string.step_finish) + "0%");
            } else {
                if (steps < stepTaget) {
                    // Integer division truncates, e.g. 7350 steps of 10000 gives 73. A tiny count
                    // such as 50 steps gives 0, which is shown as 1%, so any nonzero step count
                    // shows at least 1%. Counts at or above the target show 100% rather than more.
                    int targetValue = (steps * 100) / stepTaget;
                    if (targetValue == 0) {
                        stepFinish.setText(getString(R.string.step_finish) + "1%");
                    } else {
                        stepFinish.setText(getString(R.string.step_finish) + targetValue + "%");
                    }
                } else {
                    stepFinish.setText(getString(R.string.step_finish) + "100%");
                }
            }
            int meters = dayInfo.getDay_meters();
            // Below 1000 the distance is shown as whole meters. From 1000 up it is shown as
            // kilometers with two decimals, e.g. 1234 meters becomes "1.23" km.
            if (meters < 1000) {
                shareCurDistance.setText(meters + "");
                shareCurDistanceUnit.setText(getString(R.string.unit_m));
            } else {
                shareCurDistance.setText(formatKm.format((float) meters / 1000) + "");
                shareCurDistanceUnit.setText(getString(R.string.unit_km));
            }
            // Active time is the sum of the bike, run and step durations, treated as minutes. For
            // example 135 becomes 2 hours and 15 minutes, and 45 stays "45" minutes.
            int minutes = dayInfo.getBike_duration() + dayInfo.getRun_duration() + dayInfo.getStep_duration();
            String totalTime;
            if (minutes < 60) {
                totalTime = minutes + getString(R.string.unit_mimuter);
            } else {
                totalTime = minutes / 60 + getString(R.string.unit_hour) + (minutes % 60) + getString(R.string.unit_mimuter);
            }
            shareCurTime.setText(totalTime);
        } else {
            // The placeholder branch shows today's date and zero in every field, with the meter
            // unit and the default quality note.
            stepTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this, System.currentTimeMillis()));
            stepNote.setText("0");
            shareStep.setText(getString(R.string.step1));
            stepFinish.setText(getString(R.string.step_finish) + "0%");
            qualityTofood.setText(R.string.main_sport_quality_note);
            shareCurCal.setText(String.format(Locale.US, getString(R.string.share_cur_cal), (double) 0));
            shareCurDistance.setText("0");
            shareCurDistanceUnit.setText(getString(R.string.unit_m));
            shareCurTime.setText("0" + getString(R.string.unit_mimuter));
        }
        // These views are assigned only here, after the data fields. onResume and the click
        // handlers rely on them, which works because init runs from onCreate before either can be
        // reached.
        shareSdkUtil = ShareSdkUtil.getInstance(this);
        sportContentLayout = (LinearLayout) findViewById(R.id.share_sport_content_lly);
        shareFrom = findViewById(R.id.sport_share_from);
        sportShare = findViewById(R.id.sport_share);
        sportBack = findViewById(R.id.act_personal_info_back);
        // The profile is filled from a database query through a callback and is skipped when no
        // record comes back. The head image is set only when a bitmap exists. Gender 0 gets the
        // man icon, 1 the woman icon, and any other value the neutral icon.
        UseInfoDB.getInstance(this).quertNew(new DBListener<UseInfoData>() {
            @Override
            public void restult(UseInfoData infoData) {
                if (infoData != null) {
                    if (infoData.getHeadImgBitmap() != null) {
                        infoHeadIV.setImageBitmap(infoData.getHeadImgBitmap());
                    }
                    infoName.setText(infoData.getUserName());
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

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key finishes the activity and returns true, so the event is consumed. Every
        // other key goes to the base class.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }

        return super.onKeyDown(keyCode, event);
    }
}
