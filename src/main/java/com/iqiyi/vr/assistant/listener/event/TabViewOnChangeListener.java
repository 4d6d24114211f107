package com.iqiyi.vr.assistant.listener.event;

import android.support.v4.view.ViewPager;

/**
 * Tells the PageSelectListener which page the pager settled on, so the tabs can follow a swipe.
 */
public class TabViewOnChangeListener implements ViewPager.OnPageChangeListener {

    private PageSelectListener listener;

    public TabViewOnChangeListener(PageSelectListener listener) {
        this.listener = listener;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        listener.onSelect(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    public interface PageSelectListener {
        void onSelect(int position);
    }
}
