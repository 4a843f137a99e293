package com.huawei.colorbands.utils;

import android.content.Context;

import com.zenvaza.basecomm.util.AESCBC;
import com.zenvaza.basecomm.util.ConvertUtils;
import com.zenvaza.basecomm.util.RandomFunction;
import com.zenvaza.basecomm.util.SharedPreferencesUtils;
import com.zenvaza.basecomm.util.TDSUtil;

import javax.crypto.Cipher;

/**
 * RSA-2048 with the app's key pair, which WelcomeActivity stores AES-encrypted in the preferences:
 * the private key under random_a, the public key under random_b, the IV under random_c; the AES
 * key comes from RandomFunction.getRandomNumber.
 */
public class RsaCrypt2048Utils {
    private static final String TRANSFORMATION = "RSA/ECB/PKCS1Padding";

    private Context mContext;

    public RsaCrypt2048Utils(Context context) {
        this.mContext = context;
    }

    public byte[] rsaEncrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, TDSUtil.getInstance().getPublicKey(storedKey(SharedPreferencesUtils.RANDOM_B)));
        return cipher.doFinal(data);
    }

    public byte[] rsaDecrypt(byte[] data) throws Exception {
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, TDSUtil.getInstance().getPrivateKey(storedKey(SharedPreferencesUtils.RANDOM_A)));
        return cipher.doFinal(data);
    }

    /**
     * The encoded key kept under the given preference, decrypted.
     */
    private byte[] storedKey(String pref) {
        byte[] encrypted = ConvertUtils.hexStringToByteArray(SharedPreferencesUtils.getSharedStringData(mContext, pref));
        byte[] iv = ConvertUtils.hexStringToByteArray(SharedPreferencesUtils.getSharedStringData(mContext, SharedPreferencesUtils.RANDOM_C));
        return AESCBC.getInstance().decrypt(encrypted, RandomFunction.getRandomNumber(mContext), iv);
    }
}
