/*
 * Runs MediaStore and directory queries on a fixed pool of five threads and posts their results to
 * the caller's callback on the main thread. Each public query method packs its arguments into a
 * QueryRunnable. Its run method picks queryFileInfo, queryFileInfoFromPath or queryCategoryInfo by
 * QueryType. QueryOperation supplies the URI, WHERE clause, arguments and sort order for those
 * queries. As a FileOperationListener it also turns each changed path into a scan-request
 * broadcast, so MediaStore catches up with file edits.
 */
package com.iqiyi.vr.assistant.file.data;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.iqiyi.vr.assistant.file.model.CategoryInfo;
import com.iqiyi.vr.assistant.file.model.FileCategory;
import com.iqiyi.vr.assistant.file.model.FileInfo;
import com.iqiyi.vr.assistant.file.model.FileSort;
import com.iqiyi.vr.assistant.file.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileDataCenter implements IFileOPeration.FileOperationListener, IFileViewer {

    private static final String TAG = FileDataCenter.class.getSimpleName();

    private static HashMap<FileCategory, Cursor> mDateCursorMap;

    private static final int CORE_POOL_SIZE = 5;

    private Context mContext = null;

    private static volatile FileDataCenter mInstance;

    private ExecutorService mThreadPool;

    private QueryOperation mQueryOperation;

    /**
     * Bound to the main looper, so every callback posted from QueryRunnable runs on the UI thread,
     * whichever pool thread ran the query.
     */
    private Handler mUIHandler;

    private FileDataCenter(Context app) {

        mContext = app;
        mDateCursorMap = new HashMap<>();
        for (FileCategory category : FileCategory.values()) {
            mDateCursorMap.put(category, null);
        }
        mThreadPool = Executors.newFixedThreadPool(CORE_POOL_SIZE);
        mQueryOperation = new QueryOperation();
        mUIHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Double-checked locking on the volatile mInstance builds one instance per process. Only the
     * Context from the first call is kept; later context arguments are ignored.
     */
    public static FileDataCenter getInstance(Context context) {
        if (mInstance == null) {
            synchronized (FileDataCenter.class) {
                if (mInstance == null) {
                    mInstance = new FileDataCenter(context);
                }
            }
        }
        return mInstance;
    }

    /**
     * Stops the pool from taking new work. Queries already queued still run, but any query method
     * called afterwards gets a RejectedExecutionException from the executor.
     */
    public void destroy() {
        if (mThreadPool != null) {
            mThreadPool.shutdown();
        }
    }

    @Override
    public void queryFiles(FileCategory category, FileSort sort, IFileViewCallback callback) {
        List<FileCategory> cateList = new ArrayList<>();
        cateList.add(category);
        mThreadPool.execute(new QueryRunnable(QueryType.QUERY_TYPE_BY_CATEGORY, cateList, sort, null,
                callback));
    }

    @Override
    public void queryFilesInDir(String dirPath, FileSort sort, IFileViewCallback callback) {
        mThreadPool.execute(new QueryRunnable(QueryType.QUERY_TYPE_BY_PATH, null, sort, dirPath,
                callback));
    }

    @Override
    public void queryCategories(List<FileCategory> categoryInfos, IFileViewCallback callback) {
        // The list is read later on a pool thread without being copied, so it must not change
        // until the callback arrives. A null or empty list produces no callback.
        mThreadPool.execute(new QueryRunnable(QueryType.QUERY_TYPE_ALL_CATEGORY, categoryInfos,
                null, null, callback));
    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onFileChanged(String filePath) {
        notifyFileSystemChanged(filePath);
    }

    /**
     * Picks the broadcast by what the path is now. A directory sends a mount-style broadcast,
     * pointed at the external storage root, to the media provider's scanner receiver, so the whole
     * volume is rescanned. A file, or a path that no longer exists, asks for that one path to be
     * scanned. An empty or null path sends nothing.
     */
    private void notifyFileSystemChanged(String path) {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        Intent intent = null;
        File file = new File(path);
        if (file.isDirectory()) {
            intent = new Intent(Intent.ACTION_MEDIA_MOUNTED);
            intent
                    .setClassName("com.android.providers.media", "com.android.providers.media.MediaScannerReceiver");
            intent.setData(Uri.fromFile(Environment.getExternalStorageDirectory()));
        } else {
            intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);
            intent.setData(Uri.fromFile(new File(path)));
        }
        this.mContext.sendBroadcast(intent);
    }

    /**
     * Reads one category from MediaStore and builds a FileInfo for each row from its DATA path.
     * Returns null, not an empty list, when the category has no URI or the query gives no cursor
     * or no rows. Rows whose GetFileInfo result is null are dropped, so the list can be shorter
     * than the row count.
     */
    private List<FileInfo> queryFileInfo(FileCategory category, FileSort sort) {
        List<FileInfo> fileList = null;
        if (sort == null) {
            sort = new FileSort();
        }

        Uri uri = mQueryOperation.getContentUriByCategory(category);
        String select = mQueryOperation.buildSelectionByCategory(category);
        String orderSelect = mQueryOperation.buildSortOrder(sort);
        // Categories other than Doc, APK, Picture, Audio and Video have no URI and end here with
        // null.
        if (uri == null) {
            return fileList;
        }

        // The column order must match QueryOperation's COLUM_* indices; only COLUM_PATH (index 1,
        // DATA) is read below.
        String[] selectItems = { "_id", MediaStore.Files.FileColumns.DATA,
                MediaStore.Files.FileColumns.SIZE, MediaStore.Files.FileColumns.DATE_MODIFIED };
        Cursor cursor = mContext.getContentResolver().query(uri, selectItems, select,
                mQueryOperation.buildSelectionArgsByCategory(category),
                orderSelect);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            return fileList;
        }

        fileList = new ArrayList<>(cursor.getCount());
        if (cursor.moveToNext()) {
            do {
                FileInfo fileInfo = FileUtils.GetFileInfo(cursor.getString(QueryOperation.COLUM_PATH));
                if (fileInfo != null) {
                    fileList.add(fileInfo);
                }
            } while (cursor.moveToNext());
        }
        cursor.close();

        return fileList;
    }

    /**
     * Lists one directory, not its subfolders, keeping each child that FileUtils.isNormalFile
     * accepts and whose FileInfo is non-null, in File.listFiles order. Returns null for an empty
     * or missing path, a plain file, or a directory that is empty or can't be listed. If every
     * child is filtered out, the result is an empty, non-null list.
     */
    private List<FileInfo> queryFileInfoFromPath(String path, FileSort sort) {
        List<FileInfo> fileList = new ArrayList<>();

        if (sort == null) {
            sort = new FileSort();
        }
        if (TextUtils.isEmpty(path)) {
            fileList = null;
        } else {
            File file = new File(path);
            if (file.exists() && file.isDirectory()) {
                File[] files = file.listFiles();
                if (files == null || files.length == 0) {
                    fileList = null;
                } else {
                    for (File f : files) {
                        String filePath = f.getAbsolutePath();
                        if (FileUtils.isNormalFile(filePath)) {
                            FileInfo fileInfo = FileUtils.GetFileInfo(filePath);
                            if (fileInfo != null) {
                                fileList.add(fileInfo);
                            }
                        }
                    }
                }
            } else {
                fileList = null;
            }
        }
        return fileList;
    }

    /**
     * Asks the provider for one aggregate row, holding the row count and the summed size, under
     * the same selection queryFileInfo uses. Returns null when there is no cursor or no row, and
     * QueryRunnable adds that null to its list as it is.
     */
    private CategoryInfo queryCategoryInfo(FileCategory category, Uri uri) {

        long size = 0, count = 0;
        String[] selectItems = { "COUNT(*)", "SUM(" + MediaStore.Files.FileColumns.SIZE + ")" };
        Cursor cursor = mContext.getContentResolver().query(uri, selectItems,
                mQueryOperation.buildSelectionByCategory(category),
                mQueryOperation.buildSelectionArgsByCategory(category), null);

        if (cursor == null) {
            return null;
        }

        if (cursor.moveToNext()) {
            count = cursor.getLong(0);
            size = cursor.getLong(1);
            CategoryInfo categoryInfo = new CategoryInfo(category, count, size);
            cursor.close();
            return categoryInfo;
        }
        cursor.close();
        return null;

    }

    private enum QueryType {
        QUERY_TYPE_BY_CATEGORY, QUERY_TYPE_BY_PATH, QUERY_TYPE_ALL_CATEGORY
    }

    /**
     * Carries one request from a public query method to a pool thread. The fields are set once in
     * the constructor and read only in run.
     */
    private class QueryRunnable implements Runnable {

        private QueryType queryType;
        private List<FileCategory> queryCategoryList;
        private FileSort sort;
        private String filePath;
        private IFileViewCallback calllback;

        public QueryRunnable(QueryType type, List<FileCategory> categories, FileSort sort, String path,
                IFileViewCallback callback) {
            this.queryType = type;
            this.queryCategoryList = categories;
            this.sort = sort;
            this.filePath = path;
            this.calllback = callback;
        }

        @Override
        public void run() {
            switch (queryType) {
                // The result list keeps the request order and may hold null entries for categories
                // whose totals could not be read. It is posted once, after every category is done.
                case QUERY_TYPE_ALL_CATEGORY:
                    if (queryCategoryList != null && !queryCategoryList.isEmpty()) {
                        final List<CategoryInfo> categoryList = new ArrayList<>(
                                queryCategoryList.size());
                        CategoryInfo cInfo = null;
                        for (FileCategory category : queryCategoryList) {
                            cInfo = queryCategoryInfo(category,
                                    mQueryOperation.getContentUriByCategory(category));
                            categoryList.add(cInfo);
                        }

                        if (calllback != null) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    calllback.onQueryCategoryFinish(categoryList);
                                }
                            });
                        }
                    }
                    break;
                case QUERY_TYPE_BY_CATEGORY:
                    // Each category's result is posted as soon as it is read, not batched. A null
                    // list reaches the callback as null.
                    if (queryCategoryList != null && !queryCategoryList.isEmpty()) {

                        Map<FileCategory, List<FileInfo>> fileMap = new HashMap<>();
                        List<FileInfo> list;
                        for (final FileCategory category : queryCategoryList) {
                            list = queryFileInfo(category, sort);
                            fileMap.put(category, list);
                            if (calllback != null) {
                                // A final copy made on each pass, so each posted Runnable captures
                                // its own list; list itself is reassigned on the next pass.
                                final List<FileInfo> fileList = list;
                                mUIHandler.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        calllback.onQueryFilesFinish(category, fileList);
                                    }
                                });
                            }
                        }

                    }
                    break;

                case QUERY_TYPE_BY_PATH:
                    // An empty path produces no callback at all, unlike a missing directory, which
                    // is answered with null.
                    if (!TextUtils.isEmpty(filePath)) {
                        final List<FileInfo> fileList = queryFileInfoFromPath(filePath, sort);
                        if (calllback != null) {
                            mUIHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    calllback.onQueryFilesDirFinish(filePath, fileList);
                                }
                            });
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private class QueryOperation {
        final static int COLUM_ID = 0; // 列一索引：_id
        final static int COLUM_PATH = 1; // 列二索引：_data
        final static int COLUM_SIZE = 2; // 列三索引：_size
        final static int COLUM_DATE = 3;

        /**
         * LIKE patterns matched against the full DATA path. '%' matches any prefix, so '%.pdf'
         * matches any path ending in .pdf, and SQLite's LIKE ignores ASCII case, so .PDF matches
         * too.
         */
        final String[] DOC_EXTENSIONS = { "%.txt", "%.pdf", "%.doc", "%.docx", "%.xls", "%.xlsx",
                "%.ppt", "%.pptx" };

        /**
         * The arguments of buildSelectionByCategory's selection: Doc's extensions, else null.
         */
        String[] buildSelectionArgsByCategory(FileCategory category) {
            return category == FileCategory.Doc ? DOC_EXTENSIONS : null;
        }

        /**
         * APK is filtered to DATA values ending in ".apk", Doc to text, PDF and office documents by
         * their extensions. Every other category returns null, meaning no WHERE clause, so all
         * rows under its URI match.
         */
        String buildSelectionByCategory(FileCategory category) {
            String strTypeSelect = null;
            switch (category) {
                case APK:
                    strTypeSelect = MediaStore.Files.FileColumns.DATA + " LIKE '%.apk'";
                    break;
                case Doc:
                    // One "DATA LIKE ?" for each of DOC_EXTENSIONS, its values given as arguments.
                    strTypeSelect = MediaStore.Files.FileColumns.DATA + " LIKE ?";
                    // Starts at 1 because the first placeholder is already in place. With eight
                    // extensions this gives eight '?' marks, one for each argument.
                    for (int i = 1; i < DOC_EXTENSIONS.length; i++) {
                        strTypeSelect += " OR " + MediaStore.Files.FileColumns.DATA + " LIKE ?";
                    }
                    break;
                default:
                    break;
            }
            return strTypeSelect;
        }

        /**
         * Maps the sort method to an ORDER BY clause: name and size ascending, date newest first,
         * type by MIME type and then title. A method with no case returns null, which leaves the
         * provider's default order.
         */
        String buildSortOrder(FileSort sort) {

            // MIME: image/jpeg, audio/mp3, video/avi, etc
            String sortOrder = null;
            FileSort.SortMethod sortMethod = sort.getSortMethod();
            switch (sortMethod) {
                case name:
                    sortOrder = MediaStore.Files.FileColumns.TITLE + " asc";
                    break;
                case size:
                    sortOrder = MediaStore.Files.FileColumns.SIZE + " asc";
                    break;
                case date:
                    sortOrder = MediaStore.Files.FileColumns.DATE_MODIFIED + " desc";
                    break;
                case type:
                    sortOrder = MediaStore.Files.FileColumns.MIME_TYPE + " asc, "
                            + MediaStore.Files.FileColumns.TITLE + " asc";
                    break;
                default:
                    break;
            }
            return sortOrder;

        }

        /**
         * Doc and APK have no media table of their own, so they use the generic Files table of the
         * "external" volume and rely on the DATA filters. Picture, Audio and Video use their own
         * tables, which hold only that media type. Anything else gets null.
         */
        Uri getContentUriByCategory(FileCategory category) {
            Uri contentUri = null;
            String volumeName = "external";
            switch (category) {

                case Doc:
                case APK:
                    contentUri = MediaStore.Files.getContentUri(volumeName);
                    break;
                case Picture:
                    contentUri = MediaStore.Images.Media.getContentUri(volumeName);
                    break;
                case Audio:
                    contentUri = MediaStore.Audio.Media.getContentUri(volumeName);
                    break;
                case Video:
                    contentUri = MediaStore.Video.Media.getContentUri(volumeName);
                    break;
                default:
                    break;
            }
            return contentUri;
        }

    }
}
