/*
 * Holds one track point: latitude, longitude, a location time and an address text. Equality comes
 * from BaseInfo's time field, not from locTime.
 */
package com.huawei.colorbands.db.info;

/**
 * @Description 实体：gps界面存储段轨迹点数据
 * 
 */
public class PointInfo extends BaseInfo {
	private static final long serialVersionUID = 1L;
	private double Latitude; // 纬度
	private double Longitude; // 经度
	private long locTime;
	private String locAddr;

	public PointInfo(double latitude, double longitude, long locTime,
                     String locAddr) {
		super();
		Latitude = latitude;
		Longitude = longitude;
		this.locTime = locTime;
		this.locAddr = locAddr;
	}

	public PointInfo() {
		super();
	}

	public double getLatitude() {
		return Latitude;
	}

	public void setLatitude(double latitude) {
		Latitude = latitude;
	}

	public double getLongitude() {
		return Longitude;
	}

	public void setLongitude(double longitude) {
		Longitude = longitude;
	}

	public long getLocTime() {
		return locTime;
	}

	public void setLocTime(long locTime) {
		this.locTime = locTime;
	}

	public String getLocAddr() {
		return locAddr;
	}

	public void setLocAddr(String locAddr) {
		this.locAddr = locAddr;
	}

	@Override
	public String toString() {
		// Leaves out the BaseInfo fields, so two points that differ only in time print the same.
		return "PointInfo [ Latitude=" + Latitude + ", Longitude="
				+ Longitude + ", locTime=" + locTime + ", locAddr=" + locAddr
				+ "]";
	}

}
