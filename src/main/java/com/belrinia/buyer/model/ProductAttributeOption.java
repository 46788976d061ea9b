/*
 * Pairs one attribute option id with its list of availability entries; neither field has a setter,
 * and getAvailabilitiesList returns avl as stored, null included.
 */
package com.belrinia.buyer.model;

import java.util.List;

public class ProductAttributeOption {

    // Constructors
    public ProductAttributeOption() {}

    // Variables
    String opt;
    List<OptionAvailability> avl;   // availabilities

    // Getters
    public String getAttributeOptionID(){
        return opt;
    }
    public List<OptionAvailability> getAvailabilitiesList() {return avl;}
}
