/*
 * Shows a message in a custom toast layout near the bottom of the screen. It uses one lazily
 * created instance and one shared Toast, so a new message replaces the one on screen.
 */
package com.huawei.colorbands.utils;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.huawei.colorbands.R;

/**
 *  自定义Toast
 */

public class CustomeToast {
    private static Toast toast;
    private static CustomeToast customeToast;

    public static CustomeToast createToastConfig(){
        if(customeToast == null){
            customeToast = new CustomeToast();
        }
        return customeToast;
    }

    /**
     * 自定义Toast
     * @param cxt
     * @param message
     */
    public void showToast(Context cxt, String message){
        // A fresh view is inflated on every call; only the static Toast field is carried between
        // calls.
        View v =  LayoutInflater.from(cxt).inflate(R.layout.view_toast, null);
        ((TextView)v.findViewById(R.id.toast_tv)).setText(message);
        if(toast == null){
            toast = new Toast(cxt);
            toast.setDuration(Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setView(v);
        }else{
            // The previous toast is cancelled and replaced, so messages do not queue behind each
            // other. The duration is set explicitly only on the first toast.
            toast.cancel();
            toast = new Toast(cxt);
            toast.setGravity(Gravity.BOTTOM, 0, 200);
            toast.setView(v);
        }
        toast.show();
    }
}
