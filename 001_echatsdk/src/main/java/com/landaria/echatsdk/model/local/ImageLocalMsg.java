/*
 * Extends the local media message with a URL and byte length for each of the small, big and source
 * images, each written by its own setter; the constructor fixes fileType before any other field is
 * set.
 */
package com.landaria.echatsdk.model.local;

/**
 * An image message (fileType 1) with the three sizes the server returns after upload.
 */
public class ImageLocalMsg extends LocalMsg {
    private String smallImg;
    private long smallLenth;
    private String bigImg;
    private long bigLenth;
    private String sourceImg;
    private long sourceLenth;

    /**
     * This runs after LocalMsg's field initializers, so clientFileId is already drawn when
     * fileType becomes 1.
     */
    public ImageLocalMsg() {
        setFileType(1);
    }

    public void setSmallImg(String smallImg) {
        this.smallImg = smallImg;
    }

    public void setSmallLenth(long smallLenth) {
        this.smallLenth = smallLenth;
    }

    public void setBigImg(String bigImg) {
        this.bigImg = bigImg;
    }

    public void setBigLenth(long bigLenth) {
        this.bigLenth = bigLenth;
    }

    public void setSourceImg(String sourceImg) {
        this.sourceImg = sourceImg;
    }

    public void setSourceLenth(long sourceLenth) {
        this.sourceLenth = sourceLenth;
    }
}
