/*
 * Shows the stored sensor cover and saves every change when it is tapped: onCreate checks the
 * radio button that matches UVSTATE_LEATHER, and each button's click writes the boolean at once,
 * so there is no separate save step.
 */
package com.huawei.colorbands.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;

import com.huawei.colorbands.R;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;

/**
 * The UV sensor choice from the left drawer: leather or plastic over the sensor. The choice is kept
 * in UVSTATE_LEATHER, which the UV test reads (sensor type 101 leather, 100 plastic).
 */
public class UVChooseActivity extends Activity {

    private RadioButton leatherRb;
    private RadioButton plasticRb;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.act_uv_choose);
        leatherRb = (RadioButton) findViewById(R.id.uv_choose_leather_rb);
        plasticRb = (RadioButton) findViewById(R.id.uv_choose_plastic_rb);
        if (SharedPreferencesUtils.getSharedBooleanData(this, SharedPreferencesUtils.UVSTATE_LEATHER)) {
            leatherRb.setChecked(true);
        } else {
            plasticRb.setChecked(true);
        }
    }

    public void onViewClick(View v) {
        // Radio button clicks come here through onViewClick, so a tap writes the preference even
        // when that button was already checked; back leaves without writing anything.
        switch (v.getId()) {
            case R.id.uv_choose_leather_rb:
                SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.UVSTATE_LEATHER, true);
                break;
            case R.id.uv_choose_plastic_rb:
                SharedPreferencesUtils.setSharedBooleanData(this, SharedPreferencesUtils.UVSTATE_LEATHER, false);
                break;
            case R.id.uv_choose_back:
                finish();
                break;
            default:
                break;
        }
    }
}
