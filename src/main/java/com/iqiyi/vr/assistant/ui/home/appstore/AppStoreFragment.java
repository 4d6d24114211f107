/*
 * Shows the app store tab as an inner ViewPager of four AppListFragment pages (recommend,
 * software, game and a ranked list) under a row of tab labels and a sliding underline a quarter of
 * the screen wide. onActivityCreated finds the views, builds the pages and adapter, then measures
 * the screen width that the underline math depends on. The page listener tracks the selected page
 * in currentPage, which decides how far the underline moves while swiping. HomeActivity sends
 * every data reload and download progress update through here to all four pages.
 */
package com.iqiyi.vr.assistant.ui.home.appstore;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.iqiyi.vr.assistant.R;
import com.iqiyi.vr.assistant.adapter.FragmentAdapter;
import com.iqiyi.vr.assistant.app.RequestType;
import com.iqiyi.vr.assistant.listener.event.TabButtonOnClickListener;
import com.iqiyi.vr.assistant.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppStoreFragment extends Fragment {

    private View appstoreView;

    private TextView tv_recommend;
    private TextView tv_software;
    private TextView tv_game;
    private TextView tv_rank_list;

    private RelativeLayout tab_line;

    private ViewPager vp_appstore;

    private List<Fragment> fragmentList = new ArrayList<Fragment>();
    private FragmentAdapter fragmentAdapter;

    private AppListFragment recommend;
    private AppListFragment software;
    private AppListFragment game;
    private AppListFragment rankList;

    /**
     * Display width in pixels, set in getTabLineWidth; it stays 0 until then, so any scroll before
     * that keeps the underline at margin 0.
     */
    private int screenWidth;
    /**
     * Index of the last selected page; onPageScrolled uses it to tell a right swipe from a left
     * one.
     */
    private int currentPage = 0;
    private static final int PAGE_RECOMMEND_INDEX = 0;
    private static final int PAGE_SOFTWARE_INDEX = 1;
    private static final int PAGE_GAME_INDEX = 2;
    private static final int PAGE_RANK_LIST_INDEX = 3;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {

        super.onCreateView(inflater, container, savedInstanceState);

        appstoreView = inflater.inflate(R.layout.fragment_appstore, container, false);

        return appstoreView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        findViewById();
        // findViewById must come first because init uses vp_appstore. getTabLineWidth must run
        // before any swipe, since the scroll math needs screenWidth.
        init();
        getTabLineWidth();
    }

    private void findViewById() {
        tv_recommend = (TextView) appstoreView.findViewById(R.id.tv_recommend);
        tv_software = (TextView) appstoreView.findViewById(R.id.tv_software);
        tv_game = (TextView) appstoreView.findViewById(R.id.tv_game);
        tv_rank_list = (TextView) appstoreView.findViewById(R.id.tv_rank_list);

        tab_line = (RelativeLayout) appstoreView.findViewById(R.id.tab_line);

        vp_appstore = (ViewPager) appstoreView.findViewById(R.id.vp_appstore);

        // With four pages, a limit of 3 keeps every page alive off screen, so updateData and
        // updateProgress reach pages that are not shown.
        vp_appstore.setOffscreenPageLimit(3);

        // PAGE_*_INDEX must match the fragmentList order in init.
        tv_recommend.setOnClickListener(new TabButtonOnClickListener(vp_appstore, PAGE_RECOMMEND_INDEX));
        tv_software.setOnClickListener(new TabButtonOnClickListener(vp_appstore, PAGE_SOFTWARE_INDEX));
        tv_game.setOnClickListener(new TabButtonOnClickListener(vp_appstore, PAGE_GAME_INDEX));
        tv_rank_list.setOnClickListener(new TabButtonOnClickListener(vp_appstore, PAGE_RANK_LIST_INDEX));
    }

    /**
     * The pages are made once and live in this fragment's own manager, so a rebuilt view gets the
     * same four pages back.
     */
    private void init() {
        // The guard stops a second onActivityCreated from adding duplicate pages. The adapter
        // below is rebuilt each time, but around the same list.
        if (fragmentList.isEmpty()) {
            recommend = AppListFragment.newInstance(RequestType.RECOMMEND, false);
            software = AppListFragment.newInstance(RequestType.SOFTWARE, false);
            game = AppListFragment.newInstance(RequestType.GAME, false);
            rankList = AppListFragment.newInstance(RequestType.RANKLIST, true);

            fragmentList.add(recommend);
            fragmentList.add(software);
            fragmentList.add(game);
            fragmentList.add(rankList);
        }

        // Uses the child fragment manager so the pages belong to this fragment rather than to the
        // activity.
        fragmentAdapter = new FragmentAdapter(getChildFragmentManager(), fragmentList);
        vp_appstore.setAdapter(fragmentAdapter);
        vp_appstore.setCurrentItem(0);
        vp_appstore.addOnPageChangeListener(new ViewPagerOnChangeListener());
    }

    class ViewPagerOnChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPix) {
            // The underline's left margin is the current page's quarter plus a share of one
            // quarter. Example for a right swipe, with width 1080 (quarter 270), currentPage 0,
            // position 0 and offset 0.5: 1080 * 0.5 / 4 + 0 = 135.
            RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tab_line.getLayoutParams();
            // Three branches cover a swipe right from pages 0 to 2 (position equals currentPage).
            // The other three cover a swipe left from pages 1 to 3 (position is one less). Any
            // other pair leaves the margin unchanged.
            if (currentPage == 0 && position == 0) {
                lp.leftMargin = (int) (screenWidth * positionOffset * 1.0 / 4 + currentPage * (screenWidth / 4));

            } else if (currentPage == 1 && position == 1) {
                lp.leftMargin = (int) (screenWidth * positionOffset * 1.0 / 4 + currentPage * (screenWidth / 4));
            } else if (currentPage == 2 && position == 2) {
                lp.leftMargin = (int) (screenWidth * positionOffset * 1.0 / 4 + currentPage * (screenWidth / 4));
            } else if (currentPage == 1 && position == 0) {
                // A left swipe measures back from the current page. Example with width 1080,
                // currentPage 1, position 0 and offset 0.25: -(0.75) * 270 + 270 = 67.5, cast to
                // 67.
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentPage * (screenWidth / 4));
            } else if (currentPage == 2 && position == 1) {
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentPage * (screenWidth / 4));
            } else if (currentPage == 3 && position == 2) {
                lp.leftMargin = (int) (-(1 - positionOffset) * (screenWidth * 1.0 / 4) + currentPage * (screenWidth / 4));
            }

            // Setting the params again makes the moved margin take effect in layout.
            tab_line.setLayoutParams(lp);
        }

        @Override
        public void onPageSelected(int position) {
            // All labels go back to the default grey, then the selected one takes the highlight
            // color. A position outside 0 to 3 leaves all of them grey.
            resetTextColor();
            switch (position) {
                case PAGE_RECOMMEND_INDEX:
                    tv_recommend.setTextColor(0xff00caa7);
                    break;
                case PAGE_SOFTWARE_INDEX:
                    tv_software.setTextColor(0xff00caa7);
                    break;
                case PAGE_GAME_INDEX:
                    tv_game.setTextColor(0xff00caa7);
                    break;
                case PAGE_RANK_LIST_INDEX:
                    tv_rank_list.setTextColor(0xff00caa7);
                    break;
            }

            // Updated last, so the next onPageScrolled measures from the newly selected page.
            currentPage = position;
        }

        @Override
        public void onPageScrollStateChanged(int state) {

        }
    }

    /**
     * Sets the underline to a quarter of the display width using integer division, e.g. 1080 gives
     * 270, and stores the width for the scroll math.
     */
    private void getTabLineWidth() {
        DisplayMetrics metrics = new DisplayMetrics();
        getActivity().getWindow().getWindowManager().getDefaultDisplay().getMetrics(metrics);

        screenWidth = metrics.widthPixels;
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tab_line.getLayoutParams();
        lp.width = screenWidth / 4;
        tab_line.setLayoutParams(lp);
    }

    private void resetTextColor() {
        tv_recommend.setTextColor(0xff333333);
        tv_software.setTextColor(0xff333333);
        tv_game.setTextColor(0xff333333);
        tv_rank_list.setTextColor(0xff333333);
    }

    public void updateProgress(AppInfo info, int progress) {
        // Every page gets every update; each AppListFragment decides by its own type whether to
        // use it.
        recommend.updateProgress(info, progress);
        software.updateProgress(info, progress);
        game.updateProgress(info, progress);
        rankList.updateProgress(info, progress);
    }

    public void updateData() {
        // The null checks cover calls made before init has created the pages, e.g. from
        // HomeActivity's onResume.
        if (recommend != null) {
            recommend.updateData();
        }

        if (software != null) {
            software.updateData();
        }

        if (game != null) {
            game.updateData();
        }

        if (rankList != null) {
            rankList.updateData();
        }
    }

}
