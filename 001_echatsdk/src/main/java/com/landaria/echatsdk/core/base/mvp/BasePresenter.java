/*
 * Binds to one BaseView and follows that view's activity lifecycle as a LifecycleEventObserver. It
 * forwards resume and pause and, on destroy, tears down its models. Models are cached by class in
 * insertion order, built on first request, and all destroyed with the presenter.
 */
package com.landaria.echatsdk.core.base.mvp;

import android.content.Intent;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.LifecycleOwner;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Presenter bound to one BaseView. From binding on it follows the view's activity: a presenter
 * bound late still gets onResume when the activity is already resumed. Its models are created on
 * first request and destroyed with it.
 */
public abstract class BasePresenter<V extends BaseView<V>> implements LifecycleEventObserver {

    public V mView;
    /**
     * LinkedHashMap keeps creation order, so onDestroy destroys models in the order they were
     * first requested.
     */
    public final Map<Class<? extends BaseModel>, BaseModel> mModelMap = new LinkedHashMap<>();

    public void bindView(V view) {
        mView = view;
        onBindView();
        // Registering last means onBindView runs with mView set but before any lifecycle callback
        // arrives; the observer is then caught up to the activity's current state.
        view.getActivity().getLifecycle().addObserver(this);
    }

    public V getView() {
        return mView;
    }

    @SuppressWarnings("unchecked")
    public <M extends BaseModel> M getModel(Class<M> modelClass) {
        BaseModel model = mModelMap.get(modelClass);
        if (model == null) {
            try {
                // Needs an accessible no-argument constructor. Any failure, such as an abstract
                // class, becomes an IllegalArgumentException that names the class.
                model = modelClass.newInstance();
            } catch (Exception e) {
                throw new IllegalArgumentException("cannot create model " + modelClass.getName(), e);
            }
            mModelMap.put(modelClass, model);
            // The model is cached before onCreate runs, so each class gets onCreate once per
            // presenter.
            model.onCreate();
        }
        return (M) model;
    }

    public abstract void onBindView();

    @Override
    public void onStateChanged(@NonNull LifecycleOwner source, @NonNull Lifecycle.Event event) {
        if (event == Lifecycle.Event.ON_RESUME) {
            onResume();
        } else if (event == Lifecycle.Event.ON_PAUSE) {
            onPause();
        } else if (event == Lifecycle.Event.ON_DESTROY) {
            // Unregisters before onDestroy so a destroyed presenter gets no further events.
            source.getLifecycle().removeObserver(this);
            onDestroy();
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    }

    public void onDestroy() {
        // Subclasses that override onDestroy must call super, or their models never get onDestroy.
        for (BaseModel model : mModelMap.values()) {
            model.onDestroy();
        }
        mModelMap.clear();
    }
}
