/*
 * Formats dates and tests them against a single moment captured when the instance is created.
 */
package com.valtabex.helper;

import android.content.Context;

import java.text.SimpleDateFormat;
import java.util.Calendar;

public class DateUtil {
    private final String TAG = "DateUtil";

    SimpleDateFormat currentDateTimeFormat = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    SimpleDateFormat currentDateFormat = new SimpleDateFormat("dd/MM/yyyy");
    private Calendar calendar;
    private Context context;
    public DateUtil(Context context) {
        this.context = context;
        // This moment is captured only once, so both getters and checkDate use the construction
        // time and a long-lived instance keeps reporting the same date.
        this.calendar = Calendar.getInstance();
    }

    public String getCurrentDateTime() {
        return currentDateTimeFormat.format(calendar.getTime());
    }

    public String getCurrentDate() {
        return currentDateFormat.format(calendar.getTime());
    }

    //Check between start and end date
    public boolean checkDate(String startDate, String endDate) {
        //start date
        Calendar time1 = Calendar.getInstance();
        // The parts are read as year, month and day, so a month part of 3 becomes Calendar index
        // 2; fewer than three parts, or non-numeric parts, throw.
        String sStartArr[] = startDate.split("/");
        time1.set(
                Integer.parseInt(sStartArr[0]),
                Integer.parseInt(sStartArr[1]) - 1,
                Integer.parseInt(sStartArr[2]), 0, 0, 0);
        //end date
        Calendar time2 = Calendar.getInstance();
        String sEndArr[] = endDate.split("/");
        // The end is set to 23:59:59 so that the whole end day counts.
        time2.set(
                Integer.parseInt(sEndArr[0]),
                Integer.parseInt(sEndArr[1]) - 1,
                Integer.parseInt(sEndArr[2]), 23, 59, 59);
        // The comparisons are strict, so a moment exactly equal to either bound counts as outside.
        if ((calendar.after(time1) && calendar.before(time2))) {
            return true;
        } else {
            return false;
        }
    }
}
