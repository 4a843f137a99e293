/*
 * Decodes the picture named by the image-path extra at a reduced size and shows it in a CropView
 * whose frame has the requested aspect. On Save it cuts the frame's rectangle out of the decoded
 * picture, shrinks it if scale is set, and writes it as JPEG over the same file. onCreate builds
 * mCropView before either button exists, so saveCrop always has a view to read, and onDestroy
 * recycles the decoded bitmap. A missing path, an unreadable picture or a non-positive aspect ends
 * the screen at once with RESULT_CANCELED.
 */
package com.huawei.colorbands.utils.simplecropimage;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.huawei.colorbands.R;
import com.huawei.colorbands.utils.PictureCrop;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crop screen. Extras in: image-path (the picture, overwritten by the crop), scale (shrink the crop
 * to OUTPUT_SIDE), aspectX and aspectY (the frame's shape). The user drags the frame over the
 * picture and saves; the result carries image-path. Back or Cancel gives RESULT_CANCELED.
 */
public class CropImage extends Activity {

    public static final String IMAGE_PATH = "image-path";
    /**
     * The crop rectangle is measured in pixels of this decoded picture, not of the file.
     */
    private static final int MAX_DECODE_SIDE = 1024;
    /**
     * Crops already at or below this side are saved as they are, never enlarged.
     */
    private static final int OUTPUT_SIDE = 480;

    private String mImagePath;
    private boolean mScale;
    private Bitmap mBitmap;
    private CropView mCropView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        mImagePath = intent.getStringExtra(IMAGE_PATH);
        mScale = intent.getBooleanExtra("scale", false);
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);
        mBitmap = mImagePath == null ? null : decode(mImagePath);
        // The frame's shape is aspectX over aspectY, so both must be positive.
        if (mBitmap == null || aspectX <= 0 || aspectY <= 0) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        // E.g. aspectX 4 and aspectY 3 give a frame 1.333 times as wide as it is tall.
        mCropView = new CropView(this, mBitmap, aspectX / (float) aspectY);
        LinearLayout buttons = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setId(R.id.crop_cancel);
        cancel.setText(R.string.crop_cancel);
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        Button save = new Button(this);
        save.setId(R.id.crop_save);
        save.setText(R.string.crop_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveCrop();
            }
        });
        buttons.addView(cancel, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        buttons.addView(save, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        FrameLayout root = new FrameLayout(this);
        root.setBackgroundColor(Color.BLACK);
        root.addView(mCropView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // A FrameLayout stacks its children, so the buttons lie over the bottom of the picture
        // view.
        root.addView(buttons, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.BOTTOM));
        setContentView(root);
    }

    private static Bitmap decode(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // First pass reads only the size; a file that is not a picture leaves it not positive and
        // gives null.
        PictureCrop.decodeFile(path, options);
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        options.inSampleSize = 1;
        // Doubles the sample size until the longest side fits; e.g. 4000 px gives 4000, 2000, then
        // 1000 at sample 4.
        while (Math.max(options.outWidth, options.outHeight) / options.inSampleSize > MAX_DECODE_SIDE) {
            options.inSampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        return PictureCrop.decodeFile(path, options);
    }

    private void saveCrop() {
        Rect rect = mCropView.getCropRect();
        // getCropRect is already clipped to the bitmap, so these bounds lie inside it.
        Bitmap cropped = Bitmap.createBitmap(mBitmap, rect.left, rect.top, rect.width(), rect.height());
        if (mScale && Math.max(rect.width(), rect.height()) > OUTPUT_SIDE) {
            // E.g. an 800 x 600 crop gives factor 0.6 and 480 x 360; Math.max(1, ...) keeps a thin
            // side from rounding to 0.
            float factor = OUTPUT_SIDE / (float) Math.max(rect.width(), rect.height());
            cropped = Bitmap.createScaledBitmap(cropped, Math.max(1, Math.round(rect.width() * factor)),
                    Math.max(1, Math.round(rect.height() * factor)), true);
        }
        try {
            // Overwrites the input file; a write failure reports RESULT_CANCELED instead of a
            // path.
            FileOutputStream out = new FileOutputStream(mImagePath);
            cropped.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
        } catch (IOException e) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The caller finds the crop at the same path it passed in.
        setResult(RESULT_OK, new Intent().putExtra(IMAGE_PATH, mImagePath));
        finish();
    }

    @Override
    protected void onDestroy() {
        // mBitmap is null when onCreate ended early, so nothing is recycled then.
        if (mBitmap != null) {
            mBitmap.recycle();
            mBitmap = null;
        }
        super.onDestroy();
    }

    /**
     * The picture fitted to the view with the crop frame over it. The frame is kept in picture
     * pixels, starts as the largest centred frame of its shape, and moves with a drag.
     */
    static class CropView extends View {
        private final Bitmap bitmap;
        private final RectF crop = new RectF();
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private float lastX, lastY;

        CropView(Context context, Bitmap bitmap, float aspect) {
            super(context);
            this.bitmap = bitmap;
            float w = bitmap.getWidth();
            // Tries the full width first and falls back to the full height when the frame would be
            // too tall; e.g. a 1000 x 600 picture with aspect 1 gives a 600 x 600 frame at left
            // 200.
            float h = w / aspect;
            if (h > bitmap.getHeight()) {
                h = bitmap.getHeight();
                w = h * aspect;
            }
            crop.set((bitmap.getWidth() - w) / 2f, (bitmap.getHeight() - h) / 2f,
                    (bitmap.getWidth() + w) / 2f, (bitmap.getHeight() + h) / 2f);
        }

        Rect getCropRect() {
            Rect rect = new Rect();
            // Rounding to whole pixels can push an edge just past the picture, so the rectangle is
            // then clipped to it.
            crop.round(rect);
            rect.intersect(0, 0, bitmap.getWidth(), bitmap.getHeight());
            return rect;
        }

        /** Picture pixels per view pixel. */
        private float scale() {
            // Before layout the view size is 0, and 1 avoids dividing by it.
            if (getWidth() == 0 || getHeight() == 0) {
                return 1f;
            }
            // The larger ratio makes the whole picture fit; e.g. 1000 x 600 in a 500 x 500 view
            // gives 2, shown at 500 x 300.
            return Math.max(bitmap.getWidth() / (float) getWidth(), bitmap.getHeight() / (float) getHeight());
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    lastX = event.getX();
                    lastY = event.getY();
                    return true;
                case MotionEvent.ACTION_MOVE:
                    float ratio = scale();
                    // View pixels times ratio give picture pixels, so the frame follows the
                    // finger.
                    float dx = (event.getX() - lastX) * ratio;
                    float dy = (event.getY() - lastY) * ratio;
                    lastX = event.getX();
                    lastY = event.getY();
                    // Limits the move so the frame never leaves the picture on any side.
                    dx = Math.max(-crop.left, Math.min(dx, bitmap.getWidth() - crop.right));
                    dy = Math.max(-crop.top, Math.min(dy, bitmap.getHeight() - crop.bottom));
                    crop.offset(dx, dy);
                    invalidate();
                    return true;
                default:
                    return true;
            }
        }

        @Override
        protected void onDraw(Canvas canvas) {
            float ratio = scale();
            // Centres the scaled picture in the view.
            float left = (getWidth() - bitmap.getWidth() / ratio) / 2f;
            float top = (getHeight() - bitmap.getHeight() / ratio) / 2f;
            canvas.save();
            canvas.translate(left, top);
            // After this scale the frame is drawn in picture pixels, and the stroke width is
            // multiplied by ratio so it stays 3 view pixels wide.
            canvas.scale(1 / ratio, 1 / ratio);
            canvas.drawBitmap(bitmap, 0, 0, null);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(3 * ratio);
            paint.setColor(Color.WHITE);
            canvas.drawRect(crop, paint);
            canvas.restore();
        }
    }
}
