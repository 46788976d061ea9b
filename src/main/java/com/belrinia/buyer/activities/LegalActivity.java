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

/**
 * Shows the legal pages as tabs over a pager. The order of titles must match the adapter's pages,
 * because the same array feeds the tab labels, the adapter and the analytics labels.
 */
public class LegalActivity extends BuyerBaseActivity {

    // Activity variables
    TabLayout tabLayout;

    ViewPager pager;

    String titles[];


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        getDataManager().sendScreenName("Legal");



        titles = new String[]{"Terms & Conditions", "Privacy Policy"};

        // Instantiating layout items


        tabLayout = ( TabLayout ) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.H(getResources().getColor(R.color.normal_tab_text_color), getResources().getColor(R.color.selected_tab_text_color));

        for (int t = 0; t < titles.length; t++) {
            TabLayout.g_2 tab = tabLayout.w();
            View view = ((LayoutInflater) context2.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.view_tab_list_item, null, false);
            TextView tabTitle = (TextView) view.findViewById(R.id.tabTitle);
            tabTitle.setText(titles[t]);
                tab.n(view);
                tabLayout.c(tab);
        }
        // Logs the first title as the page shown on entry.
        getDataManager().sendEvent("General", "Legal", titles[0]);
        tabLayout.setOnTabSelectedListener(new TabLayout.d_2() {
            @Override
            public void c(TabLayout.g_2 tab) {
                getDataManager().sendEvent("General", "Legal", titles[tab.f()]);
                // pager is read only when this callback runs. Assigning it further down works as
                // long as no tab event fires before that assignment.
                pager.setCurrentItem(tab.f());
            }

            @Override
            public void a(TabLayout.g_2 tab) {}

            @Override
            public void b(TabLayout.g_2 tab) {

            }
        });
        pager = (ViewPager) findViewById(R.id.pager);

        pager.setAdapter(new AccountPagerAdapter(context2, q(), titles));
        pager.Q(false, new ViewPager.k() {
            @Override
            public void a(View page, float position) {
            }
        });

            pager.c( new TabLayout.h_2(tabLayout) );


    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        onBackPressed();

        return true;
    }








}
