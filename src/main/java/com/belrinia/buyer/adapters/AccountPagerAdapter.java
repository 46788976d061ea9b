/*
 * Supplies the fragment for each page of a pager, driven by an array of page titles. getCount
 * pages through that array. getItem matches each title, ignoring case, against fixed labels to
 * choose which fragment to build. The stored context is used only by the address book factory
 * call.
 */
package com.belrinia.buyer.adapters;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.privaza.common.fragment.LayoutFragment;
import com.belrinia.buyer.fragments.AddressBookFragment;
import com.belrinia.buyer.fragments.OrderHistoryFragment;
import com.belrinia.buyer.fragments.PrivacyPolicyFragment;
import com.belrinia.buyer.fragments.ProfileSummaryFragment;
import com.belrinia.buyer.fragments.TermsAndConditionsFragment;

public class AccountPagerAdapter extends FragmentPagerAdapter {

    Context context;
    String[] titles;

    public AccountPagerAdapter(Context context, FragmentManager fragmentManager, String[] titles) {
        super(fragmentManager);
        this.context = context;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        // The page count follows the titles array, so each title is one page; a null array fails
        // here with a NullPointerException.
        return titles.length;
    }

    // Picks the page fragment by its title
    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        if(titles[position].equalsIgnoreCase("Profile")) {
            fragment = new ProfileSummaryFragment();
        }
        else if(titles[position].equalsIgnoreCase("Address Book")) {
            fragment = new AddressBookFragment();
            fragment = AddressBookFragment.newInstance(context, false, null);
        }
        else if(titles[position].equalsIgnoreCase("Order History")) {
            fragment = new OrderHistoryFragment();
        }
        else if(titles[position].equalsIgnoreCase("Terms & Conditions")) {
            fragment = new TermsAndConditionsFragment();
        }
        else if(titles[position].equalsIgnoreCase("Privacy policy")) {
            fragment = new PrivacyPolicyFragment();
        }
        else {
            // Any title not matched above, such as one spelled differently beyond letter case,
            // gets a plain LayoutFragment rather than null.
            fragment = new LayoutFragment();
        }
        return fragment;
    }

}
