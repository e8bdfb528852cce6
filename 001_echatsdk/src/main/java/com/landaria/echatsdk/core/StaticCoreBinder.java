/*
 * Hands out the EChatCore singleton as the core factory, whatever context it was built with. That
 * context is held only weakly, and the Application constructor stores the application context
 * instead.
 */
package com.landaria.echatsdk.core;

import android.app.Application;
import android.content.Context;

import java.lang.ref.WeakReference;

public class StaticCoreBinder implements ICoreFactoryBinder {

    public WeakReference<Context> contextRef;

    public StaticCoreBinder(Context context) {
        this.contextRef = new WeakReference<>(context);
    }

    public StaticCoreBinder(Application application) {
        this.contextRef = new WeakReference<>(application.getApplicationContext());
    }

    @Override
    public ICore getCoreFactory() {
        return EChatCore.getInstance();
    }
}
