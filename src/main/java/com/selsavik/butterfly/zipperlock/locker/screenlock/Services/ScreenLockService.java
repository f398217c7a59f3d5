/*
 * Keeps a zipper overlay in step with the screen and the phone. Once started, it launches
 * ZipperService with the stop extra set to false, and each later screen-off stops that service and
 * starts it again if no call is active. A call-state listener stops the overlay and unregisters
 * the screen receiver while a call rings or is off hook, then restores both when the phone is idle
 * again. Destroying this service stops ZipperService and removes the listener and the receiver.
 */
package com.selsavik.butterfly.zipperlock.locker.screenlock.Services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;

import java.lang.ref.WeakReference;

public class ScreenLockService extends Service {

    private boolean isServiceStart = false;
    Intent lockScreenVeiwServiceIntent;


    @Override
    public void onCreate() {

        super.onCreate();

        // ScreenStateReceiver acts only on SCREEN_OFF; the other two actions reach it and are
        // ignored.
        filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
        filter.addAction(Intent.ACTION_BOOT_COMPLETED);
        filter.addAction(Intent.ACTION_SCREEN_OFF);

        // The screenStateReceiver field holds the receiver strongly, so get() here and in later
        // register and unregister calls returns the same object.
        wBroadcast = new WeakReference<>(screenStateReceiver);
        this.registerReceiver(wBroadcast.get(), filter);
        // This flag is set with each register and cleared with each unregister, so onDestroy and
        // the call listener never unregister a receiver that is not registered.
        isReceiverRegistered = true;

        //============Phone call===================================================
        phoneStateListener=new StateListener();
        telephonymanager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // Call states arrive in StateListener, which pauses the overlay for the length of a call.
        telephonymanager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        // StateListener clears this when a call starts; while it is false, an idle call state
        // restarts ZipperService.
        isServiceStart = true;


        lockScreenVeiwServiceIntent=new Intent(getBaseContext(),ZipperService.class);
        // False tells ZipperService to build its overlay even while the screen is on, instead of
        // stopping itself.
        lockScreenVeiwServiceIntent.putExtra(ZipperService.shouldStopService,false);
        startService(lockScreenVeiwServiceIntent);

        Log.wtf("string", "ScreenLock service is started");

        // Because this is sticky, the system recreates the service after it is killed and calls
        // this again with a null intent.
        return START_STICKY;
    }



    @Override
    public void onDestroy() {

        // The overlay is stopped first, then the call listener and screen receiver are dropped, so
        // neither can restart it after this service is gone.
        stopService(new Intent(getBaseContext(),ZipperService.class));
        telephonymanager.listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        if(isReceiverRegistered){
            unregisterReceiver(wBroadcast.get());
        }
        clearMem();
        super.onDestroy();

    }

    // SCREEN RECEIVER


    /**
     * Receiver is for handling the SCREEN_OFF action <br/>
     * it stops ZipperService and then checks <br/>
     * telephonyManager.getCallState() ,true if there is no call<br/>
     * If there is no call it will show LockScreen view again<br/>
     * otherwise it will not show LockScreen view<br/>
     */


    class ScreenStateReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if(context!=null){
                // Stopping and then starting ZipperService removes the current overlay and builds
                // it anew, so it is waiting when the screen comes back on.
                if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
                    lockScreenVeiwServiceIntent=null;
                    telephonyManager=null;
                    clearMem();
                    lockScreenVeiwServiceIntent = new Intent(getBaseContext(), ZipperService.class);
                    stopService(lockScreenVeiwServiceIntent);
                    telephonyManager=(TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE);
                    // CALL_STATE_IDLE means no call is ringing or active; during a call the
                    // overlay stays stopped until StateListener sees the phone go idle.
                    if(telephonyManager.getCallState()== TelephonyManager.CALL_STATE_IDLE ){
                        lockScreenVeiwServiceIntent.putExtra(ZipperService.shouldStopService,false);
                        startService(lockScreenVeiwServiceIntent);
                    }
                }
            }
        }
    }

    /**
     * This only asks the runtime to run pending finalizers and collect garbage; the runtime
     * decides whether either happens.
     */
    private void clearMem() {
        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }



    private class StateListener extends PhoneStateListener {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            super.onCallStateChanged(state, incomingNumber);

            switch(state) {
                // Ringing and off hook both count as busy. The custom action "com.lock.call" is
                // broadcast, the screen receiver is unregistered so a screen-off during the call
                // cannot bring the overlay back, and ZipperService is stopped.
                case TelephonyManager.CALL_STATE_RINGING:
                case TelephonyManager.CALL_STATE_OFFHOOK:
                    // Phone is busy

                    sendBroadcast(new Intent("com.lock.call"));

                    if(isReceiverRegistered){
                        unregisterReceiver(wBroadcast.get());
                        isReceiverRegistered = false;
                    }

                    // need to stop the service when the call is active;
                    stopService(new Intent(getBaseContext(), ZipperService.class));
                    clearMem();
                    isServiceStart = false;

                    break;
                case TelephonyManager.CALL_STATE_IDLE:
                    //When  Idle i.e no call
                    if(!isServiceStart){
                        // Only onStartCommand sets isServiceStart to true, so after a call each
                        // idle callback restarts ZipperService. The receiver is re-registered just
                        // once, guarded by isReceiverRegistered.
                        lockScreenVeiwServiceIntent = new Intent(getBaseContext(), ZipperService.class);
                        lockScreenVeiwServiceIntent.putExtra(ZipperService.shouldStopService, false);
                        startService(lockScreenVeiwServiceIntent);
                        if (!isReceiverRegistered) {
                            registerReceiver(wBroadcast.get(), filter);
                            isReceiverRegistered = true;
                        }
                    }

                    break;
            }
        }
    };



    /**
     * Only ScreenStateReceiver uses this, and it fetches it again on each screen-off.
     */
    TelephonyManager telephonyManager;
    BroadcastReceiver screenStateReceiver = new ScreenStateReceiver();
    /**
     * Kept so the idle branch can re-register the receiver with the same three actions.
     */
    IntentFilter filter;
    WeakReference<BroadcastReceiver> wBroadcast;
    private boolean isReceiverRegistered;
    StateListener phoneStateListener;
    /**
     * Used only to register and unregister the call listener.
     */
    TelephonyManager telephonymanager;

}
