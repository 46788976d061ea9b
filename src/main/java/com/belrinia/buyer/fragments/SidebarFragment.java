/*
 * Builds the side menu panel: a header that shows either the saved delivery address or the logo, a
 * membership label, a list of menu rows, and a support dialog with helpdesk, chat and call
 * buttons. onViewCreated wires the views, refreshes the header, then builds the rows; the rows
 * must exist before updateItemVisibility runs, because it indexes itemViews. Broadcasts carrying a
 * "type" extra refresh row visibility, the membership label or the delivery address. Tapping the
 * delivery address opens a picker for result; the returned address is checked with the
 * availability API before the button text changes and the SidebarListener is told.
 */
package com.belrinia.buyer.fragments;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.privaza.common.callback.ButtonCallback;
import com.privaza.common.utils.AppUtils;
import com.privaza.common.p.AddressRecord;
import com.privaza.common.p.PostalAddress;
import com.belrinia.buyer.R;
import com.belrinia.buyer.activities.AddressBookActivity;
import com.belrinia.buyer.activities.CrispActivity;
import com.belrinia.buyer.activities.LegalActivity;
import com.belrinia.buyer.activities.LocationSelectionActivity;
import com.belrinia.buyer.activities.LoyaltyProgramActivity;
import com.belrinia.buyer.activities.MapLocationSelectionActivity;
import com.belrinia.buyer.activities.OrderHistoryActivity;
import com.belrinia.buyer.activities.ProfileActivity;
import com.belrinia.buyer.activities.ReferFriendActivity;
import com.belrinia.buyer.activities.SettingsActivity;
import com.belrinia.buyer.activities.WalletActivity;
import com.belrinia.buyer.api.GeneralApi;
import com.belrinia.buyer.api.model.AvailabilityResponse;
import com.belrinia.buyer.callbacks.BuyerCallback;
import com.belrinia.buyer.model.BuyerDetails;
import com.belrinia.buyer.preferences.LocationPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SidebarFragment extends BaseFragment implements View.OnClickListener{

    // DECLARATIONS
    LinearLayout headerLocationLayout;
    ImageView headerLogoView;

    /**
     * One inflated row per entry of sidebarItems, at the same index; null until
     * populateSidebarItems runs.
     */
    View[] itemViews;
    /**
     * Each map holds the row's "itemName" String and its "itemImage" drawable resource id.
     */
    List<Map<String, Object>> sidebarItems = new ArrayList<>();
    LinearLayout itemsHolder;

    /**
     * The session's delivery address as last read by updateDeliveryLocation; onActivityResult uses
     * a local of the same name, so it does not write this field.
     */
    AddressRecord selectedAddress;

    Button deliverLocationButton;
    Button helpdeskButton;
    Button sendMessageButton;
    Button callUsButton;

    TextView membershipText;

    /**
     * Created once per view in onViewCreated, shown by the "Support" row, and dismissed by each of
     * its three buttons before they act.
     */
    AlertDialog supportDialog;

    /**
     * May be null; every call on it is guarded.
     */
    SidebarListener sidebarListener;


    // OVERRIDE METHODS
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        new LocationPreferences(context).reset();

        registerReceiver("SIDEBAR_RECEIVER");

        // SECTION 1 - HEADER
        membershipText = view.findViewById(R.id.membership);
        membershipText.setOnClickListener(this);
        headerLocationLayout = view.findViewById(R.id.header_location);
        headerLogoView = view.findViewById(R.id.header_logo);

        // SECTION 2 - SUPPORT DIALOG
        supportDialog = new AlertDialog.Builder(context).create();
        // The layout is inflated with no parent because the dialog hosts it through setView; its
        // buttons are found on supportView, not on the fragment view.
        View supportView = layoutInflater.inflate(R.layout.dialog_support, null);
        supportDialog.setView(supportView);

        // SECTION 3 - DELIVERY LOCATION && CALL && HELPDESK && SEND MESSAGE
        deliverLocationButton = view.findViewById(R.id.deliver_location);
        deliverLocationButton.setOnClickListener(this);
        helpdeskButton = supportView.findViewById(R.id.helpdesk);
        helpdeskButton.setOnClickListener(this);
        sendMessageButton = supportView.findViewById(R.id.send_message);
        sendMessageButton.setOnClickListener(this);
        callUsButton = supportView.findViewById(R.id.call_us);
        callUsButton.setOnClickListener(this);

        // SECTION 4 - UPDATE
        updateMembershipDisplay();
        updateDeliveryLocation();

        // SECTION 5 - ITEMS
        itemsHolder = view.findViewById(R.id.itemsHolder);
        // itemsHolder must be assigned first; populateSidebarItems finishes with
        // updateItemVisibility, which repeats both header refreshes once the rows exist.
        populateSidebarItems();
    }

    @Override
    public void onBroadcastReceived(String action, Intent intent) {
        super.onBroadcastReceived(action, intent);
        try
        {
            // If the "type" extra is missing, equalsIgnoreCase throws and the empty catch drops
            // the broadcast; a type matching none of the three cases does nothing.
            String type = intent.getStringExtra("type");

            if(type.equalsIgnoreCase("DISPLAY_USER_SESSION_INFO")) {
                // updateItemVisibility also refreshes the membership label and the delivery
                // header, so this one type updates the whole panel.
                updateItemVisibility();
            }
            else if(type.equalsIgnoreCase("DISPLAY_MEMBERSHIP_DETAILS")) {
                updateMembershipDisplay();
            }
            else if(type.equalsIgnoreCase("DISPLAY_DELIVERY_LOCATION")) {
                updateDeliveryLocation();
            }
        }catch (Exception e){}
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // 7 is the request code passed to startActivityForResult in onClick, and a result code of
        // 7 marks a chosen address; any other result, including a cancel, is ignored.
        if(requestCode==7){ // Looking for Delivery location

            if(resultCode==7){
                try {
                    // The picker returns the address as JSON, which Gson turns into a
                    // PostalAddress; a null data intent or bad JSON throws and is only printed.
                    final PostalAddress selectedAddress = new Gson().fromJson(data.getStringExtra("deliver_location_json"), PostalAddress.class);

                        // With items in the cart, the user must confirm first and only the "YES"
                        // button goes on; with an empty cart the check runs at once.
                        if (sessionManager.getCartCount() > 0) {
                            showTwoButtonDialog(false, "Alert", "Sorry, changing the delivery location will clear your meat basket.\n\nDo you want to change your delivery location?", "NO", "YES", new ButtonCallback() {
                                @Override
                                public void onButtonClick(int button, String action) {
                                    if (action.equalsIgnoreCase("YES"))
                                        checkDeliveryLocation(selectedAddress);
                                }
                            });
                        }
                        else { checkDeliveryLocation(selectedAddress); }
                }
                catch (Exception e) { e.printStackTrace();
                }
            }
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sidebar, container, false);
    }

    @Override
    public void onClick(View view) {

        // One listener serves every view here, so the clicked view is matched by identity against
        // the stored fields.
        if(view == membershipText){
            if(sessionManager.isLoyaltyProgramEnabled())
                startActivity(new Intent(context, LoyaltyProgramActivity.class));
        }
        else if(view == deliverLocationButton){
            // -1 is passed as the position so the listener can tell the delivery button apart from
            // a menu row, whose positions start at 0.
            if(sidebarListener != null)
                sidebarListener.onSidebarItemSelected(-1);

            // With saved history the user picks from past locations, otherwise from a map; both
            // paths return through onActivityResult with request code 7.
            if(sessionManager.hasLocationHistory()) {
                Intent intent = new Intent(context, LocationSelectionActivity.class);
                intent.putExtra("isForActivityResult", true);
                startActivityForResult(intent, 7);
            }
            else{
                Intent intent = new Intent(context, MapLocationSelectionActivity.class);
                intent.putExtra("isForActivityResult", true);
                startActivityForResult(intent, 7);
            }
        }
        // SUPPORT DIALOG
        else if(view == helpdeskButton) {
            supportDialog.dismiss();
            getAnalyticsTracker().sendEvent(true, "Support", "Support channel", "Helpdesk");
        }
        else if(view == sendMessageButton) {
            supportDialog.dismiss();
            getAnalyticsTracker().sendEvent(true, "Support", "Support channel", "Chat");
            startActivity(new Intent(context, CrispActivity.class));
        }
        else if(view == callUsButton) {
            supportDialog.dismiss();
            getAnalyticsTracker().sendEvent(true, "Support", "Support channel", "Call");
            // ACTION_VIEW with a tel: URI opens the dialer with the number filled in, so the user
            // still has to place the call.
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:" + sessionManager.getSupportContactNumber())));
        }
    }



    // OTHER METHODS
    public void setDeliveryAddressText(String addressText){
        deliverLocationButton.setText(addressText);
    }

    /**
     * Shows the address header only when the session holds an address with a non-null full
     * address; otherwise it shows the logo, and the button keeps its previous text.
     */
    public void updateDeliveryLocation(){
        selectedAddress = sessionManager.getDeliverLocation();
        if(selectedAddress !=null && selectedAddress.getFullAddress()!=null) {
            headerLocationLayout.setVisibility(View.VISIBLE);
            headerLogoView.setVisibility(View.GONE);
            deliverLocationButton.setText(sessionManager.getDeliverLocation().getFullAddress());
        }
        else{
            headerLocationLayout.setVisibility(View.GONE);
            headerLogoView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Shows a progress message and asks the API about the address's id and coordinates. On success
     * with service available, it sets the button text and notifies the listener; with no service
     * it shows the no-service dialog; on failure it offers a retry that calls this method again
     * with the same address, sending a new request each time.
     */
    final void checkDeliveryLocation(final PostalAddress address){

        showMessage("Checking availability...");

        getApiService().getGeneralApi().checkAvailabilityAtLocation(address.getId(), address.getLatLng(), new GeneralApi.LocationCallback() {
            @Override
            public void onResult(boolean status, int responseCode, String message, AvailabilityResponse locationDetails) {
                dismissMessageDialog();
                if(status) {
                    if(locationDetails.isAvailable()) {
                        // The session is not written here, so a later updateDeliveryLocation shows
                        // whatever address the session holds.
                        setDeliveryAddressText(address.getFullAddress());
                        if(sidebarListener!=null)
                            sidebarListener.onDeliveryLocationSelected(address, locationDetails);
                    }
                    else
                        activity.showNoServiceDialog(new AddressRecord(address), null);
                }
                else {
                    showTwoButtonDialog(true, "Error!", "Something went wrong while checking availability at selected location.\n\nPlease try again!", "CANCEL", "RETRY", new ButtonCallback() {
                        @Override
                        public void onButtonClick(int button, String action) {
                            if(action.equalsIgnoreCase("RETRY"))
                                checkDeliveryLocation(address);
                        }
                    });
                }
            }
        });
    }

    /**
     * Hides the label when there is no session, or when the tier is null, blank after trimming, or
     * "Bronze Member" in any case. For example, "Gold Member" is shown through AppUtils.spaceOut,
     * while "   " is hidden. Any exception is swallowed and leaves the label as it was.
     */
    public void updateMembershipDisplay(){
        try {
            if(sessionManager.isSessionActive()) {
                String membershipTierName = sessionManager.getMembershipType();
                if (membershipTierName == null || membershipTierName.trim().length() == 0 || membershipTierName.equalsIgnoreCase("Bronze Member"))
                    membershipText.setVisibility(View.GONE);
                else {
                    membershipText.setVisibility(View.VISIBLE);
                    membershipText.setText(AppUtils.spaceOut(membershipTierName, 2));
                }
            }
            else{
                membershipText.setVisibility(View.GONE);
            }
        }catch (Exception e){}
    }

    public void populateSidebarItems(){

        // The two arrays are parallel, with the name at index i using the icon at index i, so a
        // new row needs an entry in both at the same position.
        String[]  itemNames = { "You",  "Order history",  "Wallet",  "Loyalty program", "Refer a friend", "Legal", "Support", "Rate our app", "Settings", "Login/Register" };
        int[]     itemIcons = { R.drawable.ic_profile, R.drawable.ic_previous, R.drawable.ic_wallet_grey, R.drawable.ic_loyality_center, R.drawable.ic_refer_friend, R.drawable.ic_gavel_grey, R.drawable.ic_support, R.drawable.ic_rate, R.drawable.ic_settings, R.drawable.ic_login_grey };

        // The list is rebuilt for each created view, so a view created again for the same
        // fragment gets each item once.
        sidebarItems.clear();
        for(int i=0; i<itemNames.length; i++){
            Map<String, Object> curItem = new HashMap<>();

            curItem.put("itemName", itemNames[i]);
            curItem.put("itemImage", itemIcons[i]);

            sidebarItems.add(curItem);
        }

        // Sized from the list just built, so itemViews[i] always belongs to sidebarItems.get(i).
        itemViews = new View[sidebarItems.size()];

        for(int i=0; i<sidebarItems.size(); i++){
            View itemView =  layoutInflater.inflate(R.layout.view_sidebar_item, null, false);
            itemViews[i] = itemView;
            itemsHolder.addView(itemView);

            TextView titleText = itemView.findViewById(R.id.title);
            ImageView imageView = itemView.findViewById(R.id.image);

            titleText.setText(sidebarItems.get(i).get("itemName").toString());
            imageView.setBackgroundResource((int)sidebarItems.get(i).get("itemImage"));

            // A final copy of i is needed for the anonymous listener; each row's selector button
            // reports its own index.
            final int position = i;
            Button itemSelectorButton = itemView.findViewById(R.id.itemSelector);
            itemSelectorButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onSidebarItemClicked(position);
                }
            });
        }

        // The rows now exist, so session-dependent rows can be shown or hidden.
        updateItemVisibility();
    }

    public void setSidebarListener(SidebarListener listener){ this.sidebarListener = listener; }


    /**
     * Notifies the listener with the index first, then chooses the action by the row's name, not
     * by its position, so renaming a row means changing the matching strings here and in
     * updateItemVisibility. For example, position 5 is "Legal", which logs an event and opens
     * LegalActivity; a name that matches no branch shows an "under construction" snackbar.
     */
    public void onSidebarItemClicked(int position){
        if (sidebarListener != null)
            sidebarListener.onSidebarItemSelected(position);

        String itemName = sidebarItems.get(position).get("itemName").toString();
        // contains matches any name holding "You" in that case; among the current names only index
        // 0 does.
        if (itemName.contains("You")) {
            Intent intent = new Intent(context, ProfileActivity.class);
            startActivity(intent);
        } else if(itemName.equalsIgnoreCase("Login/Register")){
            // Starts the mobile sign-in flow; only a successful result shows a message.
            startRegisterWithMobile(new BuyerCallback() {
                @Override
                public void onResult(boolean isSuccessful, String message, BuyerDetails buyerDetails) {
                    if(isSuccessful)
                        showSnackbarWithAction("Logged in successfully.", null, null);
                }
            });
        }
        else if (itemName.equalsIgnoreCase("Order history")) {
            Intent intent = new Intent(context, OrderHistoryActivity.class);
            startActivity(intent);
        } else if (itemName.equals("Address book")) {
            Intent intent = new Intent(context, AddressBookActivity.class);
            startActivity(intent);
        } else if (itemName.equals("Wallet")) {
            Intent intent = new Intent(context, WalletActivity.class);
            startActivity(intent);
        }
        else if (itemName.equals("Loyalty program")) {
            // Same guard as tapping the membership label, so the row does nothing when the program
            // is off.
            if(sessionManager.isLoyaltyProgramEnabled()) {
                Intent intent = new Intent(context, LoyaltyProgramActivity.class);
                startActivity(intent);
            }
        }
        else if(itemName.equalsIgnoreCase("Refer a Friend")){
            getAnalyticsTracker().sendEvent(true, "Growth", "Refer friend", "");

            Intent intent = new Intent(context, ReferFriendActivity.class);
            startActivity(intent);
        }
        else if(itemName.equalsIgnoreCase("Legal")){
            getAnalyticsTracker().sendEvent(true, "General", "Legal", "");

            Intent intent = new Intent(context, LegalActivity.class);
            startActivity(intent);
        }
        else if(itemName.equalsIgnoreCase("Support")){
            getAnalyticsTracker().sendEvent(true, "Support", "Support", "");

            supportDialog.show();
        }
        else if(itemName.equalsIgnoreCase("Rate our app")){
            getAnalyticsTracker().sendEvent(true, "Growth", "Rate app", "");
            activity.openPlayStore();
        }
        else if (itemName.equalsIgnoreCase("Settings")) {
            Intent intent = new Intent(context, SettingsActivity.class);
            startActivity(intent);
        }
        else {
            showSnackbarWithAction(itemName + " is under construction", null, null);
        }
    }

    /**
     * Rows for the profile, order history and wallet show only while a session is active,
     * "Login/Register" only while none is, and "Loyalty program" follows the program flag. Every
     * other row keeps its current visibility.
     */
    public void updateItemVisibility(){
        for(int i=0; i<sidebarItems.size(); i++){
            String itemName = sidebarItems.get(i).get("itemName").toString();
            if(itemName.contains("You") || itemName.equalsIgnoreCase("Order history") || itemName.equalsIgnoreCase("Wallet"))
                itemViews[i].setVisibility(sessionManager.isSessionActive()?View.VISIBLE:View.GONE);
            else if(itemName.equalsIgnoreCase("Loyalty program"))
                itemViews[i].setVisibility(sessionManager.isLoyaltyProgramEnabled()?View.VISIBLE:View.GONE);
            else if(itemName.equalsIgnoreCase("Login/Register"))
                itemViews[i].setVisibility(sessionManager.isSessionActive()==false?View.VISIBLE:View.GONE);
        }

        // Refreshing the header here lets one call bring the whole panel up to date with the
        // session.
        updateMembershipDisplay();
        updateDeliveryLocation();
    }


    // INTERFACE
    public interface SidebarListener{
        void onSidebarItemSelected(int position);
        void onDeliveryLocationSelected(PostalAddress address, AvailabilityResponse response);
    }
}
