/*
 * Holds the shared list of date and time pattern strings written in SimpleDateFormat syntax.
 */
package com.privaza.common.j;

/**
 * Patterns DateUtils tries in order. Parsing stops at the end of a pattern and ignores any text
 * after it, so longer patterns come before their shorter prefixes (a date with a time before the
 * bare date, "dd/MM/yyyy" before "dd/MM").
 */
public final class DateFormats {

    public static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSS'Z'",
            "dd/MM/yyyy, hh:mm:ss a",
            "dd-MM-yyyy, hh:mm:ss a",
            "dd-MM-yyyy, hh:mm a",
            "dd/MM/yyyy",
            "dd-MM-yyyy",
            "yyyy-MM-dd",
            "MMM dd, yyyy",
            "MMM yyyy",
            "dd/MM",
            "hh:mm a",
            "HH:mm"
    };
}
