package com.zenvaza.basecomm.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

/**
 * Reads the settings shipped with the app (assets/config.properties: hex keys random and randomDB).
 */
public class ProperTies {
    private static final String FILE = "config.properties";
    private static Properties properties;

    /**
     * Loaded once and kept. A file that cannot be read gives empty properties.
     */
    public static synchronized Properties getProperties(Context context) {
        if (properties == null) {
            Properties props = new Properties();
            InputStream in = null;
            try {
                in = context.getAssets().open(FILE);
                props.load(in);
                properties = props;
            } catch (IOException e) {
                e.printStackTrace();
                return props;
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return properties;
    }
}
