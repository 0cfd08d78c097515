/*
 * Serializable holder of one item, sent inside an ArrayList extra. MultiDownloadActivity opens
 * videoPath as a URL and names the copy by title followed directly by videoUniquePath.
 */
package com.asoft.fast.videodownloader.model;

import java.io.Serializable;

public class CommonModel implements Serializable {
    private String imagePath;
    private String videoPath;
    private String videoUniquePath;
    private String title;

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public String getVideoUniquePath() {
        return videoUniquePath;
    }

    public void setVideoUniquePath(String videoUniquePath) {
        this.videoUniquePath = videoUniquePath;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
