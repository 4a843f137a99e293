/*
 * A clickable text span that, when tapped, opens PrivacyActivity and passes the constructor's int
 * flag under the "from" extra. It draws its text in privacy_color1 with no underline.
 */
package com.huawei.colorbands.activity.help;

import android.content.Context;
import android.content.Intent;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

import com.huawei.colorbands.activity.PrivacyActivity;

public class AboutNotifyClickSpan extends ClickableSpan {

    private Context context = null;
    private int type = 0;

    public AboutNotifyClickSpan(Context cot, int typeflag) {
        type = typeflag;
        context = cot;
    }

    // 重写父类点击事件
    @Override
    public void onClick(View v) {
        // The flag is forwarded unchanged, so any int given to the constructor reaches the
        // activity, not only values this class knows.
        Intent intent = new Intent(context, PrivacyActivity.class);
        intent.putExtra("from",type);
        context.startActivity(intent);
    }

    // 重写updateDrawState方法
    @Override
    public void updateDrawState(TextPaint ds) {
        // The parent sets the default link colour and underline on the paint, and the two calls
        // below then override both.
        super.updateDrawState(ds);
        ds.setColor(context.getResources().getColor(com.huawei.colorbands.R.color.privacy_color1));
        /// 设置超链接不要下划线显示
        ds.setUnderlineText(false);
    }
}
