/*
 * Builds a one-day sleep summary card and shares a picture of it with a chosen messaging app.
 * onCreate reads the page index from the intent extras and loads the note arrays from resources.
 * init then picks that day's record from the shared sleep list, fills the text views, chooses a
 * note, and asks the user database for name, gender and avatar. A click on a share target checks
 * that the app is installed, swaps the header controls for the share-from view, shows a loading
 * dialog and, 2000 ms later, runs the share on a background task. onResume puts the header back.
 */
package com.huawei.colorbands.activity;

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
import com.huawei.colorbands.utils.CustomeToast;
import com.zenvaza.map.utils.ShareSdkUtil;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.UseInfoDB;
import com.huawei.colorbands.db.info.SleepDayInfo;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.utils.CommonUtil;
import com.huawei.colorbands.utils.DateConvertUtils;
import com.huawei.colorbands.utils.FoodAndSleepQualityNoteUtils;
import com.huawei.colorbands.utils.HealthDatasManagerUtils;
import com.huawei.colorbands.utils.TextSpannableUtils;
import com.huawei.colorbands.utils.Utils;

import java.util.List;
import java.util.Random;

public class ShareSleepActivity extends BaseActivity{
	


	private TextView shareTime;
	private TextView sleepTime;
	private TextView deepSleep;
	private TextView lightSleep;
	private TextView sleepQuality;
	private TextView awakeSleep;
	private TextView sleepNote;
	/**
	 * Index into sleepDayInfoList, taken from the "sleepcurrentPage" extra; it stays 0 when no
	 * extras are passed.
	 */
	private int currentPage;

	/**
	 * Null when the list is missing, empty or shorter than currentPage + 1; init then shows a
	 * zero-filled card.
	 */
	private SleepDayInfo sleepDayInfo;

	private ShareSdkUtil shareSdkUtil;
	private LinearLayout sleepContentLayout;
	private View shareFrom;
	private View sleepShare;
	private View sleepBack;

	/**
	 * Each note array's length must match the bound passed to Random.nextInt in init (6, 6, 4, 4
	 * and 2), or the pick can go out of range.
	 */
	private String[] sleepBadNote = null;
	private String[] sleepNormalNote = null;
	private String[] sleepNiceNote = null;
	private String[] sleepNoonNote = null;
	private String[] sleepNoonNote1 = null;
	private List<SleepDayInfo> sleepDayInfoList;
	private TextView infoName;
	private ImageView infoGender;
	private ImageView infoHeadIV;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_detail_sleep_share);
		Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
        	// getInt returns 0 when the key is absent, so a bundle without the key shows the first
        	// day in the list.
        	currentPage=bundle.getInt("sleepcurrentPage");
        }
        
          sleepBadNote = new String[] { getResources().getString(R.string.main_sleep_quality_note_bad1), getResources().getString(R.string.main_sleep_quality_note_bad2),
        					
        					getResources().getString(R.string.main_sleep_quality_note_bad3), getResources().getString(R.string.main_sleep_quality_note_bad4),
        					getResources().getString(R.string.main_sleep_quality_note_bad5), getResources().getString(R.string.main_sleep_quality_note_bad6)};

        	sleepNormalNote = new String[] { getResources().getString(R.string.main_sleep_quality_note_normal1),
        			getResources().getString(R.string.main_sleep_quality_note_normal2),
        			getResources().getString(R.string.main_sleep_quality_note_normal3),
        			getResources().getString(R.string.main_sleep_quality_note_normal4),
        			getResources().getString(R.string.main_sleep_quality_note_normal5),
        			getResources().getString(R.string.main_sleep_quality_note_normal6)};

        	sleepNiceNote = new String[] { getResources().getString(R.string.main_sleep_quality_note_nice1),
        			getResources().getString(R.string.main_sleep_quality_note_nice2),
        			getResources().getString(R.string.main_sleep_quality_note_nice3), 
        			getResources().getString(R.string.main_sleep_quality_note_nice4) };

        	sleepNoonNote = new String[] { getResources().getString(R.string.main_sleep_noon_note_1),
        			getResources().getString(R.string.main_sleep_noon_note_2), 
        			getResources().getString(R.string.main_sleep_noon_note_3),
        			getResources().getString(R.string.main_sleep_noon_note_4) };

        	sleepNoonNote1 = new String[] { getResources().getString(R.string.main_sleep_noon_note_5), getResources().getString(R.string.main_sleep_noon_note_6) };
		// init must run after the arrays are built, because it indexes them to pick the notes.
		init();
		hideForCountry();

	}
	
	private void hideForCountry() {
		// Only four targets are hidden outside overseas mode; the other two share buttons stay
		// visible in both modes.
		if (!Config.isOverseasMode) {
			((ImageView) findViewById(R.id.share_sleep_whatsapp)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.share_sleep_whatsapp_tv)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.share_sleep_facebook)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.share_sleep_facebook_tv)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.share_sleep_line)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.share_sleep_line_tv)).setVisibility(View.GONE);
			((ImageView) findViewById(R.id.share_sleep_twitter)).setVisibility(View.GONE);
			((TextView) findViewById(R.id.share_sleep_twitter_tv)).setVisibility(View.GONE);
		}
	}
	public void onViewClick(View v) {
		switch (v.getId()) {
		// This id is also the view stored in sleepBack, so the same control is hidden while a
		// share is in progress.
		case R.id.act_personal_info_back:
			finish();	
			break;
		case R.id.share_sleep_whatsapp:
		case R.id.share_sleep_whatsapp_tv:
			// Each target follows the same sequence: check that the app is installed, hide the
			// share and back controls, show the share-from view, show a loading dialog, then share
			// after 2000 ms on baseHandler. If the app is missing, only a toast is shown.
			if (Utils.isApkInstalled(this, "com.whatsapp")) {
				shareFrom.setVisibility(View.VISIBLE);
				sleepShare.setVisibility(View.GONE);
				sleepBack.setVisibility(View.GONE);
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
		case R.id.share_sleep_facebook:
		case R.id.share_sleep_facebook_tv:
			// Either of two package names enables the button. The delayed runnable checks again
			// when it runs and prefers the first package if both are installed.
			if (Utils.isApkInstalled(this, "com.facebook.katana") || Utils.isApkInstalled(this, "com.facebook.lite")) {
				shareFrom.setVisibility(View.VISIBLE);
				sleepShare.setVisibility(View.GONE);
				sleepBack.setVisibility(View.GONE);
				AW600CustomeDialog.getInstance().showToastDialog(this, getResources().getString(R.string.loading), true);
				baseHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if (Utils.isApkInstalled(ShareSleepActivity.this, "com.facebook.katana")) {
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
		case R.id.share_sleep_twitter:
		case R.id.share_sleep_twitter_tv:
			if (Utils.isApkInstalled(this, "com.twitter.android")) {
				shareFrom.setVisibility(View.VISIBLE);
				sleepShare.setVisibility(View.GONE);
				sleepBack.setVisibility(View.GONE);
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
		case R.id.share_sleep_line:
		case R.id.share_sleep_line_tv:
			if (Utils.isApkInstalled(this, "jp.naver.line.android")) {
				shareFrom.setVisibility(View.VISIBLE);
				sleepShare.setVisibility(View.GONE);
				sleepBack.setVisibility(View.GONE);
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
		case R.id.share_sleep_wechat:
		case R.id.share_sleep_wechat_tv:
			if (Utils.isApkInstalled(this, "com.tencent.mm")) {
				shareFrom.setVisibility(View.VISIBLE);
				sleepShare.setVisibility(View.GONE);
				sleepBack.setVisibility(View.GONE);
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
		case R.id.share_sleep_vk:
		case R.id.share_sleep_vk_tv:
			if (Utils.isApkInstalled(this, "com.vkontakte.android")) {
				shareFrom.setVisibility(View.VISIBLE);
				sleepShare.setVisibility(View.GONE);
				sleepBack.setVisibility(View.GONE);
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
		}
	}

	/**
	 * Runs startShare off the UI thread with the content layout's height, the file name
	 * "share.png" and the target package. Any exception is caught and ignored, so onPostExecute
	 * still closes the loading dialog.
	 */
	private void sharePictureBySystemWay(final String sharePakeageName) {
		new AsyncTask<Void, Void, Object>() {

			@Override
			protected void onPreExecute() {
			}

			@Override
			protected Object doInBackground(Void... params) {
				try {
					shareSdkUtil.startShare(sleepContentLayout.getHeight(), "share.png", sharePakeageName);
				} catch (Exception e) {
				}
				return null;
			}

			@Override
			protected void onPostExecute(Object result) {
				// Only the dialog is closed here. The header controls stay in share mode until
				// onResume restores them when the user comes back from the target app.
				AW600CustomeDialog.getInstance().closeToastDialog();
			}
		}.execute();
	}
	

	private void init() {
		shareTime = (TextView) findViewById(R.id.share_time_txt);
		sleepTime = (TextView) findViewById(R.id.share_sleep_time_txt);
		sleepQuality = (TextView) findViewById(R.id.share_sleep_quality);
		deepSleep = (TextView) findViewById(R.id.share_sleep_deep_time_txt);
		lightSleep = (TextView) findViewById(R.id.share_sleep_light_time_txt);
		awakeSleep = (TextView) findViewById(R.id.share_sleep_awake_time_txt);
		sleepNote = (TextView) findViewById(R.id.share_sleep_note);
		
		infoName=(TextView) findViewById(R.id.act_personal_info_name_et);
		infoGender=(ImageView) findViewById(R.id.act_info_gender);
		infoHeadIV=(ImageView) findViewById(R.id.act_personal_info_head_iv);
		
		sleepDayInfoList = HealthDatasManagerUtils.getInstance().getSleepDayInfoList();
		// The upper bound guards the get call. For example, with 3 records, page 2 is accepted,
		// while page 3 falls through to the null branch.
		if (sleepDayInfoList != null && sleepDayInfoList.size() != 0 && currentPage <= sleepDayInfoList.size() - 1) {
			sleepDayInfo = sleepDayInfoList.get(currentPage);
		} else {
			sleepDayInfo = null;
		}
		// Current hour in the user's time zone, from 0 to 23, parsed from the "HH" string. Every
		// branch below tests 14 <= hour < 18: hour 17 selects the noon notes, while 13 and 18 do
		// not.
		int currenSystemtHour=Integer.valueOf(DateConvertUtils.convertUTCToUser(System.currentTimeMillis(), "HH"));


		if (sleepDayInfo != null) {
			shareTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this,
					DateConvertUtils.convertUserToUTCMill(sleepDayInfo.getTime()+"", "yyyyMMdd")));
			deepSleep.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, sleepDayInfo.getDeepDuration()));
			lightSleep.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, sleepDayInfo.getLightDuration()));
			awakeSleep.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, sleepDayInfo.getAwakeTime()));
			sleepTime.setText(TextSpannableUtils.CreateDetailSleepCircleValueForm(this, sleepDayInfo.getDaySleeps()));

			// A record that has a nonzero sleep total gets either a quality label or a noon note.
			// A zero total is handled like a missing record, except that its real date and
			// durations are still shown.
			if (sleepDayInfo.getDaySleeps() != 0) {
				// between 14:00 and 18:00 show a noon nap note instead of the quality
				if (currenSystemtHour >= 14 && currenSystemtHour < 18) {
					sleepQuality.setVisibility(View.GONE);
					// A result of 1 picks from the four-entry noon array; any other result picks
					// from the two-entry one.
					if(CommonUtil.checkNoonSleep(sleepDayInfo) == 1){
						Random random = new Random();
						int noon = random.nextInt(4);
						sleepNote.setText(sleepNoonNote[noon]);
					}else{
						Random random = new Random();
						int noon = random.nextInt(2);
						sleepNote.setText(sleepNoonNote1[noon]);
					}
				} else {
					sleepQuality.setVisibility(View.VISIBLE);
					sleepNote.setText(FoodAndSleepQualityNoteUtils.getSleepQualityNote(this,
							sleepDayInfo.getDeepDuration(), sleepDayInfo.getDaySleeps()));

					String sleepQua = FoodAndSleepQualityNoteUtils.getSleepQuality(this,
							sleepDayInfo.getDeepDuration(), sleepDayInfo.getDaySleeps());

					// The quality is matched by comparing localized label strings from resources.
					// If it matches none of the three, sleepQuality stays visible with whatever
					// text it already had.
					if (sleepQua.equals(getResources().getString(R.string.sleep_quality_bad))) {
						Random random = new Random();
						int bad = random.nextInt(6);
						sleepQuality.setText(sleepBadNote[bad]);
					} else if (sleepQua.equals(getResources().getString(R.string.sleep_quality_normal))) {
						Random random = new Random();
						int normal = random.nextInt(6);
						sleepQuality.setText(sleepNormalNote[normal]);
					} else if (sleepQua.equals(getResources().getString(R.string.sleep_quality_nice))) {
						Random random = new Random();
						int nice = random.nextInt(4);
						sleepQuality.setText(sleepNiceNote[nice]);
					}
				}
			} else {
				if (currenSystemtHour >= 14 && currenSystemtHour < 18) {
					Random random = new Random();
					int noon = random.nextInt(2);
					sleepNote.setText(sleepNoonNote1[noon]);
				} else {
					sleepNote.setText(R.string.main_sport_quality_note);
				}
				sleepQuality.setVisibility(View.GONE);
			}
		} else {
			if (currenSystemtHour >= 14 && currenSystemtHour < 18) {
				Random random = new Random();
				int noon = random.nextInt(2);
				sleepNote.setText(sleepNoonNote1[noon]);
			} else {
				sleepNote.setText(R.string.main_sport_quality_note);
			}
			// With no record, the card shows the current date and zero for every duration.
			shareTime.setText(TextSpannableUtils.CreateDetailViewDateStringForm(this, System.currentTimeMillis()));
			deepSleep.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, 0));
			lightSleep.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, 0));
			awakeSleep.setText(TextSpannableUtils.CreateMainSleepDetailValueForm(this, 0));
			sleepTime.setText(TextSpannableUtils.CreateDetailSleepCircleValueForm(this, 0));
			sleepQuality.setVisibility(View.GONE);
		}

		// These views are assigned at the end of init, and onViewClick and onResume use them. Both
		// of those run only after onCreate has finished, so the fields are set by then.
		shareSdkUtil = ShareSdkUtil.getInstance(this);
		sleepContentLayout = (LinearLayout) findViewById(R.id.share_sleep_content_lly);

		shareFrom = findViewById(R.id.sleep_share_from);
		sleepShare = findViewById(R.id.sleep_share);
		sleepBack = findViewById(R.id.act_personal_info_back);
		// The profile fields are filled in from the query result. A null result leaves the layout
		// defaults, and a null head bitmap keeps the default avatar. Gender 0 selects the man
		// drawable, 1 the woman drawable, and any other value the third drawable.
		UseInfoDB.getInstance(this).quertNew(new DBListener<UseInfoData>() {
			@Override
			public void restult(UseInfoData data) {
				if (data != null) {
					if (data.getHeadImgBitmap() != null) {
						infoHeadIV.setImageBitmap(data.getHeadImgBitmap());
					}
					infoName.setText(data.getUserName());
					if (data.getGender() == 0) {
						infoGender.setImageResource(R.drawable.share_sport_man);
					} else if (data.getGender() == 1) {
						infoGender.setImageResource(R.drawable.share_sport_woman);
					} else {
						infoGender.setImageResource(R.drawable.share_sport_other);
					}
				}
			}
		});
	}


	@Override
	protected void onResume() {
		super.onResume();
		// onResume runs on first display and again when the user returns from the share target.
		// This resets the header to its normal state after a share hid the back and share
		// controls.
		shareFrom.setVisibility(View.GONE);
		sleepBack.setVisibility(View.VISIBLE);
		sleepShare.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Nothing extra is stored, so after the activity is recreated currentPage is read again from
	 * the intent extras, which are still attached.
	 */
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
		// Back finishes the activity directly and consumes the event; every other key goes to the
		// superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
}
