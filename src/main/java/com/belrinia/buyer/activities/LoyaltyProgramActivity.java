/*
 * Loads the membership tiers and, for an active session, the buyer's profile. It then shows the
 * tiers sorted by minimum orders amount from highest to lowest. loadLoyaltyProgram runs from
 * onCreate and reloadData. It requests the tiers, then the profile only when needed, and hands
 * both to showLoyaltyProgram, which fills the list, the savings rows and the orders total and
 * saves the buyer details. A failed request shows a retry message, and an empty tier list shows a
 * toast and leaves the screen.
 */
package com.belrinia.buyer.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.privaza.common.callback.StatusCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.widgets.vNestedScrollView;
import com.privaza.common.widgets.vRecyclerView;
import com.belrinia.buyer.R;
import com.belrinia.buyer.adapters.MembershipAdapter;
import com.belrinia.buyer.api.ProfileApi;
import com.belrinia.buyer.broadcast.BroadcastSender;
import com.belrinia.buyer.callbacks.MembershipListCallback;
import com.belrinia.buyer.model.BuyerSummary;
import com.belrinia.buyer.model.MembershipTier;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Shows the membership tiers. When preferences.isSessionActive() is true, it also shows the buyer's current
 * membership, savings and orders total.
 */
public class LoyaltyProgramActivity extends BuyerBaseActivity {

    /**
     * Scrolled by the expand listener so that a late item that expands stays in view.
     */
    vNestedScrollView scrollView;
    View membershipDetailsView;
    TextView membershipText;
    TextView deliveryDiscountText;
    TextView orderDiscountText;

    /**
     * Hidden, together with the savings panel, when no buyer summary is available.
     */
    View ordersAmountView;
    TextView finalTotalText;

    vRecyclerView membershipsRecycler;
    MembershipAdapter membershipAdapter;

    @Override
    public void reloadData() {
        super.reloadData();
        loadLoyaltyProgram();
    }


    private void showLoyaltyProgram(BuyerSummary buyerSummary, List<MembershipTier> membershipTiers) {

        // A null or empty tier list shows a toast and goes back. The return stops before
        // showContent is called.
        if(membershipTiers == null || membershipTiers.size() == 0) {
            showToast("Currently, we do not have any active Loyalty Program");
            onBackPressed();
            return;
        }

        //Sort memberships
        Collections.sort(membershipTiers, new Comparator<MembershipTier>() {
            @Override
            public int compare(MembershipTier o1, MembershipTier o2) {
                // Comparing o2 with o1 gives descending order, and the list passed in is sorted in
                // place. For example, minimums 0, 5000 and 20000 end up as 20000, 5000, 0.
                return o2.getBuyerTotalOrdersMinimumAmount().compareTo(o1.getBuyerTotalOrdersMinimumAmount());
            }
        });

        showContent();

        membershipAdapter.setMemberships(membershipTiers);

        if(buyerSummary != null && buyerSummary.getBuyerDetails() != null) {

            String buyerMembershipType = buyerSummary.getBuyerDetails().getMembershipType();
            // An empty type, or "Bronze Member" ignoring case and surrounding spaces, hides the
            // savings panel. A type made only of spaces has a length above zero, so it reaches the
            // else branch.
            if (buyerMembershipType.length() <= 0 || buyerMembershipType.trim().equalsIgnoreCase("Bronze Member"))
                membershipDetailsView.setVisibility(View.GONE);
            else {
                membershipDetailsView.setVisibility(View.VISIBLE);
                membershipText.setText(AppUtils.toTitleCase(buyerMembershipType));
                // Each amount is rounded to the nearest whole number before grouping. For example,
                // 1234.5 becomes 1235, then is formatted with the currency sign.
                deliveryDiscountText.setText("\u20b9 "+AppUtils.formatGroupedNumber(Math.round(buyerSummary.getMembershipDeliveryDiscount())));
                orderDiscountText.setText("\u20b9 "+AppUtils.formatGroupedNumber(Math.round(buyerSummary.getMembershipOrderDiscount())));
            }

            // The total is set whenever a summary exists, even when the savings panel is hidden.
            finalTotalText.setText("\u20b9 "+AppUtils.formatGroupedNumber(Math.round(buyerSummary.getFinalTotal())));

            // The membership details broadcast is sent once saveBuyerDetailsAsync calls back, whatever the status.
            preferences.saveBuyerDetailsAsync(buyerSummary.getBuyerDetails(), new StatusCallback() {
                @Override
                public void onStatus(boolean status, int statusCode, String message) {
                    new BroadcastSender(context).displayMembershipDetails();
                }
            });
        }
        else {
            // Without a summary only the tier list stays visible.
            membershipDetailsView.setVisibility(View.GONE);
            ordersAmountView.setVisibility(View.GONE);
        }
    }

    private void loadLoyaltyProgram() {
        showProgressMessage("Loading...");

        // Tiers come first, and the profile request starts only after they arrive. As a result,
        // showLoyaltyProgram always receives the tiers.
        getBelriniaApp().loadMemberships(new MembershipListCallback() {
            @Override
            public void onResult(boolean status, int statusCode, String message, final List<MembershipTier> membershipTiers) {
                if (status) {
                    // The profile is fetched only when preferences.isSessionActive() is true. A failure of
                    // either request shows the same retry message.
                    if(preferences.isSessionActive()) {
                        getApiService().getProfileApi().getProfile(new ProfileApi.ProfileCallback() {
                            @Override
                            public void onResult(boolean status, int statusCode, BuyerSummary buyerSummary) {
                                if(status) {
                                    showLoyaltyProgram(buyerSummary, membershipTiers);
                                }
                                else
                                    showErrorWithRetry("Something went wrong, try again!");
                            }
                        });
                    }
                    else {
                        showLoyaltyProgram(null, membershipTiers);
                    }
                }
                else
                    showErrorWithRetry("Something went wrong, try again!");
            }
        });
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loyalty_program);
        getAnalyticsTracker().sendScreen("Loyalty Program");
        initViews();

        scrollView = (vNestedScrollView) findViewById(R.id.scrollview);

        membershipDetailsView = findViewById(R.id.membershipDetails);
        membershipText = (TextView) findViewById(R.id.membership);
        deliveryDiscountText = (TextView) findViewById(R.id.membership_delivery_charges_savings);
        orderDiscountText = (TextView) findViewById(R.id.membership_orders_savings);

        ordersAmountView = findViewById(R.id.ordersAmountView);
        finalTotalText = (TextView) findViewById(R.id.orders_total);

        membershipsRecycler = (vRecyclerView) findViewById(R.id.membershipsHolder);
        membershipsRecycler.setupVerticalListOrientation();
        // Nested scrolling is turned off so the list does not scroll on its own inside the scroll
        // view.
        membershipsRecycler.setNestedScrollingEnabled(false);
        membershipAdapter = new MembershipAdapter(context, new ArrayList<MembershipTier>(), new MembershipAdapter.MembershipClickListener() {
            @Override
            public void onItemClick(int position) {}
        });
        membershipAdapter.setExpandListener(new MembershipAdapter.MembershipExpandListener() {
            @Override
            public void onExpanded(int position, View itemView) {
                // Expanding an item at position getItemCount()-2 or later scrolls it into view. For example,
                // if getItemCount() is 5, that applies to positions 3 and 4.
                if(position >= membershipAdapter.getItemCount()-2)
                    scrollView.scrollToChildBottom(itemView);
            }
            @Override
            public void onCollapsed(int position, View itemView) {}
        });
        membershipsRecycler.setAdapter(membershipAdapter);

        // Loading starts only after the adapter is attached, because showLoyaltyProgram writes
        // into it.
        loadLoyaltyProgram();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Every menu item, including home, goes back before the superclass sees it.
        onBackPressed();

        return super.onOptionsItemSelected(item);
    }
}
