/*
 * Feeds hand-built frames to the HandleMessage and BandDataParse singletons and to UseInfoData's
 * static reassembly. It checks UV level scaling, which history, power and UV frames are dropped or
 * passed on, and how profile names are split into packets and put back together. The singletons
 * and UseInfoData's state outlive each test. So listeners are cleared afterwards, and the
 * reassembly tests rely on a finished or restarted name to reset the buffer.
 */
package com.zenvaza.bluetooth.service;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.huawei.colorbands.db.info.UseInfoData;
import com.zenvaza.baseadpter.entity.SleepData;
import com.zenvaza.baseadpter.entity.SportData;
import com.zenvaza.baseadpter.entity.UVInfo;
import com.zenvaza.baseadpter.provider.IDevicePowerCallBack;
import com.zenvaza.baseadpter.provider.IOnDeviceStateListener;
import com.zenvaza.baseadpter.provider.IOnSyncDatasListener;
import com.zenvaza.baseadpter.provider.IOnUVDatasListener;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BandDataParseTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final HandleMessage handle = HandleMessage.getInstance(context);

    @After
    public void tearDown() {
        handle.setOnSyncDatasListener(null);
        handle.setOnUVDatasListener(null);
        handle.setDevicePowerCallBack(null);
    }

    /**
     * Takes ints so bytes above 0x7F can be written unsigned; each keeps only its low eight bits.
     */
    private static byte[] bytes(int... values) {
        byte[] b = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            b[i] = (byte) values[i];
        }
        return b;
    }

    @Test
    public void uvLevelFollowsTheStrapAndTheLight() {
        BandDataParse parse = BandDataParse.getInstance(context);
        // Each later assert moves one input from this case: 101 in place of 100 raises 5 to 6, a
        // ratio of 12 lowers it to 3, and a ratio of 0 leaves it at 5.
        assertEquals(5, parse.getUVLevelWithDPU(4, 1.5f, 100));
        assertEquals("leather lets less through", 6, parse.getUVLevelWithDPU(4, 1.5f, 101));
        assertEquals("UVA only is halved", 3, parse.getUVLevelWithDPU(4, 12f, 100));
        assertEquals("no B reading (ratio 0) is not UVA only", 5, parse.getUVLevelWithDPU(4, 0f, 100));
        assertEquals(0, parse.getUVLevelWithDPU(0, 1f, 101));
        assertEquals(15, parse.getUVLevelWithDPU(14, 1f, 101));
    }

    @Test
    public void badHistoryFramesAreDroppedAndTheRestIsKept() {
        final List<SportData> sports = new ArrayList<SportData>();
        final List<SleepData> sleeps = new ArrayList<SleepData>();
        handle.setOnSyncDatasListener(new IOnSyncDatasListener() {
            @Override
            public void onTimeOut() {
            }

            @Override
            public void onResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
                sports.addAll(sportDatas);
                sleeps.addAll(sleepDatas);
            }

            @Override
            public void onRealyResultCallBack(List<SportData> sportDatas, List<SleepData> sleepDatas) {
            }
        });
        // steps 0x0102 = 258, metres 0x00C8 = 200, kcal 0x8001 read unsigned
        handle.handleBleMessage(null, bytes(0xC2, 0x65, 0x53, 0xF1, 0x00, 0x02, 0x01, 0x02, 0x00, 0xC8, 0x80, 0x01));
        // Sport type 7 has no match, so this otherwise whole frame is dropped.
        handle.handleBleMessage(null, bytes(0xC2, 0x65, 0x53, 0xF1, 0x3C, 0x07, 0, 1, 0, 1, 0, 1));
        // Eight bytes stop before the distance and kcal fields, so the frame is dropped.
        handle.handleBleMessage(null, bytes(0xC2, 0x65, 0x53, 0xF1, 0x78, 0x01, 0, 1));
        // Sleep type 0F is unknown, but unlike a sport frame the record is kept, as S_UNKNOWN.
        handle.handleBleMessage(null, bytes(0xC3, 0x65, 0x53, 0xF1, 0x00, 0x0F));
        // Three bytes hold only part of the time, so this sleep frame is dropped.
        handle.handleBleMessage(null, bytes(0xC3, 0x65, 0x53));
        // The C4 end frame carries 5, the number of data frames sent above. After it the listener
        // holds the collected lists.
        handle.handleBleMessage(null, bytes(0xC4, 0x00, 0x05));

        assertEquals("unknown type and short frame dropped", 1, sports.size());
        SportData sport = sports.get(0);
        assertEquals(0x6553F100L, sport.getTime());
        assertEquals(SportData.SportDataType.S_WALK_FAST, sport.getType());
        assertEquals(258, sport.getSteps());
        assertEquals(200, sport.getDistance());
        assertEquals(0x8001, (int) sport.getKCal());
        assertEquals(1, sleeps.size());
        assertEquals(SleepData.SleepDataType.S_UNKNOWN, sleeps.get(0).getSleepDataType());
    }

    @Test
    public void shortPowerAndUVFramesAreDroppedAndUnknownOnesAnswered() {
        final int[] power = new int[2];
        final List<UVInfo> uv = new ArrayList<UVInfo>();
        final List<byte[]> responses = new ArrayList<byte[]>();
        handle.setDevicePowerCallBack(new IDevicePowerCallBack() {
            @Override
            public void onDevicePowerReceived(int p, boolean isCharging) {
                power[0] = p;
                power[1] = isCharging ? 1 : 0;
            }
        });
        handle.setOnUVDatasListener(new IOnUVDatasListener() {
            @Override
            public void onResult(int errorCode, UVInfo uvinfo) {
                uv.add(uvinfo);
            }
        });
        IOnDeviceStateListener state = new IOnDeviceStateListener() {
            @Override
            public void onResponse(byte[] response) {
                responses.add(response);
            }

            @Override
            public void onErrorHappen(int errorCode, String errorMsg) {
            }

            @Override
            public void onDeviceConnectionStateChanged(int status) {
            }
        };

        // 0xC8 = 200 percent, over 100, and the 01 byte sets charging.
        handle.handleBleMessage(state, bytes(0xB2, 0xC8, 0x01));
        assertEquals("above 100 % read as full", 100, power[0]);
        assertEquals(1, power[1]);
        // Two bytes lack the charging byte, so the frame is ignored and the last report stands.
        handle.handleBleMessage(state, bytes(0xB2, 0x40));
        assertEquals("a short power frame changes nothing", 100, power[0]);

        // The band sends a UV reading as six bytes, the level and two 16-bit values; three bytes
        // are not enough.
        handle.handleBleMessage(state, bytes(0x32, 0x05, 0x01));
        assertTrue("a short UV frame is dropped", uv.isEmpty());

        // A head the parser does not know, 7A, is handed whole to the state listener's onResponse.
        handle.handleBleMessage(state, bytes(0x7A, 0x01));
        assertEquals(1, responses.size());
        assertEquals(0x7A, responses.get(0)[0]);
        // A B3 version frame with no text after the head gives null, not an empty version.
        assertNull(BandDataParse.getInstance(context).parseVersion(bytes(0xB3)));
    }

    @Test
    public void aProfileNameFillingTheLastPacketIsSentWhole() {
        byte[] name = "Maximiliana Oberhauser".getBytes(Charset.forName("UTF-8"));
        UseInfoData profile = new UseInfoData();
        profile.setUserName("Maximiliana Oberhauser");
        profile.setAge((byte) 30);
        // getBytes returns the packets end to end, each 17 bytes: a 3-byte head, the index and a
        // 13-byte payload. So the second packet starts at 17 and its index sits at 17 + 3 = 20.
        byte[] packets = profile.getBytes();

        // 22 name bytes and the 4 fields make two 13-byte payloads: 9 name bytes in the first
        // packet, 13 in the second (3-byte head and the index before each)
        assertEquals(22, name.length);
        assertEquals(2, packets[20]);
        byte[] sent = new byte[22];
        // The first payload starts at 4, with the fields at 4 to 7, so its name bytes run from 8
        // to 16. The second packet's name runs from 21 to 33.
        System.arraycopy(packets, 8, sent, 0, 9);
        System.arraycopy(packets, 21, sent, 9, 13);
        assertArrayEquals(name, sent);
    }

    /** A band-to-phone profile frame: length at 4-5, index at 6, fields at 7-10, name from 11. */
    private static byte[] profileFrame(int length, int index, byte[] name, int from, int count) {
        byte[] frame = new byte[20];
        frame[3] = 0x21;
        frame[4] = (byte) (length >> 8);
        frame[5] = (byte) length;
        frame[6] = (byte) index;
        System.arraycopy(name, from, frame, 11, count);
        return frame;
    }

    @Test
    public void aProfileNameOverSeveralFramesIsReassembled() {
        byte[] name = "Alexandra Whitcombe!".getBytes(Charset.forName("UTF-8"));
        // The length counts the 4 field bytes, so the 20-byte name gives 24. The name then arrives
        // as 9, 9 and 2 bytes over frames 1 to 3.
        int length = name.length + 4;
        UseInfoData.analysisBytes(profileFrame(length, 1, name, 0, 9));
        // The buffer is taken after the first frame, because completing the name clears it; this
        // reference still sees the later frames.
        ByteBuffer reassembled = UseInfoData.getBuffer();
        UseInfoData.analysisBytes(profileFrame(length, 2, name, 9, 9));
        UseInfoData.analysisBytes(profileFrame(length, 3, name, 18, 2));

        assertArrayEquals(name, reassembled.array());
        assertNull("the last frame completes the name", UseInfoData.getBuffer());
        // A finished name resets both the buffer and the received count, which later tests rely on
        // since both are static.
        assertEquals(0, UseInfoData.getReceivedLength());
    }

    @Test
    public void aProfileSentAgainAfterAnInterruptedOneWaitsForAllItsFrames() {
        byte[] name = "Alexandra Whitcombe!".getBytes(Charset.forName("UTF-8"));
        int length = name.length + 4;
        // cut off after its first frame, then sent again
        UseInfoData.analysisBytes(profileFrame(length, 1, name, 0, 9));
        // A second frame 1 restarts the name, so its 9 bytes replace the first 9 instead of adding
        // to them.
        UseInfoData.analysisBytes(profileFrame(length, 1, name, 0, 9));
        ByteBuffer reassembled = UseInfoData.getBuffer();
        UseInfoData.analysisBytes(profileFrame(length, 2, name, 9, 9));
        // 9 from the restarted frame 1 plus 9 from frame 2 give 18, not 27. The name is not yet
        // whole until frame 3's 2 bytes make 20.
        assertEquals(18, UseInfoData.getReceivedLength());

        UseInfoData.analysisBytes(profileFrame(length, 3, name, 18, 2));
        assertArrayEquals(name, reassembled.array());
    }
}
