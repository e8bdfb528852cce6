package com.echat.matisse.filter;

import android.content.ContentResolver;
import android.net.Uri;

/**
 * Stand-in for the Matisse image picker's item filter (see com.echat.matisse.Matisse): decides
 * whether a picked item is kept.
 */
public abstract class Filter {

    public abstract boolean accept(ContentResolver resolver, Uri uri);
}
