package com.zenvaza.map.utils;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.huawei.colorbands.R;
import com.huawei.colorbands.utils.CustomeToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

/**
 * Shares the card on screen as a picture: the top of the activity's content, as tall as the
 * caller's card layout, is drawn into a PNG in the app's files folder and offered to the chosen
 * app through a send intent and the app's FileProvider.
 */
public class ShareSdkUtil {
    /**
     * Must match the provider's authority in the manifest; its paths (res/xml/file_paths) cover
     * the files folder.
     */
    public static final String AUTHORITY = "com.huawei.colorbands.file";
    private static ShareSdkUtil shareSdkUtil;
    private Activity activity;

    private ShareSdkUtil() {
    }

    /**
     * The one instance, now working for the given activity.
     */
    public static ShareSdkUtil getInstance(Activity activity) {
        if (shareSdkUtil == null) {
            shareSdkUtil = new ShareSdkUtil();
        }
        shareSdkUtil.activity = activity;
        return shareSdkUtil;
    }

    /**
     * Runs off the main thread as well as on it; the view is drawn on the main thread.
     *
     * @param height      height in pixels of the card, from the top of the content
     * @param fileName    name of the picture in the files folder
     * @param packageName the app to share with
     */
    public void startShare(int height, String fileName, String packageName) throws IOException {
        final Activity act = activity;
        Bitmap bitmap = captureOnMainThread(act, height);
        File file = new File(act.getFilesDir(), fileName);
        FileOutputStream out = new FileOutputStream(file);
        try {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } finally {
            out.close();
        }
        bitmap.recycle();

        Uri uri = FileProvider.getUriForFile(act, AUTHORITY, file);
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("image/png");
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.setPackage(packageName);
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        act.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (intent.resolveActivity(act.getPackageManager()) != null) {
                    act.startActivity(intent);
                } else {
                    CustomeToast.createToastConfig().showToast(act, act.getString(R.string.share_app_missing));
                }
            }
        });
    }

    private Bitmap captureOnMainThread(final Activity act, final int height) throws IOException {
        Callable<Bitmap> capture = new Callable<Bitmap>() {
            @Override
            public Bitmap call() {
                View content = act.findViewById(android.R.id.content);
                Bitmap bitmap = Bitmap.createBitmap(content.getWidth(), height, Bitmap.Config.ARGB_8888);
                content.draw(new Canvas(bitmap));
                return bitmap;
            }
        };
        try {
            if (Looper.myLooper() == Looper.getMainLooper()) {
                return capture.call();
            }
            FutureTask<Bitmap> task = new FutureTask<Bitmap>(capture);
            act.runOnUiThread(task);
            return task.get();
        } catch (ExecutionException e) {
            throw new IOException(e.getCause());
        } catch (Exception e) {
            throw new IOException(e);
        }
    }
}
