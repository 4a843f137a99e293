/*
 * One callback that hands over a version as a string.
 */
package com.zenvaza.baseadpter.provider;

public interface IBandVersionCallBack {

    public void onBandVersionCallBack(String version);
}
