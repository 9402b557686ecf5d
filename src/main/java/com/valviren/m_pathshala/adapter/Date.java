package com.valviren.m_pathshala.adapter;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

/**
 * A date as year, month (1 to 12) and day. The same class holds a Bikram Sambat (BS) date or an AD
 * date; convertToEnglish reads it as BS and convertToNepali reads it as AD.
 */
public class Date {

    private static final long DAY_MILLIS = 24L * 60 * 60 * 1000;
    // AD date of BS 2000-01-01
    private static final int AD_YEAR = 1943, AD_MONTH = 4, AD_DAY = 14;

    public int year;
    public int month;
    public int day;

    public Date(int year, int month, int day) {
        this.year = year;
        this.month = month;
        this.day = day;
    }

    public Date(Calendar calendar) {
        this(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH) + 1, calendar.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * BS to AD.
     */
    public Date convertToEnglish() {
        long days = day - 1;
        for (int y = DateUtils.START_YEAR; y < year; y++) {
            for (int m = 1; m <= 12; m++) {
                days += DateUtils.getNumDays(y, m);
            }
        }
        for (int m = 1; m < month; m++) {
            days += DateUtils.getNumDays(year, m);
        }
        Calendar c = utc();
        c.setTimeInMillis(toDays(AD_YEAR, AD_MONTH, AD_DAY) * DAY_MILLIS + days * DAY_MILLIS);
        return new Date(c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1, c.get(Calendar.DAY_OF_MONTH));
    }

    /**
     * AD to BS.
     */
    public Date convertToNepali() {
        long days = toDays(year, month, day) - toDays(AD_YEAR, AD_MONTH, AD_DAY);
        int y = DateUtils.START_YEAR;
        int m = 1;
        while (days >= DateUtils.getNumDays(y, m)) {
            days -= DateUtils.getNumDays(y, m);
            m++;
            if (m > 12) {
                m = 1;
                y++;
            }
        }
        return new Date(y, m, (int) days + 1);
    }

    /**
     * This date read as AD, at midnight in the default time zone.
     */
    public Calendar getCalendar() {
        Calendar c = new GregorianCalendar();
        c.clear();
        c.set(year, month - 1, day);
        return c;
    }

    private static Calendar utc() {
        return new GregorianCalendar(TimeZone.getTimeZone("UTC"));
    }

    private static long toDays(int year, int month, int day) {
        Calendar c = utc();
        c.clear();
        c.set(year, month - 1, day);
        return c.getTimeInMillis() / DAY_MILLIS;
    }
}
