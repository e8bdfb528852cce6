/*
 * Both overloads turn user info into an XML string, format it, encrypt it with an AesUtils built
 * from the app's AES key and app id, and return the result.
 */
package com.landaria.echatsdk.utils;

import com.landaria.echatsdk.core.utils.aes.AesUtils;

import java.util.Map;

public class EChatUtils {


    /**
     * 获取加密的  初始化 userInfo 数据
     */
    public static String create2MetaData(Map<String, Object> userInfo, String appEncodeAESKey, String appId) {
        // This stays null if any step throws, so callers get null instead of an exception.
        String result = null;
        try {

            // The map is serialized with "xml" as the root name.
            String xmlStr = XMLUtils.map2xml(userInfo,
                    "xml");
            String xmlFmtStr = XMLUtils.formatXml(xmlStr);
            AesUtils aesUtils = new AesUtils(appEncodeAESKey, appId);
            result = aesUtils.encrypt(xmlFmtStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * 获取加密的  初始化 userInfo 数据
     */
    public static String create2MetaData(Object userInfo, String appEncodeAESKey, String appId) {
        String result = null;
        try {

            // The object itself is converted here, and the remaining steps match the Map overload.
            String xmlStr = XMLUtils.convertModelToXml(userInfo);
            String xmlFmtStr = XMLUtils.formatXml(xmlStr);
            AesUtils aesUtils = new AesUtils(appEncodeAESKey, appId);
            result = aesUtils.encrypt(xmlFmtStr);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }
}
