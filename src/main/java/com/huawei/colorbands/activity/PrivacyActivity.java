/*
 * Picks the page for the from extra and the device locale, loads it into the WebView with the
 * matching title, and finishes on back.
 */
package com.huawei.colorbands.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.utils.CommonUtils;

import java.util.Locale;

/**
 * Shows the user agreement (extra "from" 0) or the notice (5) in the page for the current
 * language, as the links of the agreement and About screens ask.
 */
public class PrivacyActivity extends Activity {
    public static final int FROM_USER_AGREEMENT = 0;
    public static final int FROM_NOTICE = 5;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_privacy);
        // A missing extra falls back to the user agreement, and any value other than FROM_NOTICE
        // is treated the same way.
        int from = getIntent().getIntExtra("from", FROM_USER_AGREEMENT);
        TextView title = (TextView) findViewById(R.id.privacy_title);
        WebView webView = (WebView) findViewById(R.id.privacy_webview);
        // CommonUtils turns the language and country codes into the page address; they are read
        // once, when the screen is created.
        String language = Locale.getDefault().getLanguage();
        String country = Locale.getDefault().getCountry();
        if (from == FROM_NOTICE) {
            title.setText(R.string.color_band_notification_title);
            webView.loadUrl(CommonUtils.getNotifyLicense(language, country));
        } else {
            title.setText(R.string.about_user_agreement_title);
            webView.loadUrl(CommonUtils.getUserAgreement(language, country));
        }
        findViewById(R.id.privacy_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
