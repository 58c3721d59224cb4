/*
 * Reads the day of the month, 1 to 31, from a date in the device's default time zone.
 */
package com.solnoro.powerful.util;

import java.util.Calendar;
import java.util.Date;

public class DateUtil {
    public static int getDayOfMonth(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar.get(Calendar.DAY_OF_MONTH);
    }
}
