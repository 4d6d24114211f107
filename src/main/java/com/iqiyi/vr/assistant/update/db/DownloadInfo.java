/*
 * Mutable record of one package's update download. DownloadThread and DBManager fill it, and it
 * maps field by field onto the download_info columns. Versions are held as ints, and sizes and the
 * timestamp as longs, while the table stores all of them as text.
 */
package com.iqiyi.vr.assistant.update.db;

public class DownloadInfo {

    private String pkgName;
    /**
     * DBManager compares this with the stored value to decide whether an earlier partial file must
     * be discarded.
     */
    private int targetVersion;
    private int currentVersion;
    private String downloadUrl; // 下载URL
    /**
     * DownloadThread keeps attempting while this is below totalSize.
     */
    private long downloadSize; // 已下载数据大小
    private long totalSize; // 总数据大小
    /**
     * Hex digest of the expected file; MD5checksum compares it case-insensitively.
     */
    private String md5;
    private long timeStamp; // 时间戳
    private String downloadPath; // 下载文件路径

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public String getPkgName() {
        return  pkgName;
    }

    public void setCurrentVersion(int currentVersion) {
        this.currentVersion = currentVersion;
    }

    public int getCurrentVersion() {
        return  currentVersion;
    }

    public void setTargetVersion(int targetVersion) {
        this.targetVersion = targetVersion;
    }

    public int getTargetVersion() {
        return  targetVersion;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getDownloadUrl() {
        return  downloadUrl;
    }

    public void setMd5(String md5){
        this.md5 = md5;
    }

    public String getMd5(){
        return md5;
    }

    public void setDownloadSize(long downloadSize) {
        this.downloadSize = downloadSize;
    }

    public long getDownloadSize() {
        return  downloadSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getTotalSize() {
        return  totalSize;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    public long getTimeStamp() {
        return  timeStamp;
    }

    public void setDownloadPath(String path) {
        this.downloadPath = path;
    }

    public String getDownloadPath() {
        return  downloadPath;
    }
}
