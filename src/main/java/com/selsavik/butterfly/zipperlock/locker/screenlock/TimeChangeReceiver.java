package com.selsavik.butterfly.zipperlock.locker.screenlock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

/**
 * Registered for ACTION_TIME_TICK: refreshes the time, date and am/pm views once a minute.
 */
public class TimeChangeReceiver extends BroadcastReceiver {

    private final TimeAndDateSetter timeAndDateSetter;

    public TimeChangeReceiver(TextView tim, TextView date, TextView ampm) {
        timeAndDateSetter = new TimeAndDateSetter(tim, date, ampm);
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        timeAndDateSetter.setTimeAndDate();
    }
}
