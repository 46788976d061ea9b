/*
 * Holds a product attribute with its options, an item-level flag and the options display type.
 * setAttributeOptionsAvailabilities attaches per-date availability lists to the options by
 * matching IDs.
 */
package com.belrinia.buyer.model;

import java.util.ArrayList;
import java.util.List;

public class ProductAttribute {
    String _id;
    String n;       // name
    String opt;     // options display type
    boolean ila;    // item level attribute

    List<AttributeOption> op;   // options

    public ProductAttribute(String _id, String name, boolean itemLevelAttribute, List<AttributeOption> options, String optionsDisplayType){
        this._id = _id;
        this.n = name;
        this.ila = itemLevelAttribute;
        this.op = options;
        this.opt = optionsDisplayType;
    }

    public void addOption(AttributeOption option) {
        if(op == null)
            op = new ArrayList<>();
        op.add(option);
    }

    /**
     * Returns the stored list itself, which is null when no options were given and none were
     * added.
     */
    public List<AttributeOption> getAvailableOptions() {
        return op;
    }

    public String getID() {
        return _id;
    }
    public String getName() {
        return n;
    }
    public String getOptionsDisplayType() {
        return opt;
    }

    public boolean isItemLevelAttribute(){
        return ila;
    }


    /**
     * For each option, every entry with a matching attribute option ID sets its list, so with
     * duplicate IDs the last match wins. Options with no match keep their current list. The
     * argument must be non-null whenever options exist, and option IDs must be non-null.
     */
    public void setAttributeOptionsAvailabilities(List<ProductAttributeOption> productAttributeOptions) {
        if(op != null && op.size()>0) {
            for(int i=0; i< op.size(); i++){
                for(int j=0; j< productAttributeOptions.size(); j++){
                    if(op.get(i).getID().equals(productAttributeOptions.get(j).getAttributeOptionID())){
                        op.get(i).setAvailabilitiesList(productAttributeOptions.get(j).getAvailabilitiesList());
                    }
                }
            }
        }
    }

    public void setOptionsDisplayType(String optionsDisplayType) {
        this.opt = optionsDisplayType;
    }
}
