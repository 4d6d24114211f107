/*
 * Accepts a BaseTask to run; both thread pools implement it.
 */
package com.iqiyi.vr.assistant.connect;

import com.iqiyi.vr.assistant.connect.task.BaseTask;

public interface Executor {
    void execute(BaseTask task);
}
