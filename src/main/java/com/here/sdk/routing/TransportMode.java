package com.here.sdk.routing;

/**
 * The Transport Mode to be used for a route calculation.
 */
public enum TransportMode {
    /** Car */
    CAR(0),
    /** Truck */
    TRUCK(1),
    /** Pedestrian */
    PEDESTRIAN(2),
    /** Scooter */
    SCOOTER(3);

    /**
     * Fixed numeric code per mode, independent of declaration order.
     */
    public final int value;

    TransportMode(int value) {
        this.value = value;
    }
}
