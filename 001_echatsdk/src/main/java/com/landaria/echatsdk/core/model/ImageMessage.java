/*
 * Model of a page image-preview request: the position to open and the list of images, each with
 * its several urls and file details.
 */
package com.landaria.echatsdk.core.model;

import com.landaria.echatsdk.model.BaseModel;

import java.util.List;

/**
 * The page's "previewImage" request: the images and the 1-based position to open at.
 */
public class ImageMessage extends BaseModel {
    private int current;
    /**
     * Has no initializer and no setter, so it stays null unless the request carried a list.
     */
    private List<Image> urls;

    public int getCurrent() {
        return current;
    }

    public void setCurrent(int current) {
        this.current = current;
    }

    public List<Image> getUrls() {
        return urls;
    }

    /**
     * Fields without values in the request stay null, and isOrignal stays 0.
     */
    public static class Image extends BaseModel {
        private String smallImg;
        private String bigImg;
        private String sourceImg;
        private String fileName;
        private String identityKey;
        private String localFile;
        private int isOrignal;

        public String getSmallImg() {
            return smallImg;
        }

        public String getBigImg() {
            return bigImg;
        }

        public String getSourceImg() {
            return sourceImg;
        }

        public String getFileName() {
            return fileName;
        }

        public String getIdentityKey() {
            return identityKey;
        }

        public String getLocalFile() {
            return localFile;
        }

        public int getIsOrignal() {
            return isOrignal;
        }
    }
}
