/*
 * Click handler that switches a ViewPager to the fixed page index given at construction, so each
 * tab button is bound to exactly one page.
 */
package com.iqiyi.vr.assistant.listener.event;

import android.support.v4.view.ViewPager;
import android.view.View;

public class TabButtonOnClickListener implements View.OnClickListener {

    private ViewPager viewpager;
    private int pageIndex;

    public TabButtonOnClickListener(ViewPager viewpager, int pageIndex) {
        this.viewpager = viewpager;
        this.pageIndex = pageIndex;
    }

    @Override
    public void onClick(View v) {
        viewpager.setCurrentItem(pageIndex);
    }
}
