/*
 * Holds one downloadable pack: a thumbnail resource, a display name, a url key that DownloadTask
 * uses to name the zip file and pack folder, plus a downloaded flag, a percent progress and a
 * status. The ImageView and ProgressBar references are transient, so they are left out of
 * serialization and come back null. Status and the progress bar are volatile because DownloadTask
 * writes status on its worker thread.
 */
package com.km.photos.rewamp.model;

import android.widget.ImageView;
import android.widget.ProgressBar;

import java.io.Serializable;

public class DownloadItem implements Serializable {

    private int thumbResId;
    private String name;
    private String url;
    private boolean downloaded;
    private transient ImageView imageView;

    /**
     * DownloadTask sets DOWNLOADING when the task starts and COMPLETE after a successful download
     * and extraction.
     */
    public static enum DownloadStatus {
        NOT_STARTED, QUEUED, DOWNLOADING, COMPLETE
    }

    /**
     * Percent in 0 to 100 when the server sends a content length. It is written by
     * DownloadTask.onProgressUpdate.
     */
    private int progress;
    private volatile DownloadStatus status = DownloadStatus.NOT_STARTED;

    private transient volatile ProgressBar progressBar;

    public DownloadItem(int thumbResId, String name, String url) {
        this.thumbResId = thumbResId;
        this.name = name;
        this.url = url;
    }

    public ImageView getImageView() {
        return imageView;
    }

    public int getProgress() {
        return progress;
    }

    public DownloadStatus getStatus() {
        return status;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }

    public int getThumbResId() {
        return thumbResId;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public boolean isDownloaded() {
        return downloaded;
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    public void setStatus(DownloadStatus status) {
        this.status = status;
    }

    public void setDownloaded(boolean downloaded) {
        this.downloaded = downloaded;
    }

    public void setProgressBar(ProgressBar progressBar) {
        this.progressBar = progressBar;
    }
}
