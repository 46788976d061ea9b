/*
 * Serializable buyer profile whose short field names are explained by their trailing comments. The
 * three constructors fill nothing, only the ID and name, or the core profile; every other field
 * stays at its Java default until set. Getters mostly return fields as stored, while the install
 * source and membership type are defaulted or mapped. Setters exist only for the name, email,
 * birth date, anniversary and marital status.
 */
package com.belrinia.buyer.model;

import java.io.Serializable;

public class BuyerDetails implements Serializable
{
    String _id;

    String cd;          // joined date
    String m;           // mobile
    String f;           // name
    String r;           // referral id
    String d;           // date of birth
    String a;           // anniversary
    String e;           // email
    boolean mr;         // matrial status
    String l;

    String ud;
    String fcm;         // FCM registration id
    String is;          // install source


    String mt;          // membership type
    double mdi;         // membership discount
    double modi;        // membership order discount
    double mdcdi;       // membership delivery charges discount

    long lp;            // loyalty points
    double amt;         // outstanding amount

    boolean ros;        // rated on playstore
    boolean sb;         // super buyer
    boolean palt;       // promotional alerts preference



    //=================== Methods ===================
    public BuyerDetails(){}
    public BuyerDetails(String _id, String name)
    {
        this._id = _id;
        this.f = name;
    }
    /**
     * Leaves install source, the membership fields, loyalty points, outstanding amount and the
     * flags at null, 0 or false.
     */
    public BuyerDetails(String _id, String joinedDate, String mobileNumber, String name, String email, String DOB, boolean matrialStatus, String anniversary, String referralID)
    {
        this._id = _id;
        this.cd = joinedDate;
        this.m = mobileNumber;
        this.f = name;
        this.e = email;
        this.d = DOB;
        this.mr = matrialStatus;
        this.a = anniversary;
        this.r = referralID;
    }


    public String getID()
    {
        return _id;
    }
    public String getJoinedDate() {
        return cd;
    }
    public String getMobile() {
        return m;
    }
    public String getName() {
        return f;
    }
    public String getEmail() {
        return e;
    }
    public String getDOB() {
        return d;
    }
    public String getAnniversary() {
        return a;
    }
    public boolean getMatrialStatus() {
        return mr;
    }
    public String getReferralID() {
        return r;
    }
    public String getInstallSource() {
        // Writes the empty string back to the field, so later reads and serialization see ""
        // instead of null.
        if(is==null)is="";
        return is;
    }
    public String getFCMRegistrationID() {
        return fcm;
    }


    public double getOutstandingAmount() {
        return amt;
    }
    public long getLoyaltyPoints() {
        return lp;
    }
    public boolean isRatedOnPlaystore() {
        return ros;
    }


    public boolean isSuperBuyer() {
        return sb;
    }
    public boolean getPromotionalAlertsPreference() {
        return palt;
    }
    /**
     * Maps the stored code case-insensitively to a label, so "GM" and "gm" both give "Gold
     * Member". A null code, or any code outside the four listed such as "xm", falls through to
     * "Bronze Member", so callers cannot tell a bronze buyer from an unknown code.
     */
    public String getMembershipType() {
        if(mt!=null)
        {
            if(mt.equalsIgnoreCase("sm"))
                return "Silver Member";
            else if(mt.equalsIgnoreCase("gm"))
                return "Gold Member";
            else if(mt.equalsIgnoreCase("dm"))
                return "Diamond Member";
            else if(mt.equalsIgnoreCase("pm"))
                return "Platinum Member";
        }
        return "Bronze Member";
    }
    public double getMembershipOrderDiscount() {
        return modi;
    }
    public double getMembershipDeliveryChargesDiscount() {
        return mdcdi;
    }


    /**
     * Returns mdi, which is kept apart from the order discount modi and the delivery charges
     * discount mdcdi.
     */
    public double getMembershipDiscout() {
        return mdi;
    }


    public void setName(String name) {
        this.f = name;
    }
    public void setEmail(String email) {
        this.e = email;
    }
    public void setDOB(String DOB) {
        this.d = DOB;
    }
    public void setAnniversary(String anniversary) {
        this.a = anniversary;
    }
    public void setMatrialStatus(boolean matrialStatus) {
        this.mr = matrialStatus;
    }
}
