/*
 * Display category with a name, icon, pattern image, colours, an enabled flag with disabled texts,
 * and parent and child categories of the same type. Colour getters fall back along a chain, and
 * list getters turn null into empty results.
 */
package com.belrinia.buyer.model;

import java.util.ArrayList;
import java.util.List;

public class Category
{
    String _id;
    String c;           // value
    String n;           // name
    String ic;          // icon url
    String bg;          // pattern url
    String col2;        // background color
    String col3;        // gradient color
    String col1;        // status bar color
    String dt;          // disabled title
    String dm;          // disabled message

    boolean en;         // status
    List<Category> p;   // parent categories
    List<Category> s;   // sub categories

    public Category(){}
    /**
     * Sets c to the same value as _id. Colours, parents and the status flag stay unset, so en is
     * false.
     */
    public Category(String _id, String nameText, String imageURL, String iconURL, List<Category> subCategories)
    {
        this._id = _id;
        this.c = _id;
        this.n = nameText;
        this.ic = iconURL;
        this.bg = imageURL;
        this.s = subCategories;
    }


    public String getID(){ return _id; }
    public String getValue(){ return c; }
    public String getName(){ return n; }
    public String getIconURL(){ return ic; }
    public String getPatternURL(){ return bg; }
    public boolean getStatus(){ return en; }
    public String getDisabledTitle() {
        return dt;
    }
    public String getDisabledMessage() {
        return dm;
    }
    public String getBackgroundColor(){
        return col2==null?"#D1D1D1":col2;
    }
    /**
     * Falls back to the status bar colour, which falls back to col2 and then to "#D1D1D1". With
     * only col2 "#FF0000" set, all three colour getters give "#FF0000".
     */
    public String getGradientColor() {
        if(col3==null)return getStatusBarColor();
        return col3;
    }
    public String getStatusBarColor() {
        if(col1==null)return getBackgroundColor();
        return col1;
    }
    public String getParentCategoryName() {
        if(p == null || p.size() == 0)
            return "";

        return p.get(0).getName();
    }
    public List<Category> getSubCategories() {
        // The new empty list is not stored, so entries added to it do not reach this category.
        if(s==null)return new ArrayList<>();
        return s;
    }
    public int getSubCategoriesCount(){
        if(s!=null)
            return s.size();
        return 0;
    }

}
