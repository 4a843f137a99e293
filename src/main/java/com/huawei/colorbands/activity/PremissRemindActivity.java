/*
 * Reminder screen with the same layout and behavior as PremissActivity: a power-protection
 * animation picked by device language, and a back button that closes it.
 */
package com.huawei.colorbands.activity;

import android.app.Activity;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.huawei.colorbands.R;

import java.util.Locale;

public class PremissRemindActivity extends Activity implements OnClickListener {
	private static final String TAG = "PremissRemindActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_premiss_set);
		initView();
	}

	private void initView() {
		findViewById(R.id.act_premiss_back).setOnClickListener(this);
		
		// Both candidate drawables must be animation lists, since the background is cast to
		// AnimationDrawable and started right away.
		ImageView premiss_image_set = (ImageView) findViewById(R.id.premiss_image_set);
		
		String language = Locale.getDefault().getLanguage();

		// A null or empty language, or any language other than "zh" in any case, gets the English
		// frames.
		if (language != null && !"".equals(language)) {
			if ("zh".equalsIgnoreCase(language)) {
				premiss_image_set.setBackgroundResource(R.drawable.power_protect);
			} else {
				premiss_image_set.setBackgroundResource(R.drawable.power_protect_en);
			}
		} else {
			premiss_image_set.setBackgroundResource(R.drawable.power_protect_en);
		}
		
		// 获得动画对象
		AnimationDrawable mAnimDrawable = (AnimationDrawable) premiss_image_set.getBackground();
		// 开始播放帧动画
		mAnimDrawable.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.act_premiss_back: {
			this.finish();
			break;
		}
		}
	}
}
