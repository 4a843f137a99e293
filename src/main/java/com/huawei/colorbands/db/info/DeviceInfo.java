/*
 * Holds a device's version strings and power level, plus one map that every instance shares.
 */
package com.huawei.colorbands.db.info;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description 实体：用于存储蓝牙设备的数据
 * 
 */
public class DeviceInfo extends BaseInfo {

	private  String AW600Version;
	private int power;
	private String btVersion;
	
	/**
	 * Static, so setMap on any instance replaces the map for all of them, and Java serialization
	 * skips it; the static block seeds one entry.
	 */
	private static Map<String,String> map = new HashMap<String,String>();

	static{
		map.put("key", "value");
	}
	
	/**
	 * Returns the live shared map, so changes made through it are seen by every instance.
	 */
	public Map<String, String> getMap() {
		return map;
	}

	public void setMap(Map<String, String> map) {
		DeviceInfo.map = map;
	}

	public DeviceInfo() {
		super();
	}

	public DeviceInfo(String btVersion, String AW600Version, int power) {
		super();
		this.btVersion = btVersion;
		this.AW600Version = AW600Version;
		this.power = power;
	}

	public String getBtVersion() {
		return btVersion;
	}

	public void setBtVersion(String btVersion) {
		this.btVersion = btVersion;
	}

	public String getAW600Version() {
		return AW600Version;
	}

	public void setAW600Version(String aW600Version) {
		AW600Version = aW600Version;
	}

	public int getPower() {
		return power;
	}

	public void setPower(int power) {
		this.power = power;
	}

	@Override
	public String toString() {
		return "DeviceInfo [btVersion=" + btVersion + ", AW600Version="
				+ AW600Version + ", power=" + power + "]";
	}

}
