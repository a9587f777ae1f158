/*
 * Loads key/value settings from config.properties in the app assets once, when the class is first
 * used, and answers every lookup from that table.
 */
package com.zentetia.util;

import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

import org.cocos2dx.lib.Cocos2dxActivity;

public class PropertiesUtils {
    private static Properties properties = new Properties();
    private static String filename = "config.properties";

    static {
        // The asset is read through the Cocos context. If that context is not ready or the file is
        // missing, the exception is only printed and the table stays empty, so lookups fall back
        // to their defaults or null.
        InputStream propertiesStream = null;
        try {
            // 从assets文件夹中读取属性文件
            AssetManager assetManager = Cocos2dxActivity.getContext().getAssets();
            propertiesStream = assetManager.open(filename);
            properties.load(propertiesStream);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (propertiesStream != null) {
                try {
                    propertiesStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static String getProperty(String key, String defaultValue) {
        return properties.getProperty(key, defaultValue);
    }

    /**
     * Returns null when the key is absent.
     */
    public static String getString(String key) {
        return properties.getProperty(key);
    }
}
