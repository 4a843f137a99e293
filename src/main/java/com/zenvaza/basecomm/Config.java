/*
 * Holds build switches as constants; LogUtils reads the test, beta and online flags to decide
 * whether to log.
 */
package com.zenvaza.basecomm;

public class Config {
	/**
	 * 是否是测试版本
	 * */
	public static final boolean isCombinTestVersion = false;

	/**
	 * 是否是Beta版本
	 * */
	public static final boolean isFendaBeta = false;

	/**
	 * 是否是线上版本
	 * */
	public static final boolean isLine = true;

	/**
	 * 是否首先清除数据
	 * */
	public static final boolean isClearAtFirst = true;

	/**
	 * 是否获取RSSI值
	 * */
	public static final boolean isGetRSSIValue = false;

	public static final boolean isRemoveThreeMinuterSleep = true;

	/**
	 * Not final, unlike the other flags, so it can change at runtime.
	 */
	public static boolean isOverseasMode = true;
}
