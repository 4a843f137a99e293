package com.zenvaza.bluetooth.command;

import android.content.Context;

import com.huawei.colorbands.db.info.UseInfoData;
import com.zenvaza.bluetooth.service.AW600Service;

/**
 * The frames between the phone and the band. Multi-byte numbers are big-endian; times are UTC
 * seconds. The phone writes packets of at most 20 bytes.
 * <pre>
 * phone to band
 *   21 LL LL 01 age sex height weight name..  user profile (UseInfoData.getBytes, 20-byte packets)
 *   42 01                 at connect: the band streams real-time records (D2, D3) from now on
 *   hh mm dd [hh mm dd..] alarms (AlarmInfo.getCommandBytes: hour 00-17, minute, day mask;
 *                         FF FF FF = off); a frame that starts with 00-17 or FF is an alarm frame
 *   B1 tt tt tt tt        band info request, with the phone's clock; the band answers B2 and B3
 *   B2                    power request; the band answers B2
 *   B5                    the band is bound to this phone for the first time
 *   C1                    sync: the band sends its stored records (C2, C3), then C4, and forgets them
 *   31 01 / 31 00         UV test start / stop; the band sends 32 readings while it runs
 *   51 01 / 51 00         incoming call reminder / the call ended
 *   52 01                 message (SMS) reminder
 *   61                    find the band (it vibrates)
 *   62                    restore the band's factory settings
 *   A0 LL LL LL LL        firmware upgrade start, image length; the band answers A0
 *   A1 ss ss dd..         image block ss (from 0): the image's bytes from ss * 16, up to 16 of them;
 *                         the band answers A1 ss ss once it holds the block
 *   A2 cc cc              upgrade end, the sum of the image's bytes (low 16 bits); the band answers A2
 * band to phone
 *   B2 pp cc              battery pp percent, cc 01 charging
 *   B3 ascii..            firmware version
 *   C2 tt tt tt tt ty ss ss mm mm kk kk   stored sport minute: type (BandDataParse), steps, metres,
 *                                         kcal in tenths
 *   C3 tt tt tt tt ty     stored sleep record: type 0B light, 0C deep, 0D get-up, 0E added
 *   C4 nn nn              end of the stored records, nn nn sent
 *   D2 .. / D3 ..         a real-time sport minute / sleep record, laid out as C2 / C3
 *   32 lv ah al bh bl     UV reading: level, raw sensor values A and B
 *   A0 rr                 upgrade start: 00 ready for the blocks, else refused
 *   A1 ss ss              image block ss stored
 *   A2 rr ascii..         upgrade end: 00 the image checked and runs, with its firmware version;
 *                         else the image is refused and the old firmware stays
 * The image (asset img.img) starts with "BIMG", its firmware version in 8 ASCII bytes (NUL padded)
 * and the length of the rest (4 bytes).
 * </pre>
 */
public class AW600Command {

    public static final byte BAND_INFO = (byte) 0xB1;
    public static final byte POWER = (byte) 0xB2;
    public static final byte VERSION = (byte) 0xB3;
    public static final byte SYNC = (byte) 0xC1;
    public static final byte HISTORY_SPORT = (byte) 0xC2;
    public static final byte HISTORY_SLEEP = (byte) 0xC3;
    public static final byte HISTORY_END = (byte) 0xC4;
    public static final byte REAL_TIME_SPORT = (byte) 0xD2;
    public static final byte REAL_TIME_SLEEP = (byte) 0xD3;
    public static final byte UV_TEST = 0x31;
    public static final byte UV_READING = 0x32;
    public static final byte CALL_REMIND = 0x51;
    public static final byte MESSAGE_REMIND = 0x52;
    public static final byte FIND_BAND = 0x61;
    public static final byte RESTORE_BAND = 0x62;
    public static final byte UPGRADE_START = (byte) 0xA0;
    public static final byte UPGRADE_BLOCK = (byte) 0xA1;
    public static final byte UPGRADE_END = (byte) 0xA2;
    public static final int UPGRADE_BLOCK_SIZE = 16;

    /**
     * False when there is no band service or the link is down.
     */
    public static boolean sendCommand(byte[] cmd) {
        AW600Service service = AW600Service.getServiceReference();
        return service != null && service.sendMessage(cmd);
    }

    public static boolean sendGetBandInfoMessage() {
        long now = System.currentTimeMillis() / 1000;
        return sendCommand(new byte[]{BAND_INFO, (byte) (now >> 24), (byte) (now >> 16), (byte) (now >> 8), (byte) now});
    }

    public static boolean sendGetPowerMessage() {
        return sendCommand(new byte[]{POWER});
    }

    public static boolean sendSyncMessage() {
        return sendCommand(new byte[]{SYNC});
    }

    public static boolean sendPhoneCallRemindMessage() {
        return sendCommand(new byte[]{CALL_REMIND, 0x01});
    }

    public static boolean sendPhoneCallEndMessage() {
        return sendCommand(new byte[]{CALL_REMIND, 0x00});
    }

    public static boolean sendMessageRemindMessage() {
        return sendCommand(new byte[]{MESSAGE_REMIND, 0x01});
    }

    public static boolean sendPernalInfoMessage(byte height, byte weight, byte age, byte sex) {
        UseInfoData info = new UseInfoData();
        info.setHeight(height);
        info.setWeight(weight & 0xff);
        info.setAge(age);
        info.setGender(sex);
        return sendCommand(info.getBytes());
    }

    public static boolean sendFindBandMessage() {
        return sendCommand(new byte[]{FIND_BAND});
    }

    /**
     * The band goes back to its factory settings and drops the link, which is not linked again.
     */
    public static boolean sendResotreBandMessage() {
        AW600Service service = AW600Service.getServiceReference();
        if (service != null) {
            service.preventReconnect();
        }
        return sendCommand(new byte[]{RESTORE_BAND});
    }

    public static boolean sendStartUVTest(Context context) {
        AW600Service service = AW600Service.getInstance(context);
        return service != null && service.sendMessage(new byte[]{UV_TEST, 0x01});
    }

    public static boolean sendStopUVTest() {
        return sendCommand(new byte[]{UV_TEST, 0x00});
    }

    public static boolean sendUpgradeStartMessage(int length) {
        return sendCommand(new byte[]{UPGRADE_START, (byte) (length >> 24), (byte) (length >> 16), (byte) (length >> 8), (byte) length});
    }

    /**
     * Sends block seq of image: its bytes from seq * UPGRADE_BLOCK_SIZE, the last block shorter.
     */
    public static boolean sendUpgradeBlockMessage(byte[] image, int seq) {
        int from = seq * UPGRADE_BLOCK_SIZE;
        int count = Math.min(UPGRADE_BLOCK_SIZE, image.length - from);
        byte[] cmd = new byte[3 + count];
        cmd[0] = UPGRADE_BLOCK;
        cmd[1] = (byte) (seq >> 8);
        cmd[2] = (byte) seq;
        System.arraycopy(image, from, cmd, 3, count);
        return sendCommand(cmd);
    }

    public static boolean sendUpgradeEndMessage(byte[] image) {
        int sum = 0;
        for (byte b : image) {
            sum += b & 0xff;
        }
        return sendCommand(new byte[]{UPGRADE_END, (byte) (sum >> 8), (byte) sum});
    }
}
