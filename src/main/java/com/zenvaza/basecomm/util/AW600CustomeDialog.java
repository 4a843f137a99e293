package com.zenvaza.basecomm.util;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.zenvaza.basecomm.R;

/**
 * One waiting dialog shared by all screens: a message, with or without the spinning LoadingView.
 * Showing it again closes the one on screen first.
 */
public class AW600CustomeDialog {
    private static AW600CustomeDialog instance;
    private Dialog dialog;

    public static synchronized AW600CustomeDialog getInstance() {
        if (instance == null) {
            instance = new AW600CustomeDialog();
        }
        return instance;
    }

    public void showToastDialog(Context context, String message, boolean spinner) {
        closeToastDialog();
        View view = LayoutInflater.from(context).inflate(R.layout.customtoastdialog, null);
        ((TextView) view.findViewById(R.id.toast_tv)).setText(message);
        view.findViewById(R.id.circle_progressbar).setVisibility(spinner ? View.VISIBLE : View.GONE);
        dialog = new Dialog(context, R.style.CustomProgressDialog);
        dialog.setContentView(view);
        dialog.setCancelable(false);
        dialog.show();
    }

    public void closeToastDialog() {
        if (dialog != null) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                // the window of its activity is already gone
            }
            dialog = null;
        }
    }
}
