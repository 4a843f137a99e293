/*
 * Lets the user pick a daily step goal on a circular seek bar, and shows the matching distance,
 * calories and one of three activity levels. setProgress maps the dial angle to steps in three
 * linear bands. initViewData maps a stored step count back to an angle, then setProgressByStep
 * redraws the labels from the exact steps. The starting goal comes from the AW600Info cache or,
 * failing that, an asynchronous GoalStepDB query. On back or save the displayed steps are compared
 * with the loaded baseline: an unchanged goal just closes the screen, while a changed one is saved
 * through GoalStepDB or confirmed in a discard dialog.
 */
package com.huawei.colorbands.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.huawei.colorbands.utils.CustomeToast;
import com.zenvaza.map.view.CustomDialog;
import com.huawei.colorbands.R;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.abs.GoalStepDB;
import com.huawei.colorbands.db.info.AW600Info;
import com.huawei.colorbands.db.info.SetGoalInfo;
import com.huawei.colorbands.utils.ConvertUtils;
import com.huawei.colorbands.view.CircleSeekBar;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class SetTargetActivity extends BaseActivity {

	private CircleSeekBar seekBar;
	private TextView cal_tv, setCal;
	private TextView step_tv;
	private TextView km_Tv;
	private TextView bitTv, appropriateTv, strongTv;
	private ImageView bitIv, appropriateIv, strongIv;
	private DecimalFormat decimalFormat; // 格式化数据

	private SetGoalInfo sourceInfo;
	private SetGoalInfo goalInfo; // 最终保存的數據

	/**
	 * Baseline goal steps as loaded; checkUpdata compares the displayed step count against it.
	 */
	private int steps;

	private final String TAG = getClass().getName();

	/**
	 * Set when no goal record exists, so the 10000-step default becomes the baseline.
	 */
	private boolean isFirstLogin = false;
	private Context mContext;

	int doubleTarget = 2;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_set_target);
		mContext = this;
		// Locale.US symbols keep a dot as the decimal separator whatever the device locale, so
		// 10000 steps shows as 4.80.
		decimalFormat = new DecimalFormat("0.00", new DecimalFormatSymbols(Locale.US));
		initDrawerView();
		initData();
	}

	private void initDrawerView() {
		cal_tv = (TextView) findViewById(R.id.act_set_target_cal_tv);
		setCal = (TextView) findViewById(R.id.act_set_cal);
		step_tv = (TextView) findViewById(R.id.act_set_target_step_tv);
		km_Tv = (TextView) findViewById(R.id.act_set_target_km_tv);
		bitTv = (TextView) findViewById(R.id.bit_sportsman_tv);
		appropriateTv = (TextView) findViewById(R.id.appropriate_sportsman_tv);
		strongTv = (TextView) findViewById(R.id.strong_sportsman_tv);
		bitIv = (ImageView) findViewById(R.id.bit_sportsman_iv);
		appropriateIv = (ImageView) findViewById(R.id.appropriate_sportsman_iv);
		strongIv = (ImageView) findViewById(R.id.strong_sportsman_iv);
		seekBar = (CircleSeekBar) findViewById(R.id.act_set_target_circle_seekbar);
		// Each change reports an angle in degrees, which setProgress turns into steps before
		// redrawing all labels.
		seekBar.setOnProgressChangerListner(new CircleSeekBar.OnProgressChangerListner() {
			@Override
			public void OnProgressChanger(float angle) {
				setProgress(angle);
			}
		});
	}

	/**
	 * Maps a dial angle in degrees to a step goal floored to the hundred, then fills steps,
	 * kilometres (0.00048 per step) and calories. Angles outside 0 to 360 change nothing.
	 */
	@SuppressLint("StringFormatMatches")
	private void setProgress(float angle) {

		int stepss;
		String km;

		if (0 <= angle && angle <= 58) {
			// The cast applies before the integer division, so the sum is truncated and then
			// floored to a hundred: angle 58 gives 1000+5220=6220, shown as 6200.
			stepss = (int) (1000 + angle * 90) / 100 * 100;
			updataStep(stepss);
			step_tv.setText(stepss + "");
			km = decimalFormat.format(0.00048 * stepss);
			km_Tv.setText(km);
			// At the top of this band the calories are pinned to 200 rather than taken from the
			// formula.
			if (stepss == 6200) {
				cal_tv.setText("200");
				setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
						200, km));
			} else {
				// Calories grow by about one per 31 steps: 2000 steps gives (2000-9.52)/30.95,
				// about 64.3, truncated to 64.
				int cals = (int) ((stepss - 9.523809f) / 30.952381f);
				cal_tv.setText(cals + "");
				setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
						cals, km));
			}
		} else if (58 < angle && angle <= 117) {
			// Angle 117 gives 6400+59*106=12654, floored to 12600, which is the upper bound of the
			// middle level in updataStep.
			stepss = (int) (6400 + (angle - 58) * 106) / 100 * 100;
			updataStep(stepss);
			step_tv.setText(stepss + "");
			km = decimalFormat.format(0.00048 * stepss);
			km_Tv.setText(km);
			// 10000 steps gives 10017/31, about 323.1, truncated to 323.
			int cals = (int) ((stepss - (-17)) / 31f);
			if (stepss == 10000) {
				cal_tv.setText("323");
				setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
						323, km));
			} else {
				cal_tv.setText(cals + "");
				setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
						cals, km));
			}
		} else if (117 < angle && angle <= 360) {
			// Angles near 360 would give 40100; the goal stops at 40000, where setProgressByStep
			// and updataStep end.
			stepss = Math.min(40000, (int) (12800 + (angle - 117) * 112.5) / 100 * 100);
			updataStep(stepss);
			step_tv.setText(stepss + "");
			km = decimalFormat.format(0.00048 * stepss);
			km_Tv.setText(km);
			// 20000 steps gives (20000-3.64)/30.91, about 646.9, truncated to 646.
			int cals = (int) ((stepss - 3.6363637f) / 30.90909f);
			cal_tv.setText(cals + "");
			setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
					cals, km));
		}
	}

	/**
	 * Shows the same display as setProgress, but for an exact step count. Loading a stored goal
	 * uses it so the labels show the stored value rather than one rounded through the angle. Steps
	 * outside 1000 to 40000 leave the labels unchanged.
	 */
	@SuppressLint("StringFormatMatches")
	private void setProgressByStep(int step) {

		updataStep(step);

		if (1000 <= step && step <= 6200) {
			step_tv.setText(step + "");
			String km = decimalFormat.format(0.00048 * step);
			km_Tv.setText(km);
			int cals = (int) ((step - 9.523809f) / 30.952381f);
			cal_tv.setText(cals + "");
			setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
					cals, km));
		} else if (6200 < step && step <= 12600) {
			step_tv.setText(step + "");
			String km = decimalFormat.format(0.00048 * step);
			km_Tv.setText(km);
			// 10000 steps is pinned to 323 calories, the same value setProgress shows for it.
			if (step == 10000) {
				cal_tv.setText("323");
				setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
						323, km));
			} else {
				int cals = (int) ((step - -17) / 31f);
				cal_tv.setText(cals + "");
				setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
						cals, km));
			}
		} else if (12600 < step && step <= 40000) {
			step_tv.setText(step + "");
			String km = decimalFormat.format(0.00048 * step);
			km_Tv.setText(km);
			int cals = (int) ((step - 3.6363637f) / 30.90909f);
			cal_tv.setText(cals + "");
			setCal.setText(String.format(Locale.US, SetTargetActivity.this.getString(R.string.act_set_target_kcal),
					cals, km));
		}

	}

	/**
	 * Highlights one of three levels by step range with blue text and the selected icon, and
	 * resets the other two. Its bounds 6200 and 12600 match the bands of setProgressByStep, and
	 * counts outside 1000 to 40000 leave the icons as they were.
	 */
	private void updataStep(int stepss) {
		if (1000 <= stepss && stepss <= 6200) {
			bitTv.setTextColor(getResources().getColor(R.color.text_chose_blue));
			bitIv.setImageResource(R.drawable.bit_sportsmansel);
			appropriateTv.setTextColor(getResources().getColor(R.color.text_target_normal));
			appropriateIv.setImageResource(R.drawable.appropriate_sportsman);
			strongTv.setTextColor(getResources().getColor(R.color.text_target_normal));
			strongIv.setImageResource(R.drawable.strong_sportsman);
		} else if (6200 < stepss && stepss <= 12600) {
			appropriateTv.setTextColor(getResources().getColor(R.color.text_chose_blue));
			appropriateIv.setImageResource(R.drawable.appropriate_sportsmansel);
			bitTv.setTextColor(getResources().getColor(R.color.text_target_normal));
			bitIv.setImageResource(R.drawable.bit_sportsman);
			strongTv.setTextColor(getResources().getColor(R.color.text_target_normal));
			strongIv.setImageResource(R.drawable.strong_sportsman);
		} else if (12600 < stepss && stepss <= 40000) {
			strongTv.setTextColor(getResources().getColor(R.color.text_chose_blue));
			strongIv.setImageResource(R.drawable.strong_sportsmansel);
			bitTv.setTextColor(getResources().getColor(R.color.text_target_normal));
			bitIv.setImageResource(R.drawable.bit_sportsman);
			appropriateTv.setTextColor(getResources().getColor(R.color.text_target_normal));
			appropriateIv.setImageResource(R.drawable.appropriate_sportsman);
		}
	}

	/**
	 * A cached goal is used directly. Otherwise the database query answers through the listener,
	 * and initViewData gets isFromDB true so it fills the cache.
	 */
	private void initData() {
		SetGoalInfo setGoalInfo = AW600Info.getInstance().getGoalInfoData();
		if (setGoalInfo != null) {
			initViewData(setGoalInfo, false);
		} else {
			GoalStepDB.getIntance(mContext).quert(new DBListener<SetGoalInfo>() {
				@Override
				public void restult(SetGoalInfo result) {
					initViewData(result, true);
				}

			});
		}
	}

	/**
	 * A null record means first login, with a default goal of 10000 steps. isFromDB is true only when
	 * the data came from GoalStepDB. The result is then cached in AW600Info, so initData skips the
	 * query next time.
	 */
	private void initViewData(SetGoalInfo setGoalInfo, boolean isFromDB) {
		if (setGoalInfo == null) {
			isFirstLogin = true;
			goalInfo = new SetGoalInfo();
			goalInfo.setGoalSteps(10000);
		} else {
			goalInfo = setGoalInfo;
		}
		// 设置步数
		float angle = 1;
		steps = goalInfo.getGoalSteps();
		// 根据步数计算角度
		if (1000 <= steps && steps <= 6200) {
			// This is the inverse of the three bands of setProgress. 10000 steps gives
			// 58+(10000-6400)/106, about 92 degrees. Steps below 1000 or above 40000 leave the
			// angle at 1.
			angle = (steps - 1000) / 90f;
		} else if (6200 < steps && steps <= 12600) {
			angle = 58 + (steps - 6400) / 106f;
		} else if (12600 < steps && steps <= 40000) {
			angle = 117 + (steps - 12800) / 112.5f;
		}
		// The seek bar takes a value scaled to its maximum, so the angle is divided by 356 before
		// scaling: 10000 steps, about 91.96 degrees, gives roughly 0.258 of the maximum.
		seekBar.setProgress(angle / 356 * seekBar.getMaxProgress());
		// The labels are then drawn from the exact stored steps.
		setProgressByStep(steps);

		if (isFromDB) {
			AW600Info.getInstance().setGoalInfoData(goalInfo);
		}
	}

	/**
	 * Reads the goal back from the labels, so cal_tv and step_tv must hold plain integers, as the
	 * progress methods write them. The insert answers through a callback, and only then are the
	 * cache updated and the screen closed.
	 */
	private void saveData() {

		goalInfo.setGoalCalorie(Integer.parseInt(cal_tv.getText().toString()));
		goalInfo.setGoalSteps(Integer.parseInt(step_tv.getText().toString()));

		GoalStepDB.getIntance(mContext).insertData(goalInfo, new DBListener<Long>() {
			@Override
			public void restult(Long result) {
				if (AW600Info.getInstance() != null)
					AW600Info.getInstance().setGoalInfoData(goalInfo);
				finish();
			}

		});
	}

	/**
	 * Formats minutes as hours plus leftover minutes: 45 gives 45 with the minute unit, 120 gives
	 * 2 with the hour unit, and 90 gives 1 with the hour unit then 30 with the minute unit. Zero
	 * falls to the else branch and gives 0 with the hour unit.
	 */
	private String minToHou(int mins) {

		String time = null;
		if (mins > 0 && mins < 60) {
			time = mins + getString(R.string.unit_mimuter);
		} else {
			int min = mins % 60;
			if (min == 0) {
				time = mins / 60 + getString(R.string.unit_hour);
			} else {
				time = mins / 60 + getString(R.string.unit_hour) + min + getString(R.string.unit_mimuter);
			}
		}
		return time;
	}

	/**
	 * Back closes at once when nothing changed and asks first otherwise. Save writes only a
	 * changed goal and otherwise just closes.
	 */
	public void onViewClick(View view) {
		switch (view.getId()) {
		case R.id.act_set_target_back_ib:
			if (!checkUpdata()) {
				finish();
			} else {
				openUpdataCheckDialog();
			}
			break;
		case R.id.act_set_target_save_ib:
			if (checkUpdata()) {
				// The toast shows before saveData, whose insert finishes later.
				CustomeToast.createToastConfig().showToast(mContext, getString(R.string.act_personal_save_info));
				saveData();
			} else {
				finish();
			}
			break;
		}
	}

	/**
	 * Returns true when the displayed steps differ from the baseline. Calories are not compared,
	 * since they follow from steps.
	 */
	private boolean checkUpdata() {
		int stepss = Integer.parseInt(step_tv.getText().toString());
		// On a first login the comparison is against the 10000 default that initViewData set.
		if (isFirstLogin) {
			steps = 10000;
		}
		if (steps == stepss)
			return false;
		else
			return true;
	}

	/**
	 * Asks whether to drop the edit. The negative button only closes the dialog, while the
	 * positive one also closes the screen without saving.
	 */
	private void openUpdataCheckDialog() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		TextView textView = new TextView(this);
		textView.setText(this.getString(R.string.act_personal_info_prompt));
		textView.setTextColor(0xFF000000);
		// Converts 20 dp to pixels for this device.
		int padding = ConvertUtils.dip2px(this, 20);
		textView.setPadding(padding, padding, padding, padding);
		textView.setTextSize(15f);
		builder.setContentView(textView);
		builder.setNegativeButton(this.getString(R.string.act_personal_info_prompt_cancel),
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});
		builder.setPositiveButton(this.getString(R.string.act_personal_info_prompt_giveup), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		builder.create(false).show();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first event of a held back key is handled. When the goal changed, the dialog is
		// shown and super.onKeyDown is skipped, so the default back handling does not close the
		// screen.
		if ((keyCode == KeyEvent.KEYCODE_BACK) && event.getRepeatCount() == 0) {
			if (checkUpdata()) {
				openUpdataCheckDialog();
				return false;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

}
