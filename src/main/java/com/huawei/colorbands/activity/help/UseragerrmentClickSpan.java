/*
 * A clickable text span with two looks, chosen by the flag given to the constructor. With
 * PrivacyActivity.FROM_USER_AGREEMENT it is drawn in privacy_color1 and opens PrivacyActivity,
 * passing the flag as the "from" extra. With any other flag it is drawn in bold black, and a tap
 * does nothing.
 */
package com.huawei.colorbands.activity.help;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huawei.colorbands.activity.PrivacyActivity;

public class UseragerrmentClickSpan extends ClickableSpan {

    private Context context = null;
    private int type = 0;

    public UseragerrmentClickSpan(Context cot, int typeflag) {
        type = typeflag;
        context = cot;
    }

    // 重写父类点击事件
    @Override
    public void onClick(View v) {
        // Only the user-agreement flag navigates; for every other flag the span still receives
        // clicks but ignores them.
        if(type == PrivacyActivity.FROM_USER_AGREEMENT){
            Intent intent = new Intent(context, PrivacyActivity.class);
            intent.putExtra("from",type);
            context.startActivity(intent);
        }
    }

    // 重写updateDrawState方法
    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent applies link colour and underline first; both branches below replace the
        // colour, and underline is switched off for all flags.
        super.updateDrawState(ds);
        if(type == PrivacyActivity.FROM_USER_AGREEMENT){
            ds.setColor(context.getResources().getColor(com.huawei.colorbands.R.color.privacy_color1));
        }else{
            ds.setColor(context.getResources().getColor(com.huawei.colorbands.R.color.black));
            ds.setTypeface(Typeface.DEFAULT_BOLD);
        }
        /// 设置超链接不要下划线显示
        ds.setUnderlineText(false);
    }
}
