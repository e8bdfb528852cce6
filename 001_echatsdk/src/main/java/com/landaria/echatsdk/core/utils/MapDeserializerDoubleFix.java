/*
 * Gson deserializer that rebuilds a JSON tree as plain Java values through one recursive read.
 * Arrays become lists, objects become maps, booleans and strings stay as they are, and numbers
 * become Long when whole and Double otherwise. deserialize casts the top result to a map, so the
 * input must be a JSON object.
 */
package com.landaria.echatsdk.core.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;

import java.lang.reflect.Type;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads a JSON object into Map<String, Object> keeping whole numbers as Long (Gson's default
 * turns every number into Double, so 12 would come back as 12.0).
 */
public class MapDeserializerDoubleFix implements JsonDeserializer<Map<String, Object>> {

    @Override
    @SuppressWarnings("unchecked")
    public Map<String, Object> deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        return (Map<String, Object>) read(json);
    }

    private Object read(JsonElement json) {
        if (json.isJsonArray()) {
            List<Object> list = new ArrayList<>();
            for (JsonElement element : (JsonArray) json) {
                list.add(read(element));
            }
            return list;
        }
        if (json.isJsonObject()) {
            // LinkedHashMap keeps the keys in the order they appear in the JSON text.
            Map<String, Object> map = new LinkedHashMap<>();
            for (Map.Entry<String, JsonElement> entry : ((JsonObject) json).entrySet()) {
                map.put(entry.getKey(), read(entry.getValue()));
            }
            return map;
        }
        if (json.isJsonPrimitive()) {
            JsonPrimitive primitive = json.getAsJsonPrimitive();
            if (primitive.isBoolean()) {
                return primitive.getAsBoolean();
            }
            if (primitive.isString()) {
                return primitive.getAsString();
            }
            // BigDecimal holds the number's exact text, so the whole-number test is not thrown off
            // by double rounding.
            BigDecimal number = primitive.getAsBigDecimal();
            // 12.0 strips to 12 with scale 0, and 1E+3 has scale -3, so both become Long; 12.50
            // strips to 12.5 with scale 1 and becomes Double.
            if (number.stripTrailingZeros().scale() <= 0) {
                return number.longValue();
            }
            return number.doubleValue();
        }
        // JSON null ends up here and is stored as null in the list or map.
        return null;
    }
}
