package com.echat.matisse;

import android.content.ContentResolver;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.util.EnumSet;
import java.util.Set;

/**
 * Stand-in for the Matisse image picker's media types (see Matisse): images and videos.
 */
public enum MimeType {
    IMAGE("image/"),
    VIDEO("video/");

    private final String prefix;

    MimeType(String prefix) {
        this.prefix = prefix;
    }

    public static Set<MimeType> ofAll() {
        return EnumSet.allOf(MimeType.class);
    }

    public static Set<MimeType> ofVideo() {
        return EnumSet.of(VIDEO);
    }

    /**
     * The item's type from the resolver, else from its file extension.
     */
    public static String typeOf(ContentResolver resolver, Uri uri) {
        String type = resolver.getType(uri);
        if (type == null) {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(uri.toString()));
        }
        return type;
    }

    public boolean checkType(ContentResolver resolver, Uri uri) {
        String type = typeOf(resolver, uri);
        return type != null && type.startsWith(prefix);
    }
}
