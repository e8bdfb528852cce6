/*
 * Maps one row of the files table, linking a url and an identityKey to a local filePath with an
 * int type. Room creates rows through the implicit no-arg constructor and fills them through the
 * setters.
 */
package com.landaria.echatsdk.datalib.entity;

import androidx.room.ColumnInfo;
import androidx.room.Entity;
import androidx.room.PrimaryKey;

/**
 * 本地文件
 */
@Entity(tableName = "files")
public class FileData {
    /**
     * Left at 0 before insert so Room assigns the next row id.
     */
    @PrimaryKey(autoGenerate = true)
    @ColumnInfo(name = "echatId")
    private int echatId;
    /**
     * Carries no unique index, so several rows may share one identityKey or url.
     */
    @ColumnInfo(name = "identityKey")
    private String identityKey;
    @ColumnInfo(name = "url")
    private String url;
    /**
     * Only the path is stored; the file on disk can be deleted while its row remains.
     */
    @ColumnInfo(name = "filePath")
    private String filePath;
    @ColumnInfo(name = "type")
    private int type;

    public int getEchatId() {
        return echatId;
    }

    public void setEchatId(int echatId) {
        this.echatId = echatId;
    }

    public String getIdentityKey() {
        return identityKey;
    }

    public void setIdentityKey(String identityKey) {
        this.identityKey = identityKey;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }
}
