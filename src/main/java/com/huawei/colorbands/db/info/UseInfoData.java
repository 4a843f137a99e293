/*
 * Encodes a user profile into fixed-size packets for sending, and decodes received packets back
 * into static fields. getBytes writes the age, gender, height and weight bytes plus the UTF-8
 * name. It splits the name over as many packets as needed with putManyPackets, and each packet
 * opens with putHead's type byte and 16-bit length. analysisBytes handles one received packet per
 * call and keeps totalLength, receivedLength and buffer in static fields between calls, so the
 * packet with index 1 must come before its follow-on packets. These static fields are separate
 * from the instance fields inherited from UserInfo, which getBytes reads.
 */
package com.huawei.colorbands.db.info;

import java.nio.ByteBuffer;
import java.nio.charset.Charset;

public class UseInfoData extends UserInfo {
    private static final String TAG = "UseInfoData";
    private static String userName;
    private static int age;
    private static int gender;
    private static int height;
    private static int weight;
    /**
     * Declared length of the transfer being received: the name's byte count plus 4 for the four
     * profile bytes.
     */
    private static int totalLength;
    /**
     * Name bytes collected so far in a multi-packet transfer; reset to 0 when the last packet
     * arrives.
     */
    private static int receivedLength;
    /**
     * Holds the name bytes of a multi-packet transfer; null when none is in progress, which makes
     * analysisBytes ignore follow-on packets.
     */
    private static ByteBuffer buffer;
    private static final byte B_TYPE = 0x21;

    @Override
    public byte[] getBytes() {
        int userNameBytesLength = 0;
        byte[] userNameBytes = null;
        if (getUserName() != null) {
            userNameBytes = getUserName().getBytes(Charset.forName("UTF-8"));
            userNameBytesLength += userNameBytes.length;
        }
        userNameBytesLength += 4;

        // Rounds up to whole 13-byte payloads: a 20-byte name gives 24 payload bytes and 2
        // packets, and an empty name gives 4 bytes and 1 packet.
        int packetsNum = userNameBytesLength % 13 == 0 ?
                userNameBytesLength / 13 : userNameBytesLength / 13 + 1;
        // Each packet fills 17 bytes (3 header, 1 index, 13 payload) of its 20-byte slot, so the
        // returned array ends with unwritten zero bytes.
        ByteBuffer buffer = ByteBuffer.allocate(20 * packetsNum);

        putHead(buffer, B_TYPE, userNameBytesLength);

        // Packet index 1 marks the first packet; putManyPackets numbers the rest from 2.
        buffer.put((byte) 0x01);
        buffer.put(getAge());
        buffer.put(getGender());
        buffer.put(getHeight());
        // Weight goes out as one unsigned byte and is clamped to 0xff above 255; e.g. 200 is sent
        // as 0xC8.
        buffer.put((getWeight() > 255) ? (byte)0xff : (byte)getWeight());

        // Without a name, the first packet's nine name bytes are zero-filled.
        if (userNameBytes == null || userNameBytes.length == 0) {
            putZero(buffer, 9);
        } else {
            putManyPackets(buffer, userNameBytes, 9, packetsNum, userNameBytesLength);
        }

        return buffer.array();
    }

    /**
     * The first 9 name bytes follow the first packet's four profile bytes. Every further packet
     * gets a fresh header, an index from 2 and up to 13 bytes, and the last one is zero-padded.
     * For a 20-byte name: 9 bytes go in packet 1, then 11 bytes plus 2 zeros in packet 2.
     */
    private void putManyPackets(ByteBuffer buffer, byte[] dataBytes, int firstPktLength, int packetsNum, int userNameBytesLength) {
        if (dataBytes.length <= firstPktLength) {
            buffer.put(dataBytes);
            putZero(buffer, firstPktLength - dataBytes.length);
        } else {
            int i = 0;
            buffer.put(dataBytes, 0, firstPktLength);
            // Writes the full middle packets; the loop leaves i pointing at the last packet, which
            // is written after it.
            for (; i < packetsNum - 2; i++) {
                putHead(buffer, B_TYPE, userNameBytesLength);
                buffer.put((byte)(i + 2));
                buffer.put(dataBytes, i * 13 + firstPktLength, 13);
            }
            putHead(buffer, B_TYPE, userNameBytesLength);
            buffer.put((byte) (i + 2));
            buffer.put(dataBytes, i * 13 + firstPktLength, dataBytes.length - firstPktLength - i * 13);
            putZero(buffer, 13 - (dataBytes.length - firstPktLength - i * 13));
        }
    }

    /**
     * The length is written big-endian, ByteBuffer's default order, and is truncated to 16 bits.
     */
    private static void putHead(ByteBuffer buffer, byte B_TYPE, int userNameBytesLength) {
        buffer.put(B_TYPE);
        buffer.putShort((short) userNameBytesLength);
    }

    private static void putZero(ByteBuffer buffer, int value) {
        for (int k = 0; k < value; k++) {
            buffer.put((byte) 0);
        }
    }

    /**
     * Reads one received packet: bytes 4-5 hold the total length, byte 6 the packet index, and the
     * profile bytes start at byte 7. It ignores packets shorter than 11 bytes, a zero total
     * length, and an index byte of 0 or of 0x80 and up, which reads as negative because byte is
     * signed.
     */
    public static void analysisBytes(byte[] value) {
        if (value.length >= 11) {
            // big-endian 16-bit total length
            totalLength = ((value[4] & 0xff) << 8) | (value[5] & 0xff);
            if (totalLength > 0) {
                if (value[6] == 1) {
                    // Profile bytes are sign-extended, so a received value above 127 is stored as
                    // a negative int.
                    age = value[7];
                    gender = value[8];
                    height = value[9];
                    weight = value[10];
                    // More than 9 name bytes means follow-on packets: the buffer is sized to the
                    // whole name and takes the 9 bytes carried here.
                    if(totalLength > 13){
                        if (value.length < 20) {
                            return;
                        }
                        buffer = ByteBuffer.allocate(totalLength - 4);
                        byte[] v = new byte[9];
                        System.arraycopy(value, 11, v, 0, v.length);
                        buffer.put(v);
                        // A first packet starts the count anew, even after an interrupted transfer.
                        receivedLength = 9;
                    } else {
                        // A short name arrives whole; e.g. totalLength 10 gives a 6-byte name at
                        // bytes 11-16. A length of 4 or less, or a packet too short for the name,
                        // yields an empty name.
                        if (totalLength > 4 && value.length >= 11 + (totalLength - 4)) {
                            byte[] v = new byte[totalLength - 4];
                            System.arraycopy(value, 11, v, 0, v.length);
                            userName = new String(v, Charset.forName("UTF-8"));
                        }else{
                            userName = "";
                        }
                    }
                } else if (value[6] > 1 ) {
                    if (buffer == null) {
                        return;
                    }
                    // receivedLength counts name bytes, so both checks leave out the four fields.
                    if (receivedLength + 9 < totalLength - 4) {
                        if (value.length < 20 || buffer.remaining() < 9) {
                            return;
                        }
                        byte[] v = new byte[9];
                        System.arraycopy(value, 11, v, 0, v.length);
                        buffer.put(v);
                        receivedLength += 9;
                    } else {
                        int remainingLength = totalLength - 4 - receivedLength;
                        if (remainingLength < 0 || value.length < 11 + remainingLength
                                || buffer.remaining() < remainingLength) {
                            return;
                        }
                        byte[] v = new byte[remainingLength];
                        System.arraycopy(value, 11, v, 0, v.length);
                        buffer.put(v);

                        // Resetting the shared state ends the transfer; follow-on packets then
                        // return early until a new packet with index 1 arrives.
                        buffer = null;
                        userName = null;
                        receivedLength = 0;
                    }
                }
            }
        }
    }

    public static int getTotalLength() {
        return totalLength;
    }

    public static void setTotalLength(int totalLength) {
        UseInfoData.totalLength = totalLength;
    }

    public static int getReceivedLength() {
        return receivedLength;
    }

    public static void setReceivedLength(int receivedLength) {
        UseInfoData.receivedLength = receivedLength;
    }

    public static void setAge(int age) {
        UseInfoData.age = age;
    }

    public static void setGender(int gender) {
        UseInfoData.gender = gender;
    }

    public static void setHeight(int height) {
        UseInfoData.height = height;
    }

    public static ByteBuffer getBuffer() {
        return buffer;
    }

    public static void setBuffer(ByteBuffer buffer) {
        UseInfoData.buffer = buffer;
    }

    @Override
    public String toString() {
        return "UseInfoData [getUserId()=" + getUserId() + ", getUserName()="
                + getUserName() + ", getAge()=" + getAge()
                + ", getGender()=" + getGender() + ", getHeight()=" + (getHeight() & 0xff)
                + ", getWeight()=" + (getWeight() & 0xff) + ", getHeadImgBitmap()="
                + getHeadImgBitmap() + ", toString()=" + super.toString()
                + ", getClass()=" + getClass() + ", hashCode()=" + hashCode() + "]";
    }

    public static String getTag() {
        return TAG;
    }

    public static byte getbType() {
        return B_TYPE;
    }
}
