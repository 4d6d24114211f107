/*
 * Asynchronous queries for the files of a category, the files in one directory, and per-category
 * totals. Each one answers through the matching IFileViewCallback method, not through a return
 * value.
 */
package com.iqiyi.vr.assistant.file.data;

import com.iqiyi.vr.assistant.file.model.CategoryInfo;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.model.FileSort;

import java.util.List;

public interface IFileViewer {

    void queryFiles(FileCategory category, FileSort sort, IFileViewCallback fileViewCallback);

    void queryFilesInDir(String filePath, FileSort sort, IFileViewCallback fileViewCallback);

    void queryCategories(List<FileCategory> categoryList, IFileViewCallback fileViewCallback);

    /**
     * FileDataCenter calls these on the main thread. The two file-list methods may receive null
     * when nothing was found.
     */
    interface IFileViewCallback {

        void onQueryFilesFinish(FileCategory category, List<FileInfo> resultList);

        void onQueryFilesDirFinish(String dirPath, List<FileInfo> resultList);

        void onQueryCategoryFinish(List<CategoryInfo> resultList);

    }
}
