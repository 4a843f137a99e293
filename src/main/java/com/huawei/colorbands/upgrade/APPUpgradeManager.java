/*
 * Decides whether the firmware image bundled in the app assets should be offered, and copies that
 * image into the app's private files directory. isHasNewBandVersion compares two version strings
 * as integers. Only when the new value is greater and the old one is at least 158 does it call
 * getImgFile, so a positive check also rewrites the copied file. getImgFile returns a File for the
 * fixed path whether or not the copy worked.
 */
package com.huawei.colorbands.upgrade;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * App更新
 */

public class APPUpgradeManager {
    private static String TAG = "APPUpgradeManager";

    /**
     * 判断是否有较新版本的固件
     *
     * @param context
     * @param newVersion
     * @param oldVersion
     * @return
     */
    public static boolean isHasNewBandVersion(
            Context context, String newVersion, String oldVersion) {
        if (newVersion == null || "null".equals(newVersion)) {
            return false;
        }
        if (oldVersion == null || "".equals(newVersion) || "".equals(oldVersion)) {
            return false;
        }
        try {
            // The leading character is dropped and the dots removed, so "V1.5.9" becomes 159. A
            // non-numeric remainder throws, and the catch below turns that into false.
            int newV = Integer.valueOf(newVersion.substring(1).replace(".", ""));
            int oldV = Integer.valueOf(oldVersion.substring(1).replace(".", ""));
            if (newV > oldV && oldV >= 158) {
                File file = getImgFile(context);
                return (file != null && file.exists());
            }
            return false;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 将assets中的升级文件复制到应用目录并返回
     *
     * @param context
     * @return
     */
    public static File getImgFile(Context context) {
        // Any earlier copy is deleted and the asset is copied again on every call. A copy that
        // threw is deleted too, so callers check exists().
        String fileName = context.getFilesDir() + File.separator + "img.img";
        File file = new File(fileName);
        if (file.exists()) {
            try {
                file.delete();
            } catch (Exception e) {
            }
        }
        try (InputStream inputStream = context.getAssets().open("img.img");
             FileOutputStream fileOutputStream = new FileOutputStream(fileName)) {
            int byteCount = 0;
            byte[] bytes = new byte[1024 * 100];
            while ((byteCount = inputStream.read(bytes)) > 0) {
                fileOutputStream.write(bytes, 0, byteCount);
            }
        } catch (IOException e) {
            e.printStackTrace();
            file.delete();
        }
        return new File(fileName);
    }


}
