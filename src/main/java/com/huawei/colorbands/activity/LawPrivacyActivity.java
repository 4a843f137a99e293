/*
 * Shows one legal text chosen by a type string saved in shared preferences: the open-source notice
 * from a bundled asset, or the user agreement or notification license from CommonUtils for the
 * device language and country. The back and OK buttons both close the screen.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.TextView;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.huawei.colorbands.R;
import com.huawei.colorbands.utils.CommonUtils;

import java.util.Locale;

public class LawPrivacyActivity extends Activity implements OnClickListener {
	private Context act;															//Activity实例上下文
	private WebView law_webview;													//加载网页对象
	private String law_stype;														//协议类型：开源协议、用户协议、通知协议
	private TextView law_name;														//协议头名字


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_law);                     // 法律声明界面......
		act =  LawPrivacyActivity.this;
		// The type has to be stored before this activity starts, because initView compares it
		// straight away by calling equalsIgnoreCase on it.
		law_stype = SharedPreferencesUtils.getSharedStringData(
				act,
				SharedPreferencesUtils.LAW_STYPE);
		
		initView();
	}
	
	/**
	 * 加载法律声明界面中控件
	 */
	@SuppressLint("DefaultLocale")
	private void initView() {
		law_name = (TextView) findViewById(R.id.act_law_name);
		law_webview = (WebView) findViewById(R.id.law_webview);
		
		String language = Locale.getDefault().getLanguage();
		String country = Locale.getDefault().getCountry();
		
		// act is this activity, which implements OnClickListener, so the cast holds.
		findViewById(R.id.act_law_back).setOnClickListener((OnClickListener) act);
		findViewById(R.id.law_ok_btn).setOnClickListener((OnClickListener) act);
		
		// Matches against localized string resources, ignoring case, so the stored value must be
		// the same resource text in the current locale; an unmatched value leaves the title and
		// web view as the layout sets them.
		if (law_stype.equalsIgnoreCase(getString(R.string.app_law_open_source))) {
			law_name.setText(getString(R.string.app_law_open_source));
			law_webview.loadUrl("file:///android_asset/open_source.html");
		} else if (law_stype.equalsIgnoreCase(getString(R.string.about_user_agreement_title))) {
			law_name.setText(getString(R.string.about_user_agreement_title));
			law_webview.loadUrl(CommonUtils.getUserAgreement(language, country));
		}else if(law_stype.equalsIgnoreCase(getString(R.string.color_band_notification_title))){
			law_name.setText(getString(R.string.color_band_notification_title));
			law_webview.loadUrl(CommonUtils.getNotifyLicense(language, country));
		}
	}

	@Override
	protected void onResume() {
		// Refreshes the stored type on each return to the foreground; the title and page loaded in
		// onCreate are not reloaded here.
		law_stype = SharedPreferencesUtils.getSharedStringData(
				act,
				SharedPreferencesUtils.LAW_STYPE);
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_law_back:
			this.finish();
			break;
		case R.id.law_ok_btn:
			this.finish();
			break;
		default:
			break;
		}
	}

}
