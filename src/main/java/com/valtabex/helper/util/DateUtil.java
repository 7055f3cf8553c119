/*
 * Formats and range-checks a single moment, captured as a Calendar when the object is built. Every
 * method therefore prints or compares that same time rather than the time of the call.
 */
package com.valtabex.helper.util;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
    private Context context;
    private final String TAG = "DateUtil";
    private Calendar calendar;
    SimpleDateFormat currentDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    SimpleDateFormat currentDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    public DateUtil(Context context){
        this.context = context;
        this.calendar = Calendar.getInstance();
    }

    public String getCurrentDateTime(){
        return  currentDateTimeFormat.format(calendar.getTime()) ;
    }

    public String getCurrentDate(){
        return  currentDateFormat.format(calendar.getTime()) ;
    }

    /**
     * Both strings are read as year/month/day split on "/", and the month is made zero-based, so a
     * month field of 3 becomes Calendar index 2. The window runs from 00:00:00 on the start day to
     * 23:59:59 on the end day, with both bounds exclusive. Malformed input throws from the array
     * indexing or from parseInt.
     */
    public boolean checkDate(String start_date, String end_date){
        Calendar start = Calendar.getInstance();
        String[] date = start_date.split("/");
        start.set(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), 0, 0, 0);

        Calendar end = Calendar.getInstance();
        date = end_date.split("/");
        end.set(Integer.parseInt(date[0]), Integer.parseInt(date[1])-1, Integer.parseInt(date[2]), 23, 59, 59);

        if (calendar.after(start) && calendar.before(end)) {
            return true;
        }

        return false;
    }
}
