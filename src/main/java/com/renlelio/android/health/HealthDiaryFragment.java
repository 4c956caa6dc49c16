/*
 * Hosts a two-page ViewPager with the diary detail page at index 0 and the radar chart at index 1,
 * plus two indicator images that follow the selected page. The pages are child fragments served by
 * an inline FragmentPagerAdapter, which also writes whichever instance the pager really attaches
 * back into mDetailFragment and mChartFragment. Selecting the chart page makes the chart reload
 * its scores, and updateUI forces the pager to rebuild both pages.
 */
package com.renlelio.android.health;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.common.base.Preconditions;
import com.renlelio.android.MainActivity;
import com.renlelio.android.R;
import com.renlelio.android.component.BasicFragment;

import java.util.ArrayList;

public class HealthDiaryFragment extends BasicFragment{
    private static final String TAG = "HealthDiaryFragment";

    public static final int HEALTH_DIARY = 0;
    public static final int HEALTH_CHART = 1;

    private HealthDiaryChartFragment mChartFragment;
    private HealthDiaryDetailFragment mDetailFragment;

    private ViewPager mViewPager;
    private FragmentPagerAdapter mFragmentPagerAdapter;
    private ArrayList<ImageView> mPageList;

    private TextView mTvToday;

    public static HealthDiaryFragment newInstance() {
        HealthDiaryFragment fragment = new HealthDiaryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_health_diary, container , false);
        initHealthDiaryView(view);
        return view;
    }

    @Override
    public void onAttach(Activity activity) {
        // The host must be a MainActivity, because the cast that follows throws ClassCastException
        // for any other activity. It tells the host which action-bar layout to show for this
        // section.
        super.onAttach(activity);
        ((MainActivity) activity).onSectionAttached(R.layout.actionbar_health_diary);

    }

    @Override
    public void onDetach() {
        super.onDetach();
    }


    public void initView(View view) {

    }

    public void initHealthDiaryView(View view) {

        // Indicator images are added in page order, so list index i matches pager position i in
        // updatePage. The first one is switched on right away because the pager opens on position
        // 0.
        mPageList = new ArrayList<ImageView>();
        mPageList.add((ImageView) view.findViewById(R.id.imageHealthPage1));
        mPageList.add((ImageView) view.findViewById(R.id.imageHealthPage2));

        ((ImageView) view.findViewById(R.id.imageHealthPage1)).setImageResource(R.drawable.chart_point_diary);

        mDetailFragment = HealthDiaryDetailFragment.newInstance();
        mChartFragment = HealthDiaryChartFragment.newInstance();

        mViewPager = (ViewPager) view.findViewById(R.id.healthViewPager);
        // The child fragment manager ties the page fragments to this fragment's lifecycle rather
        // than to the activity's.
        FragmentManager fm =  getChildFragmentManager();

        mFragmentPagerAdapter = new FragmentPagerAdapter(fm) {
            @Override
            public Fragment getItem(int position) {
                if (position == HEALTH_DIARY)
                    return mDetailFragment;
                else
                    return mChartFragment;

            }

            @Override
            public int getCount() {
                return 2;
            }

            // After a restore, the pager can reuse fragments the FragmentManager already holds
            // instead of calling getItem. Storing the returned instance keeps the fields pointing
            // at the pages on screen, so updatePage calls setValue on the live chart.
            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                Fragment fragment = (Fragment) super.instantiateItem(container, position);
                if (position == HEALTH_DIARY)
                    mDetailFragment = (HealthDiaryDetailFragment) fragment;
                else
                    mChartFragment = (HealthDiaryChartFragment) fragment;
                return fragment;
            }

            // POSITION_NONE marks every page as changed, so the notifyDataSetChanged call in
            // updateUI makes the pager recreate both pages.
            @Override
            public int getItemPosition(Object object) {
                return POSITION_NONE;
            }
        };

        Preconditions.checkNotNull(mViewPager, "pager null");
        Preconditions.checkNotNull(mFragmentPagerAdapter, "adapter null");

        mViewPager.setAdapter(mFragmentPagerAdapter);

        mViewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            @Override
            public void onPageSelected(int position) {
                updatePage(position);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();
        super.hitScreen("HealthDiary");
    }

    /**
     * Posts the refresh to the UI thread, so callers on any thread can use it while the fragment
     * is attached.
     */
    public void updateUI() {
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mFragmentPagerAdapter != null)
                    mFragmentPagerAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Turns on the indicator at pageIndex and turns off all others; both selected cases use the
     * same drawable. Choosing the chart page also reruns setValue, which reloads scores for the
     * chart's current period.
     */
    public void updatePage(int pageIndex) {
        for (int i = 0; i < mPageList.size(); i++) {
            if (i == pageIndex) {
                if (i == HEALTH_DIARY) {
                    mPageList.get(i).setImageResource(R.drawable.chart_point_diary);
                } else if (i == HEALTH_CHART) {
                    mPageList.get(i).setImageResource(R.drawable.chart_point_diary);
                    if (mChartFragment != null)
                        mChartFragment.setValue();
                }
            } else {
                mPageList.get(i).setImageResource(R.drawable.chart_point_off);
            }
        }
    }

    public HealthDiaryDetailFragment getDetailFragment() {
        return mDetailFragment;
    }

    public FragmentPagerAdapter getmFragmentPagerAdapter() {
        return mFragmentPagerAdapter;
    }
}
