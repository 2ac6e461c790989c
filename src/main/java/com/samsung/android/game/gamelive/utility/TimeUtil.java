/*
 * Answers whether a millisecond timestamp lies within fixed windows before the current time. It
 * also formats second counts as clock strings and parsable timestamps as localized "N units ago"
 * text. Every window check returns false while DiscoveryUtil reports its override as enabled,
 * whatever the timestamp.
 */
package com.samsung.android.game.gamelive.utility;

import android.content.Context;

import com.samsung.android.game.gamelive.R;

import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;

public class TimeUtil {

    /**
     * Window lengths in milliseconds; all but the thirty-day value fit in int arithmetic, e.g.
     * five days is 120 * 3600 * 1000 = 432,000,000.
     */
    private static final long TWO_MINUTES_MS = 60 * 2 * 1000;
    private static final long THREE_HOUR_MS = 60 * 180 * 1000;
    private static final long ONE_HOUR_MS = 60 * 60 * 1000;
    private static final long ONE_DAY_MS = 1 * 24 * (3600) * 1000;
    private static final long FIVE_DAYS_MS = 1 * 120 * (3600) * 1000;
    /**
     * The 1L makes the product long, because 720 * 3600 * 1000 = 2,592,000,000 exceeds
     * Integer.MAX_VALUE (2,147,483,647) and int arithmetic would wrap.
     */
    private static final long THIRTY_DAYS_MS = 1L * 720 * (3600) * 1000;

    /**
     * Timestamps in the future give a negative difference, so they always count as within the
     * interval.
     */
    public static boolean isWithin(final long timestamp, final long interval) {
        final long now = System.currentTimeMillis();
        // subtract operands as it may overflow
        return now - timestamp < interval;
    }

    public static boolean isWithin30Days(final long timestamp) {
        if (DiscoveryUtil.isOverrideEnabled()) {
            return false;
        }
        return isWithin(timestamp, THIRTY_DAYS_MS);
    }

    public static boolean isWithin5Days(final long timestamp) {
        if (DiscoveryUtil.isOverrideEnabled()) {
            return false;
        }
        return isWithin(timestamp, FIVE_DAYS_MS);
    }

    public static boolean isWithinOneDay(final long timestamp) {
        if(DiscoveryUtil.isOverrideEnabled()) {
            return false;
        }
        return isWithin(timestamp, ONE_DAY_MS);
    }

    public static boolean isWithinTwoMinutes(final long timestamp) {
        if(DiscoveryUtil.isOverrideEnabled()) {
            return false;
        }
        // The same test as isWithin, written out inline.
        return System.currentTimeMillis() - timestamp < TWO_MINUTES_MS;
    }

    public static boolean isWithinOneHour(final long timestamp) {
        if(DiscoveryUtil.isOverrideEnabled()) {
            return false;
        }

        return System.currentTimeMillis() - timestamp < ONE_HOUR_MS;
    }

    public static boolean isWithinThreeHours(final long timestamp) {
        if(DiscoveryUtil.isOverrideEnabled()) {
            return false;
        }

        return System.currentTimeMillis() - timestamp < THREE_HOUR_MS;
    }

    /**
     * Takes a duration in seconds. For 3725 the result is hours 1, minutes 2, seconds 5, giving
     * "01:02:05" on Nougat and later and "1:02:05" before; 125 seconds gives "00:02:05" and
     * "02:05" respectively.
     */
    public static String formatDuration(final long duration) {

        String durationString = "";
        // Get the value in hr and min,sec as integer
        final int hours = (int) (duration / 3600);
        final int minutes = (int) ((duration % 3600) / 60);
        final int seconds = (int) (duration % 60);

        // From Nougat on, the hours field is always shown, padded to at least two digits; earlier
        // versions drop it when it is zero and never pad it.
        if (VersionUtil.isAndroidNougatOrLater()) {
            // pad single-digit hours with a leading zero
            if ((hours / 10) == 0) {
                durationString += "" + 0;
            }

            durationString += Integer.toString(hours) + ":";
        } else {
            if (hours != 0) {
                durationString += Integer.toString(hours) + ":";
            }

        }
        if ((minutes / 10) == 0) {
            durationString += "" + 0;
        }
        durationString += Integer.toString(minutes) + ":";
        // Sec string added with format
        if ((seconds / 10) == 0) {
            durationString += "" + 0;
        }

        durationString += Integer.toString(seconds);

        return durationString;
    }

    /**
     * Returns "x" for null or empty input or a null context. Otherwise the time is parsed by
     * Joda's DateTime.parse, which throws IllegalArgumentException on text it cannot parse.
     */
    public static String formatRelativeTime(Context context, String time) {
        if (time == null || time.length() == 0 || context == null) {
            return "x";
        }

        long tgtDate = DateTime.parse(time).getMillis();

        long earlierDate = System.currentTimeMillis();

        boolean isNegative = false;

        // The absolute difference is bucketed from the largest unit down, using 365-day years and
        // 30-day months. For example, 45 days gives 0 years and then 1 month, hence the one-month
        // string, while 400 days gives one year.
        long diff = earlierDate - tgtDate;

        String result;

        if (diff < 0) {

            diff = -diff;
            isNegative = true;
        }

        // toDays truncates, so 729 days still counts as 1 year.
        long diffYears = TimeUnit.MILLISECONDS.toDays(diff) / 365;

        if (diffYears > 0) {
            if (diffYears == 1) {

                result = context.getString(R.string.DREAM_GLS_NPBODY_1_YEAR_AGO);

            } else {

                result = context.getString(R.string.DREAM_GLS_NPBODY_PD_YEARS_AGO , diffYears);
            }

        } else {

            long diffMonths = TimeUnit.MILLISECONDS.toDays(diff) / 30;

            if (diffMonths > 0) {

                if (diffMonths == 1) {

                    result = context.getString(R.string.DREAM_GLS_NPBODY_1_MONTH_AGO);

                } else {

                    result = context.getString(R.string.DREAM_GLS_NPBODY_PD_MONTHS_AGO , diffMonths);
                }

            } else {

                long diffDays = TimeUnit.MILLISECONDS.toDays(diff);

                if (diffDays > 0) {
                    if (diffDays == 1) {

                        result = context.getString(R.string.DREAM_GLS_NPBODY_1_DAY_AGO);

                    } else {

                        result = context.getString(R.string.DREAM_GLS_NPBODY_PD_DAYS_AGO , diffDays);
                    }

                } else {

                    long diffHours = TimeUnit.MILLISECONDS.toHours(diff);

                    if (diffHours > 0) {

                        if (diffHours == 1) {

                            result = context.getString(R.string.DREAM_GLS_NPBODY_1_HOUR_AGO);

                        } else {

                            result = context.getString(R.string.DREAM_GLS_NPBODY_PD_HOURS_AGO , diffHours);
                        }

                    } else {

                        long diffMinutes = TimeUnit.MILLISECONDS.toMinutes(diff);

                        if (diffMinutes > 0) {
                            if (diffMinutes == 1) {

                                result = context.getString(R.string.DREAM_GLS_NPBODY_1_MIN_AGO);

                            } else {

                                result = context.getString(R.string.DREAM_GLS_NPBODY_PD_MINS_AGO , diffMinutes);
                            }

                        } else {

                            // This branch covers anything under a minute; 0 seconds falls to the
                            // plural format with 0, because only exactly 1 uses the singular
                            // string.
                            long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
                            if (diffSeconds == 1) {

                                result = context.getString(R.string.DREAM_GLS_NPBODY_1_SEC_AGO);

                            } else {

                                result = context.getString(R.string.DREAM_GLS_NPBODY_PD_SECS_AGO , diffSeconds);
                            }
                        }
                    }
                }
            }
        }

        // Times after now keep the same wording, with a minus sign in front.
        if (isNegative) {
            result = "-" + result;
        }


        return result;
    }
}
