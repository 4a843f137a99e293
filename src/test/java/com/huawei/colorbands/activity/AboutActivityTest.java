/*
 * Opens AboutActivity and checks three things: its version text; that the open-source row starts
 * LawPrivacyActivity, which loads the bundled page; and that the notice link inside the about text
 * starts PrivacyActivity, which loads the notice page. Each follow-up screen is built from the
 * intent the first screen started, so its extras arrive as they would on a device. Opening the
 * asset afterwards proves that the file named by the URL really is bundled.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.webkit.WebView;
import android.widget.TextView;

import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DbTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {
    private AboutActivity act;

    @Before
    public void setUp() {
        // Runs before the activity is built, so whatever it sets up is in place when onCreate
        // reads preferences.
        DbTestSupport.ownPreferences();
        act = Robolectric.buildActivity(AboutActivity.class).setup().get();
    }

    @Test
    public void showsTheInstalledVersion() {
        assertEquals("V1.0", ((TextView) act.findViewById(R.id.version_tv)).getText().toString());
    }

    @Test
    public void openSourceRowOpensTheBundledPage() throws Exception {
        act.findViewById(R.id.act_about_app_law_open_source).performClick();
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(LawPrivacyActivity.class.getName(), next.getComponent().getClassName());

        LawPrivacyActivity law = Robolectric.buildActivity(LawPrivacyActivity.class, next).setup().get();
        assertEquals(act.getString(R.string.app_law_open_source),
                ((TextView) law.findViewById(R.id.act_law_name)).getText().toString());
        assertEquals("file:///android_asset/open_source.html",
                shadowOf((WebView) law.findViewById(R.id.law_webview)).getLastLoadedUrl());
        // The URL only names the file; opening the asset throws if it is not in the assets, and
        // close releases the stream at once.
        law.getAssets().open("open_source.html").close();
    }

    @Test
    public void noticeLinkOpensTheNoticeInPrivacyActivity() throws Exception {
        TextView text = act.findViewById(R.id.about_notify);
        Spanned spanned = (Spanned) text.getText();
        String title = act.getString(R.string.color_band_notification_title);
        // The link is found by locating the title inside the spanned text and clicking the first
        // ClickableSpan over that range. A missing title gives -1, and the lookup then fails the
        // test.
        int at = spanned.toString().indexOf(title);
        spanned.getSpans(at, at + title.length(), ClickableSpan.class)[0].onClick(text);
        Intent next = shadowOf(act).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        // "from" 5 selects the notice page on PrivacyActivity; the agreement link sends 0.
        assertEquals(5, next.getIntExtra("from", -1));

        PrivacyActivity privacy = Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
        assertEquals(title, ((TextView) privacy.findViewById(R.id.privacy_title)).getText().toString());
        assertEquals("file:///android_asset/notifyLicense/HuaweiNotifyLicenseAndroid_en.html",
                shadowOf((WebView) privacy.findViewById(R.id.privacy_webview)).getLastLoadedUrl());
        privacy.getAssets().open("notifyLicense/HuaweiNotifyLicenseAndroid_en.html").close();
    }
}
