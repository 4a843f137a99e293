package com.huawei.colorbands;

import android.app.Application;

import com.zenvaza.basecomm.util.SharedPreferencesUtils;

import java.io.InputStream;

/**
 * The manifest's application.
 */
public class BandApplication extends Application {

    /** Set by PersonalInfoActivity when a cropped head image comes back. Nothing reads it. */
    public static boolean isFromSelectHeadImgActivity = false;

    /**
     * The firmware on offer is the image shipped in assets: its header's version is kept as the
     * band version that the upgrade checks compare with the band's own.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        byte[] header = new byte[12];
        try (InputStream in = getAssets().open("img.img")) {
            if (in.read(header) == header.length && "BIMG".equals(new String(header, 0, 4, "US-ASCII"))) {
                SharedPreferencesUtils.setSharedStringData(this, SharedPreferencesUtils.SERVICE_BAND_VERSION,
                        "V" + new String(header, 4, 8, "US-ASCII").trim());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
