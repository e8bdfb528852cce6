/*
 * Gson serializer for Double that writes a whole value as a long, so no trailing ".0" appears; any
 * other value is written unchanged.
 */
package com.landaria.echatsdk.core.utils;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Writes whole Double values without the fraction: 5.0 becomes 5, 5.5 stays 5.5.
 */
public class GsonNumberFix implements JsonSerializer<Double> {

    @Override
    public JsonElement serialize(Double src, Type typeOfSrc, JsonSerializationContext context) {
        // 5.0 equals its long 5 and is written as 5; 5.5 truncates to 5 and differs, and so does
        // NaN.
        if (src == src.longValue()) {
            return new JsonPrimitive(src.longValue());
        }
        return new JsonPrimitive(src);
    }
}
