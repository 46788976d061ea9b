package com.belrinia.buyer.api.model;

import com.belrinia.buyer.model.DaySummary;

import java.util.List;

/**
 * Reply of checkavailability and changelocation: whether the location is served, the dates without
 * delivery and the number of days for which slots are enabled.
 */
public class AvailabilityResponse {

    /**
     * If the reply leaves a field out, the primitive fields read false and 0.
     */
    boolean available;
    List<DaySummary> noDeliveryDates;
    /**
     * The number of days for which slots are enabled. getDaysToEnableSlots returns it unchanged.
     */
    int daysToEnableSlots;

    public boolean isAvailable() {
        return available;
    }

    public List<DaySummary> getNoDeliveryDates() {
        return noDeliveryDates;
    }

    public int getDaysToEnableSlots() {
        return daysToEnableSlots;
    }

}
