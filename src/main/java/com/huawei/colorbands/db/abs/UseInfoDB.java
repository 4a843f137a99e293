/*
 * Stores one user profile in a single-row database table and reads it back, encrypting each text
 * field before it is written. The `udapterNewData` and `quertNew` overloads that take a listener
 * pass a `RequestInterface` to `RequestMoudle`: `requstDbDoing` runs the synchronous method, and
 * `resultObj` forwards the result to the listener, with a main-looper `Handler` given to
 * `handlerPosrt`. Writes encrypt fields with `saveRSA2048NewData`. `quertNew` decodes them with
 * the matching `getRSA2048NewData`, while `quert` uses the separate `getRSA2048Data` path. The
 * inherited `helper`, `db`, `table`, `mac` and `userId` are shared by every method, and each
 * database method opens and closes the connection itself.
 */
package com.huawei.colorbands.db.abs;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;

import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;
import com.huawei.colorbands.db.AwBaseDB;
import com.huawei.colorbands.db.DBListener;
import com.huawei.colorbands.db.RequestInterface;
import com.huawei.colorbands.db.RequestMoudle;
import com.huawei.colorbands.db.info.UseInfoData;
import com.huawei.colorbands.db.info.UserInfo;
import com.huawei.colorbands.utils.RsaCrypt2048Utils;

import java.io.ByteArrayOutputStream;

public class UseInfoDB extends AwBaseDB {

    private String TAG = "UseInfoDB";
    private DBListener<Long> inListener;
    private DBListener<UseInfoData> selectListener;

    /**
     * The constructor points the inherited `table` at the user-info table name, so every SQL
     * statement and insert below works on that one table.
     */
    protected UseInfoDB(Context context) {
        super(context);
        table = tableUtil.TABLE_USER_INFO;
    }

    private static UseInfoDB instance;


    /**
     * Lazily builds one shared instance with a locked second null check, so concurrent first calls
     * create only one object; the context passed on the first call is the one kept, and later
     * contexts are ignored until `release` clears the instance.
     */
    public static UseInfoDB getInstance(Context context) {
        if (instance == null) {
            synchronized (UseInfoDB.class) {
                if (instance == null) {
                    instance = new UseInfoDB(context);
                }
            }
        }
        return instance;
    }



    /**
     * Runs the synchronous `udapterNewData` through `RequestMoudle` instead of returning a value
     * directly; the listener receives the same code, 1 or -1.
     */
    public synchronized void udapterNewData(final UserInfo userInfoData, final DBListener<Long> listener) {

        new RequestMoudle<Long>(new RequestInterface<Long>() {
            @Override
            public Long requstDbDoing() {
                return udapterNewData(userInfoData);
            }

            @Override
            public void resultObj(Long resultObj) {
                listener.restult(resultObj);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));

    }
    /**
     * 新增更新数据
     *
     * @param userInfoData
     */
    public synchronized long udapterNewData(UserInfo userInfoData) {
        // Returns -1 before touching the database when there is no helper or no profile.
        if (helper == null) {
            return -1;
        }
        if (userInfoData == null) {
            return -1;
        }
        try {
            db = helper.openDB();
            if (db != null) {
                // The delete and insert share one transaction, so the table is replaced by exactly
                // one row, and a failure before the commit leaves no half-written profile.
                db.beginTransaction();
                // 执行删除操作
                StringBuilder sql = new StringBuilder();
                sql.append("delete from ").append(table);
                db.execSQL(sql.toString());
                // 执行插入操作
                ContentValues values = new ContentValues();
                // `mac + ""` turns the value into text; in Java a null `mac` becomes the string
                // "null".
                values.put(tableUtil.MAC, mac + "");
                // Each field passes through `saveRSA2048NewData`; a null or empty value, or any
                // encryption failure, is stored as null. Numbers are turned into text first, e.g.
                // age 25 is encrypted as "25".
                values.put(tableUtil.USER_INFO_USERID, saveRSA2048NewData(userInfoData.getUserId()));
                values.put(tableUtil.USER_INFO_USERNAME, saveRSA2048NewData(userInfoData.getUserName()));
                values.put(tableUtil.USER_INFO_AGE_DATE, saveRSA2048NewData(userInfoData.getUserAgeDate()));
                values.put(tableUtil.USER_INFO_AGE, saveRSA2048NewData(userInfoData.getAge() + ""));
                values.put(tableUtil.USER_INFO_GENDER, saveRSA2048NewData(userInfoData.getGender() + ""));
                values.put(tableUtil.USER_INFO_HEIGHT, saveRSA2048NewData(userInfoData.getHeight() + ""));
                values.put(tableUtil.USER_INFO_WEIGHT, saveRSA2048NewData(userInfoData.getWeight() + ""));
                // The image column is only put into the values when a bitmap exists; otherwise the
                // insert leaves that column out.
                if (userInfoData.getHeadImgBitmap() != null) {

                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // PNG is lossless, so Android ignores the quality value of 100 and the bitmap
                    // round-trips through the bytes unchanged.
                    userInfoData.getHeadImgBitmap().compress(Bitmap.CompressFormat.PNG, 100, baos);
                    byte[] bytesImg = baos.toByteArray();
                    values.put(tableUtil.USER_INFO_HEAD_IMG, bytesImg);
                }

                db.insert(table, null, values);
                db.setTransactionSuccessful();
                db.endTransaction();
                helper.closeDB();
            }

            // 1 is returned whenever no exception is thrown, including when `openDB` gives null
            // and nothing is written.
            return 1;
        } catch (Exception e) {
            if(helper!=null) {
                helper.closeDB();
            }
            return -1;
        }

    }

    /**
     * 查询数据库
     */
    public synchronized UseInfoData quert() {
        // Reads the first row and decodes its fields with `getRSA2048Data`; the result is null
        // when the table is empty, `openDB` gives null, or an exception is thrown before the
        // object is built.
        UseInfoData quertData = null;
        Cursor cursor = null;
        try {
            if ((db = helper.openDB()) != null) {

                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM ").append(table);
                // 执行查询操作
                cursor = db.rawQuery(sql.toString(), null);

                if (cursor != null && cursor.getCount() != 0) {
                    quertData = new UseInfoData();
                    cursor.moveToFirst();
                    // The user id comes from the inherited `userId` field, not from the stored
                    // encrypted column.
                    quertData.setUserId(userId);
                    quertData.setUserName(getRSA2048Data(cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_USERNAME))));
                    quertData.setUserAgeDate(getRSA2048Data(cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_AGE_DATE))));
                    byte[] ageRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_AGE));
                    // Each numeric field starts at a default and keeps it when decryption yields
                    // null or empty text, or when parsing throws; e.g. an undecodable age blob
                    // leaves age at 20.
                    byte age = 20;
                    try{
                        String ageStr = getRSA2048Data(ageRm);
                        if (ageStr != null && !"".equals(ageStr)) {
                            age = Byte.valueOf(ageStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setAge(age);

                    byte[] genderRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_GENDER));
                    byte gender = 1;
                    try{
                        String genderStr = getRSA2048Data(genderRm);
                        if (genderStr != null && !"".equals(genderStr)) {
                            gender = Byte.valueOf(genderStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setGender(gender);

                    byte[] heightRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_HEIGHT));
                    byte height = (byte)170;
                    try{
                        String heightStr = getRSA2048Data(heightRm);
                        if (heightStr != null && !"".equals(heightStr)) {
                            height = Byte.valueOf(heightStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setHeight(height);

                    byte[] weightRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_WEIGHT));
                    // Weight is parsed as an int, unlike the byte fields above, so any value in
                    // int range is accepted.
                    int weight = 60;
                    try{
                        String weightStr = getRSA2048Data(weightRm);
                        if (weightStr != null && !"".equals(weightStr)) {
                            weight = Integer.valueOf(weightStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setWeight(weight);

                    // `BitmapFactory.decodeByteArray` returns null for bytes it cannot decode, so
                    // the head image can be null even when the column holds data.
                    byte[] byteIcon = cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_HEAD_IMG));
                    if (byteIcon != null) {
                        //将BLOB转成图片数据，并返回一个Bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length);
                        quertData.setHeadImgBitmap(bitmap);
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The finally block closes the cursor and the connection on every path, including the
            // empty-table and exception cases.
            if (cursor != null) {
                cursor.close();
            }
            if(helper!=null) {
                helper.closeDB();
            }
        }
        return quertData;
    }

    /**
     * Runs `quertNew` through `RequestMoudle`; the listener receives null when no profile row
     * exists.
     */
    public synchronized void quertNew(final DBListener<UseInfoData> dbListener) {
        new RequestMoudle<UseInfoData>(new RequestInterface<UseInfoData>() {
            @Override
            public UseInfoData requstDbDoing() {
                return quertNew();
            }

            @Override
            public void resultObj(UseInfoData resultObj) {
                dbListener.restult(resultObj);
            }
        }).handlerPosrt(new Handler(Looper.getMainLooper()));
    }

    private synchronized UseInfoData quertNew() {
        // Same reading logic and defaults as `quert`, but every field is decoded with
        // `getRSA2048NewData`, the counterpart of `saveRSA2048NewData` used by `udapterNewData`.
        UseInfoData quertData = null;
        Cursor cursor = null;
        try {
            if ((db = helper.openDB()) != null) {

                StringBuilder sql = new StringBuilder();
                sql.append("SELECT * FROM ").append(table);
                // 执行查询操作
                cursor = db.rawQuery(sql.toString(), null);

                if (cursor != null && cursor.getCount() != 0) {
                    quertData = new UseInfoData();
                    cursor.moveToFirst();
                    quertData.setUserId(userId);
                    quertData.setUserName(getRSA2048NewData(cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_USERNAME))));
                    quertData.setUserAgeDate(getRSA2048NewData(cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_AGE_DATE))));
                    byte[] ageRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_AGE));
                    byte age = 20;
                    try{
                        // As in `quert`, any null, empty or unparsable value keeps the default
                        // shown just above.
                        String ageStr = getRSA2048NewData(ageRm);
                        if (ageStr != null && !"".equals(ageStr)) {
                            age = Byte.valueOf(ageStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setAge(age);

                    byte[] genderRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_GENDER));
                    byte gender = 1;
                    try{
                        String genderStr = getRSA2048NewData(genderRm);
                        if (genderStr != null && !"".equals(genderStr)) {
                            gender = Byte.valueOf(genderStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setGender(gender);

                    byte[] heightRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_HEIGHT));
                    byte height = (byte)170;
                    try{
                        String heightStr = getRSA2048NewData(heightRm);
                        if (heightStr != null && !"".equals(heightStr)) {
                            height = Byte.valueOf(heightStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setHeight(height);

                    byte[] weightRm = cursor.getBlob(cursor
                            .getColumnIndex(tableUtil.USER_INFO_WEIGHT));
                    int weight = 60;
                    try{
                        String weightStr = getRSA2048NewData(weightRm);
                        if (weightStr != null && !"".equals(weightStr)) {
                            weight = Integer.valueOf(weightStr);
                        }
                    }catch (Exception e){
                    }
                    quertData.setWeight(weight);

                    // The image is stored as plain PNG bytes, so it is decoded directly without
                    // the decryption step used for the text fields.
                    byte[] byteIcon = cursor.getBlob(cursor.getColumnIndex(tableUtil.USER_INFO_HEAD_IMG));
                    if (byteIcon != null) {
                        //将BLOB转成图片数据，并返回一个Bitmap对象
                        Bitmap bitmap = BitmapFactory.decodeByteArray(byteIcon, 0, byteIcon.length);
                        quertData.setHeadImgBitmap(bitmap);
                    }
                } else {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if(helper!=null) {
                helper.closeDB();
            }
        }
        return quertData;
    }

    /**
     * Dropping the static reference makes the next `getInstance` call build a fresh object with
     * the context it is given.
     */
    public void release() {
        if (instance != null) {
            instance = null;
        }
    }

    /**
     * 数据保存加密
     */
    private byte[] saveRSA2048Data(String str) {
        if (str == null || "".equals(str)) {
            return null;
        }
        RsaCrypt2048Utils rsaCrypt2048Utils = new RsaCrypt2048Utils(mContext);
        byte[] pwdEncrypt = null;
        try {
            pwdEncrypt = rsaCrypt2048Utils.rsaEncrypt(str.getBytes("utf-8"));
        } catch (Exception e) {

        }
        return pwdEncrypt;
    }

    /**
     * 数据解密
     */
    private String getRSA2048Data(byte[] data) {
        // Returns null for null input, for a decryption that throws, and for an empty decrypted
        // result; `quert` treats all three as a missing value.
        if (data == null) {
            return null;
        }
        RsaCrypt2048Utils rsaCrypt2048Utils = new RsaCrypt2048Utils(mContext);
        byte[] pwdDecrypt = null;
        String strPwd = null;
        try {
            pwdDecrypt = rsaCrypt2048Utils.rsaDecrypt(data);
            if (pwdDecrypt != null && pwdDecrypt.length > 0) {
                strPwd = new String(pwdDecrypt, "utf-8");
            }
        } catch (Exception e) {

        }
        return strPwd;
    }

    /**
     * 数据保存加密
     */
    private byte[] saveRSA2048NewData(String str) {
        // Null or empty text is not encrypted and comes back as null, so that column is stored as
        // null.
        if (str == null || "".equals(str)) {
            return null;
        }
        byte[] accountB = null;
        try {
            // The data key is rebuilt on every call: the stored `RANDOM_B` and `RANDOM_C` hex
            // strings are converted to bytes and passed, with the bytes from
            // `RandomFunction.getRandomNumber`, to `AESCBC` to obtain the key.
            String randomB = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_B);
            String randomC = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C);
            byte[] EbBuff = ConvertUtils.hexStringToByteArray(randomB);
            byte[] EcBuff = ConvertUtils.hexStringToByteArray(randomC);
            byte[] tokenKey = RandomFunction.getRandomNumber(mContext);
            // 解出数据加密密钥
            byte[] accountKey = AESCBC.getInstance().decrypt(EbBuff, tokenKey, EcBuff);

            // `TDSUtil` returns the ciphertext as a string, and its UTF-8 bytes are what goes into
            // the blob column; any exception on this path returns null.
            accountB = TDSUtil.getInstance().encryptByPublic(str, accountKey).getBytes("utf-8");
        } catch (Exception e) {

        }
        return accountB;
    }

    /**
     * 数据保存解密
     */
    private String getRSA2048NewData(byte[] data) {
        if (data == null) {
            return null;
        }
        String account = null;
        try {

            // Decryption rebuilds its key from `RANDOM_A` instead of `RANDOM_B`, together with the
            // same `RANDOM_C` and token bytes used when saving.
            String randomA = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_A);
            String randomC = SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C);
            byte[] EaBuff = ConvertUtils.hexStringToByteArray(randomA);
            byte[] EcBuff = ConvertUtils.hexStringToByteArray(randomC);
            byte[] tokenKey = RandomFunction.getRandomNumber(mContext);
            // 解出数据解密密钥
            byte[] accountKey = AESCBC.getInstance().decrypt(EaBuff, tokenKey, EcBuff);
            // The blob is read back as UTF-8 text, reversing the `getBytes("utf-8")` done when
            // saving, before being passed to `TDSUtil.decrypt`; any failure returns null, and the
            // caller then keeps its default value.
            String entryBase = new String(data, "UTF-8");
            account = TDSUtil.getInstance().decrypt(entryBase, accountKey,"UTF-8");
        } catch (Exception e) {

        }
        return account;
    }
}
