/*
 * Reads one key from comm.properties on the classpath, reloading the file on every call.
 */
package com.webank.common.util;

import java.io.InputStream;
import java.util.Properties;

public class PropertiesOp {
    public static String getValue(String keyString){
        String resultStr = null;
        try {
            Properties prop = new Properties();
            InputStream  fis = PropertiesOp.class.getResourceAsStream("/comm.properties");
            prop.load(fis);
            resultStr = prop.getProperty(keyString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Null when the key is absent or loading fails.
        return  resultStr;
    }
}
