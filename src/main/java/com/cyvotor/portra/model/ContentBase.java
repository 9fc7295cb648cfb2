/*
 * Plain holder of one content item's paths and flags, filled through setters. Its identity is the
 * last segment of filePath, which isNew looks up through PreferenceManager.
 */
package com.cyvotor.portra.model;

import android.content.Context;

import com.cyvotor.portra.core.PreferenceManager;

import java.io.File;

/**
 * One effect: its folder, thumbnail, metadata file and display name.
 */
public class ContentBase {
    /**
     * Only its final name segment is read, through getUid, and it has no getter.
     */
    private String filePath;
    private String thumbnailPath;
    private String metadataPath;
    private String name;
    private boolean asset;
    private boolean downloaded;

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public String getThumbnailPath() {
        return thumbnailPath;
    }

    public void setThumbnailPath(String thumbnailPath) {
        this.thumbnailPath = thumbnailPath;
    }

    public String getMetadataPath() {
        return metadataPath;
    }

    public void setMetadataPath(String metadataPath) {
        this.metadataPath = metadataPath;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isAsset() {
        return asset;
    }

    public void setAsset(boolean asset) {
        this.asset = asset;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    /**
     * The content's folder name, which PreferenceManager keeps once the content has been seen.
     */
    public String getUid() {
        // Example: filePath "/data/contents/filter/abc" gives "abc". setFilePath must come first,
        // since new File(null) throws NullPointerException.
        return new File(filePath).getName();
    }

    public boolean isNew(Context context) {
        // True when PreferenceManager does not report this uid as active content.
        return !PreferenceManager.isActiveContent(context, getUid());
    }

    public File getMetaDataFile(Context context) {
        // Built from metadataPath alone, so setMetadataPath must have been called; the file need
        // not exist yet.
        return new File(metadataPath);
    }
}
