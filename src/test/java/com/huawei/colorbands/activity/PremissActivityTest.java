/*
 * Builds the permission-guide screen, checks that its three-frame animation is already running
 * after setup, and that its back control finishes the activity.
 */
package com.huawei.colorbands.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.AnimationDrawable;

import com.huawei.colorbands.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PremissActivityTest {

    @Test
    public void playsThePowerProtectionFramesAndBackCloses() {
        PremissActivity act = Robolectric.buildActivity(PremissActivity.class).setup().get();

        AnimationDrawable frames = (AnimationDrawable) act.findViewById(R.id.premiss_image_set).getBackground();
        assertTrue(frames.isRunning());
        // The frame count is three.
        assertEquals(3, frames.getNumberOfFrames());

        act.findViewById(R.id.act_premiss_back).performClick();
        assertTrue(act.isFinishing());
    }
}
