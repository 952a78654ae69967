package ctrip.foundation.util;

import java.util.Calendar;

/** Stand-in for the host app's clock helper: the device's current time. */
public class CtripTime {

    public static Calendar getCurrentCalendar() {
        return Calendar.getInstance();
    }
}
