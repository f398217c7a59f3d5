package com.selsavik.butterfly.zipperlock.locker.screenlock;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;
import android.view.View;

import com.selsavik.butterfly.zipperlock.locker.screenlock.Activities.MainActivity;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Plays Android's part for the app inside Robolectric, which records service starts and stops
 * without carrying them out: each recorded stop destroys the running service, each recorded start
 * creates the service if it is not running and hands it the intent, and a service that stopped
 * itself is destroyed.
 */
public class AndroidHost {

    public final Application app = RuntimeEnvironment.getApplication();
    private final Map<String, ServiceController<? extends Service>> running = new HashMap<>();

    public AndroidHost() {
        // Each test is a fresh process: no LocalBroadcastManager, with its receivers, is left over.
        ReflectionHelpers.setStaticField(LocalBroadcastManager.class, "mInstance", null);
    }

    /** The system's sticky battery broadcast: level in percent, plugged as BatteryManager gives it. */
    public void battery(int level, int plugged) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_PLUGGED, plugged));
        settle();
    }

    /** The user opens the app from the launcher. */
    public void launch() {
        Robolectric.buildActivity(MainActivity.class).create();
        settle();
    }

    /** Delivers what is pending on the main looper and carries out the recorded service calls. */
    public void settle() {
        for (boolean acted = true; acted; ) {
            shadowOf(Looper.getMainLooper()).idle();
            acted = false;
            for (Intent stop; (stop = shadowOf(app).getNextStoppedService()) != null; acted = true) {
                destroy(stop.getComponent().getClassName());
            }
            for (Intent start; (start = shadowOf(app).getNextStartedService()) != null; acted = true) {
                running.computeIfAbsent(start.getComponent().getClassName(),
                        name -> Robolectric.buildService(serviceClass(name)).create())
                        .withIntent(start).startCommand(0, 1);
            }
            for (String name : new ArrayList<>(running.keySet())) {
                if (shadowOf(running.get(name).get()).isStoppedBySelf()) {
                    destroy(name);
                    acted = true;
                }
            }
        }
    }

    /** The running instance of the service, or null. */
    public <T extends Service> T service(Class<T> serviceClass) {
        ServiceController<? extends Service> controller = running.get(serviceClass.getName());
        return controller == null ? null : serviceClass.cast(controller.get());
    }

    public void destroy(String serviceClassName) {
        ServiceController<? extends Service> controller = running.remove(serviceClassName);
        if (controller != null) {
            controller.destroy();
        }
    }

    /** The lock screen overlays in the window manager. */
    public List<View> overlays() {
        List<View> overlays = new ArrayList<>();
        ShadowWindowManagerImpl windowManager = Shadow.extract(app.getSystemService(Application.WINDOW_SERVICE));
        for (View view : windowManager.getViews()) {
            if (view.getId() == R.id.LockScreenWrapper) {
                overlays.add(view);
            }
        }
        return overlays;
    }

    private static Class<? extends Service> serviceClass(String name) {
        try {
            return Class.forName(name).asSubclass(Service.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }
}
