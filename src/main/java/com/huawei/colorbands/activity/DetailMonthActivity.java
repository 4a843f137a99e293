/*
 * Shows a month-by-month view of step, calorie and sleep statistics taken from
 * HealthDatasManagerUtils, and lets the user page through the months and share the screen to
 * another app. onCreate reads the user's targets and calls initView, which binds the views and
 * draws an empty chart for the current system month. It then calls initData, which merges the
 * sport and sleep month lists into two parallel, gap-filled lists and selects the newest month.
 * Navigation and mode buttons change currentMonth, type and isStepView, then redraw through
 * showView or a show*View method. Sharing runs from a storage-permission check to a dialog of
 * target apps, then to a delayed background share, and onResume puts the share controls back.
 */
package com.huawei.colorbands.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvaza.basecomm.Config;
import com.zenvaza.basecomm.util.AW600CustomeDialog;
import com.zenvaza.basecomm.util.CommonUtils;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.huawei.colorbands.utils.CustomeToast;
import com.zenvaza.basecomm.util.DateConvertUtils;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.info.SleepMonthInfo;
import com.huawei.colorbands.db.info.SportMonthInfo;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.utils.Utils;
import com.huawei.colorbands.view.SleepMonthChartView;
import com.huawei.colorbands.view.SportMonthChartView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Detail Month Dates
 */
public class DetailMonthActivity extends BaseActivity implements View.OnClickListener {

    private final String TAG = DetailMonthActivity.class.getSimpleName();

    /**
     * Index of the displayed month inside both mMonthSportDates and mMonthSleepDatas. It stays 0
     * until initData fills the lists, and onViewClick keeps it between 0 and monthCount - 1.
     */
    int currentMonth = 0;
    /**
     * Number of entries in the gap-filled month lists. 0 means initData loaded nothing, and it is
     * the upper bound checked before moving to the next month.
     */
    int monthCount = 0;
    String currentMonthStr;
    /**
     * True when the sport chart shows steps and false when it shows calories. Only showStepView
     * and showKcalView change it; showView and the total, walk and run methods read it to pick
     * which list and target to draw.
     */
    boolean isStepView = true;
    TextView dateTextView;
    TextView aveNumberTextView;
    TextView aveSleepTimeTextView;
    TextView stepTextView;
    TextView kcalTextView;
    SportMonthChartView sportMonthChartView;
    SleepMonthChartView sleepMonthChartView;
    ImageView totalImageView;
    ImageView walkImageView;
    ImageView runImageView;
    /**
     * Selected activity filter, one of the three constants below. It starts at TOTAL_TYPE, which
     * matches the selected total icon that initView sets.
     */
    int type = 1;
    final int TOTAL_TYPE = 1;
    final int WALK_TYPE = 2;
    final int RUN_TYPE = 3;
    /**
     * Holds the start of the displayed month and is passed to both chart views on every redraw, so
     * it must be updated before showView runs.
     */
    Calendar calendar = Calendar.getInstance();
    /**
     * Built in step with mMonthSportDates by initData, so both lists have the same length and
     * index i refers to the same yyyyMM month in each.
     */
    List<SleepMonthInfo> mMonthSleepDatas;
    List<SportMonthInfo> mMonthSportDates;//按月展示的模型
    /**
     * These defaults are replaced by the stored targets in onCreate before any chart is drawn.
     */
    int stepTarget = 10000;
    int kcalTarget = 324;

    /**
     * US symbols force a '.' decimal separator whatever the device locale, so a stored value of
     * 1234 always renders as "123.4".
     */
    DecimalFormat dfDecimalFormat = new DecimalFormat("0.0", new DecimalFormatSymbols(Locale.US));
    private ImageView shareMonthFacebook;
    private ImageView shareMonthWhatsapp;
    private ImageView shareMonthLine;
    private ImageView shareMonthTwitter;
    private ImageView shareMonthVK;
    private ImageView shareMonthWechat;
    private TextView shareMonthFacebookTv;
    private TextView shareMonthWhatsappTv;
    private TextView shareMonthLineTv;
    private TextView shareMonthTwitterTv;
    private TextView shareMonthVKTv;
    private TextView shareMonthWechatTv;
    TextView monthShare;
    private View shareFrom;
    Dialog dialog;
    private Button monthShareDialogCancel;
    private ShareSdkUtil shareSdkUtil;
    private LinearLayout monthLayout;
    /**
     * Storage permissions that requestPermission checks before the share dialog may open.
     */
    private final String[] PERMISSION = new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE};

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_detail_month);

        // The targets are read before initView because initView already passes stepTarget to the
        // sport chart.
        stepTarget = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.SPORT_TARGET_STEP);
        kcalTarget = SharedPreferencesUtils.getSharedIntData(this, SharedPreferencesUtils.SPORT_TARGET_CAL);
        // initView must run first: initData writes to dateTextView and may call showView, and both
        // need the views bound here.
        initView();
        initData();
    }

    /**
     * Builds the two parallel month lists that run from the earliest month in either data set up
     * to the current month. The data sets are sorted, their min and max months are combined, and
     * then one entry per month is emitted: the stored record when one matches, otherwise an empty
     * placeholder. If neither data set yields a month, the fields stay null and the screen keeps
     * the empty state from initView.
     */
    private void initData() {
        List<SportMonthInfo> datas = HealthDatasManagerUtils.getInstance().getSportDatasMonthInfos();
        List<SleepMonthInfo> sleepDatas = HealthDatasManagerUtils.getInstance().getSleepDatasMonthInfos();
        // A value of 0 here means "no month yet". The merge conditions below treat 0 as absent
        // rather than as a real yyyyMM value.
        int maxTime = 0;
        int minTime = 0;
        if (sleepDatas != null && sleepDatas.size() > 0) {
            // Ascending order by yyyyMM is required twice: for reading the first and last months,
            // and for the single-pass pointer merge in the loop below.
            Collections.sort(sleepDatas, new Comparator<SleepMonthInfo>() {
                @Override
                public int compare(SleepMonthInfo o1, SleepMonthInfo o2) {
                    if (o1.getTime() > o2.getTime()) {
                        return 1;
                    } else if (o1.getTime() < o2.getTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            maxTime = sleepDatas.get(sleepDatas.size() - 1).getTime();//最后
            minTime = sleepDatas.get(0).getTime();//最早月份yyyyMM
        }
        if (datas != null && datas.size() > 0) {
            Collections.sort(datas, new Comparator<SportMonthInfo>() {
                @Override
                public int compare(SportMonthInfo o1, SportMonthInfo o2) {
                    if (o1.getTime() > o2.getTime()) {
                        return 1;
                    } else if (o1.getTime() < o2.getTime()) {
                        return -1;
                    } else {
                        return 0;
                    }
                }
            });
            int maxTime1 = datas.get(datas.size() - 1).getTime();
            int minTime1 = datas.get(0).getTime();
            // Takes the sport minimum when there is no sleep minimum, or when both exist and the
            // sport one is not later. Example: sleep starts at 201805 and sport at 201803, so
            // minTime becomes 201803. With no sleep data, minTime is 0 and the sport value 201803
            // is taken directly.
            if ((minTime == 0 && minTime1 != 0) || (minTime != 0 && minTime1 != 0 && minTime1 <= minTime)) {
                minTime = minTime1;//最小值
            }
            // Mirror of the minimum rule. Sleep ending at 201806 and sport ending at 201809 gives
            // maxTime 201809.
            if ((maxTime == 0 && maxTime1 != 0) || (maxTime != 0 && maxTime1 != 0 && maxTime1 >= maxTime)) {
                maxTime = maxTime1;//最大值
            }
        }
        // Both bounds must be known. If the sport and sleep lists are both null or empty, no month
        // list is built and navigation later only shows toasts.
        if (minTime != 0 && maxTime != 0) {
            // Current month as a yyyyMM integer, so it compares directly with the stored month
            // keys.
            int currentTime = Integer.valueOf(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyyMM"));
            // The lists are only built when the current month is after the latest stored month or
            // not before the earliest one.
            if (currentTime > maxTime || currentTime >= minTime) {
                try {
                    // The month span from the earliest stored month to now. It sets both the loop
                    // count and the initial capacity of the two lists.
                    int differMonth = DateConvertUtils.countMonths(minTime + "", currentTime + "", "yyyyMM");
                    // Both lists are created and filled in the same loop, which is what keeps them
                    // equal in length and aligned by index.
                    mMonthSleepDatas = new ArrayList<>(differMonth);
                    mMonthSportDates = new ArrayList<>(differMonth);
                    int dataSportDateIndex = 0;
                    int sleepDataIndex = 0;
                    for (int i = 0; i < differMonth; i++) {
                        // Appending 01 turns yyyyMM into a yyyyMMdd value: 201803 becomes
                        // 20180301. The month offset i is applied to that value, and the division
                        // by 100 drops the last two digits so the result compares with the yyyyMM
                        // keys.
                        int time = DateConvertUtils.getNextMonth(minTime * 100 + 1, i);
                        time = time / 100;
                        // Pointer merge: the sorted sport list is consumed in order, and each
                        // month uses at most one record. A month with no matching record gets a
                        // placeholder, and the pointer does not move.
                        if (datas != null && dataSportDateIndex <= datas.size() - 1 && time == datas.get(dataSportDateIndex).getTime()) {
                            mMonthSportDates.add(datas.get(dataSportDateIndex));
                            dataSportDateIndex++;
                        } else {
                            // The placeholder carries only its month key. The chart and average
                            // getters then work on an empty record instead of a missing one, so
                            // every index has an entry.
                            SportMonthInfo emptyMonth = new SportMonthInfo();
                            emptyMonth.setTime(time);
                            emptyMonth.setMonthTime(time);
                            mMonthSportDates.add(emptyMonth);
                        }
                        // Same pointer merge for sleep, with its own index, so a month can hold
                        // real sport data and placeholder sleep data, or the reverse.
                        if (sleepDatas != null && sleepDataIndex <= sleepDatas.size() - 1 && time == sleepDatas.get(sleepDataIndex).getTime()) {
                            mMonthSleepDatas.add(sleepDatas.get(sleepDataIndex));
                            sleepDataIndex++;
                        } else {
                            SleepMonthInfo emptyMonth = new SleepMonthInfo();
                            emptyMonth.setTime(time);
                            mMonthSleepDatas.add(emptyMonth);
                        }
                    }
                    // Selects the last entry, which is the current month because the loop runs up
                    // to it.
                    if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                        currentMonth = mMonthSportDates.size() - 1;
                        monthCount = mMonthSportDates.size();
                        // Turns the yyyyMM key back into milliseconds for the label and for the
                        // calendar handed to the charts.
                        long t = DateConvertUtils.convertUserToUTCMill(mMonthSportDates.get(currentMonth).getTime() + "", "yyyyMM");
                        // When isChinaFont returns true the label uses the yyyy年MM月 pattern,
                        // otherwise MM/yyyy. The same choice is repeated wherever the month
                        // changes.
                        if (CommonUtils.isChinaFont(this)) {
                            currentMonthStr = DateConvertUtils.convertUTCToUser(t, "yyyy年MM月");
                        } else {
                            currentMonthStr = DateConvertUtils.convertUTCToUser(t, "MM/yyyy");
                        }
                        calendar.setTimeInMillis(t);
                        dateTextView.setText(currentMonthStr);
                        showView();
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }


            }
        }

    }

    /**
     * Collects only the permissions not yet granted. If none are missing the dialog opens at once;
     * otherwise the system prompt is shown, and onRequestPermissionsResult opens the dialog.
     */
    private void requestPermission(String[] permissions) {
        List<String> lackPermissions = new ArrayList<>();//保存未授权的权限
        for (int i = 0; i < permissions.length; i++) {
            int result = ContextCompat.checkSelfPermission(this, permissions[i]);// 检查权限
            if (result != PackageManager.PERMISSION_GRANTED) { //没有授权
                lackPermissions.add(permissions[i]);//保存未授权的权限
            }
        }

        if (!lackPermissions.isEmpty()) {
            // Request code 1 must match the check in onRequestPermissionsResult.
            ActivityCompat.requestPermissions(this, lackPermissions.toArray(new String[lackPermissions.size()]), 1);
        } else {
            showShareDialog();
        }
    }

    /**
     * Opens the share dialog only when every requested permission was granted.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1) {
            // An empty result array, which arrives when the prompt is interrupted, opens nothing
            // and falls through to the super call.
            if (grantResults != null && grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // A single denial ends the method here, so the dialog stays closed and the
                        // super call is skipped.
                        return;
                    }
                }
                showShareDialog();

            }
        }

        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    /**
     * Binds the views and shows the current system month with no data. The charts then have a
     * valid month to draw before initData replaces it with stored data.
     */
    private void initView() {
        monthShare = (TextView) findViewById(R.id.month_share);
        monthShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each tap on the share button checks the permissions again, so a permission
                // revoked since the last share is asked for anew.
                requestPermission(PERMISSION);
            }
        });
        shareFrom = findViewById(R.id.month_share_from);
        monthLayout = (LinearLayout) findViewById(R.id.month_layout);
        shareSdkUtil = ShareSdkUtil.getInstance(this);
        aveSleepTimeTextView = (TextView) findViewById(R.id.detail_month_ver_sleep);
        aveNumberTextView = (TextView) findViewById(R.id.detail_month_ver_step);
        dateTextView = (TextView) findViewById(R.id.detail_month_date);
        totalImageView = (ImageView) findViewById(R.id.detail_month_total_step_icon);
        walkImageView = (ImageView) findViewById(R.id.detail_month_walk_icon);
        runImageView = (ImageView) findViewById(R.id.detail_month_run_icon);
        stepTextView = (TextView) findViewById(R.id.detail_month_step_btn);
        kcalTextView = (TextView) findViewById(R.id.detail_month_cal_btn);
        sportMonthChartView = (SportMonthChartView) findViewById(R.id.detail_month_sport_chartview);
        sleepMonthChartView = (SleepMonthChartView) findViewById(R.id.detail_month_sleep_chartview);
        if (CommonUtils.isChinaFont(this)) {
            currentMonthStr = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "yyyy年MM月");
        } else {
            currentMonthStr = DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "MM/yyyy");
        }
        calendar.setTimeInMillis(System.currentTimeMillis());
        dateTextView.setText(currentMonthStr);
        // Passing null data with the real calendar draws an empty chart for this month, using the
        // step target and step colours as the default mode.
        sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
        sleepMonthChartView.setMonthSleepDates(null, calendar);
        // Marks "total" as selected, which matches the initial type value.
        totalImageView.setImageResource(R.drawable.detail_month_total_step_sel);
    }

    //share button click
    @Override
    public void onClick(View v) {
        // Handles taps on the icons and labels inside the share dialog; each icon and its label
        // share a case. For an installed target app the screen is first put into share layout,
        // then the share call is posted after 2000 ms. When the app is missing, only a toast is
        // shown and the dialog stays open.
        switch (v.getId()) {
            case R.id.share_month_facebook:
            case R.id.share_month_facebook_tv:
                // Either of the two listed packages enables this target; the delayed task below
                // chooses between them.
                if (Utils.isApkInstalled(this, "com.facebook.katana") || Utils.isApkInstalled(this, "com.facebook.lite")) {
                    // Shows the share-from view and hides the share button before the delayed
                    // share runs. onResume reverses both changes when the activity returns to the
                    // front.
                    shareFrom.setVisibility(View.VISIBLE);
                    // dialog is always set here, because these views only exist inside the dialog
                    // built by showShareDialog.
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    // The loading dialog stays up until the background share in
                    // sharePictureBySystemWay finishes and closes it.
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);

                    // The share starts 2000 ms later on the activity's handler, after the
                    // visibility changes above.
                    baseHandler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            // Installation is checked again when the task runs; the first package
                            // wins if both are present.
                            if (Utils.isApkInstalled(DetailMonthActivity.this, "com.facebook.katana")) {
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
            case R.id.share_month_whatsapp:
            case R.id.share_month_whatsapp_tv:
                if (Utils.isApkInstalled(this, "com.whatsapp")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);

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
            case R.id.share_month_line:
            case R.id.share_month_line_tv:
                if (Utils.isApkInstalled(this, "jp.naver.line.android")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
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
            case R.id.share_month_twitter:
            case R.id.share_month_twitter_tv:
                if (Utils.isApkInstalled(this, "com.twitter.android")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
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
            case R.id.share_month_vk:
            case R.id.share_month_vk_tv:
                // This target and the one below are not hidden by hideForCountry, so they stay in
                // the dialog in both modes.
                if (Utils.isApkInstalled(this, "com.vkontakte.android")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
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
            case R.id.share_month_wechat:
            case R.id.share_month_wechat_tv:
                if (Utils.isApkInstalled(this, "com.tencent.mm")) {
                    shareFrom.setVisibility(View.VISIBLE);
                    dialog.dismiss();
                    monthShare.setVisibility(View.GONE);
                    AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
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

        }
    }

    /**
     * share pictures
     *
     * @param share 分享目标平台包名
     */
    private void sharePictureBySystemWay(final String share) {
        // Runs startShare off the main thread and closes the loading dialog afterwards on the main
        // thread.
        new AsyncTask<Void, Void, Object>() {

            @Override
            protected void onPreExecute() {

            }

            @Override
            protected Object doInBackground(Void... params) {
                try {
                    // The height of monthLayout, the file name and the target package are passed
                    // on. Any exception is caught and discarded, so a failed share ends quietly.
                    shareSdkUtil.startShare(monthLayout.getHeight(), "share.png", share);
                } catch (Exception e) {
                }
                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                // Runs whether or not the share succeeded, so the loading dialog never stays open.
                AW600CustomeDialog.getInstance().closeToastDialog();
            }
        }.execute();
    }

    /**
     * Builds a new dialog on each call and replaces the dialog field, so onClick always dismisses
     * the newest one.
     */
    private void showShareDialog() {
        LinearLayout view = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.month_share_dialog, null);
        dialog = new AlertDialog.Builder(this).create();
        // The dialog is shown before its window content is set, because an AlertDialog installs
        // its own layout when first shown and would replace a view set earlier.
        dialog.show();
        dialog.getWindow().setContentView(view);
        WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
        params.width = WindowManager.LayoutParams.MATCH_PARENT;
        // The dialog spans the screen width and is 180 dp tall, converted to pixels for the device
        // density.
        params.height = ConvertUtils.dip2px(this, 180);
        dialog.getWindow().setAttributes(params);
        shareMonthWechat = (ImageView) view.findViewById(R.id.share_month_wechat);
        shareMonthWechat.setOnClickListener(this);
        shareMonthFacebook = (ImageView) view.findViewById(R.id.share_month_facebook);
        shareMonthFacebook.setOnClickListener(this);
        shareMonthWhatsapp = (ImageView) view.findViewById(R.id.share_month_whatsapp);
        shareMonthWhatsapp.setOnClickListener(this);
        shareMonthLine = (ImageView) view.findViewById(R.id.share_month_line);
        shareMonthLine.setOnClickListener(this);
        shareMonthTwitter = (ImageView) view.findViewById(R.id.share_month_twitter);
        shareMonthTwitter.setOnClickListener(this);
        shareMonthVK = (ImageView) view.findViewById(R.id.share_month_vk);
        shareMonthVK.setOnClickListener(this);
        shareMonthWechatTv = (TextView) view.findViewById(R.id.share_month_wechat_tv);
        shareMonthWechatTv.setOnClickListener(this);
        shareMonthFacebookTv = (TextView) view.findViewById(R.id.share_month_facebook_tv);
        shareMonthFacebookTv.setOnClickListener(this);
        shareMonthWhatsappTv = (TextView) view.findViewById(R.id.share_month_whatsapp_tv);
        shareMonthWhatsappTv.setOnClickListener(this);
        shareMonthLineTv = (TextView) view.findViewById(R.id.share_month_line_tv);
        shareMonthLineTv.setOnClickListener(this);
        shareMonthTwitterTv = (TextView) view.findViewById(R.id.share_month_twitter_tv);
        shareMonthTwitterTv.setOnClickListener(this);
        shareMonthVKTv = (TextView) view.findViewById(R.id.share_month_vk_tv);
        shareMonthVKTv.setOnClickListener(this);
        monthShareDialogCancel = (Button) view.findViewById(R.id.month_share_dialog_cancel);
        monthShareDialogCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // Must run after every share view above is bound, because it changes their visibility.
        hideForCountry();
    }

    /**
     * 根据不同区域显示或隐藏不同的分享按钮
     */
    private void hideForCountry() {
        // Outside overseas mode four targets are removed, icons and labels alike. The other two
        // targets stay visible.
        if (!Config.isOverseasMode) {
            shareMonthFacebook.setVisibility(View.GONE);
            shareMonthFacebookTv.setVisibility(View.GONE);
            shareMonthWhatsapp.setVisibility(View.GONE);
            shareMonthWhatsappTv.setVisibility(View.GONE);
            shareMonthLine.setVisibility(View.GONE);
            shareMonthLineTv.setVisibility(View.GONE);
            shareMonthTwitter.setVisibility(View.GONE);
            shareMonthTwitterTv.setVisibility(View.GONE);
        }
    }

    /**
     * Dispatches the screen's header and mode controls by view id: back, month paging, steps or
     * calories, and the total, walk or run filter.
     */
    public void onViewClick(View view) {
        switch (view.getId()) {
            case R.id.etail_month_back:
                finish();
                break;
            case R.id.detail_month_next:
                // Moves forward only below the last index. Before any data loads, monthCount is 0
                // and the test is 0 != -1, but the null check on mMonthSportDates then fails and
                // the toast is shown. Because of the && order, mMonthSleepDatas is never read
                // while mMonthSportDates is null.
                if (currentMonth != monthCount - 1 && mMonthSportDates != null && mMonthSleepDatas.size() != 0) {
                    currentMonth++;
                    // The new index reads the month key from the sport list; the sleep list holds
                    // the same month at that index.
                    long t = DateConvertUtils.convertUserToUTCMill(mMonthSportDates.get(currentMonth).getTime() + "", "yyyyMM");
                    if (CommonUtils.isChinaFont(this)) {
                        currentMonthStr = DateConvertUtils.convertUTCToUser(t, "yyyy年MM月");
                    } else {
                        currentMonthStr = DateConvertUtils.convertUTCToUser(t, "MM/yyyy");
                    }
                    // The calendar is updated before showView so both charts draw the new month.
                    calendar.setTimeInMillis(t);
                    dateTextView.setText(currentMonthStr);
                    showView();
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.detail_sport_no_data_in_pre));
                }
                break;
            case R.id.detail_month_pre:
                // Moves back only above index 0; at the earliest month, or with no data, a toast
                // is shown instead.
                if (currentMonth != 0 && mMonthSportDates != null && mMonthSleepDatas.size() != 0) {
                    currentMonth--;
                    long t = DateConvertUtils.convertUserToUTCMill(mMonthSportDates.get(currentMonth).getTime() + "", "yyyyMM");
                    if (CommonUtils.isChinaFont(this)) {
                        currentMonthStr = DateConvertUtils.convertUTCToUser(t, "yyyy年MM月");
                    } else {
                        currentMonthStr = DateConvertUtils.convertUTCToUser(t, "MM/yyyy");
                    }
                    calendar.setTimeInMillis(t);
                    dateTextView.setText(currentMonthStr);
                    showView();
                } else {
                    CustomeToast.createToastConfig().showToast(this, getString(R.string.detail_month_no_data_in_next));
                }
                break;
            case R.id.detail_month_step_btn:
                showStepView();
                break;
            case R.id.detail_month_cal_btn:
                showKcalView();
                break;
            case R.id.detail_month_total_step_icon:
                showTotalView();
                break;
            case R.id.detail_month_walk_icon:
                showWalkView();
                break;
            case R.id.detail_month_run_icon:
                showRunView();
                break;
        }
    }

    /**
     * Redraws both charts and both averages for currentMonth, using the current isStepView and
     * type. Paging calls it after every index change, so the chosen mode carries over from month
     * to month.
     */
    private void showView() {
        if (isStepView) {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                // The total average is read first and kept for the TOTAL_TYPE case; the walk and
                // run cases overwrite it.
                int aveStep = mMonthSportDates.get(currentMonth).getAveTotalSteps();
                switch (type) {
                    case WALK_TYPE:
                        aveStep = mMonthSportDates.get(currentMonth).getAveWalkSteps();
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                        // Picks between two unit strings by count: 0 and 1 use unit_step1, 2 and
                        // above use unit_step.
                        if (aveStep > 1) {
                            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                        } else {
                            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                        }
                        break;
                    case RUN_TYPE:
                        aveStep = mMonthSportDates.get(currentMonth).getAveRunSteps();
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                        if (aveStep > 1) {
                            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                        } else {
                            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                        }
                        break;
                    case TOTAL_TYPE:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                        if (aveStep > 1) {
                            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                        } else {
                            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                        }

                        break;
                    // Only reached for a type outside the three constants, which the show methods
                    // never set. It draws the total list but leaves the average text unchanged.
                    default:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                        break;
                }
            }
        } else {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {

                // Calorie averages are stored in tenths. A stored 3245 becomes 324.5 after
                // division by 10f and formats as "324.5".
                String aveKcal = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveTotalKCalory() / 10f);
                switch (type) {
                    case WALK_TYPE:
                        aveKcal = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveWalkKCalory() / 10f);
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveKcal, getString(R.string.unit_cal)));
                        break;
                    case RUN_TYPE:
                        aveKcal = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveRunKCalory() / 10f);
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveKcal, getString(R.string.unit_cal)));
                        break;
                    case TOTAL_TYPE:
                    default:
                        sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveKcal, getString(R.string.unit_cal)));
                        break;
                }
            }
        }
        // Sleep is drawn in every mode, because the sleep chart does not depend on isStepView or
        // type.
        if (mMonthSleepDatas != null && mMonthSleepDatas.size() > 0) {
            sleepMonthChartView.setMonthSleepDates(mMonthSleepDatas.get(currentMonth).getSleepTime(), calendar);
            // The average sleep time goes through TextSpannableUtils before being put into the
            // detail_month_ver_sleep string.
            aveSleepTimeTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_sleep), TextSpannableUtils.CreateSleepViewValueForm(this, mMonthSleepDatas.get(currentMonth).getAveSleepTime())));
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showTotalView() {
        // Sets the filter to total and updates the icons, then redraws only the sport chart and
        // average. With no month data it draws an empty chart and shows an average of 0.
        type = TOTAL_TYPE;
        totalImageView.setImageResource(R.drawable.detail_month_total_step_sel);
        walkImageView.setImageResource(R.drawable.detail_month_walk);
        runImageView.setImageResource(R.drawable.detail_month_run);
        if (isStepView) {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                int aveStep = mMonthSportDates.get(currentMonth).getAveTotalSteps();
                if (aveStep > 1) {
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                } else {
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                }
            } else {
                sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                // The literal 0 shows an empty average next to the singular step unit.
                aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_step1)));
            }
        } else if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            String kcal = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveTotalKCalory() / 10f);
            sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), kcal, getString(R.string.unit_cal)));
        } else {
            sportMonthChartView.setMonthSportDates(null, calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_cal)));
        }

    }

    @SuppressLint("StringFormatMatches")
    private void showWalkView() {
        // Same flow as showTotalView, but reads the walk lists and walk averages.
        type = WALK_TYPE;
        totalImageView.setImageResource(R.drawable.detail_month_total_step);
        walkImageView.setImageResource(R.drawable.detail_month_walk_sel);
        runImageView.setImageResource(R.drawable.detail_month_run);
        if (isStepView) {
            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                int aveStep = mMonthSportDates.get(currentMonth).getAveWalkSteps();
                if (aveStep > 1) {
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                } else {
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                }
            } else {
                sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_step1)));
            }
        } else if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            String kcal = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveWalkKCalory() / 10f);
            sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), kcal, getString(R.string.unit_cal)));
        } else {
            sportMonthChartView.setMonthSportDates(null, calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_cal)));
        }


    }

    @SuppressLint("StringFormatMatches")
    private void showRunView() {
        // Same flow as showTotalView, but reads the run lists and run averages.
        type = RUN_TYPE;
        totalImageView.setImageResource(R.drawable.detail_month_total_step);
        walkImageView.setImageResource(R.drawable.detail_month_walk);
        runImageView.setImageResource(R.drawable.detail_month_run_sel);
        if (isStepView) {

            if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
                sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                int aveStep = mMonthSportDates.get(currentMonth).getAveRunSteps();
                if (aveStep > 1) {
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                } else {
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                }

            } else {
                sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_step1)));
            }
        } else if (mMonthSportDates != null && mMonthSportDates.size() > 0) {

            String kcal = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveRunKCalory() / 10f);
            sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), kcal, getString(R.string.unit_cal)));
        } else {
            sportMonthChartView.setMonthSportDates(null, calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_cal)));
        }
    }

    @SuppressLint("StringFormatMatches")
    private void showStepView() {
        // Switches to steps: highlights the step label, dims the calorie label, then redraws the
        // sport chart for the current type. The sleep chart is left as it is.
        stepTextView.setTextColor(getResources().getColor(R.color.detail_month_text_sel));
        kcalTextView.setTextColor(getResources().getColor(R.color.detail_month_text_normal));
        isStepView = true;
        if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            // As in showView, the total average is the starting value and the walk and run cases
            // replace it.
            int aveStep = mMonthSportDates.get(currentMonth).getAveTotalSteps();
            switch (type) {
                case WALK_TYPE:
                    aveStep = mMonthSportDates.get(currentMonth).getAveWalkSteps();
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                    if (aveStep > 1) {
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                    } else {
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                    }
                    break;
                case RUN_TYPE:
                    aveStep = mMonthSportDates.get(currentMonth).getAveRunSteps();
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                    if (aveStep > 1) {
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                    } else {
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                    }
                    break;
                case TOTAL_TYPE:
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                    if (aveStep > 1) {
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step)));
                    } else {
                        aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), aveStep + "", getString(R.string.unit_step1)));
                    }
                    break;
                default:
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalStepList(), calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
                    break;
            }
        } else {
            sportMonthChartView.setMonthSportDates(null, calendar, stepTarget, SportMonthChartView.RectColorType.STEP);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_step1)));
        }

    }

    @SuppressLint("StringFormatMatches")
    private void showKcalView() {
        // Switches to calories with its own highlight colour and draws the calorie list for the
        // current type against kcalTarget.
        stepTextView.setTextColor(getResources().getColor(R.color.detail_month_text_normal));
        kcalTextView.setTextColor(getResources().getColor(R.color.detail_month_text_cal_sel));
        isStepView = false;
        if (mMonthSportDates != null && mMonthSportDates.size() > 0) {
            switch (type) {

                case WALK_TYPE:
                    // Each case formats the tenths value the same way as showView, so 1500 shows
                    // as "150.0".
                    String kcal = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveWalkKCalory() / 10f);
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getWalkKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), kcal, getString(R.string.unit_cal)));
                    break;
                case RUN_TYPE:
                    String kcal1 = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveRunKCalory() / 10f);
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getRunKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), kcal1, getString(R.string.unit_cal)));
                    break;
                case TOTAL_TYPE:
                default:
                    String kcal2 = dfDecimalFormat.format(mMonthSportDates.get(currentMonth).getAveTotalKCalory() / 10f);
                    sportMonthChartView.setMonthSportDates(mMonthSportDates.get(currentMonth).getTotalKcalList(), calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
                    aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), kcal2, getString(R.string.unit_cal)));
                    break;
            }
        } else {
            sportMonthChartView.setMonthSportDates(null, calendar, kcalTarget, SportMonthChartView.RectColorType.Cal);
            aveNumberTextView.setText(String.format(Locale.US, getString(R.string.detail_month_ver_step), 0, getString(R.string.unit_cal)));

        }

    }

    @Override
    protected void onResume() {

        // Undoes the share layout set in onClick. Coming back from the target app restores the
        // normal screen with the share button showing.
        super.onResume();
        shareFrom.setVisibility(View.GONE);
        monthShare.setVisibility(View.VISIBLE);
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

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back finishes the activity directly and returns true, so the event is consumed and the
        // default handling does not run.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
