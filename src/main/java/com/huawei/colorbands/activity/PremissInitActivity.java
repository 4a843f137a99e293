/*
 * Shows the same language-dependent power-protection animation during first setup; its Next button
 * opens ConnectGuideActivity and finishes this screen, so back does not return to it.
 */
package com.huawei.colorbands.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.huawei.colorbands.R;

import java.util.Locale;

public class PremissInitActivity extends BaseActivity implements OnClickListener {
	private static final String TAG = "PremissInitActivity";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_premiss_set_init);
		initView();
	}

	private void initView() {
		findViewById(R.id.premiss_next).setOnClickListener(this);
		// The chosen drawable must be an animation list, because the background is cast to
		// AnimationDrawable and started as soon as it is set.
		ImageView premiss_image_init = (ImageView)findViewById(R.id.premiss_image_init);
		String language = Locale.getDefault().getLanguage();


		// Only a "zh" language, ignoring case, picks the Chinese frames; a null, empty or other
		// language falls to English.
		if(language != null && !"".equals(language)){

			if("zh".equalsIgnoreCase(language))
			{
				premiss_image_init.setBackgroundResource(R.drawable.power_protect);
			}
			else
			{
				premiss_image_init.setBackgroundResource(R.drawable.power_protect_en);
			}
		}
		else
		{
			premiss_image_init.setBackgroundResource(R.drawable.power_protect_en);
		}

		//获得动画对象
		AnimationDrawable mAnimDrawable = (AnimationDrawable)premiss_image_init.getBackground();
		//开始播放帧动画
		mAnimDrawable.start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.premiss_next:{
			startActivity(new Intent(PremissInitActivity.this,ConnectGuideActivity.class));
			finish();
			break;
		}
		
		}
	}
}
