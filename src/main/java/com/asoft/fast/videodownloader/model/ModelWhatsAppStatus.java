/*
 * Serializable pair of a status's location, either a file path or a content URI string, and its
 * name, sent in "list".
 */
package com.asoft.fast.videodownloader.model;

import java.io.Serializable;

public class ModelWhatsAppStatus implements Serializable {
    public String filePath;
    public String fileName;

    public ModelWhatsAppStatus(String filePath, String fileName) {
        this.filePath = filePath;
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }
}
