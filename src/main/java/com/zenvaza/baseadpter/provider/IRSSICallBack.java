/*
 * One callback that hands over an rssi value as an int.
 */
package com.zenvaza.baseadpter.provider;

public interface IRSSICallBack {

    public void onRSSIReceived(int rssi);
}
