// Stand-in for the EaseUI kit (com.hyphenate.easeui): the one date helper the app calls, formatting a
// time as a chat list shows it.
package com.hyphenate.easeui.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class EaseDateUtils {

    /**
     * Today: HH:mm; yesterday: 昨天 HH:mm; earlier this year: M月d日 HH:mm; other years: yyyy年M月d日.
     */
    public static String getTimestampString(Date messageDate) {
        Calendar msg = Calendar.getInstance();
        msg.setTime(messageDate);
        Calendar today = Calendar.getInstance();
        Calendar yesterday = Calendar.getInstance();
        yesterday.add(Calendar.DAY_OF_YEAR, -1);

        String pattern;
        if (sameDay(msg, today)) {
            pattern = "HH:mm";
        } else if (sameDay(msg, yesterday)) {
            pattern = "昨天 HH:mm";
        } else if (msg.get(Calendar.YEAR) == today.get(Calendar.YEAR)) {
            pattern = "M月d日 HH:mm";
        } else {
            pattern = "yyyy年M月d日";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(messageDate);
    }

    private static boolean sameDay(Calendar a, Calendar b) {
        return a.get(Calendar.YEAR) == b.get(Calendar.YEAR)
                && a.get(Calendar.DAY_OF_YEAR) == b.get(Calendar.DAY_OF_YEAR);
    }
}
