/*
 * A single-method interface, so a lambda can receive the picked date.
 */
package com.privaza.common.callback;

/**
 * Reports a picked date as text and as day, month (1-based) and year (0 when the year is hidden).
 */
public interface DateCallback {
    void onDateSet(String date, int day, int month, int year);
}
