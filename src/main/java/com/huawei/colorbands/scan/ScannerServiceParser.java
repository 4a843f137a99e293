/*
 * Walks Bluetooth LE advertising data, which is a series of fields, each made of a length byte, a
 * type byte and length minus one data bytes. decodeDeviceAdvData checks whether any advertised
 * service UUID list holds the 16-bit part of a given UUID, and leaves the answer in isValidSensor.
 * decodeDeviceName returns the first local-name field as text. The single instance from
 * getInstance holds the result state, so an isValidSensor read reflects the latest
 * decodeDeviceAdvData call made by any caller.
 */
package com.huawei.colorbands.scan;

import java.io.UnsupportedEncodingException;
import java.util.Locale;
import java.util.UUID;

/**
 * 解析蓝牙扫描广播包，用于扫描时，过滤目标给定蓝牙设备
 */

public class ScannerServiceParser {

    private static final String TAG = "ScannerServiceParser";

    // 设置uuid类型常量
    private static final int SERVICES_MORE_AVAILABLE_16_BIT = 0x02; // More 16-bit UUIDs
    // available
    private static final int SERVICES_COMPLETE_LIST_16_BIT = 0x03; // Complete list of
    // 16-bit UUIDs
    private static final int SERVICES_MORE_AVAILABLE_32_BIT = 0x04; // More 32-bit UUIDs
    private static final int SERVICES_COMPLETE_LIST_32_BIT = 0x05; // Complete list of
    // 32-bit UUIDs
    private static final int SERVICES_MORE_AVAILABLE_128_BIT = 0x06;
    private static final int SERVICES_COMPLETE_LIST_128_BIT = 0x07;
    private static final int SHORTENED_LOCAL_NAME = 0x08;
    private static final int COMPLETE_LOCAL_NAME = 0x09;

    private int packetLength = 0;
    private String requiredUUID;
    private boolean isValidSensor = false;
    private static ScannerServiceParser instance;

    /**
     * Synchronized so that two threads cannot each create an instance.
     */
    public static synchronized ScannerServiceParser getInstance() {
        if (instance == null) {
            instance = new ScannerServiceParser();
        }
        return instance;
    }

    /**
     * 是否为有效的传感器
     */
    public boolean isValidSensor() {
        return isValidSensor;
    }

    /**
     * @param advData     广播数据包
     * @param serviceUUID 匹配的UUID
     */
    public void decodeDeviceAdvData(byte[] advData, UUID serviceUUID) throws Exception {
        // Cleared first, so a null packet, or one with no matching UUID, reports false.
        isValidSensor = false;
        // This must be set before the helper methods run, because each of them compares against
        // characters 4 to 8 of this string.
        requiredUUID = serviceUUID.toString();
        int fieldLength, fieldName;

        if (advData == null) {
            return;
        }

        packetLength = advData.length;

        int position = 0;
        while (position < packetLength) {
            // 获取广播数据类型的长度
            fieldLength = (int) advData[position++];
            // A zero length byte marks the end of meaningful data, such as trailing padding.
            if (fieldLength == 0) {
                break;
            }
            // 获取广播数据的类型
            fieldName = (int) advData[position++];
            // Data starts at position. Afterwards, position += fieldLength - 1 moves past the data
            // onto the next length byte.
            switch (fieldName) {
                // The data bytes run from position to position + fieldLength - 2 inclusive.
                // Example: fieldLength 5 gives four data bytes, so i takes position and position +
                // 2, reading two UUIDs.
                case SERVICES_MORE_AVAILABLE_16_BIT:
                case SERVICES_COMPLETE_LIST_16_BIT:
                    // 获取已注册UUID
                    for (int i = position; i < position + fieldLength - 2; i += 2) {
                        decodeService16BitUUID(advData, i, 2);
                    }
                    break;
                case SERVICES_MORE_AVAILABLE_32_BIT:
                case SERVICES_COMPLETE_LIST_32_BIT:
                    // 获取已注册UUID
                    for (int i = position; i < position + fieldLength - 2; i += 4) {
                        decodeService32BitUUID(advData, i, 4);
                    }
                    break;
                case SERVICES_MORE_AVAILABLE_128_BIT:
                case SERVICES_COMPLETE_LIST_128_BIT:
                    //获取已注册UUID
                    for (int i = position; i < position + fieldLength - 2; i += 16) {
                        decodeService128BitUUID(advData, i, 16);
                    }
                    break;
                default:
                    break;
            }
            // 跳至下一个广播包
            position += fieldLength - 1;
        }
    }

    /**
     * 解析16位UUID
     */
    private void decodeService16BitUUID(byte[] advData, int offset, int length) throws Exception {
        int uuid16 = decodeUUID16(advData, offset);
        // %04x gives four lowercase digits, zero padded, which matches the form produced by
        // UUID.toString().
        String uuidString = String.format(Locale.US, "%04x", uuid16);
        if (uuidString.equals(requiredUUID.substring(4, 8))) {
            isValidSensor = true;
        }
    }

    /**
     * 解析32位UUID，扫描中根据需要自行添加
     */
    private void decodeService32BitUUID(byte[] advData, int offset, int length) throws Exception {

        // With length 4 this reads the first two bytes, which are the low 16 bits of the
        // little-endian 32-bit UUID.
        int uuid16 = decodeUUID16(advData, offset + length - 4);

        String uuidString = String.format(Locale.US, "%04x", uuid16);
        if (uuidString.equals(requiredUUID.substring(4, 8))) {
            isValidSensor = true;
        }
    }

    /**
     * 解析128位UUID，扫描中根据需要自行添加
     */
    private void decodeService128BitUUID(byte[] advData, int offset, int length) throws Exception {
        // Bytes 12 and 13 of a little-endian 128-bit UUID hold the 16 bits that appear as
        // characters 4 to 8 of its string form.
        int uuid16 = decodeUUID16(advData, offset + length - 4);
        String uuidString = String.format(Locale.US, "%04x", uuid16);
        if (uuidString.equals(requiredUUID.substring(4, 8))) {
            isValidSensor = true;
        }
    }

    /**
     * Reads two bytes as a little-endian unsigned value; masking with 0xFF stops sign extension.
     * Example: bytes 0x0D and 0x18 give 0x180D, which is formatted as "180d".
     */
    private int decodeUUID16(byte[] advData, int offset) {
        int b1 = advData[offset] & 0xFF;
        int b2 = advData[offset + 1] & 0xFF;
        return ((b2 << 8) << 0) + (b1 << 0);
    }

    /**
     * 解析设备名称
     */
    public static String decodeDeviceName(byte[] advData) {
        int fieldLength, fieldName;
        // advData is read without a null check, so a null record throws; the scan callback in
        // BleDeviceScan catches that.
        int packetLength = advData.length;
        int i = 0;

        while (i < packetLength) {
            // 获取广播数据类型的长度
            fieldLength = (int) advData[i++];
            if (fieldLength == 0) {
                break;
            }
            // 获取广播数据的类型
            fieldName = (int) advData[i++];
            switch (fieldName) {
                case SHORTENED_LOCAL_NAME:
                case COMPLETE_LOCAL_NAME:
                    // The name length is fieldLength - 1, which leaves out the type byte. Example:
                    // length byte 6 with type 0x09 gives a five-byte name.
                    return decodeLocalName(advData, i, fieldLength - 1);
            }
            i += fieldLength - 1;
        }

        return null;
    }

    /**
     * Decodes the bytes as UTF-8, and returns null when start and length fall outside the array.
     */
    public static String decodeLocalName(byte[] data, int start, int length) {
        try {
            return new String(data, start, length, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return null;
        } catch (IndexOutOfBoundsException e) {
            return null;
        }
    }
}
