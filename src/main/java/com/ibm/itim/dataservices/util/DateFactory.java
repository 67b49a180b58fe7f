package com.ibm.itim.dataservices.util;

import com.ibm.itim.util.DateOffset;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

/**
 * Factory for date objects.
 * 
 * 
 */
public class DateFactory {
    private final static GregorianCalendar CAL = new GregorianCalendar();

    // offset of the server time zone from GMT in milliseconds
    private final static int OFFSET = CAL.get(Calendar.DST_OFFSET) + CAL.get(Calendar.ZONE_OFFSET);

    /**
     * @return date adjusted for GMT, relative to GMT offset of the server
     */
    public static java.util.Date getDateAdjustedForGMT() {

        // If the offset conversion throws NumberFormatException, the current unadjusted time is
        // returned instead.
        try {
            // correct the offset of the server
            java.util.Date date = DateOffset.correctOffset(new java.util.Date(), Math.abs(OFFSET));
            return date;
        } catch (NumberFormatException ex) {
            return new java.util.Date();
        }
    }
}
