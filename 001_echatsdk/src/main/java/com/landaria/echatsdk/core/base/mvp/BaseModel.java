package com.landaria.echatsdk.core.base.mvp;

/**
 * Model of a presenter, created on first use by BasePresenter.getModel.
 */
public abstract class BaseModel {

    public void onCreate() {
    }

    public void onDestroy() {
    }
}
