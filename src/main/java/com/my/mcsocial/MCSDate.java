package com.my.mcsocial;

/**
 * A day of a month, with or without its year.
 */
public class MCSDate {
    /**
     * The year of a date given without one.
     */
    public static final int NO_YEAR = 0;

    private final int mDay;
    private final int mMonth;
    private final int mYear;

    /**
     * Creates a date without a year.
     */
    public MCSDate(int day, int month) {
        this(day, month, NO_YEAR);
    }

    /**
     * Creates a date with its year.
     */
    public MCSDate(int day, int month, int year) {
        mDay = day;
        mMonth = month;
        mYear = year;
    }

    /**
     * Returns the day of the month, from 1.
     */
    public int getDay() {
        return mDay;
    }

    /**
     * Returns the month, from 1.
     */
    public int getMonth() {
        return mMonth;
    }

    /**
     * Returns the year, or NO_YEAR.
     */
    public int getYear() {
        return mYear;
    }
}
