package com.zenvaza.baseadpter.provider;

/**
 * Battery level in percent, and whether the band is charging.
 */
public interface IDevicePowerCallBack {

    public void onDevicePowerReceived(int power, boolean isCharging);
}
