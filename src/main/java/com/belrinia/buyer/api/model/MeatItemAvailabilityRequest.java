/*
 * Request body that sends one warehouse meat item ID as wmi.
 */
package com.belrinia.buyer.api.model;

/**
 * Body that carries only a warehouse meat item ID.
 */
public class MeatItemAvailabilityRequest {

    String wmi ;

    public MeatItemAvailabilityRequest(String warehouseMeatItemId){this.wmi = warehouseMeatItemId;}
}
