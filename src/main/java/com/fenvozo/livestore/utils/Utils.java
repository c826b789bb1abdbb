/*
 * Formats epoch seconds. Multiplying by 1000 gives the milliseconds that Date needs, the format
 * uses the default time zone, and null seconds fail on unboxing.
 */
package com.fenvozo.livestore.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Small formatting helpers.
 */
public final class Utils {
    private Utils() {}

    /**
     * Epoch seconds as a date, e.g. 0 gives "01.01.1970" in UTC.
     */
    public static String getDate(Long seconds) {
        return new SimpleDateFormat("dd.MM.yyyy", Locale.US).format(new Date(seconds * 1000L));
    }
}
