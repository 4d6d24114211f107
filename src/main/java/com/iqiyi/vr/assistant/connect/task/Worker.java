/*
 * One-method contract, implemented by BaseTask to pass itself to its Executor.
 */
package com.iqiyi.vr.assistant.connect.task;

public interface Worker {
    void execute();
}
