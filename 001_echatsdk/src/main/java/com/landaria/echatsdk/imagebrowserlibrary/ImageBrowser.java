/*
 * Shows a list of images in a full-screen dialog over the host activity. The chained setters only
 * fill one ImageBrowserConfig; show() then builds, on the UI thread, a ViewPager whose pages
 * createPage() makes as they are needed, each handing its url to the ImageEngine together with a
 * spinner and a failure view. The host's requested orientation is switched while the dialog shows
 * and put back when it is dismissed. A long-press passes the shown drawable to saveImage(), which
 * goes through the optional IRequestPermission and saves on an I/O thread.
 */
package com.landaria.echatsdk.imagebrowserlibrary;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.blankj.utilcode.util.ImageUtils;
import com.blankj.utilcode.util.ThreadUtils;
import com.blankj.utilcode.util.ToastUtils;
import com.landaria.echatsdk.R;
import com.landaria.echatsdk.imagebrowserlibrary.listeners.IRequestPermission;
import com.landaria.echatsdk.imagebrowserlibrary.listeners.OnPageChangeListener;
import com.landaria.echatsdk.imagebrowserlibrary.model.ImageBrowserConfig;
import com.landaria.echatsdk.imagebrowserlibrary.model.ImageModel;
import com.landaria.echatsdk.permissions.OnPermissionCallback;

import java.util.ArrayList;
import java.util.List;

/**
 * Full-screen image browser over the host activity: swipe between the images, tap to close,
 * long-press to save the shown image to the album.
 */
public class ImageBrowser {

    private final Activity activity;
    /**
     * Each with() makes a fresh config, so settings are not shared between showings.
     */
    private final ImageBrowserConfig config = new ImageBrowserConfig();

    private ImageBrowser(Activity activity) {
        this.activity = activity;
    }

    public static ImageBrowser with(Activity activity) {
        return new ImageBrowser(activity);
    }

    public ImageBrowser setRequestPermissionLoader(IRequestPermission requestPermission) {
        config.requestPermission = requestPermission;
        return this;
    }

    public ImageBrowser setIndicatorHide(boolean indicatorHide) {
        config.indicatorHide = indicatorHide;
        return this;
    }

    public ImageBrowser setUseEChatShadeView(boolean useEChatShadeView) {
        config.useEChatShadeView = useEChatShadeView;
        return this;
    }

    /**
     * Out-of-range values are clamped when the dialog is built, not here.
     */
    public ImageBrowser setCurrentPosition(int currentPosition) {
        config.currentPosition = currentPosition;
        return this;
    }

    public ImageBrowser setImageEngine(ImageEngine imageEngine) {
        config.imageEngine = imageEngine;
        return this;
    }

    public ImageBrowser setImageModelList(ArrayList<ImageModel> imageModelList) {
        config.imageModelList = imageModelList;
        return this;
    }

    public ImageBrowser setScreenOrientationType(ImageBrowserConfig.ScreenOrientationType screenOrientationType) {
        config.screenOrientationType = screenOrientationType;
        return this;
    }

    public ImageBrowser setOnPageChangeListener(OnPageChangeListener onPageChangeListener) {
        config.onPageChangeListener = onPageChangeListener;
        return this;
    }

    public ImageBrowser setFullScreenMode(boolean fullScreenMode) {
        config.fullScreenMode = fullScreenMode;
        return this;
    }

    /**
     * Shows the browser; may be called from any thread.
     */
    public void show() {
        // The dialog and its views must be built on the UI thread, so the work is posted there
        // from any caller.
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // A finishing activity cannot host a new dialog, and an empty list has nothing to
                // page through, so both show nothing.
                if (activity == null || activity.isFinishing() || config.imageModelList.isEmpty()) {
                    return;
                }
                showDialog();
            }
        });
    }

    private void showDialog() {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
        // Saved before the change so onDismiss can put the host back to what it asked for before.
        final int oldOrientation = activity.getRequestedOrientation();
        activity.setRequestedOrientation(config.screenOrientationType.requestedOrientation);

        FrameLayout root = new FrameLayout(activity);
        // Black with alpha 0xE6 of 0xFF lets a little of the host show through; the other choice
        // is opaque black.
        root.setBackgroundColor(config.useEChatShadeView ? 0xE6000000 : Color.BLACK);
        ViewPager pager = new ViewPager(activity);
        root.addView(pager, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        final TextView indicator = new TextView(activity);
        indicator.setTextColor(Color.WHITE);
        FrameLayout.LayoutParams indicatorParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.CENTER_HORIZONTAL);
        // A raw pixel margin, not scaled by screen density.
        indicatorParams.topMargin = 48;
        root.addView(indicator, indicatorParams);
        indicator.setVisibility(config.indicatorHide ? View.GONE : View.VISIBLE);

        // The count is taken once; later changes to the list do not reach the pager.
        final int count = config.imageModelList.size();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return count;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the page view itself as the key, so identity is the
                // whole test.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                // Pages are built lazily; ViewPager keeps only the current one and its neighbours
                // and destroyItem drops the rest, so a revisited page is built and loaded again.
                View page = createPage(dialog, config.imageModelList.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                container.removeView((View) object);
            }
        });
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // 1-based label: the first of five images reads 1/5.
                indicator.setText((position + 1) + "/" + count);
                if (config.onPageChangeListener != null) {
                    config.onPageChangeListener.onPageSelected(position);
                }
            }
        });
        // Clamped into 0..count-1: with five images a position of 7 opens the fifth, and -2 the
        // first.
        int start = Math.max(0, Math.min(config.currentPosition, count - 1));
        // Set directly because selecting page 0 on a fresh pager is no change and fires no
        // onPageSelected.
        indicator.setText((start + 1) + "/" + count);
        pager.setCurrentItem(start, false);

        dialog.setContentView(root);
        if (config.fullScreenMode && dialog.getWindow() != null) {
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        // Restores the orientation on any dismissal, tap or back key alike.
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface d) {
                activity.setRequestedOrientation(oldOrientation);
            }
        });
        dialog.show();
    }

    private View createPage(final Dialog dialog, ImageModel model) {
        FrameLayout page = new FrameLayout(activity);
        final ImageView imageView = new ImageView(activity);
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        page.addView(imageView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        // Visible from the start with the failure view hidden; switching them is left to the
        // ImageEngine.
        ProgressBar progressView = new ProgressBar(activity);
        page.addView(progressView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        ImageView failedView = new ImageView(activity);
        failedView.setImageResource(android.R.drawable.ic_menu_report_image);
        failedView.setVisibility(View.GONE);
        page.addView(failedView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        page.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        // The long-click listener below makes the image take touches itself, so a tap on it would
        // not reach the page without its own close handler.
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        imageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Takes whatever drawable the engine has set at the moment of the press.
                saveImage(imageView.getDrawable());
                return true;
            }
        });
        // Without an engine nothing is loaded and the spinner keeps turning.
        if (config.imageEngine != null) {
            config.imageEngine.loadImage(activity, model.getCurrentUrl(), imageView, progressView, failedView);
        }
        return page;
    }

    /**
     * Saves the shown bitmap to the album once the storage permission is granted.
     */
    private void saveImage(final Drawable drawable) {
        // Null (nothing loaded yet) or a drawable that is not a bitmap cannot be saved, so this
        // fails at once.
        if (!(drawable instanceof BitmapDrawable)) {
            ToastUtils.showShort(R.string.echat_save_fail);
            return;
        }
        // The bitmap is taken now, so a later change of the view's image does not alter what gets
        // saved.
        final Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
        OnPermissionCallback callback = new OnPermissionCallback() {
            @Override
            public void onGranted(@NonNull List<String> permissions, boolean allGranted) {
                // A partial grant ends quietly, with no toast.
                if (!allGranted) {
                    return;
                }
                // Encoding and writing run on an I/O thread; onSuccess comes back on the main
                // thread for the toast.
                ThreadUtils.executeByIo(new ThreadUtils.SimpleTask<Boolean>() {
                    @Override
                    public Boolean doInBackground() {
                        // save2Album returns null on failure, so a non-null result counts as
                        // saved.
                        return ImageUtils.save2Album(bitmap, Bitmap.CompressFormat.JPEG) != null;
                    }

                    @Override
                    public void onSuccess(Boolean saved) {
                        ToastUtils.showShort(saved ? R.string.echat_save_success : R.string.echat_save_fail);
                    }
                });
            }

            @Override
            public void onDenied(@NonNull List<String> permissions, boolean neverAsk) {
                ToastUtils.showShort(R.string.echat_save_fail);
            }
        };
        // With no permission loader the save goes ahead as if granted, using an empty permission
        // list.
        if (config.requestPermission != null) {
            config.requestPermission.request(activity, callback, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        } else {
            List<String> none = new ArrayList<>();
            callback.onGranted(none, true);
        }
    }
}
