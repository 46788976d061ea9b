/*
 * Shows two legal pages, terms and privacy policy, as tabs over a ViewPager whose adapter gets the
 * same titles array, so tab index and page index match. Selecting a tab moves the pager and logs
 * an analytics event. The page-change listener keeps the tab in step when the user swipes. Any
 * options-menu item acts as back.
 */
package com.belrinia.buyer.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.AccountPagerAdapter;

public class LegalActivity extends BuyerBaseActivity {

    // Activity variables
    TabLayout tabLayout;

    ViewPager pager;

    String titles[];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        getAnalyticsTracker().sendScreen("Legal");



        titles = new String[]{"Terms & Conditions", "Privacy Policy"};

        // Instantiating layout items


        tabLayout = ( TabLayout ) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabTextColors(getResources().getColor(R.color.normal_tab_text_color), getResources().getColor(R.color.selected_tab_text_color));

        // Builds each tab from a custom layout so the title uses the shared tab text view.
        for (int t = 0; t < titles.length; t++) {
            TabLayout.Tab tab = tabLayout.newTab();
            View view = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_tab_list_item, null, false);
            TextView tabTitle = (TextView) view.findViewById(R.id.tabTitle);
            tabTitle.setText(titles[t]);
                tab.setCustomView(view);
                tabLayout.addTab(tab);
        }
        // The selection listener is attached after the tabs are added, so the first tab's
        // automatic selection would not trigger it. This logs that first view once by hand.
        getAnalyticsTracker().sendEvent(true, "General", "Legal", titles[0]);
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // Indexes titles by tab position. This works because the tabs were created from
                // the same array in the same order.
                getAnalyticsTracker().sendEvent(true, "General", "Legal", titles[tab.getPosition()]);
                pager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {}

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }
        });
        // The pager is assigned after the listener is attached. The listener uses it only when the
        // user taps a tab, which happens after onCreate finishes.
        pager = (ViewPager) findViewById(R.id.pager);

        pager.setAdapter(new AccountPagerAdapter(context, getSupportFragmentManager(), titles));
        pager.setPageTransformer(false, new ViewPager.PageTransformer() {
            @Override
            public void transformPage(View page, float position) {
            }
        });

            // Swiping updates the selected tab. That selection also runs onTabSelected above, so
            // each change is logged.
            pager.addOnPageChangeListener( new TabLayout.TabLayoutOnPageChangeListener(tabLayout) );


    }


    /**
     * Every menu item, including the home/up button, returns to the previous screen.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }








}
