/*
 * Formats the current moment three ways in the default locale and writes the results into the
 * three given TextViews. TimeChangeReceiver calls it on every time tick.
 */
package com.selsavik.butterfly.zipperlock.locker.screenlock;

import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Fills the lock screen's time, date and am/pm views with the current time.
 */
public class TimeAndDateSetter {

    private final TextView tim, date, ampm;

    public TimeAndDateSetter(TextView tim, TextView date, TextView ampm) {
        this.tim = tim;
        this.date = date;
        this.ampm = ampm;
    }

    public void setTimeAndDate() {
        // One Date serves all three formats, so time, date and am/pm agree even across a minute
        // boundary.
        Date now = new Date();
        // hh is the zero-padded 12-hour clock, 01 to 12: at 14:05 the time view shows 02:05 and
        // ampm shows PM.
        tim.setText(new SimpleDateFormat("hh:mm", Locale.getDefault()).format(now));
        date.setText(new SimpleDateFormat("EEEE, d MMMM", Locale.getDefault()).format(now));
        ampm.setText(new SimpleDateFormat("a", Locale.getDefault()).format(now));
    }
}
