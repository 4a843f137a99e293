/*
 * Derives 16 bytes by mixing the hex "random" property C with two 16-byte values A and B, passed
 * in or read from hex strings in shared preferences, using the same two XOR-and-shift passes in
 * both methods.
 */
package com.zenvaza.basecomm.util;

import android.content.Context;

public class RandomFunction {
	/**
	 * 根据配置中的random值与随机数A、B，生成16字节的random值。
	 * 
	 * @param context
	 *            某个activity的Context
	 * @param A
	 *            随机数A
	 * @param B
	 *            随机数B
	 * @return 运算后的16字节数据
	 */
	public static byte[] setRandomNumber(Context context, byte[] A, byte[] B) {

		byte[] keyData = new byte[16];
		byte[] C;
		try {
			C = ConvertUtils.hexStringToByteArray(ProperTies
					.getProperties(context).getProperty("random"));
			byte[] mixed = new byte[16];
			for (int i = 0; i < 16; i++) {
				mixed[i] = (byte) (((C[i] & 0xFF) << 4) ^ (A[i] & 0xFF));
			}
			for (int i = 0; i < 16; i++) {
				// After the cast to byte and the mask, mixed holds 8 bits, so the shift keeps only
				// its top two; for example 0xC0 becomes 3, and keyData[i] differs from B[i] only
				// in its two lowest bits.
				keyData[i] = (byte) (((mixed[i] & 0xFF) >> 6) ^ (B[i] & 0xFF));
			}
		} catch (Exception e) {
			// Any exception, for example an input under 16 bytes, is printed and keyData is
			// returned as far as it was filled.
			e.printStackTrace();
		}
		return keyData;
	}

	/**
	 * 根据配置中的random值与本地保存的随机数D、E，生成16字节的random值。
	 * 
	 * @param context
	 *            某个activity的Context
	 * @return 运算后的16字节数据
	 */
	public static byte[] getRandomNumber(Context context) {

		byte[] keyData = new byte[16];
		byte[] C;
		byte[] A;
		byte[] B;
		// With no try block here, any exception reaches the caller.
		C = ConvertUtils.hexStringToByteArray(ProperTies
				.getProperties(context).getProperty("random"));
		String sA = SharedPreferencesUtils.getSharedStringData(context,
				SharedPreferencesUtils.RANDOM_D);
		String sB = SharedPreferencesUtils.getSharedStringData(context,
				SharedPreferencesUtils.RANDOM_E);
		A = ConvertUtils.hexStringToByteArray(sA);
		B = ConvertUtils.hexStringToByteArray(sB);
		byte[] mixed = new byte[16];
		for (int i = 0; i < 16; i++) {
			mixed[i] = (byte) (((C[i] & 0xFF) << 4) ^ (A[i] & 0xFF));
		}
		for (int i = 0; i < 16; i++) {
			keyData[i] = (byte) (((mixed[i] & 0xFF) >> 6) ^ (B[i] & 0xFF));
		}
		return keyData;
	}
}
