/*
 * Wraps RSA with OAEP padding for Base64 text: decryption uses a PKCS#8 private key, encryption
 * uses an X.509 public key, and a generator creates key pairs. The single shared instance holds no
 * state, so its methods can be called in any order.
 */
package com.zenvaza.basecomm.util;

import java.security.KeyFactory;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.PKCS8EncodedKeySpec;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class TDSUtil {

    private static final TDSUtil instance = new TDSUtil();

    public static TDSUtil getInstance() {
        return instance;
    }

    private TDSUtil() {
    }


    /**
     * Base64-decodes the source, decrypts it with the private key built from the raw key bytes,
     * and turns the plaintext bytes into a String in the given charset; any failure, such as a
     * wrong key, is thrown to the caller.
     */
    public String decrypt(String source, byte[] key, String charset) throws Exception {
        PrivateKey privateK = getPrivateKey(key);
        Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
        cipher.init(Cipher.DECRYPT_MODE, privateK);
        byte[] result = cipher.doFinal(new Base64Utils().decode(source));
        return new String(result, charset);
    }


    /**
     * Unlike decrypt, every failure here is caught and reported as a null return.
     */
    public String encryptByPublic(String content, byte[] publickey) {
        try {
            PublicKey publicK = getPublicKey(publickey);
            Cipher cipher = Cipher.getInstance("RSA/ECB/OAEPPadding");
            cipher.init(Cipher.ENCRYPT_MODE, publicK);
            byte[] result = cipher.doFinal(content.getBytes("UTF-8"));
            return new Base64Utils().encode(result);

        } catch (Exception e) {
            return null;
        }
    }


    /**
     * Returns null only when RSA is unavailable; keyLength is the modulus size in bits.
     */
    public KeyPair generateRSAKeyPair(int keyLength) {
        try {
            KeyPairGenerator kpg = KeyPairGenerator.getInstance("RSA");
            kpg.initialize(keyLength);
            return kpg.genKeyPair();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            return null;
        }
    }


    public PublicKey getPublicKey(byte[] key) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePublic(keySpec);
    }


    public PrivateKey getPrivateKey(byte[] key) throws NoSuchAlgorithmException,
            InvalidKeySpecException {
        PKCS8EncodedKeySpec keySpec = new PKCS8EncodedKeySpec(key);
        KeyFactory keyFactory = KeyFactory.getInstance("RSA");
        return keyFactory.generatePrivate(keySpec);
    }
}
