/*
 * Runs device tasks on a shared pool of three worker threads and keeps the Future of each
 * submitted task, so callers can cancel one by index or all at once. Tasks reach it through
 * BaseTask.execute, which hands the task to execute here. shutDown cancels everything and stops
 * the pool for good. The one instance is created when the class loads.
 */
package com.iqiyi.vr.assistant.connect;

import com.iqiyi.vr.assistant.connect.task.BaseTask;
import com.iqiyi.vr.assistant.util.LogUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingDeque;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class AppThreadPool implements Executor {
    private static final String TAG = AppThreadPool.class.getSimpleName();
    private static final int CORE_POOL_SIZE = 3;
    private static final int MAX_POOL_SIZE = 128;
    private static final int KEEP_ALIVE_TIME = 120;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    /**
     * With an unbounded queue, ThreadPoolExecutor adds threads beyond the core size only when the
     * queue refuses a task, so this pool never grows past 3 threads and later tasks wait in
     * submission order.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingDeque<>();
    private ThreadPoolExecutor threadPool;
    private List<Future> futureList;

    private AppThreadPool() {
        futureList = new ArrayList<>();
        threadPool = new ThreadPoolExecutor(
                CORE_POOL_SIZE,
                MAX_POOL_SIZE,
                KEEP_ALIVE_TIME,
                TIME_UNIT,
                WORK_QUEUE);
    }

    @Override
    public void execute(BaseTask task) {
        // Finished tasks leave the list, as they leave the service's task list.
        for (Iterator<Future> it = futureList.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        Future future = threadPool.submit(task);
        if (!futureList.contains(future)) {
            futureList.add(future);
        }
        LogUtils.logD(TAG, "future list ==" + futureList.size());
    }

    /**
     * The index is into the list as it stands now. Finished futures are pruned on each execute, so
     * positions shift, and an index outside the list throws IndexOutOfBoundsException.
     */
    public void cancel(int position) {
        Future future = futureList.get(position);
        if (future != null) {
            // Passing true interrupts the worker thread if the task has already started.
            future.cancel(true);
        }
        futureList.remove(future);
    }

    public void cancel() {
        if (futureList == null || futureList.size() == 0) {
            return;
        }
        for (Future future : futureList) {
            future.cancel(true);
        }
        futureList.clear();
    }

    public void shutDown() {
        if (threadPool != null) {
            for (Runnable runnable : WORK_QUEUE) {
                if (runnable instanceof BaseTask) {
                    BaseTask t = (BaseTask) runnable;
                    t.cancel();
                }
            }
            cancel();
            // After this the pool rejects new tasks, and since the instance is never replaced,
            // later execute calls on it fail with RejectedExecutionException.
            threadPool.shutdown();
        }
    }

    private static volatile AppThreadPool instance = new AppThreadPool();

    public static AppThreadPool getInstance() {
        return instance;
    }

}
