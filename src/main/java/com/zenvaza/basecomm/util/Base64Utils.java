/*
 * Converts between bytes and Base64 text with Android's DEFAULT flags, so encoded output wraps
 * lines and ends with a newline.
 */
package com.zenvaza.basecomm.util;

import android.util.Base64;

public class Base64Utils {
    public byte[] decode(String text) throws Exception {
        return Base64.decode(text.getBytes("utf-8"),Base64.DEFAULT);
    }

    public String encode(byte[] data) throws Exception {
        return new String(Base64.encode(data, Base64.DEFAULT));
    }
}
