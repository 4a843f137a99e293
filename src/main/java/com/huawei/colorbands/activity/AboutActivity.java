/*
 * Shows the installed app version and a notice paragraph with two tappable titles, and routes
 * three buttons: back closes the screen, the open-source entry stores a preference then opens
 * LawPrivacyActivity, and the call entry opens the phone dialer. onCreate binds every view first,
 * fills in the version text, hides the new-version logo and arrow while showing the update note,
 * and only then builds the clickable notice, because upDateSpannableString writes into notifyText
 * and needs it bound.
 */
package com.huawei.colorbands.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.activity.help.AboutNotifyClickSpan;
import com.huawei.colorbands.utils.CommonUtils;

public class AboutActivity extends BaseActivity implements View.OnClickListener {
    String versionNumberString;
    TextView newVersionLogo;
    TextView newVersionNote;
    ImageView arrowImage;
    TextView versionText;
    private TextView notifyText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_about);

        arrowImage = (ImageView) findViewById(R.id.about_arrow);
        newVersionLogo = (TextView) findViewById(R.id.new_version_logo);
        newVersionNote = (TextView) findViewById(R.id.about_verison_update_note);
        versionText = (TextView) findViewById(R.id.version_tv);

        versionNumberString = CommonUtils.getAPPVersion(this);
        versionText.setText(versionNumberString);

        newVersionLogo.setVisibility(View.GONE);
        arrowImage.setVisibility(View.GONE);
        newVersionNote.setVisibility(View.VISIBLE);

        findViewById(R.id.act_about_back).setOnClickListener(this);
        findViewById(R.id.act_about_app_law_open_source).setOnClickListener(this);
        findViewById(R.id.act_about_call).setOnClickListener(this);
        notifyText = (TextView) findViewById(R.id.about_notify);
        upDateSpannableString();
    }

    /**
     * Formats both titles into the notice template, then finds each title with indexOf and covers
     * exactly its characters with an AboutNotifyClickSpan carrying a PrivacyActivity source
     * constant, the notice title first and the user agreement second. The spans depend on each
     * title appearing verbatim in the formatted text, and indexOf takes its first occurrence.
     */
    private void upDateSpannableString() {
        String notify1Title = getString(R.string.color_band_notification_title);
        String notify2Title = getString(R.string.about_user_agreement_title);
        SpannableString notifyStr = new SpannableString(
                getString(R.string.about_user_notify1, notify1Title, notify2Title));
        int start1 = notifyStr.toString().indexOf(notify1Title);
        AboutNotifyClickSpan clickableSpan1 = new AboutNotifyClickSpan(this, PrivacyActivity.FROM_NOTICE);
        notifyStr.setSpan(clickableSpan1, start1, start1 + notify1Title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        int start2 = notifyStr.toString().indexOf(notify2Title);
        AboutNotifyClickSpan clickableSpan2 = new AboutNotifyClickSpan(this, PrivacyActivity.FROM_USER_AGREEMENT);
        notifyStr.setSpan(clickableSpan2, start2, start2 + notify2Title.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        notifyText.setText(notifyStr);
        // The movement method is what dispatches taps inside this TextView to its spans; without
        // it the titles render but taps on them do nothing.
        notifyText.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.act_about_back) {
            finish();
        } else if (id == R.id.act_about_app_law_open_source) {
            // The open-source law string is written under LAW_STYPE before the launch, so the
            // value is already stored when LawPrivacyActivity starts.
            SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.LAW_STYPE, getString(R.string.app_law_open_source));
            startActivity(new Intent(this, LawPrivacyActivity.class));

        } else if (id == R.id.act_about_call) {
            call("5550100100");
        }
    }

    private void call(String tel) {
        // ACTION_DIAL opens the dialer with the number filled in and leaves placing the call to
        // the user, so no call permission is involved; FLAG_ACTIVITY_NEW_TASK starts the dialer in
        // its own task.
        Intent intent = new Intent("android.intent.action.DIAL", Uri.parse(("tel:" + tel)));
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }
}
