/*
 * Works like the app pool but with one core thread, so file transfers run one at a time, in
 * submission order, from the shared unbounded queue. Futures are kept only so cancel can stop
 * every pending or running transfer. shutDown cancels them and closes the pool. The single
 * instance is built when the class loads.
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

public class FileThreadPool implements Executor {
    private static final String TAG = AppThreadPool.class.getSimpleName();
    private static final int CORE_POOL_SIZE = 1;
    private static final int MAX_POOL_SIZE = 128;
    private static final int KEEP_ALIVE_TIME = 120;
    private static final TimeUnit TIME_UNIT = TimeUnit.SECONDS;
    /**
     * With an unbounded queue the executor never starts threads beyond the core size of 1, so a
     * second transfer starts only after the first ends.
     */
    private static final BlockingQueue<Runnable> WORK_QUEUE = new LinkedBlockingDeque<>();
    private ThreadPoolExecutor threadPool;
    private List<Future> futureList;

    private FileThreadPool() {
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
        LogUtils.logD(TAG, "execute...");
        Future future = threadPool.submit(task);
        // Futures of finished tasks are dropped, so the list holds only those cancel can stop.
        for (Iterator<Future> it = futureList.iterator(); it.hasNext(); ) {
            if (it.next().isDone()) {
                it.remove();
            }
        }
        futureList.add(future);
    }


    public void cancel() {
        if (futureList == null || futureList.size() == 0) {
            return;
        }
        for (Future future : futureList) {
            // Passing true interrupts a transfer that is already running; queued ones are simply
            // never started.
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
            // Once shut down, the single instance rejects any later execute call.
            threadPool.shutdown();
        }
    }

    private static volatile FileThreadPool instance = new FileThreadPool();

    public static FileThreadPool getInstance() {
        return instance;
    }

}
