package com.velritor.vpnz.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

public class TimeUtils {

    /**
     * Milliseconds of a date written in the given SimpleDateFormat pattern.
     */
    public static long stringToLong(String strTime, String formatType) throws ParseException {
        SimpleDateFormat format = new SimpleDateFormat(formatType);
        Date date = format.parse(strTime);
        return date.getTime();
    }

    /**
     * The pay time sent to the server, as yyyy-MM-dd HH:mm:ss.
     */
    public static String getTime(long millis) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        return format.format(new Date(millis));
    }
}
