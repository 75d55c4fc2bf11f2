/*
 * Converts between milliseconds, compact time texts such as 1h:2m:5s, digit-packed hhmmss integers
 * and clock times, and formats byte sizes. getTime writes the text form,
 * get_time_value_from_time_text reads it back as an hhmmss integer and getMilliSeconds turns that
 * into milliseconds, so 3725000 ms becomes 1h:2m:5s, then 10205, then 3725000 again. The clock
 * helpers build today's or tomorrow's instant from h:mm text with am/pm using Calendar in the
 * default time zone, and no state is kept between calls.
 */
package vellatra.musicplayer;

import java.util.Calendar;

class GetTimeSize {

    static String getTime(long time_in_milliSeconds) {
        // Fractions of a second are dropped by integer division. Under a minute gives '45s', under
        // an hour '2m:5s', and above that hours are added: 3725000 ms is 3725 s, 62 min and 5 s,
        // printed '1h:2m:5s'. Fields are not zero-padded.
        long seconds = time_in_milliSeconds / 1000;
        String time;
        if (seconds < 60) {
            time = seconds + "s";
        }
        else if (seconds < 3600) {
            time = (seconds / 60) + "m:" + (seconds % 60) + "s";
        }
        else {
            long m = seconds / 60;
            long s = seconds % 60;
            time = (m / 60) + "h:" + (m % 60) + "m:" + (s) + "s";
        }
        return time;
    }
    static int getMilliSeconds(int time_in_hour_minute_seconds) {
        //hours:minutes:seconds
        int milliseconds;
        // The digit count of the decimal text decides how it is read: the last two digits are
        // seconds, the two before them minutes, and any left over hours. 130 is 1 min 30 s, 1245
        // is 12 min 45 s, 13005 is 1 h 30 min 5 s, and seven or more digits give
        // Integer.MAX_VALUE.
        String time_as_String = time_in_hour_minute_seconds + "";
        String h,m,s;
        int temp;
        switch (time_as_String.length()) {
            case 1: {
                //seconds
                milliseconds = time_in_hour_minute_seconds * 1000;
            }
            break;
            case 2: {
                //seconds with possible of minutes
                if (time_in_hour_minute_seconds > 60) {
                    // Two digits are read as a count of seconds: 90 gives 30 + 60 = 90 s, i.e.
                    // 90000 ms, the same as the plain branch would give.
                    milliseconds = time_in_hour_minute_seconds % 60 + (time_in_hour_minute_seconds / 60) * 60;
                    milliseconds = milliseconds * 1000;
                }
                else
                    milliseconds = time_in_hour_minute_seconds * 1000;
            }
            break;
            case 3: {
                //minutes:seconds
                m = time_as_String.substring(0,1);
                s = time_as_String.substring(1,3);
                // For 130, m is 1 and s is 30, giving 30 + 60 = 90 s, so 90000 ms; a seconds part
                // above 60, as in 175, gives 75 + 60 = 135 s.
                temp = Integer.valueOf(s);
                if (temp > 60)
                    milliseconds = temp % 60 + (temp / 60) * 60 + Integer.valueOf(m) * 60;
                else
                    milliseconds = temp + Integer.valueOf(m) * 60;
                milliseconds = milliseconds * 1000;
            }
            break;
            case 4: {
                //minutes:seconds
                m = time_as_String.substring(0,2);
                s = time_as_String.substring(2,4);
                temp = Integer.valueOf(m);
                if (temp > 60)
                    milliseconds = temp / 60 * 60 + temp % 60;
                else
                    milliseconds = temp;
                // For 1245: 12 minutes give 720000 ms and 45 seconds add 45000, so 765000.
                milliseconds = milliseconds * 60 * 1000;
                temp = Integer.valueOf(s);
                if (temp > 60)
                    milliseconds += ((temp / 60) * 60 + temp % 60) * 1000;
                else
                    milliseconds += temp * 1000;
            }
            break;
            case 5: {
                //hours:minutes:seconds
                h = time_as_String.substring(0,1);
                m = time_as_String.substring(1,3);
                s = time_as_String.substring(3,5);
                temp = Integer.valueOf(m);
                if (temp > 60)
                    milliseconds = temp / 60 * 60 + temp % 60;
                else
                    milliseconds = temp;
                milliseconds = milliseconds * 60 * 1000;
                temp = Integer.valueOf(s);
                if (temp > 60)
                    milliseconds += ((temp / 60) * 60 + temp % 60) * 1000;
                else
                    milliseconds += temp * 1000;
                // For 13005: 30 min and 5 s give 1805000 ms and one hour adds 3600000, so 5405000.
                milliseconds += Integer.valueOf(h) * 60 * 60 * 1000;
            }
            break;
            case 6: {
                //hours:minutes:seconds
                h = time_as_String.substring(0,2);
                m = time_as_String.substring(2,4);
                s = time_as_String.substring(4,6);
                temp = Integer.valueOf(m);
                if (temp > 60)
                    milliseconds = temp / 60 * 60 + temp % 60;
                else
                    milliseconds = temp;
                milliseconds = milliseconds * 60 * 1000;
                temp = Integer.valueOf(s);
                if (temp > 60)
                    milliseconds += ((temp / 60) * 60 + temp % 60) * 1000;
                else
                    milliseconds += temp * 1000;
                // The largest six-digit input, 999999, is 99 h 99 min 99 s, 362439000 ms, still
                // within int range.
                milliseconds += Integer.valueOf(h) * 60 * 60 * 1000;
            }
            break;
            default:
                milliseconds = Integer.MAX_VALUE;
        }
        return milliseconds;
    }

    static String getSize(long size_in_bytes) {
        // Sizes up to 1023 kb are printed as whole kilobytes, truncated: 512000 bytes is 500 kb.
        float size_as_kb = (float) size_in_bytes / 1024;
        String sizeMB;
        if (size_as_kb <= 1023.00f) {
            return String.valueOf((int) size_as_kb) + "kb";
        }
        else {
            float temp = size_as_kb / 1024;
            // Above that, megabytes are cut, not rounded, to two decimals; the appended zeros make
            // sure two digits follow the point. 1572864 bytes is 1.5, text '1.500', printed
            // '1.50mb'; 2097152 bytes gives '2.000', whose '.00' is dropped, so '2mb'.
            sizeMB = String.valueOf(temp)+"00";
            int point_index = sizeMB.lastIndexOf(".");
            String fraction = sizeMB.substring(point_index,point_index+3);
            sizeMB = sizeMB.substring(0,point_index) + (fraction.equals(".00") ? "" : fraction);
            sizeMB += "mb";
            return sizeMB;
        }
    }

    static int get_time_value_from_time_text(String time_text) {
        // A missing field's marker position is -2, so index + 2 is 0 and the next field is read
        // from the start of the text.
        int start_index = -2;
        // Reads getTime text back into an hhmmss integer, padding each field to two digits before
        // joining them. Lower-case markers are tried first and upper-case ones only when the
        // lower-case one is absent.
        int hours_end_index = time_text.indexOf("h:");
        String hours_string = "";
        if (hours_end_index != -1) {
            hours_string = time_text.substring(0, hours_end_index);
            if (hours_string.length() == 1)
                hours_string = "0" + hours_string;
        }
        else {
            hours_end_index = time_text.indexOf("H:");
            if (hours_end_index != -1) {
                hours_string = time_text.substring(0, hours_end_index);
                if (hours_string.length() == 1)
                    hours_string = "0" + hours_string;
            }
            else {
                hours_end_index = -2;
            }
        }
        int minutes_end_index = time_text.indexOf("m:");
        String minutes_string = "";
        if (minutes_end_index != -1) {
            // Minutes lie between the hours marker plus 2 and their own marker. For '2m:5s' there
            // are no hours, so '2' is read from index 0 and padded to '02', and seconds then start
            // at index 1 + 2.
            minutes_string = time_text.substring(hours_end_index+2, minutes_end_index);
            if (minutes_string.length() == 1)
                minutes_string = "0" + minutes_string;
            start_index = minutes_end_index;
        }
        else {
            minutes_end_index = time_text.indexOf("M:");
            if (minutes_end_index != -1) {
                minutes_string = time_text.substring(hours_end_index+2, minutes_end_index);
                if (minutes_string.length() == 1)
                    minutes_string = "0" + minutes_string;
                start_index = minutes_end_index;
            }
        }
        // indexOf finds the first 's' in the text, which ends the seconds field. '1h:2m:5s' yields
        // '01', '02' and '05', joined to '010205' and parsed as 10205; '5s' alone gives 5.
        int seconds_end_index = time_text.indexOf("s");
        String seconds_string = "";
        if (seconds_end_index != -1) {
            seconds_string = time_text.substring(start_index+2, seconds_end_index);
            if (seconds_string.length() == 1)
                seconds_string = "0" + seconds_string;
        }
        else {
            seconds_end_index = time_text.indexOf("S");
            if (seconds_end_index != -1) {
                seconds_string = time_text.substring(start_index+2, seconds_end_index);
                if (seconds_string.length() == 1)
                    seconds_string = "0" + seconds_string;
            }
        }
        int time_int = 0;
        try {
            // Text with no recognised field joins to an empty string, which fails to parse, so the
            // method returns 0.
            time_int = Integer.valueOf(hours_string + minutes_string + seconds_string);
        }
        catch (Throwable ignored) {}
        return time_int;
    }
    static long get_time_value_in_milliseconds_from_clockTimeText(String clockTimeText, String am_pm) {
        long result = 0;
        // Gives the next instant, today or tomorrow, at which the clock shows the h:mm time; any
        // am_pm other than 'am' counts as pm. Text without a colon returns 0, and non-numeric
        // parts make Integer.valueOf throw.
        int index = clockTimeText.indexOf(":");
        String hours;
        String minutes;
        if (index != -1) {
            hours = clockTimeText.substring(0, index);
            minutes = clockTimeText.substring(index + 1);
            int h = Integer.valueOf(hours);
            int m = Integer.valueOf(minutes);
            // Calendar.HOUR counts 0 to 11 within each half-day, so 12 is stored as 0: 12:30 am
            // becomes 00:30 and 12:30 pm becomes 12:30.
            if (h == 12)
                h = 0;
            Calendar calendar = Calendar.getInstance();
            calendar.setTimeInMillis(System.currentTimeMillis());
            calendar.set(Calendar.HOUR, h);
            calendar.set(Calendar.MINUTE, m);
            calendar.set(Calendar.SECOND, 0);
            calendar.set(Calendar.AM_PM, am_pm.equalsIgnoreCase("am") ? Calendar.AM : Calendar.PM);
            result = calendar.getTimeInMillis();
            // Only a strictly earlier result moves a day ahead: at 11:00 pm, '10:00' pm gives
            // tomorrow's 10:00 pm while '11:30' pm stays today.
            if (result < System.currentTimeMillis()) {//move to next day
                calendar.add(Calendar.DAY_OF_MONTH, 1);
                result = calendar.getTimeInMillis();
            }
        }
        return result;
    }
    /**
     * Builds start and end on today's date. An end earlier than the start is moved to the next
     * day, as for 10:00 pm to 6:00 am; a time before today's end is then in the period that began
     * the day before. The range includes the start and excludes the end, so equal times never
     * match. Text without a colon in either time gives false.
     */
    static boolean within_given_period(String start_clock_time_text, String start_clock_time_text_am_pm, String end_clock_time_text, String end_clock_time_text_am_pm) {
        boolean result = false;
        long current_time_in_millis = System.currentTimeMillis();
        int index;
        index = start_clock_time_text.indexOf(":");
        int index2 = end_clock_time_text.indexOf(":");
        if (index != -1 && index2 != -1) {
            String hours = start_clock_time_text.substring(0, index);
            String minutes = start_clock_time_text.substring(index + 1);
            int h = Integer.valueOf(hours);
            int m = Integer.valueOf(minutes);
            // Same 12-to-0 mapping as above, since Calendar.HOUR runs 0 to 11.
            if (h == 12)
                h = 0;
            Calendar start_calendar = Calendar.getInstance();
            start_calendar.setTimeInMillis(current_time_in_millis);
            start_calendar.set(Calendar.HOUR, h);
            start_calendar.set(Calendar.MINUTE, m);
            start_calendar.set(Calendar.SECOND, 0);
            start_calendar.set(Calendar.AM_PM, start_clock_time_text_am_pm.equalsIgnoreCase("am") ? Calendar.AM : Calendar.PM);
            hours = end_clock_time_text.substring(0, index2);
            minutes = end_clock_time_text.substring(index2 + 1);
            h = Integer.valueOf(hours);
            m = Integer.valueOf(minutes);
            if (h == 12)
                h = 0;
            Calendar end_calendar = Calendar.getInstance();
            end_calendar.setTimeInMillis(current_time_in_millis);
            end_calendar.set(Calendar.HOUR, h);
            end_calendar.set(Calendar.MINUTE, m);
            end_calendar.set(Calendar.SECOND, 0);
            end_calendar.set(Calendar.AM_PM, end_clock_time_text_am_pm.equalsIgnoreCase("am") ? Calendar.AM : Calendar.PM);
            long start_time_in_millis = start_calendar.getTimeInMillis();
            long end_time_in_millis = end_calendar.getTimeInMillis();
            if (end_time_in_millis < start_time_in_millis) {//move to next day
                result = current_time_in_millis < end_time_in_millis; // began the day before
                end_calendar.add(Calendar.DAY_OF_MONTH, 1);
                end_time_in_millis = end_calendar.getTimeInMillis();
            }
            // For 10:00 pm to 6:00 am: at 3:00 am the line above already gave true and this test
            // fails; at 11:00 pm this test passes against tomorrow's 6:00 am; at noon both give
            // false.
            if (current_time_in_millis >= start_time_in_millis && current_time_in_millis < end_time_in_millis) {
                //current time is within the given range
                result = true;
            }
        }
        return result;
    }
}
