package com.zenvaza.baseadpter.entity;

/**
 * One UV reading from the band: time in seconds, level, and the sensor's raw A and B values as high and low bytes.
 */
public class UVInfo {

    private int time;
    private int level;
    private boolean isisUpload;
    private byte ah;
    private byte al;
    private byte bh;
    private byte bl;

    public int getTime() {
        return time;
    }

    public void setTime(int time) {
        this.time = time;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public boolean isIsisUpload() {
        return isisUpload;
    }

    public void setIsisUpload(boolean isisUpload) {
        this.isisUpload = isisUpload;
    }

    public byte getAh() {
        return ah;
    }

    public void setAh(byte ah) {
        this.ah = ah;
    }

    public byte getAl() {
        return al;
    }

    public void setAl(byte al) {
        this.al = al;
    }

    public byte getBh() {
        return bh;
    }

    public void setBh(byte bh) {
        this.bh = bh;
    }

    public byte getBl() {
        return bl;
    }

    public void setBl(byte bl) {
        this.bl = bl;
    }
}
