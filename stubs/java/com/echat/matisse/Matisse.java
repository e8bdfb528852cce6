/*
 * Keeps the last pick's rules in a static field and applies them to the system picker's result
 * when it is first read; unlike Matisse's own screen, items past a limit or filter are dropped
 * quietly after the pick, not refused during it.
 */
package com.echat.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.OpenableColumns;

import com.echat.matisse.engine.ImageEngine;
import com.echat.matisse.filter.Filter;
import com.echat.matisse.internal.entity.CaptureStrategy;
import com.echat.matisse.listener.OnMaxFileSizeListener;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for Zhihu's Matisse image picker as the SDK repackaged it (com.echat.matisse), which no
 * registry here serves. It hands the pick on to the system picker (ACTION_GET_CONTENT) and applies
 * the selection rules (counts, filters, size limit) to what comes back. Settings that only shape
 * Matisse's own picker screen are taken and have no effect.
 */
public final class Matisse {

    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";

    /** The rules of the last pick started, applied when its result is read. */
    static SelectionCreator spec;

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /**
     * mediaTypeExclusive is ignored here; Matisse uses it to stop images and videos being picked
     * together.
     */
    public SelectionCreator choose(Set<MimeType> mimeTypes, boolean mediaTypeExclusive) {
        return new SelectionCreator(activity, mimeTypes);
    }

    /**
     * The picked items that pass the rules; read once per result, then kept in the Intent.
     */
    public static List<Uri> obtainResult(Intent data) {
        ArrayList<Uri> kept = data.getParcelableArrayListExtra(EXTRA_RESULT_SELECTION);
        if (kept == null) {
            kept = select(data);
        }
        return new ArrayList<>(kept);
    }

    /**
     * The file paths of obtainResult's items (from the media store for content Uris).
     */
    public static List<String> obtainPathResult(Intent data) {
        obtainResult(data);
        return new ArrayList<>(data.getStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH));
    }

    /**
     * The system picker has no "original" switch, so this is false unless the result says so.
     */
    public static boolean obtainOriginalState(Intent data) {
        return data.getBooleanExtra(EXTRA_RESULT_ORIGINAL_ENABLE, false);
    }

    private static ArrayList<Uri> select(Intent data) {
        List<Uri> picked = new ArrayList<>();
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                picked.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            picked.add(data.getData());
        }
        ArrayList<Uri> kept = new ArrayList<>();
        ArrayList<String> paths = new ArrayList<>();
        // With no pick started in this process, spec is null and every returned item is kept
        // unchecked, whereas Matisse checks its rules in its own screen.
        SelectionCreator rules = spec;
        ContentResolver resolver = rules != null ? rules.activity.getContentResolver() : null;
        int images = 0;
        int videos = 0;
        boolean overSize = false;
        for (Uri uri : picked) {
            if (rules != null) {
                boolean video = MimeType.VIDEO.checkType(resolver, uri);
                if (video ? videos >= rules.maxVideo : images >= rules.maxImage) {
                    continue;
                }
                if (rules.maxFileSize > 0 && sizeOf(resolver, uri) > rules.maxFileSize) {
                    overSize = true;
                    continue;
                }
                boolean accepted = true;
                for (Filter filter : rules.filters) {
                    accepted &= filter.accept(resolver, uri);
                }
                if (!accepted) {
                    continue;
                }
                if (video) {
                    videos++;
                } else {
                    images++;
                }
            }
            kept.add(uri);
            paths.add(resolver != null ? pathOf(resolver, uri) : uri.getPath());
        }
        data.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, kept);
        data.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, paths);
        if (overSize && rules.maxFileSizeListener != null) {
            rules.maxFileSizeListener.triggerLimit();
        }
        return kept;
    }

    private static long sizeOf(ContentResolver resolver, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return new File(uri.getPath()).length();
        }
        try (Cursor cursor = resolver.query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getLong(0);
            }
        } catch (RuntimeException ignored) {
            // an unknown size passes
        }
        return 0;
    }

    @SuppressWarnings("deprecation")
    private static String pathOf(ContentResolver resolver, Uri uri) {
        if (ContentResolver.SCHEME_FILE.equals(uri.getScheme())) {
            return uri.getPath();
        }
        try (Cursor cursor = resolver.query(uri, new String[]{MediaStore.MediaColumns.DATA}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                return cursor.getString(0);
            }
        } catch (RuntimeException ignored) {
            // no path column: the Uri itself is handed on
        }
        return uri.toString();
    }

    /**
     * The pick's settings; forResult starts the system picker.
     */
    public static final class SelectionCreator {

        final Activity activity;
        final Set<MimeType> mimeTypes;
        final List<Filter> filters = new ArrayList<>();
        int maxImage = 1;
        int maxVideo = 1;
        long maxFileSize;
        OnMaxFileSizeListener maxFileSizeListener;

        SelectionCreator(Activity activity, Set<MimeType> mimeTypes) {
            this.activity = activity;
            this.mimeTypes = mimeTypes;
        }

        public SelectionCreator theme(int themeId) {
            return this;
        }

        public SelectionCreator capture(boolean enable) {
            return this;
        }

        public SelectionCreator captureStrategy(CaptureStrategy captureStrategy) {
            return this;
        }

        public SelectionCreator countable(boolean countable) {
            return this;
        }

        public SelectionCreator addFilter(Filter filter) {
            filters.add(filter);
            return this;
        }

        public SelectionCreator gridExpectedSize(int size) {
            return this;
        }

        public SelectionCreator thumbnailScale(float scale) {
            return this;
        }

        public SelectionCreator restrictOrientation(int orientation) {
            return this;
        }

        public SelectionCreator originalEnable(boolean enable) {
            return this;
        }

        public SelectionCreator autoHideToolbarOnSingleTap(boolean enable) {
            return this;
        }

        public SelectionCreator imageEngine(ImageEngine imageEngine) {
            return this;
        }

        /** Bytes; 0 means no limit. */
        public SelectionCreator maxFileSize(long maxFileSize) {
            this.maxFileSize = maxFileSize;
            return this;
        }

        public SelectionCreator setOnMaxFileSizeListener(OnMaxFileSizeListener listener) {
            this.maxFileSizeListener = listener;
            return this;
        }

        public SelectionCreator maxSelectablePerMediaType(int maxImageSelectable, int maxVideoSelectable) {
            this.maxImage = maxImageSelectable;
            this.maxVideo = maxVideoSelectable;
            return this;
        }

        public void forResult(int requestCode) {
            spec = this;
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT).addCategory(Intent.CATEGORY_OPENABLE);
            if (mimeTypes.contains(MimeType.IMAGE) && mimeTypes.contains(MimeType.VIDEO)) {
                intent.setType("*/*").putExtra(Intent.EXTRA_MIME_TYPES, new String[]{"image/*", "video/*"});
            } else {
                intent.setType(mimeTypes.contains(MimeType.VIDEO) ? "video/*" : "image/*");
            }
            // With only maxVideo above one, the system picker still allows a single item, where
            // Matisse would let that many videos be picked.
            intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxImage > 1);
            // The result Intent comes from the system picker, so it carries Uris in data or
            // ClipData, not Matisse's selection extras, until obtainResult fills them in.
            activity.startActivityForResult(intent, requestCode);
        }
    }
}
