/*
 * Shows the user-agreement notice with an exit and an agree choice and records the choice in
 * shared preferences. onCreate builds a scrollable HTML notice and a paragraph with two tappable
 * titles, then sets IS_NO_JUMP_SERVICE_REGION to true. onResume rebuilds the tappable paragraph.
 * Exit stores IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY as false and closes. Agree stores it as true and
 * opens GuideActivity or MainActivity depending on IS_FIRST_TIME_LAUNCH.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.help.UseragerrmentClickSpan;

/**
 * 用户协议通知界面
 */
public class AgreementActivity extends BaseActivity {

    private static final String TAG = "AgreementActivity";

    private TextView color_band_notify;
    private TextView color_band_notify4;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_agreement);
        initAgreementView();
        SharedPreferencesUtils.setSharedBooleanData(this,
                SharedPreferencesUtils.IS_NO_JUMP_SERVICE_REGION, true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The paragraph is built here and again in initAgreementView, so it runs twice on first
        // display; each run creates a fresh SpannableString and replaces the text, so repeating it
        // does no harm.
        upDateSpannableString();
    }

    /**
     * Lint's format-argument check is silenced for the two-argument getString call below.
     */
    @SuppressLint("StringFormatMatches")
    private void upDateSpannableString() {
        // The first title always gets a span. The second gets one only when its string is
        // non-empty, because indexOf of an empty string returns 0 and would give a zero-length
        // span at the start.
        String notify1Title1 = getString(R.string.about_user_agreement);
        String notify1Title2 = getString(R.string.color_band_notification_agreement);
        SpannableString notifyStr4 = new SpannableString(getString(R.string.color_band_notification4,
                notify1Title1, notify1Title2));
        int start1 = notifyStr4.toString().indexOf(notify1Title1);
        // The user-agreement title maps to FROM_USER_AGREEMENT and the notification title to
        // FROM_NOTICE, so each span opens the matching document.
        UseragerrmentClickSpan clickableSpan1 = new UseragerrmentClickSpan(this, PrivacyActivity.FROM_USER_AGREEMENT);
        notifyStr4.setSpan(clickableSpan1, start1, start1 + notify1Title1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        if (!TextUtils.isEmpty(notify1Title2)) {
            int start2 = notifyStr4.toString().indexOf(notify1Title2);
            UseragerrmentClickSpan clickableSpan2 = new UseragerrmentClickSpan(this, PrivacyActivity.FROM_NOTICE);
            notifyStr4.setSpan(clickableSpan2, start2, start2 + notify1Title2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        color_band_notify4.setText(notifyStr4);
        color_band_notify4.setMovementMethod(LinkMovementMethod.getInstance());
    }

    private void initAgreementView() {
        color_band_notify = findViewById(R.id.color_band_notify);
        color_band_notify4 = findViewById(R.id.color_band_notify4);
        String strMoodNotify = getResources().getString(R.string.color_band_notify);
        // Html.fromHtml turns the notice markup into styled text, and ScrollingMovementMethod lets
        // the view scroll that text when it is taller than the view.
        color_band_notify.setText(Html.fromHtml(strMoodNotify));
        color_band_notify.setMovementMethod(ScrollingMovementMethod.getInstance());
        upDateSpannableString();
        Button exit_btn = findViewById(R.id.exit_btn);
        exit_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setSharedBooleanData(AgreementActivity.this,
                        SharedPreferencesUtils.IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY, false);
                AgreementActivity.this.finish();

            }
        });

        Button agree_btn = findViewById(R.id.agree_btn);
        agree_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                SharedPreferencesUtils.setSharedBooleanData(AgreementActivity.this,
                        SharedPreferencesUtils.IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY, true);
                // A false flag opens GuideActivity and a true flag opens MainActivity; either way
                // this screen finishes next, so pressing back from the new screen does not return
                // here.
                boolean firstRunFlag = SharedPreferencesUtils
                        .getSharedBooleanData(AgreementActivity.this, SharedPreferencesUtils.IS_FIRST_TIME_LAUNCH);
                if (!firstRunFlag) {
                    startActivity(new Intent(AgreementActivity.this, GuideActivity.class));
                } else {
                    startActivity(new Intent(AgreementActivity.this, MainActivity.class));
                }
                AgreementActivity.this.finish();
            }
        });
    }
}
