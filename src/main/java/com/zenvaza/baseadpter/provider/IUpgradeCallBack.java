package com.zenvaza.baseadpter.provider;

/**
 * The band's answers to the firmware upgrade frames (A0, A1, A2 of AW600Command), whole.
 */
public interface IUpgradeCallBack {

    public void onUpgradeResponse(byte[] data);
}
