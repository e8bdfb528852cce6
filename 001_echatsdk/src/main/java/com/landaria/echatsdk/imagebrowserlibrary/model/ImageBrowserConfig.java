package com.landaria.echatsdk.imagebrowserlibrary.model;

import android.content.pm.ActivityInfo;

import com.landaria.echatsdk.imagebrowserlibrary.ImageEngine;
import com.landaria.echatsdk.imagebrowserlibrary.listeners.IRequestPermission;
import com.landaria.echatsdk.imagebrowserlibrary.listeners.OnPageChangeListener;

import java.util.ArrayList;

/**
 * What one showing of the browser looks like and what it shows.
 */
public class ImageBrowserConfig {

    public enum ScreenOrientationType {
        ScreenOrientation_Portrait(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT),
        Screenorientation_Landscape(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE),
        Screenorientation_All(ActivityInfo.SCREEN_ORIENTATION_SENSOR);

        /** The ActivityInfo orientation the host takes while the browser shows. */
        public final int requestedOrientation;

        ScreenOrientationType(int requestedOrientation) {
            this.requestedOrientation = requestedOrientation;
        }
    }

    public ArrayList<ImageModel> imageModelList = new ArrayList<>();
    public int currentPosition;
    public ImageEngine imageEngine;
    public IRequestPermission requestPermission;
    public OnPageChangeListener onPageChangeListener;
    public ScreenOrientationType screenOrientationType = ScreenOrientationType.Screenorientation_All;
    public boolean indicatorHide;
    /** True: the SDK's translucent shade behind the images, else plain black. */
    public boolean useEChatShadeView;
    public boolean fullScreenMode;
}
