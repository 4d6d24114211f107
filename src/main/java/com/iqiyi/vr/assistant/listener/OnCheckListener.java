/*
 * Reports a check change for the list item at a position, along with the button that toggled.
 */
package com.iqiyi.vr.assistant.listener;

import android.widget.CompoundButton;

public interface OnCheckListener {

    void onCheck(CompoundButton buttonView, int position, boolean isCheck);

}
