/*
 * Describes a time range of a day in hours and minutes, with order counts and an optional display
 * text.
 */
package com.belrinia.buyer.model;

import com.privaza.common.utils.DateUtils;

public class TimeSlot {
    public int sh;  // start hour
    public int sm;  // start minute
    public int eh;  // end hour
    public int em;  // end minute

    boolean en;
    String _id;
    long inum;  // orders count
    long mnum;  // maximum allowed orders count

    public String displayText;

    public TimeSlot(int startHour, int startMinute, int endHour, int endMinute){
        this.sh = startHour;
        this.sm = startMinute;
        this.eh = endHour;
        this.em = endMinute;
    }

    public String getID(){
        return _id;
    }
    public long getOrdersCount() {
        return inum;
    }
    public long getMaximumAllowedOrdersCount() {
        return mnum;
    }

    /**
     * Pads both parts to two digits; for example, sh 9 and sm 5 give "09:05".
     */
    public String getStartTime() {
        return String.format("%02d", sh)+":"+String.format("%02d", sm);
    }
    public String getEndTime() {
        return String.format("%02d", eh)+":"+String.format("%02d", em);
    }

    /**
     * A set displayText wins; otherwise both times go through DateUtils.toTime12h and are joined
     * with " to ".
     */
    public String getDisplayText(){
        if(displayText == null)
            return DateUtils.toTime12h(getStartTime())+" to "+DateUtils.toTime12h(getEndTime());
        return displayText;
    }
}
