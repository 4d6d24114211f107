/*
 * Generic callback that hands over a task of type T when it is added.
 */
package com.iqiyi.vr.assistant.listener;

public interface OnAddTaskListener<T> {

    void onAddTask(T task);
}
