/*
 * Product record with short field names whose meanings are given beside them; apart from the
 * attributes there are no setters, so values arrive from outside the shown code. The getters add
 * behaviour: some list getters substitute empty lists for null, the category getters use only the
 * first category, the name getters combine the first name with category and size, and the image
 * getters prefix "http:". setAttributeOptionsAvailabilities pushes option availability into every
 * attribute.
 */
package com.belrinia.buyer.model;

import java.util.ArrayList;
import java.util.List;

public class Product {

    // Constructors
    public Product() {}

    // Variables
    String _id;
    List<Category> c;           // categories
    List<String> n;             // multi lingual names
    List<String> enn;           // english names
    List<ProductAttribute> ma;  // attributes
    String d;                   // details
    String qt ;                 // quantity type
    double mw;                  // minimum weight
    double pr;                  // buying price
    boolean avl;                // availability
    double opr;                 // selling price
    String size;
    double pt;                  // preparation hours

    boolean adn;                // add on
    boolean po;                 // pre orderable
    String pot;                 // pre order cutoff time

    String t;                   // thumbnail image
    String p;                   // image
    String nut;                 // nutritions image
    String rec;

    // Getters
    public List<ProductAttribute> getAttributes()
    {
        // A null ma yields a fresh empty list that is not stored, unlike getCategoriesList and the
        // two name-list getters, which keep the list they create so later additions persist.
        if(ma != null)
            return ma;
        else
            return new ArrayList<>();
    }
    public boolean getAvailability() {
        return avl;
    }
    public double getBuyingPrice() {
        return pr;
    }
    public List<Category> getCategoriesList(){
        if(c ==null){
            c = new ArrayList<>();
        }
        return c;
    }
    /**
     * The three category getters read only the first entry; with an empty list this returns null,
     * while getCategoryID and getCategoryValue return "".
     */
    public Category getCategoryDetails() {
        if(getCategoriesList().size() > 0) {
            return getCategoriesList().get(0);
        }
        return null;
    }
    public String getCategoryID() {
        if(getCategoriesList().size() > 0) {
            return getCategoriesList().get(0).getID();
        }
        return "";
    }
    public String getCategoryValue() {
        if(getCategoriesList().size() > 0) {
            return getCategoriesList().get(0).getValue();
        }
        return "";
    }
    /**
     * Joins the English names with ", ", so ["Chicken", "Broiler"] gives "Chicken, Broiler"; when
     * enn is null or empty it falls back to getName, the first multilingual name.
     */
    public String getCombinedEnglishNamesString(){
        if(enn != null && enn.size() > 0 ) {
            String mergedNames = "";
            for(int i=0;i<enn.size();i++){
                if(mergedNames.length() == 0)
                    mergedNames += enn.get(i);
                else
                    mergedNames += ", "+enn.get(i);
            }
            return mergedNames;
        }
        return getName();
    }
    public String getDetails() {
        return d;
    }
    public List<String> getEnglishNamesList(){
        if(enn ==null)
            enn = new ArrayList<>();
        return enn;
    }
    public String getID() {
        return _id;
    }
    public String getImageURL() {
        return "http:"+p;
    }

    public double getMinimumWeightToAddToCart() {
        return mw;
    }
    public List<String> getMultiLingualNamesList(){
        if(n ==null)
            n = new ArrayList<>();
        return n;
    }
    public String getName(){
        if(n != null && n.size() > 0)
            return n.get(0);
        return "";
    }
    /**
     * When the first category's name contains "goat" or "sheep" in any case, that name is removed
     * from the product name, treated as a regular expression and matched case-sensitively, and
     * then placed in front: category "Goat" and name "Goat Curry Cut" give "Goat  Curry Cut".
     */
    public String getNameWithCategory() {
        String name = getName();
        Category category = getCategoryDetails();
        if(category != null && (category.getName().toLowerCase().contains("goat") || category.getName().toLowerCase().contains("sheep"))) {
            name = category.getName()+" "+name.replaceAll(category.getName(), "");  // to remove duplicates in meat names
        }
        return name;
    }
    public String getNameWithCategoryAndSize(){
        // The size is appended in parentheses only when it is non-blank, e.g. "Breast (500g)".
        return getNameWithCategory()+ (size != null && size.trim().length() > 0 ? " ("+size+")" : "");
    }
    public String getNameWithSize(){
        return getName()+ (size != null && size.trim().length() > 0 ? " ("+size+")" : "");
    }
    public String getNutritionsImage() {
        if(nut != null && nut.trim().length() > 0)
            return "http:"+nut;
        return null;
    }
    public String getPreOrderCutoffTime() {
        return pot;
    }
    public double getPreparationHours() {
        return pt;
    }
    public String getQuantityType(){
        return qt;
    }
     /**
      * Maps the codes w, n and s, in any case, to "kg", "piece" and "set"; any other code is
      * returned unchanged and null gives "".
      */
     public String getQuantityUnit() {
        String unit = "";

        if(qt != null) {
            if (qt.equalsIgnoreCase("w"))
                return "kg";
            else if (qt.equalsIgnoreCase("n"))
                return "piece";
            else if (qt.equalsIgnoreCase("s"))
                return "set";
            return qt;
        }

        return unit;
    }
    public String getRecipes() {
        return rec;
    }
    public double getSellingPrice() {
        return opr;
    }
    public String getSize() {
        return size;
    }
    public String getThumbnailImageURL() {
        return "http:"+t;
    }

    public boolean isAddOn() {
        return adn;
    }
    public boolean isPreOrderable() {
        return po;
    }

    // Setters
    public void setAttributeOptionsAvailabilities(List<ProductAttributeOption> productAttributeOptions) {
        // Passes the same option list to each attribute's own setAttributeOptionsAvailabilities;
        // with no attributes the loop does nothing.
        for(int i=0;i<getAttributes().size();i++) {
            getAttributes().get(i).setAttributeOptionsAvailabilities(productAttributeOptions);
        }
    }
    public void setAttributes(List<ProductAttribute> attributes) {
        this.ma = attributes;
    }
}
