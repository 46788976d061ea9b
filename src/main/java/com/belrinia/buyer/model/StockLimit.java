/*
 * Stock rule for an item. Type "l" caps the total quantity, and type "d" also limits sales to
 * listed weekdays. isAvailableForDate returns an ApiResult with false, -1 and a message on
 * refusal.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.AppUtils;
import com.privaza.common.utils.DateUtils;
import com.privaza.common.p.ApiResult;

import java.util.ArrayList;
import java.util.List;

public class StockLimit
{
    String _id;
    String ty;          //  <l (limited), d (daywise)>
    double qu;          // quantity
    List<String> ad;    // For type = d  (Day-wise)


    public List<String> getAvailableDays() {
        if(ad==null) ad = new ArrayList<>();
        return ad;
    }
    public String getID(){ return _id; }
    public double getQuantity() {
        return qu;
    }
    public String getType() {
        if(ty==null) ty = "";
        return ty;
    }


    public ApiResult<String> isAvailableForDate(String date, double quantityToRequest)
    {
        try
        {
            if (getType().equalsIgnoreCase("l"))
            {
                // Refuses when stock is zero or below the request. With qu 2.0, a request of 2.5
                // fails and a request of 2.0 passes.
                if (getQuantity() <= 0 || getQuantity() < quantityToRequest) {

                    return new ApiResult<String>(false, -1, "We are very sorry. Unfortunately we just ran out of stock.");
                }
            } else if (getType().equalsIgnoreCase("d"))
            {
                // The day name is lowercased and cut to three letters, so entries in ad must be
                // lowercase three-letter codes to match.
                String day3letterCode = DateUtils.getDayOfWeek(date).toLowerCase().substring(0, 3);
                if (!getAvailableDays().contains(day3letterCode)) {
                    return new ApiResult<String>(false, -1, "Item is not available on selected date (only available on " + AppUtils.toTitleCase(AppUtils.join(getAvailableDays())) + ")");
                }
                if (getQuantity() <= 0 || getQuantity() < quantityToRequest)
                {
                    return new ApiResult<String>(false, -1, "We are very sorry. Unfortunately we just ran out of stock.");
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Reached for any type other than l or d, including "", and also after a caught exception.
        return new ApiResult<String>(true, 200, "Success");
    }

}
