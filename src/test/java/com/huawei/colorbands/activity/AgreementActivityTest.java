/*
 * Covers the agreement screen's two buttons and its user-agreement link. Agreeing must store
 * IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY as true, start GuideActivity and finish. Exiting must leave
 * the flag false, start nothing and still finish. The link test clicks the ClickableSpan over the
 * agreement title and follows the started intent into PrivacyActivity to check the page it loads.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AgreementActivityTest {
    private Context app;
    private AgreementActivity act;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Called before the activity is built, so the flag checks read preferences prepared for
        // this test.
        DbTestSupport.ownPreferences();
        act = Robolectric.buildActivity(AgreementActivity.class).setup().get();
    }

    @Test
    public void agreeRecordsTheChoiceAndOpensTheGuide() {
        act.findViewById(R.id.agree_btn).performClick();

        assertTrue(SharedPreferencesUtils.getSharedBooleanData(app,
                SharedPreferencesUtils.IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY));
        assertEquals(GuideActivity.class.getName(),
                shadowOf(act).getNextStartedActivity().getComponent().getClassName());
        // isFinishing turns true once finish has been called, though the controller has not
        // destroyed the activity.
        assertTrue(act.isFinishing());
    }

    @Test
    public void exitClosesWithoutAgreeing() {
        act.findViewById(R.id.exit_btn).performClick();

        assertFalse(SharedPreferencesUtils.getSharedBooleanData(app,
                SharedPreferencesUtils.IS_JUMP_AGREEMENT_NOTIFY_ACTIVITY));
        // getNextStartedActivity returns null when nothing was started, so exit must open no
        // screen at all.
        assertNull(shadowOf(act).getNextStartedActivity());
        assertTrue(act.isFinishing());
    }

    @Test
    public void agreementLinkOpensThePrivacyPage() throws Exception {
        TextView text = act.findViewById(R.id.color_band_notify4);
        Spanned spanned = (Spanned) text.getText();
        String title = act.getString(R.string.about_user_agreement);
        int at = spanned.toString().indexOf(title);
        // indexOf gives the title's start, and the spans covering that range are the link; the
        // first one is clicked.
        ClickableSpan[] spans = spanned.getSpans(at, at + title.length(), ClickableSpan.class);
        spans[0].onClick(text);

        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // 0 is the "from" value PrivacyActivity gets for the user agreement, against 5 from the
        // about screen's notice link.
        assertEquals(0, next.getIntExtra("from", -1));

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertEquals("file:///android_asset/userAgreement/HuaweiUserAgreementAndroid_en.html",
                shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
        // Opening the asset fails the test if the page named by the URL is not bundled; the stream
        // is closed at once.
        privacy.getAssets().open("userAgreement/HuaweiUserAgreementAndroid_en.html").close();
    }
}
