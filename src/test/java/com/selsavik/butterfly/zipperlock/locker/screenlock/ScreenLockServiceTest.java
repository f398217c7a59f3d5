/*
 * Robolectric tests on how ScreenLockService drives ZipperService. Each test launches with the
 * permission granted and keeps a TelephonyManager, so call states can be pushed to the service's
 * call listener. The tests check four things: screen-off brings a new ZipperService with one
 * overlay; a ringing call sends com.lock.call and stops the lock until the line is idle;
 * destroying ScreenLockService ends the lock and its listeners; and ZipperService started on its
 * own reacts to the screen state and to a null intent.
 */
package com.selsavik.butterfly.zipperlock.locker.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.telephony.TelephonyManager;

import com.selsavik.butterfly.zipperlock.locker.screenlock.Services.ScreenLockService;
import com.selsavik.butterfly.zipperlock.locker.screenlock.Services.ZipperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

/** Relock on screen-off, calls, and stopping ScreenLockService. */
@RunWith(RobolectricTestRunner.class)
public class ScreenLockServiceTest {

    private final AndroidHost host = new AndroidHost();
    private TelephonyManager telephony;

    @Before
    public void launch() {
        ShadowSettings.setCanDrawOverlays(true);
        host.launch();
        // Taken through the running ScreenLockService, so call states set on its shadow are what
        // that service is expected to observe.
        telephony = (TelephonyManager) host.service(ScreenLockService.class).getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Test
    public void screenOffRestartsZipperServiceWithAFreshView() {
        ZipperService before = host.service(ZipperService.class);

        screenOff();

        // A different instance shows that ZipperService was destroyed and created again, since
        // AndroidHost reuses a running service for a new start.
        assertNotSame(before, host.service(ZipperService.class));
        // Still exactly one overlay, so the old view must be gone rather than stacked under the
        // new one.
        assertEquals(1, host.overlays().size());
    }

    @Test
    public void callStopsTheLockUntilIdleAgain() {
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        host.settle();
        // getBroadcastIntents lists every broadcast the application has sent, so this finds the
        // call notice among them.
        assertTrue(shadowOf(host.app).getBroadcastIntents().stream()
                .anyMatch(intent -> "com.lock.call".equals(intent.getAction())));
        assertNull(host.service(ZipperService.class));
        assertTrue(host.overlays().isEmpty());
        // While the call lasts, screen-off must not bring the lock back.
        screenOff();
        assertNull(host.service(ZipperService.class));

        // Once the line is idle again, the lock returns with one overlay, and a later screen-off
        // restarts it as usual.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.settle();
        ZipperService afterCall = host.service(ZipperService.class);
        assertNotNull(afterCall);
        assertEquals(1, host.overlays().size());
        screenOff();
        assertNotSame(afterCall, host.service(ZipperService.class));
    }

    @Test
    public void stoppingScreenLockServiceStopsTheLockAndItsListeners() {
        // Destroyed directly, as the system would stop it; settle() then carries out any stops
        // that onDestroy asks for.
        host.destroy(ScreenLockService.class.getName());
        host.settle();
        assertNull(host.service(ZipperService.class));
        assertTrue(host.overlays().isEmpty());

        screenOff();
        // Neither screen-off nor a full call cycle may restart ZipperService, which shows the
        // screen receiver and the call listener are gone.
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_RINGING);
        shadowOf(telephony).setCallState(TelephonyManager.CALL_STATE_IDLE);
        host.settle();
        assertNull(host.service(ZipperService.class));
    }

    @Test
    public void zipperServiceStartedWithoutTheExtraStopsItselfWhileTheScreenIsOn() {
        host.destroy(ScreenLockService.class.getName());
        host.settle();

        // Started without the extra while the screen is on, the service is expected to stop
        // itself, and settle() turns that stop into a destroy.
        host.app.startService(new Intent(host.app, ZipperService.class));
        host.settle();
        assertNull(host.service(ZipperService.class));
        assertTrue(host.overlays().isEmpty());

        // With the screen off, the same start without the extra must stay running and attach the
        // overlay.
        shadowOf(host.app.getSystemService(PowerManager.class)).setIsScreenOn(false);
        host.app.startService(new Intent(host.app, ZipperService.class));
        host.settle();
        assertNotNull(host.service(ZipperService.class));
        assertEquals(1, host.overlays().size());

        // The system restarts a sticky service whose process died with no intent at all.
        host.destroy(ZipperService.class.getName());
        // Bypasses AndroidHost and calls onStartCommand with a null intent; the fresh instance
        // must still attach its overlay.
        Robolectric.buildService(ZipperService.class).create().get().onStartCommand(null, 0, 1);
        assertEquals(1, host.overlays().size());
    }

    private void screenOff() {
        // Sent as a normal broadcast; settle() delivers it and carries out the service stop and
        // start it triggers.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.settle();
    }
}
