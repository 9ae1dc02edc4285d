package com.webank.common.util;

import java.io.FileInputStream;
import java.util.Properties;

public class PropertiesOp {
    public static String getValue(String keyString){
        String resultStr = null;
        try {
            Properties prop = new Properties();
            FileInputStream  fis = new FileInputStream("D:\\workspace\\aliveservtest\\aliveservtest\\src\\main\\resources\\comm.properties");
            prop.load(fis);
            resultStr = prop.getProperty(keyString);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return  resultStr;
    }
}
