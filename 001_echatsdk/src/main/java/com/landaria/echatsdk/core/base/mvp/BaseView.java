/*
 * Observes its activity's lifecycle from construction and forwards resume, pause and destroy to
 * overridable hooks. It keeps presenters keyed by their runtime class; addPresenter stores one and
 * binds it to this view, and getPresenter looks it up. Presenters follow the same lifecycle
 * through their own observers.
 */
package com.landaria.echatsdk.core.base.mvp;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * View part of a screen: it follows its activity's lifecycle and holds its presenters, one per
 * class; getPresenter throws IllegalArgumentException for a presenter not yet added.
 */
public abstract class BaseView<V extends BaseView<V>> implements LifecycleEventObserver {

    public final FragmentActivity mActivity;
    /**
     * Keyed by the exact runtime class, so getPresenter with a parent class does not find a
     * subclass instance.
     */
    public final Map<Class<?>, BasePresenter<V>> mPresenterMap = new LinkedHashMap<>();

    public BaseView(FragmentActivity activity) {
        mActivity = activity;
        // The view registers itself here, so it is observing before any presenter added later.
        activity.getLifecycle().addObserver(this);
    }

    public FragmentActivity getActivity() {
        return mActivity;
    }

    @SuppressWarnings("unchecked")
    public V addPresenter(BasePresenter<V> presenter) {
        // A second presenter of the same class replaces the first one's entry in the map.
        mPresenterMap.put(presenter.getClass(), presenter);
        // Binding after storing means getPresenter already finds this presenter inside its
        // onBindView.
        presenter.bindView((V) this);
        return (V) this;
    }

    @SuppressWarnings("unchecked")
    public <P extends BasePresenter<V>> P getPresenter(Class<P> presenterClass) {
        // Lookup uses the exact class key; no matching entry throws instead of returning null.
        BasePresenter<V> presenter = mPresenterMap.get(presenterClass);
        if (presenter == null) {
            throw new IllegalArgumentException("presenter " + presenterClass.getName() + " was not added");
        }
        return (P) presenter;
    }

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Unregisters before onDestroy so no later event reaches a destroyed view.
            source.getLifecycle().removeObserver(this);
            onDestroy();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}
