package com.echat.matisse.listener;

/**
 * Stand-in for the Matisse image picker's size-limit listener (see com.echat.matisse.Matisse):
 * told when picked files were dropped for being over the maximum size.
 */
public interface OnMaxFileSizeListener {
    void triggerLimit();
}
