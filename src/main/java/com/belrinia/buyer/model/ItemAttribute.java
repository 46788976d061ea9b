/*
 * Holds an attribute ID and a chosen option ID, the only two fields the constructor sets; _id and
 * n start as null.
 */
package com.belrinia.buyer.model;

public class ItemAttribute
{
    String _id;
    String n;

    public ItemAttribute(String selectedValueID, String selectedOptinID)
    {
        this.at = selectedValueID;
        this.opt = selectedOptinID;
    }

    String at;
    String opt;

    public String getOptionAccessID()
    {
        return _id;
    }

    public String getName()
    {
        return n;
    }
    public String getOptinID()
    {
        return opt;
    }

    public String getAttributeID(){
        return at;
    }
}
