/*
 * Builds comparators for sorting FileInfo lists by name, size, modification date or type. Each
 * comparator is a FileComparator that first separates directories from files according to
 * isFileFirst, and only then applies its own key. The constructor stores the four comparators in a
 * map keyed by SortMethod, and getComparator looks up the current method, which defaults to name.
 * Comparators read isFileFirst when they run, so changing it also affects comparators already
 * handed out.
 */
package com.iqiyi.vr.assistant.file.model;

import com.iqiyi.vr.assistant.file.utils.FileUtils;

import java.util.Comparator;
import java.util.HashMap;

public class FileSort {
    private static final String TAG = FileSort.class.getSimpleName();

    private HashMap<SortMethod, Comparator> mComparatorList = new HashMap<>();

    public enum SortMethod {
        name, size, date, type
    }

    private boolean isFileFirst;

    public void setFileSortFirst(boolean isFileFirst) {
        this.isFileFirst = isFileFirst;
    }

    private Comparator cmpName = new FileComparator() {
        @Override
        protected int doCompare(FileInfo o1, FileInfo o2) {
            return o1.getFileName().compareToIgnoreCase(o2.getFileName());
        }
    };

    private Comparator cmpSize = new FileComparator() {
        @Override
        protected int doCompare(FileInfo o1, FileInfo o2) {
            // longToCompareInt reduces the long difference to its sign; for example 4096 - 1024 =
            // 3072 gives 1, so the result fits an int without narrowing.
            return longToCompareInt(o1.getFileSize() - o2.getFileSize());
        }
    };

    private Comparator cmpDate = new FileComparator() {
        @Override
        protected int doCompare(FileInfo o1, FileInfo o2) {
            return longToCompareInt(o1.getModifyDate() - o2.getModifyDate());
        }
    };

    private Comparator cmpType = new FileComparator() {
        @Override
        protected int doCompare(FileInfo o1, FileInfo o2) {
            // Ties on getExtFromFilename fall back to comparing getNameFromFilename, and both
            // comparisons ignore case.
            int result = FileUtils.getExtFromFilename(o1.getFileName())
                    .compareToIgnoreCase(FileUtils.getExtFromFilename(o2.getFileName()));
            if (result == 0) {
                result = FileUtils.getNameFromFilename(o1.getFileName())
                        .compareToIgnoreCase(FileUtils.getNameFromFilename(o2.getFileName()));
            }
            return result;
        }
    };

    public FileSort() {
        mComparatorList.put(SortMethod.name, this.cmpName);
        mComparatorList.put(SortMethod.date, this.cmpDate);
        mComparatorList.put(SortMethod.size, this.cmpSize);
        mComparatorList.put(SortMethod.type, this.cmpType);
    }

    public Comparator getComparator() {
        return mComparatorList.get(mSortMethod);
    }

    private SortMethod mSortMethod = SortMethod.name;

    public void setSortMethod(SortMethod sort) {
        mSortMethod = sort;
    }

    public SortMethod getSortMethod() {
        return mSortMethod;
    }

    private abstract class FileComparator implements Comparator<FileInfo> {

        @Override
        public int compare(FileInfo lhs, FileInfo rhs) {
            // Mixed pairs never reach doCompare: with isFileFirst false, its default, a directory
            // on the left returns -1, so directories come first.
            if (lhs.isDir() == rhs.isDir()) {
                return doCompare(lhs, rhs);
            } else {
                if (isFileFirst) {
                    return (lhs.isDir()) ? 1 : -1;
                } else {
                    return (lhs.isDir()) ? -1 : 1;
                }
            }
        }

        protected abstract int doCompare(FileInfo object1, FileInfo object2);
    }

    private int longToCompareInt(long result) {
        return result > 0L ? 1 : (result < 0L ? -1 : 0);
    }
}
