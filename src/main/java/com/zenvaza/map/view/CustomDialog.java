/*
 * Builds a rounded white dialog in code. The Builder collects an optional content view and up to
 * two button labels with their listeners, and create assembles a vertical LinearLayout that holds
 * the content above a horizontal row of buttons. A label left null leaves its button out, so the
 * row may hold zero, one or two buttons, which share its width equally. A button with a null
 * listener dismisses the dialog itself. A button with a listener leaves the dialog open unless
 * that listener dismisses it.
 */
package com.zenvaza.map.view;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.zenvaza.basecomm.R;

/**
 * A dialog of one content view over a row of two buttons, negative on the left.
 */
public class CustomDialog extends Dialog {

    /**
     * The theme is a style resource; create always passes R.style.CustomDialog.
     */
    public CustomDialog(Context context, int theme) {
        super(context, theme);
    }

    public static class Builder {
        private Context context;
        /**
         * Null means nothing is shown above the buttons, and create then adds only the button row.
         */
        private View contentView;
        /**
         * A null label leaves that button out entirely, and its listener is then never used.
         */
        private String positiveButtonText;
        private String negativeButtonText;
        private DialogInterface.OnClickListener positiveButtonClickListener;
        private DialogInterface.OnClickListener negativeButtonClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View v) {
            this.contentView = v;
            return this;
        }

        public Builder setPositiveButton(String positiveButtonText, DialogInterface.OnClickListener listener) {
            this.positiveButtonText = positiveButtonText;
            this.positiveButtonClickListener = listener;
            return this;
        }

        public Builder setNegativeButton(String negativeButtonText, DialogInterface.OnClickListener listener) {
            this.negativeButtonText = negativeButtonText;
            this.negativeButtonClickListener = listener;
            return this;
        }

        /**
         * @param cancelable whether Back or a touch outside closes the dialog
         */
        public CustomDialog create(boolean cancelable) {
            // The dialog is made first so that each button's click handler can capture it and pass
            // it to the listeners.
            final CustomDialog dialog = new CustomDialog(context, R.style.CustomDialog);
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            GradientDrawable bg = new GradientDrawable();
            bg.setColor(Color.WHITE);
            // The corner radius is 12 dp turned into pixels: at density 2.0 it is 24 px, and at
            // 3.0 it is 36 px.
            bg.setCornerRadius(12 * context.getResources().getDisplayMetrics().density);
            layout.setBackground(bg);
            if (contentView != null) {
                layout.addView(contentView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
            LinearLayout buttons = new LinearLayout(context);
            buttons.setOrientation(LinearLayout.HORIZONTAL);
            // Negative is added before positive, so it sits on the left. With only one label set,
            // that button fills the whole row.
            addButton(dialog, buttons, negativeButtonText, negativeButtonClickListener,
                    DialogInterface.BUTTON_NEGATIVE);
            addButton(dialog, buttons, positiveButtonText, positiveButtonClickListener,
                    DialogInterface.BUTTON_POSITIVE);
            layout.addView(buttons, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            dialog.setContentView(layout);
            // Back and a touch outside follow the same flag, so a caller cannot allow one without
            // the other.
            dialog.setCancelable(cancelable);
            dialog.setCanceledOnTouchOutside(cancelable);
            return dialog;
        }

        private void addButton(final CustomDialog dialog, LinearLayout row, String text,
                               final DialogInterface.OnClickListener listener, final int which) {
            // Only null skips the button; an empty string still makes a blank button.
            if (text == null) {
                return;
            }
            Button button = new Button(context);
            button.setText(text);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener gets this dialog, and BUTTON_NEGATIVE or BUTTON_POSITIVE as
                    // which.
                    if (listener != null) {
                        listener.onClick(dialog, which);
                    } else {
                        dialog.dismiss();
                    }
                }
            });
            // Width 0 with weight 1 makes the buttons split the row equally, whatever the length
            // of their text.
            row.addView(button, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        }
    }
}
