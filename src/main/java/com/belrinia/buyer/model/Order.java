/*
 * Holds one placed order's amounts, items, delivery address and contact data, and turns them into
 * display values. Most getters return a field as is. The rest derive values: a payment code
 * becomes a label, paid amounts become a multi-line payment summary, delivery timestamps become
 * formatted dates, and amounts combine into a subtotal. Item getters never return null. The only
 * writes are setOrderStaus and getDeliveryAddressID.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.utils.LatLngUtils;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("unused")
public class Order
{
    String _id;

    String oid;
    String cd;
    String os;
    String gid;

    /**
     * Read by getCouponCashback; unlike the coupon discount di, it is not part of getSubTotal.
     */
    double cba;

    boolean pf;
    String mfd;

    int pt;
    /**
     * The initial total and initial wallet amount sit beside the current ta and wa;
     * getPaymentString shows iwa only when it differs from wa.
     */
    double ita;
    double iwa;
    double ta;
    double wa;
    double caa;
    double ref;
    double opa;

    Coupon cc;
    double di;
    double mdi;
    double mdcdi;
    double modi;

    /**
     * May stay null; the item getters replace that with an empty list.
     */
    List<PlacedOrderItem> i;

    String dby;
    String dsy;
    String ad;
    String da;
    String p;
    String r;
    String l;
    String s1;
    String s2;
    String lm;
    String pin;
    String s;
    String c;
    String pos;

    String n;
    String m;
    String am;
    String e;
    double delfee;
    double svchg;
    double govtax;
    double suchg;
    double mpt;

    String si;


    public String getID() {
        return _id;
    }

    public boolean isGivenFeedback() {
        return pf;
    }

    /**
     * Any non-empty mfd counts as set, even whitespace; no date is parsed.
     */
    public boolean isAlreadyRemindedFeedbackForLater() {
        if (mfd != null && mfd.length() > 0) {
            return true;
        }
        return false;
    }

    public String getMovedFeedbackDate() {
        return mfd;
    }

    public String getGroupOrderID()
    {
        return gid;
    }

    public String getOrderID()
    {
        return oid;
    }

    /**
     * Returns the formatted cd, or null when cd is null.
     */
    public String getCreatedDate() {
        if(cd != null) {
            return DateUtils.formatUtcTimestamp(cd);
        }
        return cd;
    }

    public String getStatus()
    {
        return os;
    }

    /**
     * The empty list returned for a null i is not stored, so items added to it are not kept on the
     * order.
     */
    public List<PlacedOrderItem> getOrderItems()
    {
        if(i == null)
        {
            return new ArrayList<>();
        }
        return i;
    }

    /**
     * Builds a new list on each call, so callers may change it. An item is kept only when its
     * feedback is not yet submitted and the status check below passes.
     */
    public List<PlacedOrderItem> getOrderItemsExcludingSubmittedFeedbackItemsAndFailedItems()
    {
        List<PlacedOrderItem> filteredItems = new ArrayList<>();

        if(i != null && i.size() > 0) {
            for(int index=0; index<i.size(); index++) {
                // Status 5 is rejected, 6 is failed
                if (i != null && !i.get(index).isSubmittedFeedback() && i.get(index).getStatus() != 5 && i.get(index).getStatus() != 6) {
                    filteredItems.add(i.get(index));
                }
            }
        }
        return filteredItems;
    }

    /**
     * Joins each non-null item's capitalized name, category and size with ", ", so two items give
     * "A, B". With no items the result is empty.
     */
    public String getOrderItemsNames()
    {
        String allItemNames = "";

        if(i != null && i.size() > 0)
        {
            for(int index=0; index<i.size(); index++)
            {
                if(i.get(index) != null) {

                    String itemNameString = AppUtils.capitalize(i.get(index).getMeatItemDetails().getNameWithCategoryAndSize());

                    if(allItemNames.length()>0) {
                        allItemNames += ", ";
                    }
                    allItemNames += (itemNameString);
                }
            }
        }

        return allItemNames;
    }

    public double getRefundedAmount() { return ref; }

    public double getOnlinePaymentAmount() {
        return opa;
    }

    /**
     * Codes 1 to 4 each have their own label, and 6, 7 and 8 share one. Any other code, including
     * 5 or 0 from an unset field, yields an empty string.
     */
    public String getPaymentType() {
        if(pt == 1) {
            return "Cash on delivery";
        }
        else if(pt == 2) {
            return "Credit card";
        }
        else if(pt == 3) {
            return "Debit card";
        }
        else if(pt == 4) {
            return "Net banking";
        }
        else if(pt == 6 || pt == 7 || pt == 8) {
            return "Online payment";
        }
        return "";
    }

    /**
     * Lists each payment mode used, one per line, in the order wallet, online, cash. An amount is
     * added in brackets only when another mode is also used: wa 100 with opa 250 gives two lines
     * with amounts, while wa 100 alone gives just Wallet.
     */
    public String getPaymentString() {

        String paymentString = "";

        if(wa > 0 || iwa > 0) {

            paymentString += "Wallet" + (opa > 0 || caa > 0 ? " (₹ "+ AppUtils.formatGroupedNumber(wa)+")" : "");

            // The initial wallet amount is appended only when it differs from the current one, for
            // example iwa 200 and wa 150.
            if(iwa > 0 && iwa != wa) {
                paymentString += " [Initial: ₹ "+ AppUtils.formatGroupedNumber(iwa)+"]";
            }

        }
        if(opa > 0) {

            // The newline is added only after an earlier line, so the string never starts with
            // one.
            if(paymentString.length() > 0) { paymentString += "\n"; }
            paymentString += "Online payment" + (wa > 0 || caa > 0 ? " (₹ "+ AppUtils.formatGroupedNumber(opa)+")" : "");
        }
        if(caa > 0) {

            if(paymentString.length() > 0) { paymentString += "\n"; }
            paymentString += "Cash on delivery" + (wa > 0 || opa > 0 ? " (₹ "+ AppUtils.formatGroupedNumber(caa)+")" : "");
        }

        return paymentString;
    }


    public double getTotalAmount()
    {
        return ta;
    }

    /**
     * Adds the coupon and membership discounts back to the total and removes the delivery,
     * service, surcharge and tax amounts. For example, ta 500, di 50, mdi 20, delfee 30 and the
     * rest 0 give 540. The delivery and order membership discounts are not included.
     */
    public double getSubTotal() { return ta+di+mdi-delfee-svchg-suchg-govtax; }

    public double getInitialTotalAmount() { return ita; }

    public double getWalletAmount() { return wa; }

    public double getInitialWalletAmount() { return iwa; }

    public double getCODAmount() { return caa; }

    public double getMaxCartPreparationTime() {
        return mpt;
    }

    public double getMembershipDiscount() {
        return mdi;
    }

    public double getMembershipDeliveryDiscount() {
        return mdcdi;
    }

    public double getMembershipOrderDiscount() {
        return modi;
    }

    public double getCouponDiscount(){
        return di;
    }

    public double getCouponCashback(){
        return cba;
    }

    public String getCouponcode() {
        if(cc != null)
        {
            return cc.getCouponCode();
        }
        return "";
    }


    /**
     * Formats dby, unlike getDeliveryDate which returns it raw; a null dby gives null here but an
     * empty string there.
     */
    public String getDeliveryDateInISTFormat()
    {
        if(dby != null) {
            return DateUtils.formatUtcTimestamp(dby);
        }
        return dby;
    }

    public String getDeliveryDate()
    {
        if(dby != null)
        {
            return dby;
        }
        return "";
    }

    /**
     * With a start time dsy, shows the date of dby and a time window from dsy to dby. Without it,
     * shows one date and time taken from dby alone.
     */
    public String getFormattedDeliveryDate() {

        if(dsy != null && dsy.trim().length() > 0) {
            return DateUtils.convertUtcToFormat(dby, "MMM dd, yyyy")+", "+DateUtils.convertUtcToFormat(dsy, "hh:mm a")+" to "+DateUtils.convertUtcToFormat(dby, "hh:mm a");
        }
        else {
            return DateUtils.convertUtcToFormat(dby, "MMM dd yyyy, hh:mm a");
        }

    }

    /**
     * The placeholder is written into ad, so the first call changes the order and later calls
     * return it without the check.
     */
    public String getDeliveryAddressID()
    {
        if(ad == null)
        {
            // If address id is null then fake it with some static string
            ad = "DUMMY_ID";
        }
        return ad;
    }

    public String getDeliveryAddress()
    {
        return da;
    }

    public String getDeliveryAddressPremise() {
        return p;
    }

    public String getDeliveryAddressRoadNo() {
        return r;
    }

    public String getDeliveryAddressLocality() {
        return l;
    }

    public String getDeliveryAddressSubLocalityLevel1() {
        return s1;
    }

    public String getDeliveryAddressSubLocalityLevel2() {
        return s2;
    }

    public String getDeliveryAddressLandmark() {
        return lm;
    }

    public String getDeliveryAddressPinCode() {
        return pin;
    }

    public String getDeliveryAddressState() {
        return s;
    }

    public String getDeliveryAddressCountry() {
        return c;
    }

    public LatLng getDeliveryAddressLatLng()
    {
        return LatLngUtils.parseLatLng(pos);
    }

    public String getDeliveryAddressLatLngString()
    {
        LatLng deliveryAddressLatLng = getDeliveryAddressLatLng();
        return deliveryAddressLatLng.latitude+","+deliveryAddressLatLng.longitude;
    }

    public String getCustomerMobile() {
        return m;
    }

    public String getCustomerAlternateMobile() {
        return am;
    }

    /**
     * Starts from the primary mobile m. An alternate number adds labels to both numbers, and the
     * trimmed email goes on its own line. With neither set, m is returned unlabeled.
     */
    public String getFormattedContactDetails() {

        String details = m;

        if(am != null && am.trim().length() > 0) {
            details+=" (Primary)\n"+am+" (Alternate)";
        }

        if(e != null && e.trim().length() > 0) {
            details+="\n"+e.trim();
        }
        return details;
    }

    public String getCustomerName()
    {
        return n;
    }

    public String getCustomerEmail() {
        return e;
    }

    public double getDeliveryCharges() {
        return delfee;
    }

    public double getServiceCharges() {
        return svchg;
    }

    public double getGovernmentTaxes() {
        return govtax;
    }

    public double getSurcharges() { return suchg; }

    public String getSpecialInstructions() {
        return si;
    }

    public void setOrderStaus(String newStatus)
    {
        os = newStatus;
    }
}
