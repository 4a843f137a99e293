/*
 * Abstract user profile with chainable setters: most setters return this, while setUserAgeDate and
 * setHeadImgBitmap return nothing. Subclasses define the wire format through getBytes.
 */
package com.huawei.colorbands.db.info;

import android.graphics.Bitmap;

public abstract class UserInfo extends BaseInfo {
    public static final byte GENDER_MALE = 0;// 男性
    public static final byte GENDER_FEMALE = 1;// 女性
    private static final long serialVersionUID = 1L;
    private String userId;
    private String userName;
    private String userAgeDate;
    private byte age;
    private byte gender;
    /**
     * Height fits in one byte and is read as unsigned where printed, so setHeight((byte) 180)
     * stores -76 but prints as 180.
     */
    private byte height;
    /**
     * Weight is an int here; UseInfoData clamps it to 255 when encoding.
     */
    private int weight;

    private Bitmap headImgBitmap;

    public String getUserId() {
        return userId;
    }

    public UserInfo setUserId(String userId) {
        this.userId = userId;
        return this;
    }

    public String getUserName() {
        return userName;
    }

    public UserInfo setUserName(String userName) {
        this.userName = userName;
        return this;
    }

    public String getUserAgeDate() {
        return userAgeDate;
    }

    public void setUserAgeDate(String userAgeDate) {
        this.userAgeDate = userAgeDate;
    }

    public byte getAge() {
        return age;
    }

    public UserInfo setAge(byte age) {
        this.age = age;
        return this;
    }

    public byte getGender() {
        return gender;
    }

    public UserInfo setGender(byte gender) {
        this.gender = gender;
        return this;
    }

    public byte getHeight() {
        return height;
    }

    public UserInfo setHeight(byte height) {
        this.height = height;
        return this;
    }

    public int getWeight() {
        return weight;
    }

    public UserInfo setWeight(int weight) {
        this.weight = weight;
        return this;
    }

    public Bitmap getHeadImgBitmap() {
        return headImgBitmap;
    }

    public void setHeadImgBitmap(Bitmap headImgBitmap) {
        this.headImgBitmap = headImgBitmap;
    }

    @Override
    public String toString() {
        // Weight is masked to its low byte, so a weight of 300 prints as 44.
        return "UserInfo [userId=" + userId + ", userName=" + userName + ", userAgeDate=" + userAgeDate + ", age=" + age
                + ", gender=" + gender + ", height=" + (height & 0xff) + ", weight=" + (weight & 0xff) + ", headImgBitmap="
                + headImgBitmap + "]";
    }

    /**
     * Returns the bytes to send; UseInfoData frames them into 20-byte packet slots.
     */
    public abstract byte[] getBytes();
}
