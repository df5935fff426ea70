package com.evnedex.globaltourism.TKD1610.utility;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Shared locale and date formats. Formats shown to the user follow the device language, like the
 * texts picked for it; localeTR is used for sorting and lower-casing search text.
 */
public class DateUtility {

    /**
     * Turkish rules matter for "I" and "i", which lower- and upper-case differently than in
     * English.
     */
    public static final Locale localeTR = new Locale("tr", "TR");

    /**
     * e.g. "2015-05-11" for 5 November 2015; a key to tell whether two dates fall on the same day.
     */
    public static final SimpleDateFormat dateFormat_YearDayMonth_Dashed = new SimpleDateFormat("yyyy-dd-MM", Locale.US);

    /**
     * e.g. "05 November Thursday"; list headers and session detail.
     */
    public static final SimpleDateFormat dateFormat_DayMonthDay = new SimpleDateFormat("dd MMMM EEEE", Locale.getDefault());

    /**
     * e.g. "05 November 2015 14:30"; notification dates.
     */
    public static final SimpleDateFormat dateTimeFormat_Natural = new SimpleDateFormat("dd MMMM yyyy HH:mm", Locale.getDefault());
}
