/*
 * Keeps key/value pairs from one properties file in memory: the constructor loads them once, reads
 * come only from memory, and each update rewrites the whole file from memory. Clearing empties
 * memory without touching the file, so the next update writes only pairs set after the clear.
 */
package com.fr.plugin.updateOnLineInFSPlate.service;

import com.fr.general.FRLogger;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Properties;

/**
 * 在线更新日志缓存
 *
 */
public class UpdateLogCachePropertyManager {

    private Properties prop;
    private String filePath;

    public UpdateLogCachePropertyManager(String path) {
        filePath = path;
        prop = new Properties();
        // Any load failure, such as a missing file, is ignored and leaves the set empty.
        try {
            FileInputStream is = new FileInputStream(path);
            prop.load(is);
            is.close();
        } catch (Exception e) {

        }
    }

    /**
     * 更新属性
     *
     * @param property_name  属性名称
     * @param property_value 属性值
     */
    public void updateProperty(String property_name, String property_value) {
        OutputStream op;
        try {
            op = new FileOutputStream(filePath);

            // The value goes into memory first, so the stored file holds it plus every pair
            // already held.
            prop.setProperty(property_name, property_value);
            prop.store(op, null);
            op.close();
        } catch (IOException e) {
            FRLogger.getLogger().error(e.getMessage());
        }

    }

    /**
     * 读取属性
     *
     * @param key 属性名称
     */
    public String readProperty(String key) {
        // Returns null when the key is absent.
        return prop.getProperty(key);
    }

    /**
     * 清除属性
     */
    public void clear() {
        prop.clear();
    }
}
