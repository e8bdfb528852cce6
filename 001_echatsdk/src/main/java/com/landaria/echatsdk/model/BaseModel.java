package com.landaria.echatsdk.model;

import android.text.TextUtils;

import com.blankj.utilcode.util.GsonUtils;

import java.io.Serializable;

/**
 * Base of the JSON models. parseObject returns null for empty or unparseable text, so callers
 * test the result instead of catching.
 */
public class BaseModel implements Serializable {

    public static <T> T parseObject(String json, Class<T> cls) {
        if (TextUtils.isEmpty(json)) {
            return null;
        }
        try {
            return GsonUtils.fromJson(json, cls);
        } catch (Exception e) {
            return null;
        }
    }

    public String toJSONString() {
        return GsonUtils.toJson(this);
    }
}
