package com.huawei.colorbands.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.TextView;

/**
 * TextView that resizes its font when drawn with a new text or width, so the text fills the width
 * between the paddings.
 */
public class CustomTextView extends TextView {

    private float cTextSize;
    private String fittedText;
    private int fittedWidth;

    public CustomTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * setTextSize
     *
     * @param text string
     * @param textViewWidth int
     */
    private void refitText(String text, int textViewWidth) {
        // empty text never changes width, so the fitting loop could not end
        if (textViewWidth > 0 && !text.isEmpty()) {
            // A fit holds until the text or the width changes. Fitting again from the reduced
            // size would grow it back, and each size change draws the view again.
            if (text.equals(fittedText) && textViewWidth == fittedWidth) {
                return;
            }
            fittedText = text;
            fittedWidth = textViewWidth;
            int availableWidth = textViewWidth - this.getPaddingLeft() - this.getPaddingRight();
            Paint textPaint = this.getPaint();
            float textWidth = textPaint.measureText(text);
            boolean tooWide = textWidth > availableWidth;
            cTextSize = getTextSize();
            // The font size moves 1 px per pass until the measured width is within 5 px of the
            // available width, or has crossed it where 1 px changes the width by more than that.
            while (Math.abs(textWidth - availableWidth) > 5 && (textWidth > availableWidth) == tooWide) {
                if (textWidth > availableWidth) {
                    cTextSize--;
                } else if (textWidth < availableWidth) {
                    cTextSize++;
                }
                setTextSize(TypedValue.COMPLEX_UNIT_PX, cTextSize);
                textWidth = getPaint().measureText(text);
            }
            // The final size is set 7 px below the fitted size.
            setTextSize(TypedValue.COMPLEX_UNIT_PX, (cTextSize - 7));
        } else {
            return;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        refitText(this.getText().toString(), this.getWidth());

    }
}
