package com.selsavik.butterfly.zipperlock.locker.screenlock;

import android.os.BatteryManager;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/**
 * The app's start in Robolectric, its host here: the launcher opens MainActivity, each service
 * start is handed to its service, and what the lock screen shows is printed. It asserts nothing.
 * Run with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() {
        AndroidHost host = new AndroidHost();
        // The device: overlay permission granted, battery at 80% on a USB charger.
        ShadowSettings.setCanDrawOverlays(true);
        host.battery(80, BatteryManager.BATTERY_PLUGGED_USB);
        host.launch();
        for (View overlay : host.overlays()) {
            System.out.println("overlay in the window manager: " + overlay);
            for (int id : new int[] {R.id.tv_time, R.id.tv_ampm, R.id.tv_date, R.id.bettry}) {
                System.out.println(host.app.getResources().getResourceEntryName(id) + ": "
                        + ((TextView) overlay.findViewById(id)).getText());
            }
        }
    }
}
