/*
 * Gives every stored record a device address, a time and an upload flag, and bases equality on the
 * time alone.
 */
package com.huawei.colorbands.db.info;

import java.io.Serializable;

/**
 * 所有DBHELPER对应的info都需要去继承该类
 * 
 */
public class BaseInfo implements Serializable {
    
	private static final long serialVersionUID = 1L;
	protected String BtMAC = "F0:13:C3:00:00:01";// 设备的蓝牙地址,默认使用该地址
	private int time = 0;// utc时间
	private boolean isisUpload = false;// 是否同步至服务器,默认为false

	/**
	 * Concatenating with an empty string means a null address comes back as the text "null", not a
	 * null reference.
	 */
	public String getBtMAC() {
		return "" + BtMAC;

	}

	public void setBtMAC(String btMAC) {
		BtMAC = btMAC;
	}

	public int getTime() {
		return time;
	}

	public void setTime(int time) {
		this.time = time;
	}

	public boolean isIsisUpload() {
		return isisUpload;
	}

	public void setIsisUpload(boolean isisUpload) {
		this.isisUpload = isisUpload;
	}

	// 只比较时间
	public boolean equals(Object obj) {
		return obj instanceof BaseInfo && ((BaseInfo) obj).getTime() == time;
	}

	/**
	 * Matches equals: records with the same time hash alike, so a HashSet holds one record per
	 * time.
	 */
	public int hashCode() {
		return time;
	}

	public String getString() {
		return   "  BaseInfo [BtMAC=" + BtMAC + ", time=" + time
				+ ", isisUpload=" + isisUpload + "]";
	}

	

}
