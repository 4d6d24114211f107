/*
 * Three no-op item callbacks, each given a view and a position; subclasses override only the ones
 * they need.
 */
package com.iqiyi.vr.assistant.listener;

import android.view.View;

public abstract class OnItemClickListener {

    public void onItemClick(View view, int position) {
        //do nothing
    }

    public void onClick(View view, int position) {

    }

    public void onCancelClick(View view, int position) {

    }
}
