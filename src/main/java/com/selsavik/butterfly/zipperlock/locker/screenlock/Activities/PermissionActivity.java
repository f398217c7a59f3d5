package com.selsavik.butterfly.zipperlock.locker.screenlock.Activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selsavik.butterfly.zipperlock.locker.screenlock.Services.ZipperService;

/**
 * Opened by ZipperService without the draw-over-other-apps permission. It sends the user to the
 * system's screen for that permission and, once it is granted, tells ZipperService to attach.
 */
public class PermissionActivity extends Activity {

    private static final int OVERLAY_PERMISSION_REQUEST = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + getPackageName())), OVERLAY_PERMISSION_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The permission screen gives no result of its own, so the permission itself is read.
        if (requestCode == OVERLAY_PERMISSION_REQUEST && Settings.canDrawOverlays(this)) {
            LocalBroadcastManager.getInstance(this)
                    .sendBroadcast(new Intent(ZipperService.PERMISSION_INFORMER_BROADCAST));
        }
        finish();
    }
}
