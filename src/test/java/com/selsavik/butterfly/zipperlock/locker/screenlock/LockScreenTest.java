/*
 * Robolectric tests that drive the whole app from the launcher through AndroidHost. Before each
 * test the overlay permission is granted and the battery is at 80% on USB. The tests then check
 * the overlay's window parameters, its zipper view and its fonts, unlocking by dragging the
 * zipper, the clock refresh on ACTION_TIME_TICK, and the battery views following each broadcast.
 * The drag helper feeds raw MotionEvents to the zipper view and then settles the host, so a
 * ZipperService that stopped itself is destroyed before the assertions run.
 */
package com.selsavik.butterfly.zipperlock.locker.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.selsavik.butterfly.zipperlock.locker.screenlock.Services.ScreenLockService;
import com.selsavik.butterfly.zipperlock.locker.screenlock.Services.ZipperService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLegacyTypeface;
import org.robolectric.shadows.ShadowSettings;

/** Start, lock screen, unlock, clock and battery, from the launcher on. */
@RunWith(RobolectricTestRunner.class)
public class LockScreenTest {

    /**
     * A fresh host for each test instance; its constructor clears the LocalBroadcastManager
     * singleton, so receivers from an earlier test cannot fire.
     */
    private final AndroidHost host = new AndroidHost();

    @Before
    public void launch() {
        // Set before launch because the tests expect the overlay to be attached during launch;
        // without it the lock waits for PermissionActivity, as PermissionActivityTest shows.
        ShadowSettings.setCanDrawOverlays(true);
        // The broadcast is sticky, so it is already there when the lock screen is built; 80 and
        // USB are the values the battery test checks first.
        host.battery(80, BatteryManager.BATTERY_PLUGGED_USB);
        host.launch();
    }

    @Test
    public void launcherStartsScreenLockServiceWhichShowsTheLockScreen() {
        assertNotNull(host.service(ScreenLockService.class));
        assertNotNull(host.service(ZipperService.class));
        // Counts only views whose id is LockScreenWrapper, so a second attach would fail here.
        assertEquals(1, host.overlays().size());

        View overlay = host.overlays().get(0);
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) overlay.getLayoutParams();
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, params.type);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(WindowManager.LayoutParams.MATCH_PARENT, params.height);
        ViewGroup zipperParent = overlay.findViewById(R.id.customViewParentId);
        assertTrue(zipperParent.getChildAt(0) instanceof ZipperService.ZipperCustomView);
        // font() compares only the file name at the end of the typeface's family path.
        assertEquals("searn.ttf", font(overlay, R.id.tv_time));
        assertEquals("roboto.ttf", font(overlay, R.id.tv_date));
        assertEquals("roboto.ttf", font(overlay, R.id.tv_ampm));
    }

    @Test
    public void dragPastTheThresholdUnlocks() {
        // The default display is 320 x 470: the band is 128 < x < 192, the top sixth y < 78, and
        // a lift at y >= 470 - 470 / 4.12 unlocks.
        drag(160, 40, 160, 400, 160, 400);

        // The unlock must both remove the overlay and end ZipperService; settle() destroys a
        // service that stopped itself, so host.service returns null.
        assertTrue(host.overlays().isEmpty());
        assertNull(host.service(ZipperService.class));
    }

    @Test
    public void shortDragOrLiftOutsideTheBandSpringsBack() {
        // The lift at y 200 is short of the unlock line at about 355.9, which is 470 - 114.08.
        drag(160, 40, 160, 200, 160, 200);
        // This drag reaches y 400 but lifts at x 250, outside the band 128 < x < 192.
        drag(160, 40, 160, 400, 250, 400);
        // A drag that starts below the top sixth does not move the zipper.
        drag(160, 100, 160, 400, 160, 400);

        // None of the three drags may remove the single overlay.
        assertEquals(1, host.overlays().size());
        assertNotNull(host.service(ZipperService.class));
    }

    @Test
    public void clockIsFilledAtOnceAndOnEveryTick() {
        View overlay = host.overlays().get(0);
        assertClockFilled(overlay);

        // Cleared first, so the second check proves that the tick itself refilled the views.
        for (int id : new int[] {R.id.tv_time, R.id.tv_date, R.id.tv_ampm}) {
            ((TextView) overlay.findViewById(id)).setText("");
        }
        // Sent by hand; settle() delivers it on the main looper to the registered receiver.
        host.app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
        host.settle();

        assertClockFilled(overlay);
    }

    @Test
    public void batteryLevelAndChargerFollowEachBatteryBroadcast() {
        View overlay = host.overlays().get(0);
        TextView level = overlay.findViewById(R.id.bettry);
        View charger = overlay.findViewById(R.id.charger);
        assertEquals("80%", level.getText().toString());
        // getCreatedFromResId names the drawable resource that was set as the charger's
        // background.
        assertEquals(R.drawable.battery_conect, shadowOf(charger.getBackground()).getCreatedFromResId());

        // A plugged value of 0 means no charger, so the disconnected drawable is expected along
        // with the new level.
        host.battery(15, 0);

        assertEquals("15%", level.getText().toString());
        assertEquals(R.drawable.battery_disconect, shadowOf(charger.getBackground()).getCreatedFromResId());
    }

    private void assertClockFilled(View overlay) {
        // \d\d:\d\d fits the hh:mm format; the AM|PM check holds only under an English default
        // locale.
        assertTrue(((TextView) overlay.findViewById(R.id.tv_time)).getText().toString().matches("\\d\\d:\\d\\d"));
        assertTrue(((TextView) overlay.findViewById(R.id.tv_ampm)).getText().toString().matches("AM|PM"));
        assertFalse(((TextView) overlay.findViewById(R.id.tv_date)).getText().toString().isEmpty());
    }

    private String font(View overlay, int textViewId) {
        Typeface typeface = ((TextView) overlay.findViewById(textViewId)).getTypeface();
        // The legacy typeface shadow keeps the asset path as the family name; the part after the
        // last slash is the file name, so a/b.ttf gives b.ttf.
        String path = ((ShadowLegacyTypeface) Shadow.extract(typeface)).getFontDescription().getFamilyName();
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /** Down at (x0, y0), a move through the middle, a move to (x1, y1) and a lift at (x2, y2). */
    private void drag(float x0, float y0, float x1, float y1, float x2, float y2) {
        // The zipper is the first child of customViewParentId in the only overlay.
        View zipper = ((ViewGroup) host.overlays().get(0).findViewById(R.id.customViewParentId)).getChildAt(0);
        long t = SystemClock.uptimeMillis();
        // All four events share the down time t, and their event times step by 10 ms.
        zipper.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // The middle move sits halfway in y; from 40 to 400 it passes through 220.
        zipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x1, (y0 + y1) / 2, 0));
        zipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x1, y1, 0));
        zipper.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x2, y2, 0));
        // settle() lets a ZipperService that stopped itself on unlock be destroyed before the
        // assertions run.
        host.settle();
    }
}
