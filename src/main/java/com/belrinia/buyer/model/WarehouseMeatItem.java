/*
 * Models an item as stocked at a warehouse: the product it wraps, a default selling price opr, and
 * dated DateAvailability entries in avl. The entry in effect for a date is the latest one dated on
 * or before it, found after sorting avl in place, so avl's order changes once such a lookup runs.
 * getFullAvailabilitiesList builds a per-day calendar and applies holidays, pre-order and stock in
 * turn. While avl is null it returns nothing, but a getter that lazily creates avl makes later
 * calls build entries from opr.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.DateUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WarehouseMeatItem
{
    String _id;
    Product i;          // meat item details

    boolean a;          // available
    String avst;
    double pr;          // buying price
    double opr;         // selling price
    String hlt;         // highlight text

    String so;          // source
    String wh;

    List<DateAvailability> avl;     // availabilities


    public String getID(){ return _id; }
    public String getMeatItemID()
    {
        // Reads i directly, without the empty Product fallback that getMeatItemDetais applies.
        return i.getID();
    }
    public Product getMeatItemDetais()
    {
        // When i is null, a new empty Product is made on every call and not stored.
        if( i != null )
            return i;
        return new Product();
    }
    public String getCategoryID()
    {
        return i.getCategoryID();
    }

    public String getHighlightText() {
        return hlt;
    }
    public String getSource(){
        return so;
    }
    public boolean isAvailable()
    {
        return a;
    }


    public double getSellingPrice(){       return opr;      }

    public double getBuyingPrice(){       return pr;      }


    public List<DateAvailability> getAvailabilitiesList()
    {
        if(avl==null)
            avl = new ArrayList<>();
        return avl;
    }
    public double getSellingPriceForDate(String date)
    {
        DateAvailability dateAvailability = getAvailabilityDetailsForDate(date);
        if(dateAvailability!=null)
            return dateAvailability.getSellingPrice();
        return opr;
    }
    /**
     * Sorts avl by date, then scans back from the latest entry and returns the first one dated on
     * or before date. With entries on the 1st at 100 and the 5th at 120, the 3rd gives the 1st's
     * entry and the 7th gives the 5th's. A date before the 1st gives a new available entry priced
     * at opr. A found entry is the stored object and carries its own date.
     */
    public DateAvailability getAvailabilityDetailsForDate(String date)
    {
        if(avl==null) avl = new ArrayList<>();
        Collections.sort(
                avl,
                new Comparator<DateAvailability>() {
                    @Override
                    public int compare(DateAvailability lhs, DateAvailability rhs) {
                        return DateUtils.compareDateStrings( lhs.getDate(), rhs.getDate() );
                    }
                });
        for(int i=avl.size()-1; i>=0; i--)
        {
            if( DateUtils.compareDateStrings(date, avl.get(i).getDate()) >= 0 )
            {
                return avl.get(i);
            }
        }

        return new DateAvailability("", date, true, opr, opr);
    }

    /**
     * Matches the exact date only, skips null elements and leaves avl's order unchanged; returns
     * null when nothing matches.
     */
    private DateAvailability getAvaialbilityDetailsOfDate(String date)
    {
        List<DateAvailability> availabilities = getAvailabilitiesList();
        for(int i=0;i<availabilities.size(); i++)
            if( availabilities.get(i) != null && DateUtils.compareDateStrings( availabilities.get(i).getDate(), date ) == 0 )
                return availabilities.get(i);
        return null;
    }
    private DateAvailability getAvaialbilityDetailsOfLatestPreviousDate(String availabilityDate)
    {
        List<DateAvailability> availabilitiesList = getAvailabilitiesList();
        Collections.sort(
                availabilitiesList,
                new Comparator<DateAvailability>() {
                    @Override
                    public int compare(DateAvailability lhs, DateAvailability rhs) {
                        return DateUtils.compareDateStrings( lhs.getDate(), rhs.getDate() );
                    }
                }
        );
        for(int i=availabilitiesList.size()-1; i>=0; i--)
            if( DateUtils.compareDateStrings(availabilityDate, availabilitiesList.get(i).getDate()) >= 0 )
                return availabilitiesList.get(i);
        return null;
    }

    /**
     * Builds one entry per day for displayDays days starting at startDate. Returns an empty list when
     * startDate formats to null or empty, or when avl was never set. Rules apply in order: holidays,
     * then pre-order on the first day, then stock only while still available. The stock step
     * therefore never overwrites an earlier reason.
     */
    public List<DateAvailability> getFullAvailabilitiesList(String startDate, int displayDays, List<DaySummary> generalHolidays, StockLimit stockLimit, String currentTime, String minimumTime)
    {
        // The date is normalized through DateUtils before the guard, and a null or empty result
        // gives an empty list.
        startDate = DateUtils.formatDate(startDate);
        double minimumWeightToAddToCart = getMeatItemDetais().getMinimumWeightToAddToCart();

        if( startDate == null || startDate.length() == 0 || avl == null )
            return new ArrayList<>();

        List<DateAvailability> dateAvailabilityList = new ArrayList<>();
        for(int i=0; i<displayDays; i++)
        {
            String date = DateUtils.addDays(startDate, i);
            // An exact entry is the object stored in avl, so the availability changes below stay
            // on it after this call and affect later calls.
            DateAvailability dateAvailability = getAvaialbilityDetailsOfDate(date);
            if (dateAvailability == null) {
                // A day without an entry copies both prices from the previous day in the list. If
                // day 0 is later dropped by the time check, the list is still empty at day 1, so
                // that day takes opr.
                if (dateAvailabilityList.size() > 0)
                    dateAvailability = new DateAvailability("", date, true, dateAvailabilityList.get(dateAvailabilityList.size()-1).getSellingPrice(), dateAvailabilityList.get(dateAvailabilityList.size()-1).getActualSellingPrice());
                else if (i == 0) {
                    DateAvailability latestPreviousAvailability = getAvaialbilityDetailsOfLatestPreviousDate(date);
                    if (latestPreviousAvailability != null)
                        dateAvailability = new DateAvailability("", date, true, latestPreviousAvailability.getSellingPrice(), latestPreviousAvailability.getActualSellingPrice());
                    else dateAvailability = new DateAvailability("", date, true, opr, opr);
                } else
                    dateAvailability = new DateAvailability("", date, true, opr, opr);
            }

            //-- APPLYING GENERAL HOLIDAYS --
            if(generalHolidays != null && generalHolidays.size() > 0)
            {
                for (int g = 0; g < generalHolidays.size(); g++)
                {
                    DaySummary generalHoliday = generalHolidays.get(g);

                    if (DateUtils.compareDateStrings(dateAvailability.getDate(), generalHoliday.getDate()) == 0)
                    {
                        // A holiday with no categories closes every item; otherwise it closes only
                        // items whose category ID matches a listed one. When several holidays
                        // match the date, the last match sets the reason.
                        if(generalHoliday.getCategories().size()==0)
                        {
                            dateAvailability.setAvailability(false);
                            dateAvailability.setAvailabilityReason(generalHolidays.get(g).getMessage());
                        }
                        else
                        {
                            for(int c=0; c<generalHoliday.getCategories().size(); c++)
                                if (getMeatItemDetais().getCategoryID().equals(generalHoliday.getCategories().get(c).getID())) {
                                    dateAvailability.setAvailability(false);
                                    dateAvailability.setAvailabilityReason(generalHolidays.get(g).getMessage());
                                }
                        }
                    }
                }
            }

            //-- APPLYING TODAY PREORDER OPTION --
            if (i==0 && getMeatItemDetais()!=null && getMeatItemDetais().isPreOrderable())
            {
                // Runs after holidays, so on the first day it replaces any holiday reason for a
                // pre-orderable item.
                dateAvailability.setAvailability(false);
                dateAvailability.setAvailabilityReason("Unavailable because the item is available only on pre-order basis");
            }

            //-- APPLYING STOCK --
            if (dateAvailability.isAvailable() && stockLimit != null)
            {
                // Only reached while the day is still open, so an earlier reason is kept. Stock is
                // checked against the product's minimum cart weight, not a requested amount: qu
                // 0.5 with a minimum of 1.0 marks the day Out of stock.
                if (stockLimit.getType().equalsIgnoreCase("l"))
                {
                    if (stockLimit.getQuantity() <= 0 || stockLimit.getQuantity() < minimumWeightToAddToCart)
                    {
                        dateAvailability.setAvailability(false);
                        dateAvailability.setAvailabilityReason("Out of stock");
                    }
                }
                else if (stockLimit.getType().equalsIgnoreCase("d"))
                {
                    String dayOfWeek = DateUtils.getDayOfWeek(dateAvailability.getDate());
                    // Uses the same three-letter day code as StockLimit. A day missing from the
                    // list is marked Not available without checking quantity.
                    dayOfWeek = dayOfWeek.toLowerCase().substring(0, 3);
                    if (stockLimit.getAvailableDays().contains(dayOfWeek))
                    {
                        if (stockLimit.getQuantity() <= 0 || stockLimit.getQuantity() < minimumWeightToAddToCart)
                        {
                            dateAvailability.setAvailability(false);
                            dateAvailability.setAvailabilityReason("Out of stock");
                        }
                    } else {
                        dateAvailability.setAvailability(false);
                        dateAvailability.setAvailabilityReason("Not available");
                    }
                }
            }

            if (i == 0)
            {
                // The first day is kept only while minimumTime compares at or after the current
                // time in 24-hour form. When it is dropped, the list holds displayDays minus one
                // entries.
                if( DateUtils.compareDateStrings(minimumTime, DateUtils.toTime24h(currentTime)) >= 0 )
                    dateAvailabilityList.add(dateAvailability);
            }
            else dateAvailabilityList.add(dateAvailability);
        }

        return dateAvailabilityList;
    }

    /**
     * Any holiday on the date closes the item, whatever categories that holiday lists. Otherwise
     * an exact entry decides, and a missing entry means available; stock and pre-order are not
     * consulted.
     */
    public boolean isAvailableOnDate(String date, List<DaySummary> holidayDaysList)
    {
        boolean isGeneralHoliday = false;
        if(holidayDaysList!=null && holidayDaysList.size()>0)
            for(int i=0; i<holidayDaysList.size(); i++)
                if(DateUtils.compareDateStrings(holidayDaysList.get(i).getDate(), date) == 0)
                {
                    isGeneralHoliday = true;
                    break;
                }
        if(isGeneralHoliday) return false;

        DateAvailability day = getAvaialbilityDetailsOfDate(date);
        if(day==null) return true;
        return day.isAvailable();
    }

}
