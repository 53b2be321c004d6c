package ixsalin;

import java.util.Calendar;

/**
 * A simple bean to give the time of day as string - to personalize the help file.
 *
 */
public class DayBean {
    
    /** Period of the day. */
    public static int MORNING = 1;
    
    /** Period of the day. */
    public static int AFTERNOON = 2;
    
    /** Period of the day. */
    public static int EVENING = 3;
    
    /** Don't allow creation. */
    private DayBean() {
        
    }
    
    /**
     * Get the time of day as an int, determined by the hour.
     */
    public static int getTimeOfDay() {
        Calendar c = Calendar.getInstance();
        int hour = c.get(Calendar.HOUR_OF_DAY);
        // HOUR_OF_DAY runs from 0 to 23 in the default time zone: 0-11 is morning, 12-16 is
        // afternoon and 17-23 is evening. For example, 16:59 is afternoon and 17:00 is evening.
        if (hour >= 0 && hour < 12) return MORNING;
        if (hour >= 12 && hour < 17) return AFTERNOON;
        return EVENING;
    }
    
    /**
     * Get time of day as a String.
     */
    public static String getTimeOfDayAsString() {
        // This feeds the greetings in the help text and the exit message.
        int t = getTimeOfDay();
        if (t == MORNING) return "morning";
        if (t == AFTERNOON) return "afternoon";
        if (t == EVENING) return "evening";
        
        return null;
    }
}
