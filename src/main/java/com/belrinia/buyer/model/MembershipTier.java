/*
 * Describes one membership tier: the range of a buyer's total ordered value that qualifies for it,
 * the order and delivery-charge discounts it grants, and its display colours. Amounts enter
 * through the constructor as primitives and are boxed into Double fields; getFormattedDetails
 * reads them back through the getters to build an HTML-tagged description, while the colour and
 * type getters supply defaults when their fields are empty.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.AppUtils;

public class MembershipTier {

    // Constructor
    public MembershipTier(boolean status, String type, double buyerTotalOrdersMinimumAmount, double buyerTotalOrdersMaximumAmount, double orderDiscount, double orderMinimumAmount, double orderMaximumDiscount, double deliveryChargesDiscount, double deliveryChargesOrderMinimumAmount) {
        this.st = status;
        this.ty = type;

        this.bo_min = buyerTotalOrdersMinimumAmount;
        this.bo_max = buyerTotalOrdersMaximumAmount;
        this.o_di = orderDiscount;
        this.o_min = orderMinimumAmount;
        this.o_max_di = orderMaximumDiscount;
        this.dc_di = deliveryChargesDiscount;
        this.dc_o_min = deliveryChargesOrderMinimumAmount;
    }

    // Variables
    String _id;
    Double bo_min;
    Double bo_max;
    Double o_di;
    Double o_min;
    Double o_max_di;
    Double dc_di;
    Double dc_o_min;
    boolean st;     // status
    String ty;      // type
    String col1;
    String col2;

    // Getters
    public String getBackgroundColor(){
        if(col1 != null && col1.trim().length() > 0) {
            if(col1.charAt(0) != '#')
                col1 = "#"+col1;
            return col1;
        }

        return "#ffffff";
    }
    public Double getBuyerTotalOrdersMaximumAmount() {
        return bo_max;
    }
    public Double getBuyerTotalOrdersMinimumAmount() {
        return bo_min;
    }
    public Double getDeliveryChargesDiscount() {
        return dc_di;
    }
    public Double getDeliveryChargesOrderMinimumAmount() {
        return dc_o_min;
    }
    /**
     * Builds up to two sections joined by a blank line. Eligibility appears only when the minimum
     * total is positive, worded as a range when the maximum is also positive and as "exceeds"
     * otherwise. Benefits appears when either discount is positive, with one "#" line per positive
     * discount. Example: minimum 500, maximum 0, delivery discount 50 with minimum order 1000 and
     * order discount 0 give an "exceeds ₹ 500" eligibility line and a single Delivery Charges
     * line. Each comparison unboxes a Double, so every amount field must be non-null, which the
     * constructor ensures.
     */
    public String getFormattedDetails(){

        /*
        Eligibility
            Total ordered value exceeds 500/-; or
            Total ordered value between 500/- and 5000/-
        Benefits
            Delivery Charges: 50% off (min order: 1000/-)
            Discount: 2% off (min order: 1000/-, max discount: 200/-)
         */

        String formatted = "";

        if(getBuyerTotalOrdersMinimumAmount() > 0) {
            formatted += "<b>Eligibility</b><br>";
            if(getBuyerTotalOrdersMaximumAmount() > 0)
                formatted += "Total ordered value between <b>\u20b9 "+ AppUtils.formatGroupedNumber(getBuyerTotalOrdersMinimumAmount())+"</b> and <b>\u20b9 "+AppUtils.formatGroupedNumber(getBuyerTotalOrdersMaximumAmount())+"</b>";
            else
                formatted += "Total ordered value exceeds <b>\u20b9 "+AppUtils.formatGroupedNumber(getBuyerTotalOrdersMinimumAmount())+"</b>";
        }

        if(getDeliveryChargesDiscount() > 0 || getOrderDiscount() > 0) {
            // The section break is added only when an Eligibility section precedes it, so a tier
            // with no minimum starts directly with Benefits.
            formatted += (formatted.length() > 0 ? "<br><br>" : "") + "<b>Benefits</b>" + "<br>";

            if(getDeliveryChargesDiscount() > 0) {
                formatted += "<b>#</b> Delivery Charges: <b>" + AppUtils.formatDouble(getDeliveryChargesDiscount()) +"%</b> off"+(getDeliveryChargesOrderMinimumAmount() > 0 ? " (min order: <b>\u20b9 "+AppUtils.formatGroupedNumber(getDeliveryChargesOrderMinimumAmount())+"</b>)" : "");
            }
            if(getOrderDiscount() > 0) {
                formatted += (getDeliveryChargesDiscount() > 0 ? "<br>" : "") + "<b>#</b> Discount: <b>" + AppUtils.formatDouble(getOrderDiscount()) +"%</b> off";
                // The parenthesised note lists min order before max discount and puts ", " between
                // them only when both are positive, giving "(min order: ₹ X, max discount: ₹ Y)"
                // or "(max discount: ₹ Y)".
                if(getOrderMinimumAmount() > 0 || getOrderMaximumDiscount() > 0)
                    formatted += " ("+(getOrderMinimumAmount() > 0 ? "min order: <b>\u20b9 "+AppUtils.formatGroupedNumber(getOrderMinimumAmount())+"</b>" : "")+(getOrderMaximumDiscount() > 0 ? (getOrderMinimumAmount() > 0 ? ", " : "") +"max discount: <b>"+"\u20b9"+" "+AppUtils.formatGroupedNumber(getOrderMaximumDiscount())+"</b>" : "")+")";
            }
        }

        return formatted;
    }
    public String getID() {
        return _id;
    }
    public Double getOrderDiscount() {
        return o_di;
    }
    public Double getOrderMaximumDiscount() {
        return o_max_di;
    }
    public Double getOrderMinimumAmount() {
        return o_min;
    }
    public boolean getStatus() {
        return st;
    }
    /**
     * Same normalisation as getBackgroundColor, applied to col2 and defaulting to black "#000000".
     */
    public String getTextColor(){
        if(col2 != null && col2.trim().length() > 0) {
            if(col2.charAt(0) != '#')
                col2 = "#"+col2;
            return col2;
        }

        return "#000000";
    }
    public String getType(){
        if(ty == null)
            return "";
        return ty;
    }
    /**
     * Maps the codes bm, sm, gm, dm and pm, ignoring case, to a member-level label; null, empty or
     * any other code gives "-", whereas getType returns the raw code or "".
     */
    public String getTypeName() {
        if(ty != null && ty.length() > 0) {
            if(ty.equalsIgnoreCase("bm"))
                return "Bronze Member";
            else if(ty.equalsIgnoreCase("sm"))
                return "Silver Member";
            else if(ty.equalsIgnoreCase("gm"))
                return "Gold Member";
            else if(ty.equalsIgnoreCase("dm"))
                return "Diamond Member";
            else if(ty.equalsIgnoreCase("pm"))
                return "Platinum Member";
        }
        return  "-";
    }

    // Setters
    public MembershipTier setID(String _id) {
        this._id = _id;
        return this;
    }
}
