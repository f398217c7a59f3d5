/*
 * Launcher activity that starts ScreenLockService and finishes at once, so it shows no screen of
 * its own.
 */
package com.selsavik.butterfly.zipperlock.locker.screenlock.Activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.selsavik.butterfly.zipperlock.locker.screenlock.Services.ScreenLockService;

/**
 * The launcher entry: starts ScreenLockService and closes.
 */
public class MainActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        startService(new Intent(this, ScreenLockService.class));
        // Finishing right in onCreate leaves no activity window behind; the started service goes
        // on without it.
        finish();
    }
}
