/*
 * Room type converters that store a Map<String, Object> as a JSON string and read it back with
 * Gson.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.TypeConverter;

import com.blankj.utilcode.util.GsonUtils;

import java.util.LinkedHashMap;
import java.util.Map;

public class JsonMapConverter {

    @TypeConverter
    public static Map<String, Object> fromJsonToMap(String value) {
        Map<String, Object> map;
        try {
            map = GsonUtils.fromJson(value, GsonUtils.getMapType(String.class, Object.class));
        } catch (Exception e) {
            map = new LinkedHashMap<>();
            map.put("error", value);
        }
        return map;
    }

    @TypeConverter
    public static String toJsonString(Map<String, Object> value) {
        return value == null ? null : GsonUtils.toJson(value);
    }
}
