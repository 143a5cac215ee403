/*
 * Formats now as yyyy-MM-dd, synchronized since the shared SimpleDateFormat is not thread-safe.
 */
package com.talvidex.lenwave.core;

import java.text.SimpleDateFormat;
import java.util.Date;

public class DateFormatter {
    private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

    public synchronized String getCurrentDate()
    {
        return dateFormat.format(new Date());
    }
}
