package com.landaria.echatsdk.core.utils;

import android.util.Log;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * org.json helpers. The typed getters are utilcodex's; parsing and the conversion to plain maps
 * are added here.
 */
public final class JsonUtils {

    private static final String TAG = "EChat_Json";

    private JsonUtils() {
    }

    /**
     * Parses a JSON object. Text that is not a JSON object gives an empty object.
     */
    public static JSONObject fromJson(String json) {
        try {
            return new JSONObject(json);
        } catch (JSONException | NullPointerException e) {
            Log.e(TAG, "fromJson error -> " + json, e);
            return new JSONObject();
        }
    }

    public static int getInt(JSONObject jsonObject, String key) {
        return com.blankj.utilcode.util.JsonUtils.getInt(jsonObject, key);
    }

    public static long getLong(JSONObject jsonObject, String key) {
        return com.blankj.utilcode.util.JsonUtils.getLong(jsonObject, key);
    }

    public static String getString(JSONObject jsonObject, String key) {
        return com.blankj.utilcode.util.JsonUtils.getString(jsonObject, key);
    }

    /**
     * Deep copy into plain Java values: objects become maps, arrays become lists and JSON null
     * becomes null, so the result can be serialized by any JSON library.
     */
    public static Map<String, Object> toMap(JSONObject jsonObject) {
        Map<String, Object> map = new HashMap<>();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            map.put(key, toValue(jsonObject.opt(key)));
        }
        return map;
    }

    public static Map<String, Object> toMapObj(JSONObject jsonObject) {
        return toMap(jsonObject);
    }

    private static Object toValue(Object value) {
        if (value instanceof JSONObject) {
            return toMap((JSONObject) value);
        }
        if (value instanceof JSONArray) {
            JSONArray array = (JSONArray) value;
            List<Object> list = new ArrayList<>(array.length());
            for (int i = 0; i < array.length(); i++) {
                list.add(toValue(array.opt(i)));
            }
            return list;
        }
        return value == JSONObject.NULL ? null : value;
    }
}
