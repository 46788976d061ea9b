/*
 * Holds one selectable option of a product attribute. It carries price and weight differences,
 * enable and status flags, and lists of attributes or options it disables. Constructors fill it
 * from raw values, from another option, or from a DateAvailability to make a date choice.
 * getOptionDetailsForDate reads the list stored by setAvailabilitiesList and returns an adjusted
 * copy for one date, leaving this object unchanged apart from the lists the two share.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AttributeOption {

    String _id;
    String v;       // value
    String n;       // name
    String ic;      // image path
    double pd;      // price difference
    double apd;     // actual price difference
    double wd;      // weight difference percentage
    List<String> da;    // disabled attributes
    List<String> dao;   // disabled attribute options

    boolean en;     // enabled

    /**
     * isAvailable needs both this flag and en; it defaults to true.
     */
    boolean status = true;
    String ar;      // availability reason
    String date;
    String disabledTag;
    List<OptionAvailability> avl;   // availabilities


    /**
     * Copies fields one by one. The da and dao lists are shared by reference. status, date,
     * disabledTag and avl are not copied, so the copy has no availabilities.
     */
    public AttributeOption(AttributeOption option){
        this._id = option._id;
        this.v = option.v;
        this.n = option.n;
        this.ic = option.ic;
        this.pd = option.pd;
        this.apd = option.apd;
        this.wd = option.wd;
        this.da = option.da;
        this.dao = option.dao;
        this.en = option.en;
        this.ar = option.ar;
    }

    public AttributeOption(String _id, String value, String name){
        this._id = _id;
        this.v = value;
        this.n = name;
        this.en = true;
        this.status = true;
    }

    public AttributeOption(String _id, String name, String imagePath, double priceDifference, boolean enabled) {
        this._id = _id;
        this.n = name;
        this.ic = imagePath;
        this.pd = priceDifference;
        this.apd = priceDifference;
        this.en = enabled;
        this.status = enabled;
    }

    public AttributeOption(DateAvailability dateAvailability, String availabilityStartDate){
        this._id = dateAvailability.getID();

        // Names the option "Today (MMM dd)" when the availability date equals the formatted start
        // date; otherwise the name is just the "MMM dd" form of the date.
        if(DateUtils.compareDateStrings(DateUtils.formatDate(availabilityStartDate), dateAvailability.getDate()) == 0)
            this.n = "Today ("+DateUtils.reformatDate(dateAvailability.getDate(), "MMM dd") +")";
        else
            this.n = DateUtils.reformatDate(dateAvailability.getDate(), "MMM dd");

        this.pd = dateAvailability.getSellingPrice();
        this.apd = dateAvailability.getActualSellingPrice();
        this.en = dateAvailability.isAvailable();
        this.ar = dateAvailability.getAvailabilityReason();
        this.date = DateUtils.reformatDate(dateAvailability.getDate(), "MMM dd, yyyy");
        this.status = dateAvailability.isAvailable();
        this.disabledTag = "Tap for info";
    }

    public String getID() {
        return _id;
    }
    @SuppressWarnings("unused")
    public String getValue() {
        return v;
    }
    public String getName() {
        return n;
    }
    public String getImageURL() {
        // Prefixes "http:" to the stored path as it stands; a null path yields "http:null".
        return "http:"+ic;
    }
    public double getPriceDifference() {
        return pd;
    }
    public double getActualPriceDifference() {
        return apd;
    }
    public double getWeightDifferencePercentage() {
        return wd;
    }
    public boolean isEnabled() {
        return en;
    }
    public String getAvailabilityReason() {
        if(ar == null)
            return "";
        return ar;
    }
    public String getDate(){
        if(date != null)
            return date;
        return "";
    }
    public String getDisabledTag(){
        return disabledTag;
    }
    public boolean isAvailable(){
        return status && en;
    }

    /**
     * Creates and keeps an empty list on first call when none is set, so later calls return the
     * same list.
     */
    public List<String> getDisabledAttributes() {
        if(da == null)
            da = new ArrayList<>();
        return da;
    }
    public List<String> getDisabledAttributeOptions() {
        if(dao == null)
            dao = new ArrayList<>();
        return dao;
    }


    public void setEnablity(boolean enabled)  {
        this.en = enabled;
    }
    public void setAvailabilityReason(String availabilityReason) {
        this.ar = availabilityReason;
    }
    public void setPriceDifference(double priceDifference) {
        this.pd = priceDifference;
    }
    public void setStatus(boolean status) {
        this.status =  status;
    }


    /**
     * Scans avl from its end toward its start and stops at the first entry for which
     * compareDateStrings(date, entryDate) is zero or more. If the copy is enabled, it takes that
     * entry's price difference, and on a result of exactly zero also the entry's availability and
     * reason. A disabled copy keeps its values. Example: if the comparison is negative for the
     * last entry and positive for the one before, the copy takes the earlier entry's price and
     * keeps its own availability.
     */
    public AttributeOption getOptionDetailsForDate(String date){
        AttributeOption optionDetails = new AttributeOption(this);

        // The copy constructor does not copy status, so it is set to true here whatever this
        // option's status is.
        optionDetails.setStatus(true);

        if(avl != null && avl.size()>0){
            for( int i=(avl.size()-1); i>=0; i-- ){
                int compareResult = DateUtils.compareDateStrings(date, avl.get(i).getDate());
                if(compareResult >= 0) {
                    if(optionDetails.isEnabled()) {
                        optionDetails.setPriceDifference(avl.get(i).getPriceDifference());
                        if (compareResult == 0) {
                            optionDetails.setEnablity(avl.get(i).isAvailable());
                            optionDetails.setAvailabilityReason(avl.get(i).getAvailabilityReason());
                            break;
                        }
                    }
                    break;
                }
            }
        }

        return optionDetails;
    }


    /**
     * Sorts the given list in place by compareDateStrings before storing it, and
     * getOptionDetailsForDate's scan from the end relies on that order. Null or empty lists are
     * stored as given.
     */
    public void setAvailabilitiesList(List<OptionAvailability> availabilities) {

        if(availabilities != null && availabilities.size() > 0){
            Collections.sort(availabilities, new Comparator<OptionAvailability>() {
                @Override
                public int compare(OptionAvailability itemA, OptionAvailability itemB) {
                    return DateUtils.compareDateStrings(itemA.getDate(), itemB.getDate());
                }
            });
        }
        this.avl = availabilities;
    }
}
