/*
 * Holds the startup data handed to the buyer app: the signed-in buyer and access token, pending
 * orders, saved addresses, cart state, shop open status and messages, upgrade flags, the support
 * number and payment URLs. Fields are package-private with no setters, so values are written from
 * outside the getters. Most getters return the stored value as it is, null included. Only the
 * install sources list and the delivery hours get defaults.
 */
package com.belrinia.buyer.model;

import com.privaza.common.p.AddressRecord;

import java.util.ArrayList;
import java.util.List;

public class AppConfig
{
    BuyerDetails user;
    String token;
    List<Order> pendingOrders;
    List<AddressRecord> addressBook;
    int cartItems;
    String serverTime;
    AddressRecord cartAddress;
    /**
     * Kept as four separate hour and minute strings; the two delivering-hours getters below join
     * them.
     */
    DeliveryHours deliveringHours;
    String servingAt;
    List<Double> meatItemWeights;
    List<Double> meatItemPieces;
    List<Double> meatItemSets;
    List<String> installSources;

    boolean open;
    String closedMsg;
    String msg;

    int latestVersion;
    boolean upgrade;
    boolean compulsoryUpgrade;

    String supportContactNumber;
    String paymentURL;
    String paymentCheckURL;
    String outstandingAmountPaymentURL;


    public String getAccessToken() {
        return token;
    }
    public List<Order> getPendingOrders() {
        return pendingOrders;
    }
    public BuyerDetails getBuyerDetails() {
        return user;
    }
    public List<AddressRecord> getAddressBookList() {
        return addressBook;
    }
    public int getCartItemsCount() {
        return cartItems;
    }
    public AddressRecord getCartDeliveryAddress() {
        return cartAddress;
    }
    public String getServerTime() {
        return serverTime;
    }
    public String getServingAt() {
        return servingAt;
    }
    public List<Double> getMeatItemWeights() {
        return meatItemWeights;
    }
    public List<Double> getMeatItemPieces() {
        return meatItemPieces;
    }
    public List<Double> getMeatItemSets() {
        return meatItemSets;
    }
    public List<String> getInstallSources() {
        // Stores the new empty list in the field, so later calls return the same list and any
        // entries a caller adds stay in this object.
        if(installSources==null) installSources = new ArrayList<>();
        return installSources;
    }
    /**
     * Gives "" when no delivery hours were set. Otherwise the parts are joined with a colon, so
     * toHour "21" and toMinutes "30" give "21:30". An unset part appears as the text null, since
     * string concatenation does not fail on null.
     */
    public String getDeliveringHoursEndTime() {
        if(deliveringHours!=null && deliveringHours.getEndTime() != null)
            return deliveringHours.getEndTime();
        return "";
    }
    public String getDeliveringHoursStartTime() {
        if(deliveringHours!=null && deliveringHours.getStartTime() != null)
            return deliveringHours.getStartTime();
        return "";
    }
    public boolean isOpen() {
        return open;
    }
    public String getClosedMessage() {
        return closedMsg;
    }
    public String getAlertMessage() {
        return msg;
    }
    public int getLatestVersion() {
        return latestVersion;
    }
    public boolean isUpgradeAvailable() {
        return upgrade;
    }
    public boolean isCompulsoryUpgrade() {
        return compulsoryUpgrade;
    }
    public String getSupportContactNumber() {
        return supportContactNumber;
    }
    public String getPaymentGatewayURL() {
        return paymentURL;
    }
    public String getPaymentCheckURL() {
        return paymentCheckURL;
    }
    public String getOutstandingPaymentGatewayURL() {
        return outstandingAmountPaymentURL;
    }




    class DeliveryHours
    {
        String fromHour;
        String fromMinutes;
        String toHour;
        String toMinutes;

        public String getStartTime() {
            return fromHour + ":" + fromMinutes;
        }

        public String getEndTime() {
            return toHour + ":" + toMinutes;
        }
    }
}
