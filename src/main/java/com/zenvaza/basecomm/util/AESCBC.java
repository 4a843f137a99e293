/*
 * Wraps AES in CBC mode with PKCS5 padding behind a lazily created shared instance; each call
 * builds its own Cipher.
 */
package com.zenvaza.basecomm.util;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AESCBC {
	
	private static AESCBC myAESCBC;  
	
	private AESCBC(){}
	
	public static AESCBC getInstance()
	{
		if (myAESCBC == null)
		{
			myAESCBC = new AESCBC();
		}
		return myAESCBC;
	}
	
	/**
	 * Any failure, such as a key not 16, 24 or 32 bytes long or an IV not 16 bytes long, gives
	 * null instead of an exception.
	 */
	public byte[] encrypt(byte[] clearText,byte[] key,byte[] iv)
	{
		byte[] encrypted = null;
		try 
        {  
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
			cipher.init(Cipher.ENCRYPT_MODE, keyspec,new IvParameterSpec(iv));
			encrypted = cipher.doFinal(clearText);
        } catch (Exception e) {  
            return null; 
        }
		return encrypted;
	}
	/**
	 * A wrong key or damaged ciphertext usually fails the padding check here and also gives null.
	 */
	public byte[] decrypt(byte[] encryptData,byte[] key,byte[] iv)  
    {  
        try 
        {  
            SecretKeySpec keyspec = new SecretKeySpec(key, "AES");
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding"); 
            cipher.init(Cipher.DECRYPT_MODE, keyspec,new IvParameterSpec(iv));
            return cipher.doFinal(encryptData); 
        } catch (Exception e) {  
            return null; 
        }  
    }  
	
}
