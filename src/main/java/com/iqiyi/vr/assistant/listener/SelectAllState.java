/*
 * Reports whether all items are now selected, as a single boolean state.
 */
package com.iqiyi.vr.assistant.listener;

public interface SelectAllState {

    void onState(boolean isSelectAll);
}
