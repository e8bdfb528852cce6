package com.landaria.echatsdk.download;

import com.blankj.utilcode.util.FileUtils;

import java.io.File;

/**
 * What is known of a download once the server has answered: the file, its type and length.
 */
public class Extra {

    String url;
    File file;
    String userAgent;
    String contentDisposition;
    String mimetype;
    long contentLength = -1;
    private String fileMD5;

    /**
     * The downloaded file's MD5 in hex, computed once; "" while there is no file.
     */
    public synchronized String getFileMD5() {
        if (fileMD5 == null && file != null && file.isFile()) {
            fileMD5 = FileUtils.getFileMD5ToString(file);
        }
        return fileMD5 == null ? "" : fileMD5;
    }
}
