/*
 * Holds one wallet transaction: its type code, amount, comment, ending balance, created date and
 * an optional order reference. Getters turn the type code into a label and fall back from the
 * readable order ID to the internal one.
 */
package com.belrinia.buyer.model;

public class WalletTransaction {

    String _id;
    String ty;      // type
    double amt;     // amount
    String cmt;     // comments
    double eb;      // ending balance
    String cd;      // created date
    OrderReference o;


    class OrderReference{
        String _id;
        String oid;     // readable order ID
    }


    public String getID(){
        return _id;
    }
    public String getType(){
        if(ty != null)
            return ty;
        return "";
    }

    /**
     * The codes "o", "cb" and "ref" map to labels ignoring case. Any other code is returned as is,
     * and a null code as "".
     */
    public String getTypeString(){
        String type = getType();
        if(type.equalsIgnoreCase("o"))
            return "Order";
        else if(type.equalsIgnoreCase("cb"))
            return "Cashback";
        else if(type.equalsIgnoreCase("ref"))
            return "Refund";
        return type;
    }

    public String getOrderID() {
        if(o != null)
            return o._id;
        return null;
    }
    /**
     * Uses the internal _id when oid is null, and returns null without an order reference. getLink
     * returns the same value.
     */
    public String getOrderReadableID(){
        if(o != null)
            return o.oid == null ? o._id : o.oid;
        return null;
    }

    public double getAmount() {
        return amt;
    }
    public String getComments() {
        return cmt;
    }

    public String getLink() {
        if(o != null)
            return o.oid == null ? o._id : o.oid;
        return null;
    }



    public double getEndingBalance() {
        return eb;
    }

    public String getCreatedDate() {
        return cd;
    }


}
