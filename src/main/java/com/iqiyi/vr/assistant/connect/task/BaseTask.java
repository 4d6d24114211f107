/*
 * Base for device tasks: execute hands the task to its Executor, whose pool thread calls run and
 * so doRun. Subclasses supply doRun, data and cancel.
 */
package com.iqiyi.vr.assistant.connect.task;

import com.iqiyi.vr.assistant.connect.Executor;

public abstract class BaseTask implements Worker,Runnable{

    protected Executor executor;

    public BaseTask(Executor executor) {
        this.executor = executor;
    }

    @Override
    public void execute() {
        executor.execute(this);
    }

    @Override
    public void run() {
        doRun();
    }

    protected abstract void doRun();

    protected abstract String data();

    public abstract void cancel();
}
