/*
 * Holds one process-wide EChatImageLoader, created lazily with double-checked locking: a
 * GlideImageLoader if Glide's Priority class can be loaded, otherwise getImageLoader throws a
 * RuntimeException. A loader given to setImageLoader before the first get means the class check is
 * never made.
 */
package com.landaria.echatsdk.utils.pub.imageloader;

public class EChatImageUtils {

    private EChatImageUtils() {
    }

    /**
     * volatile so that the unlocked first read in getImageLoader sees a fully constructed loader.
     */
    private static volatile EChatImageLoader imageLoader;
    public static final EChatImageLoader getImageLoader() {
        if (imageLoader == null) {
            // 双重检查管理(DCL单例)
            synchronized (EChatImageUtils.class) {
                if (imageLoader == null) {
                    if (isClassExists("com.bumptech.glide.Priority")) {
                        imageLoader = new GlideImageLoader();
                    } else {
                        throw new RuntimeException("必须在你的 build.gradle 文件中配置「Glide、Picasso、universal-image-loader、Fresco」中的某一个图片加载库的依赖,或者检查是否添加了图库的混淆配置");
                    }
                }
            }
        }
        return imageLoader;
    }


    public static void setImageLoader(EChatImageLoader imageLoader) {
        EChatImageUtils.imageLoader = imageLoader;
    }


    /**
     * 判断 class 是否存在
     */
    private static final boolean isClassExists(String classFullName) {
        try {
            Class.forName(classFullName);
            return true;
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
