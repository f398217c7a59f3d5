/*
 * Robolectric tests for a launch without the overlay permission, where PermissionActivity opens
 * instead of an overlay. openedPermissionActivities builds each recorded PermissionActivity and
 * keeps the settings intent it requested. returnFromSettings feeds a result back to one of these
 * activities and settles the host. The tests check granting, refusing, and granting after a
 * screen-off restart by counting overlays.
 */
package com.selsavik.butterfly.zipperlock.locker.screenlock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;

import com.selsavik.butterfly.zipperlock.locker.screenlock.Activities.PermissionActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSettings;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Without the overlay permission, the lock screen waits for PermissionActivity. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    private final AndroidHost host = new AndroidHost();
    /** What each PermissionActivity asked for with startActivityForResult. */
    private final Map<Activity, Intent> settingsRequests = new HashMap<>();

    @Before
    public void launchWithoutThePermission() {
        // Denied before launch, so no overlay can attach and PermissionActivity is started
        // instead.
        ShadowSettings.setCanDrawOverlays(false);
        host.launch();
        assertTrue(host.overlays().isEmpty());
    }

    @Test
    public void grantAttachesTheOverlayOnce() {
        // ScreenLockService starts ZipperService twice (its call listener sees idle, then its own
        // start command), so two PermissionActivities are open.
        List<Activity> opened = openedPermissionActivities();
        assertEquals(2, opened.size());
        Activity first = opened.get(0);
        Activity second = opened.get(1);
        Intent request = settingsRequests.get(first);
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, request.getAction());
        // The request points at this package's own permission page through a package: URI.
        assertEquals("package:" + host.app.getPackageName(), request.getDataString());

        // Granted before the return, because PermissionActivity reads canDrawOverlays in
        // onActivityResult rather than the result code.
        ShadowSettings.setCanDrawOverlays(true);
        returnFromSettings(first);
        assertEquals(1, host.overlays().size());
        // PermissionActivity finishes after handling the result.
        assertTrue(first.isFinishing());

        // The second activity also sends the broadcast, yet the count must stay at one, so a
        // repeated attach is expected to add no view.
        returnFromSettings(second);
        assertEquals(1, host.overlays().size());
    }

    @Test
    public void refusalLeavesNoOverlay() {
        // The permission is still off, so no broadcast goes out and nothing attaches.
        returnFromSettings(openedPermissionActivities().get(0));

        assertTrue(host.overlays().isEmpty());
    }

    @Test
    public void grantAfterAScreenOffRestartAttachesTheNewView() {
        // Screen-off comes before the grant; the test expects the view of the restarted
        // ZipperService to be the one that attaches.
        host.app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        host.settle();

        ShadowSettings.setCanDrawOverlays(true);
        returnFromSettings(openedPermissionActivities().get(0));

        assertEquals(1, host.overlays().size());
    }

    private List<Activity> openedPermissionActivities() {
        List<Intent> opened = new ArrayList<>();
        // Drains the started-activity queue, and any start other than PermissionActivity fails the
        // test.
        for (Intent intent; (intent = shadowOf(host.app).getNextStartedActivity()) != null; ) {
            assertEquals(PermissionActivity.class.getName(), intent.getComponent().getClassName());
            opened.add(intent);
        }
        List<Activity> activities = new ArrayList<>();
        for (Intent intent : opened) {
            // Building with the recorded intent runs onCreate, which calls startActivityForResult;
            // that request is kept for returnFromSettings.
            Activity activity = Robolectric.buildActivity(PermissionActivity.class, intent).create().get();
            settingsRequests.put(activity, shadowOf(activity).getNextStartedActivityForResult().intent);
            activities.add(activity);
        }
        return activities;
    }

    private void returnFromSettings(Activity permissionActivity) {
        // RESULT_CANCELED stands for the settings screen, which sets no result; only the request
        // code and canDrawOverlays decide.
        shadowOf(permissionActivity).receiveResult(settingsRequests.get(permissionActivity), Activity.RESULT_CANCELED, null);
        // settle() delivers the local broadcast and carries out any service calls that follow from
        // it.
        host.settle();
    }
}
