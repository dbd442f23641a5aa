/*
 * Shows visit history in three swipeable tabs: visits in progress, the store visit or activity
 * history, and ad hoc visits. The tab fragments are built once in onCreate and kept in a list, and
 * the pager adapter serves pages from that list by position. When the user changes tab or taps the
 * floating search button, the code runs a search on the current page if that page is a
 * HistorySearchFragment. The search button stays hidden on the first tab. A DISPLAY_STORE extra
 * makes onResume switch to the store tab.
 */
package com.syvitor.ui;

import android.os.Bundle;

import androidx.appcompat.widget.Toolbar;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.snackbar.Snackbar;
import com.google.android.material.tabs.TabLayout;
import com.syvitor.R;
import com.syvitor.common.CustomActivity;
import com.syvitor.common.CustomFragment;
import com.syvitor.common.SyviTorApplication;

import java.util.ArrayList;
import java.util.List;

public class VisitQueryActivity extends CustomActivity {
    private ViewPager mViewPager;
    private CoordinatorLayout coordinatorLayout;
    private FloatingActionButton searchButton;
    /**
     * Pages in tab order; the adapter reads positions and the page count straight from this list,
     * so its order must match the cases in getPageTitle.
     */
    private List<CustomFragment> fragments = new ArrayList<CustomFragment>();
    public static String STORE_ID_KEY = "storeId";
    public static String VISIT_TYPE_KEY = "visitType";
    public static final String DISPLAY_STORE = "displayStore";


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_visit_query);

        // Stays 0 when the caller passes no store id; the store tab is still created with that
        // value.
        int storeId = 0;
        if (extras.containsKey(VisitQueryActivity.STORE_ID_KEY)) {
            storeId = extras.getInt(VisitQueryActivity.STORE_ID_KEY);
        }
        SyviTorApplication.getInstance().getSession().areActivitiesEnabled();

        // Set up the ViewPager with the sections adapter.
        mViewPager = (ViewPager) findViewById(R.id.container);

        // FragmentPagerAdapter tags the fragments it adds as "android:switcher:<pager
        // id>:<position>". After recreation the fragment manager restores them under those tags.
        // Reusing them keeps this list pointing at the fragments the pager actually shows, rather
        // than at new instances it would never attach. Only position 0 is checked; the other two
        // are looked up by the same pattern and created anew when absent.
        if (getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + 0) == null) {
            // Adding in this order fixes positions 0, 1 and 2 to in-progress, store history and ad
            // hoc.
            fragments.add(new HistoryInProgressFragment());
            fragments.add(HistoryStoreFragment.newInstance(storeId));
            fragments.add(new HistoryAdHocFragment());
        } else {
            fragments.add((HistoryInProgressFragment) getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + 0));
            Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + 1);
            // A missing page 1 or 2 is replaced with a new instance, so the list always holds
            // three pages and every later index into it stays in range.
            fragments.add(restored != null ? (HistoryStoreFragment) restored : HistoryStoreFragment.newInstance(storeId));
            restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.container + ":" + 2);
            fragments.add(restored != null ? (HistoryAdHocFragment) restored : new HistoryAdHocFragment());
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        SectionsPagerAdapter mSectionsPagerAdapter = new SectionsPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mSectionsPagerAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Uses searchButton, which is assigned further down in onCreate; the button is
                // hidden on the in-progress tab and shown on the other two.
                if (position == 0)
                    searchButton.hide();
                else
                    searchButton.show();

                // Selecting a searchable tab runs its search right away, so the page is filled
                // without a tap on the button.
                if (fragments.get(position) instanceof HistorySearchFragment)
                    ((HistorySearchFragment)fragments.get(position)).searchItems();
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        app.pictureManager.getPictureCategoriesAsync();
        TabLayout tabLayout = (TabLayout) findViewById(R.id.tab_layout);
        tabLayout.setupWithViewPager(mViewPager);
        coordinatorLayout = (CoordinatorLayout) findViewById(R.id.coordinator_layout);
        searchButton = (FloatingActionButton) findViewById(R.id.fab);
        // Starts hidden because the pager opens on position 0, where the button is not used.
        searchButton.hide();

        searchButton.setOnClickListener(view -> {
            // Searches the page currently shown, so one button serves every searchable tab.
            if (fragments.get(mViewPager.getCurrentItem()) instanceof HistorySearchFragment)
                ((HistorySearchFragment)fragments.get(mViewPager.getCurrentItem())).searchItems();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume while the launching intent carries this key, so coming back to the
        // screen moves to the store tab again.
        if (extras.containsKey(DISPLAY_STORE)) {
            // The tab switch is posted to run 10 ms later on the UI thread, not called directly.
            mViewPager.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mViewPager.setCurrentItem(1);
                }
            }, 10);
        }
    }

    /**
     * Returns the prebuilt fragments instead of creating them, so getItem gives the pager the same
     * instances this activity kept.
     */
    public class SectionsPagerAdapter extends FragmentPagerAdapter {

        SectionsPagerAdapter(final FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(final int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(final int position) {
            switch (position) {
                case 0:
                    return app.getString(R.string.in_progress);
                case 1:
                    // The second tab's title depends on the session flag: an activity label when
                    // activities are on, otherwise a store visit history label built with the
                    // configured singular store name.
                    if (app.getSession().areActivitiesEnabled()) {
                        return getString(R.string.activity);
                    } else {
                        return app.getString(R.string.store_visit_history, SyviTorApplication.getInstance().getLabels().getStoreUpperCaseSingular());
                    }
                case 2:
                    return app.getString(R.string.ad_hoc_visit_history);
            }
            // Returned only for positions other than 0 to 2, which the three-page list never asks
            // for.
            return null;
        }
    }

    @Override
    public void onToastMessage(final String message) {
        // Shows toast messages as a long Snackbar in the coordinator layout, not as a system
        // toast.
        Snackbar.make(coordinatorLayout, message, Snackbar.LENGTH_LONG).show();
    }
}
