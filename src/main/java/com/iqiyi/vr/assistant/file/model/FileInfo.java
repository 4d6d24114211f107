/*
 * A plain mutable holder. Most fields are filled through setters and start at Java defaults (null,
 * 0, false) until set. fileName and filePath are set separately, and nothing here derives one from
 * the other. selected is the one flag the picture preview reads back to set its check box.
 */
package com.iqiyi.vr.assistant.file.model;

/**
 * A file or folder of the phone's storage, as listed, selected and sent by the file screens.
 */
public class FileInfo {
    private String fileName;
    private String filePath;
    private long fileSize;
    private long modifyDate;
    private boolean dir;
    private int count;
    private boolean canRead;
    private boolean canWrite;
    private boolean hidden;
    /**
     * Defaults to false, so a new entry shows unchecked in the preview.
     */
    private boolean selected;
    private int progress;

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getFilePath() {
        return filePath;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public long getModifyDate() {
        return modifyDate;
    }

    public void setModifyDate(long modifyDate) {
        this.modifyDate = modifyDate;
    }

    public boolean isDir() {
        return dir;
    }

    public void setDir(boolean dir) {
        this.dir = dir;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public void setCanRead(boolean canRead) {
        this.canRead = canRead;
    }

    public void setCanWrite(boolean canWrite) {
        this.canWrite = canWrite;
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public boolean isSelected() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public int getProgress() {
        return progress;
    }
}
