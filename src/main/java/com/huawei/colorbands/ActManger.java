package com.huawei.colorbands;

import android.app.Activity;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Keeps the activities that register themselves, so that a later screen can close them by class
 * (ScanActivity closes ConnectGuideActivity once the band is connected).
 */
public class ActManger {
    private static ActManger instance;
    private final List<Activity> acts = new ArrayList<>();

    public static synchronized ActManger getInstance() {
        if (instance == null) {
            instance = new ActManger();
        }
        return instance;
    }

    public void addAct(Activity act) {
        acts.add(act);
    }

    /**
     * Finishes every held activity of the given class and forgets it; finished ones are dropped too.
     */
    public void finishAct(Class<?> cls) {
        Iterator<Activity> it = acts.iterator();
        while (it.hasNext()) {
            Activity act = it.next();
            if (act.getClass() == cls) {
                act.finish();
                it.remove();
            } else if (act.isFinishing()) {
                it.remove();
            }
        }
    }
}
