package com.landaria.echatsdk.imagebrowserlibrary.listeners;

/**
 * Told which image the browser shows after each swipe.
 */
public interface OnPageChangeListener {
    void onPageSelected(int pos);
}
