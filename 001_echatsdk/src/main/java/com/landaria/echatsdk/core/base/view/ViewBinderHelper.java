package com.landaria.echatsdk.core.base.view;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps which swipe rows of a list are open, at most one when openOnlyOne is set, and carries
 * that across activity recreation in the saved-state bundle.
 */
public class ViewBinderHelper {

    public static final String BUNDLE_OPENED_KEYS = "ViewBinderHelper_opened_keys";

    public final Set<String> openedKeys = new LinkedHashSet<>();
    public boolean openOnlyOne;

    public void setOpenOnlyOne(boolean openOnlyOne) {
        this.openOnlyOne = openOnlyOne;
    }

    public void saveStates(Bundle outState) {
        if (outState != null) {
            outState.putStringArrayList(BUNDLE_OPENED_KEYS, new ArrayList<>(openedKeys));
        }
    }

    public void restoreStates(Bundle inState) {
        if (inState != null && inState.containsKey(BUNDLE_OPENED_KEYS)) {
            openedKeys.clear();
            openedKeys.addAll(inState.getStringArrayList(BUNDLE_OPENED_KEYS));
        }
    }
}
