package com.zenvaza.bluetooth.service;

import android.content.Context;

import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.entity.UVInfo;

import java.nio.charset.Charset;

/**
 * Reads the band's frames (see the table in AW600Command). Each parse returns null for a frame too
 * short or of an unknown type.
 */
public class BandDataParse {

    public static final int SENSOR_LEATHER = 101;
    /**
     * Share of the sun's UV that reaches the sensor through the strap's window.
     */
    private static final float PLASTIC_TRANSMITTANCE = 0.8f;
    private static final float LEATHER_TRANSMITTANCE = 0.65f;
    /**
     * From this A/B ratio on the light is nearly all UVA (shade, behind glass), which burns far
     * less than the level counts; such a level is halved.
     */
    private static final float UVA_ONLY_RATIO = 10f;
    private static final int MAX_UV_LEVEL = 15;

    /**
     * Sport types of the C2 and D2 frames, by their byte 01 to 06.
     */
    private static final SportData.SportDataType[] SPORT_TYPES = {
            SportData.SportDataType.S_WALK_SLOW, SportData.SportDataType.S_WALK_FAST,
            SportData.SportDataType.S_CLIMBING_MOUNT, SportData.SportDataType.S_RUN_SLOW,
            SportData.SportDataType.S_RUN_FAST, SportData.SportDataType.S_RIDING};

    private static BandDataParse mInstance;

    private BandDataParse() {
    }

    public static synchronized BandDataParse getInstance(Context context) {
        if (mInstance == null) {
            mInstance = new BandDataParse();
        }
        return mInstance;
    }

    private static long readInt(byte[] data, int offset) {
        return ((data[offset] & 0xffL) << 24) | ((data[offset + 1] & 0xffL) << 16)
                | ((data[offset + 2] & 0xffL) << 8) | (data[offset + 3] & 0xffL);
    }

    private static int readShort(byte[] data, int offset) {
        return ((data[offset] & 0xff) << 8) | (data[offset + 1] & 0xff);
    }

    /**
     * C2 or D2: 12 bytes.
     */
    public SportData parseSportData(byte[] data) {
        if (data == null || data.length < 12) {
            return null;
        }
        int type = data[5] & 0xff;
        if (type < 1 || type > SPORT_TYPES.length) {
            return null;
        }
        return new SportData(readInt(data, 1), SPORT_TYPES[type - 1], readShort(data, 6),
                readShort(data, 8), readShort(data, 10));
    }

    /**
     * C3 or D3: 6 bytes; the type stays S_UNKNOWN for a byte that is no sleep type.
     */
    public SleepData parseSleepData(byte[] data) {
        if (data == null || data.length < 6) {
            return null;
        }
        return new SleepData(readInt(data, 1), SleepData.SleepDataType.parseByte(data[5]));
    }

    /**
     * B2: {percent, charging 1 or 0}, or null.
     */
    public int[] parsePower(byte[] data) {
        if (data == null || data.length < 3) {
            return null;
        }
        int power = Math.min(data[1] & 0xff, 100);
        return new int[]{power, data[2] == 1 ? 1 : 0};
    }

    /**
     * B3: the version text, or null when it is empty.
     */
    public String parseVersion(byte[] data) {
        if (data == null || data.length < 2) {
            return null;
        }
        return new String(data, 1, data.length - 1, Charset.forName("US-ASCII")).trim();
    }

    /**
     * 32: 6 bytes; the reading's time is now.
     */
    public UVInfo parseUVData(byte[] data) {
        if (data == null || data.length < 6) {
            return null;
        }
        UVInfo info = new UVInfo();
        info.setTime((int) (System.currentTimeMillis() / 1000));
        info.setLevel(data[1] & 0xff);
        info.setAh(data[2]);
        info.setAl(data[3]);
        info.setBh(data[4]);
        info.setBl(data[5]);
        return info;
    }

    /**
     * The band's level is what reaches the sensor: divided by the strap window's transmittance
     * (sensorType SENSOR_LEATHER, any other is taken as plastic) it gives the
     * level outside, halved when ratioA_B says the light is UVA only. Rounded, 0 to MAX_UV_LEVEL.
     */
    public int getUVLevelWithDPU(int level, float ratioA_B, int sensorType) {
        if (level <= 0) {
            return 0;
        }
        float transmittance = sensorType == SENSOR_LEATHER ? LEATHER_TRANSMITTANCE : PLASTIC_TRANSMITTANCE;
        float outside = level / transmittance;
        if (ratioA_B >= UVA_ONLY_RATIO) {
            outside /= 2;
        }
        return Math.min(Math.round(outside), MAX_UV_LEVEL);
    }
}
