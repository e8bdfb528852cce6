/*
 * Room type converters that store an org.json JSONObject as its string form and parse it back.
 */
package com.landaria.echatsdk.sdk.pro;

import androidx.room.TypeConverter;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonObjectConverter {

    @TypeConverter
    public static JSONObject parseJsonObject(String value) {
        JSONObject jsonObject;
        try {
            jsonObject = new JSONObject(value);
        } catch (Exception e) {
            jsonObject = new JSONObject();
            try {
                jsonObject.putOpt("error", value);
            } catch (JSONException ignored) {

            }
        }
        return jsonObject;
    }

    @TypeConverter
    public static String toJsonString(JSONObject value) {
        return value == null ? null : value.toString();
    }
}
