package com.selsavik.butterfly.zipperlock.locker.screenlock;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

public class PowerUtil {

    /**
     * True while a charger (AC, USB or wireless) is plugged in, as the sticky
     * ACTION_BATTERY_CHANGED says.
     */
    public static boolean isConnected(Context context) {
        Intent battery = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        int plugged = battery == null ? 0 : battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
        return (plugged & (BatteryManager.BATTERY_PLUGGED_AC | BatteryManager.BATTERY_PLUGGED_USB
                | BatteryManager.BATTERY_PLUGGED_WIRELESS)) != 0;
    }
}
