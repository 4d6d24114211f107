/*
 * Mutable holder that pairs a FileCategory with a count and a size, both longs, set in the
 * constructor and replaceable through setters; the class does no computing or checking of its own,
 * so any units or totals come from its callers.
 */
package com.iqiyi.vr.assistant.file.model;

public class CategoryInfo {

    private static final String TAG = CategoryInfo.class.getSimpleName();

    private FileCategory categoryType;

    private long count;

    private long size;

    public CategoryInfo(FileCategory categoryType, long count, long size) {
        this.categoryType = categoryType;
        this.count = count;
        this.size = size;
    }

    public void setCategoryType(FileCategory categoryType) {
        this.categoryType = categoryType;
    }

    public FileCategory getCategoryType() {
        return this.categoryType;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getCount() {
        return this.count;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return this.size;
    }
}
