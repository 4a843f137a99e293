package com.zenvaza.basecomm.util;

import android.util.Base64;

public class Base64Utils {
    public byte[] decode(String key) throws Exception {
        return Base64.decode(key.getBytes("utf-8"),Base64.DEFAULT);
    }

    public String encode(byte[] key) throws Exception {
        // Base64.DEFAULT wraps lines at 76 characters and ends with a newline.
        return new String(Base64.encode(key, Base64.DEFAULT));
    }
}
