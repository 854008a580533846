package com.dranolor.support.algorithm;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Stand-in for the maker's support class of this name: the date conversions that DateUtil calls.
 */
public class DatetimeOpt {

    public static String convertDatetimeToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    public static String convertDateToString(Date date) {
        return new SimpleDateFormat("yyyy-MM-dd").format(date);
    }

    /**
     * Parses "yyyy-MM-dd", a time of day "HH:mm:ss", or "yyyy-MM-dd" followed by an HHmmssSSS
     * number, which has lost its leading zero before 10 o'clock.
     */
    public static Date castObjectToDate(Object value) throws ParseException {
        String text = String.valueOf(value).trim();
        if (text.contains(":")) {
            return new SimpleDateFormat("HH:mm:ss").parse(text);
        }
        String[] parts = text.split(" ");
        if (parts.length == 1) {
            return new SimpleDateFormat("yyyy-MM-dd").parse(text);
        }
        String time = String.format("%9s", parts[1]).replace(' ', '0');
        return new SimpleDateFormat("yyyy-MM-dd HHmmssSSS").parse(parts[0] + " " + time);
    }
}
