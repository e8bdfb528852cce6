package com.landaria.echatsdk.core.base.mvp;

import com.blankj.utilcode.util.GsonUtils;

/**
 * Model of a presenter, created on first use by BasePresenter.getModel. Also parses JSON replies
 * into model classes.
 */
public abstract class BaseModel {

    public void onCreate() {
    }

    public void onDestroy() {
    }

    /**
     * Null for null or empty JSON.
     */
    public static <T> T parseObject(String json, Class<T> type) {
        return GsonUtils.fromJson(json, type);
    }
}
