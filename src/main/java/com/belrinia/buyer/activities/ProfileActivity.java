/*
 * Shows the account screen as three tabs kept in step with a ViewPager, plus one floating button
 * whose action depends on the selected tab. Selecting a tab records selectedTab, moves the pager,
 * sets the button's icon and visibility, and lets the Profile page update its progress state.
 * Swiping pages selects the matching tab through TabLayoutOnPageChangeListener, which fires the
 * same tab listener. The button finds the current page's fragment by its pager tag and asks it to
 * refresh.
 */
package com.belrinia.buyer.activities;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.android.material.tabs.TabLayout;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.AccountPagerAdapter;
import com.belrinia.buyer.fragments.AddressBookFragment;
import com.belrinia.buyer.fragments.ProfileSummaryFragment;

public class ProfileActivity extends BuyerBaseActivity {

    TabLayout tabLayout;
    ViewPager viewPager;
    AccountPagerAdapter pagerAdapter;

    public FloatingActionButton activityFab;

    /**
     * The order fixes tab and page positions. The tab listener, the button and selectTab compare
     * these titles ignoring case, so renaming one changes what they do.
     */
    public String[] tabTitles = new String[] {"Profile","Address Book" ,"Order History"};
    public int selectedTab;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);




        activityFab = (FloatingActionButton) findViewById(R.id.activityFAB);
        activityFab.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Fragments are looked up by the FragmentPagerAdapter tag form
                // android:switcher:<pager id>:<position>. On the Order History tab the button does
                // nothing.
                if( tabTitles[selectedTab].equalsIgnoreCase("Profile") )
                    ((ProfileSummaryFragment) (getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + selectedTab))).onRefresh();
                else if( tabTitles[selectedTab].equalsIgnoreCase("Address Book") )
                    ((AddressBookFragment) (getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + selectedTab))).onRefresh();
            }
        });


        tabLayout = (TabLayout) findViewById(R.id.tabLayout);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setTabTextColors(getResources().getColor(R.color.normal_tab_text_color),getResources().getColor(R.color.selected_tab_text_color));

        // Each tab gets a custom view, inflated from view_tab_list_item, that holds its title.
        for (int i = 0; i < tabTitles.length; i++) {
            TabLayout.Tab tab = tabLayout.newTab();

            LayoutInflater inflater = (LayoutInflater) context.getSystemService( Context.LAYOUT_INFLATER_SERVICE);
            View customTabLayout = inflater.inflate(R.layout.view_tab_list_item, null, false);

            TextView tabTitle = (TextView) customTabLayout.findViewById(R.id.tabTitle);
            tabTitle.setText(tabTitles[i]);

            tab.setCustomView(customTabLayout);
            tabLayout.addTab(tab);
        }
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                selectedTab = tab.getPosition();
                viewPager.setCurrentItem( selectedTab );

                // Address Book shows an add icon, and the other tabs show an edit icon.
                if(tabTitles[selectedTab].equalsIgnoreCase("Address Book"))
                    activityFab.setImageResource(R.drawable.ic_add_white);
                else
                    activityFab.setImageResource(R.drawable.ic_edit);


                // On Profile the fragment's progress state is updated and the button's visibility
                // is left as it is. Address Book shows the button with its slide-in animation, and
                // Order History hides it.
                if(tabTitles[selectedTab].equalsIgnoreCase("Profile"))
                    ((ProfileSummaryFragment) (getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + selectedTab))).updateProgressState();
                else if(tabTitles[selectedTab].equalsIgnoreCase("Address Book"))
                    setFabVisible(true);
                else
                    setFabVisible(false);
            }
            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }
            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        viewPager = (ViewPager) findViewById(R.id.pager);

        // Set up adapter
        pagerAdapter = new AccountPagerAdapter(context, getSupportFragmentManager(), tabTitles);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));

    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        onBackPressed();
        return false;
    }


    public void selectTab(String title){
        // The index stays -1 when no title matches, and then the pager does not move. For example,
        // selectTab("address book") moves to page 1.
        int selectIndex = -1;
        for(int i=0; i<tabTitles.length; i++){
            if(tabTitles[i].equalsIgnoreCase(title)){
                selectIndex = i;
                break;
            }
        }
        if(selectIndex != -1){
            // Only the pager is moved. The page change listener then selects the matching tab.
            viewPager.setCurrentItem(selectIndex);
        }
    }



    /* FloatingActionButton's VISIBLE method **/
    public void setFabVisible(boolean status){
        // Showing the button plays the slide-in animation. Hiding it uses INVISIBLE, so it keeps
        // its layout space.
        if(status) {
            activityFab.setVisibility(View.VISIBLE);
            activityFab.startAnimation(slideInAnimation);
        }
        else
            activityFab.setVisibility(View.INVISIBLE);
    }

}
