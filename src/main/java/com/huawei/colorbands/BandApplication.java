package com.huawei.colorbands;

import android.app.Application;

/**
 * The manifest's application.
 */
public class BandApplication extends Application {

    /** Set by the head-image picker of PersonalInfoActivity before it leaves for the camera or gallery. */
    public static boolean isFromSelectHeadImgActivity = false;
}
