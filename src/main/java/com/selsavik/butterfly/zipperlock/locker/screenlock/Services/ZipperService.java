/*
 * Shows a full-screen lock overlay that the user dismisses by dragging a zipper image down the
 * middle of the screen. onStartCommand either stops the service or rebuilds the overlay: it
 * detaches any earlier one, builds window parameters, inflates the layout with its clock and
 * battery receivers, then attaches it or first launches PermissionActivity. ZipperCustomView
 * composes a background with a hole cut under the zipper and redraws it as the finger moves;
 * pulling far enough detaches the overlay and stops the service. detachLayout undoes each
 * registration for the current view, and its flags and null checks make repeat calls do nothing.
 */
package com.selsavik.butterfly.zipperlock.locker.screenlock.Services;

import android.app.KeyguardManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.selsavik.butterfly.zipperlock.locker.screenlock.Activities.PermissionActivity;
import com.selsavik.butterfly.zipperlock.locker.screenlock.PowerUtil;
import com.selsavik.butterfly.zipperlock.locker.screenlock.R;
import com.selsavik.butterfly.zipperlock.locker.screenlock.TimeAndDateSetter;
import com.selsavik.butterfly.zipperlock.locker.screenlock.TimeChangeReceiver;

import java.lang.ref.WeakReference;
import java.util.Locale;

public class ZipperService extends Service {

    WindowManager.LayoutParams params;
    View lockScreenParentView;
    KeyguardManager KM;
    RelativeLayout ribbon;
    SharedPreferences prefs;
    ZipperService.ZipperCustomView zipperCustomView;
    WeakReference<ZipperService.ZipperCustomView> wZipperCustomReference;
    /**
     * Holds the service itself and serves wherever the code needs a Context.
     */
    Context context=this;
    /**
     * stopService() sets this so that onDestroy skips detachLayout, which the unlock path has
     * already run.
     */
    boolean isFromInside=false;
    int serviceId;
    LinearLayout customViewParentLayout;
    RelativeLayout lockScreenWrapperLayout;
    PermissionReceiver permissionReceiver;

    /**
     * For Time and battery Part
     */
    TextView battery, charger, tim, date, ampm;
    LinearLayout timeLayout;
    Cursor cursor;
    IntentFilter timeTickFilter;
    private TimeChangeReceiver timeChangeReceiver;
    /**
     * Created once with the service; after each detach, layoutSetup registers the same instance
     * again because only the flag is reset.
     */
    private BroadcastReceiver mbatinforeceiver=new BatteryInfoReceiver();
        /**
         * These two flags pair each registerReceiver in layoutSetup with one unregisterReceiver in
         * detachLayout.
         */
        private boolean isTimeReceiverRegistered;
        private boolean isPowerReceiverRegistered;

    Typeface robotoTypeface, searnTypeface;

    /**
     * Local broadcast action that PermissionReceiver waits for before it attaches the overlay.
     */
    public static String PERMISSION_INFORMER_BROADCAST = "PermissionInformerBroadcast";
    /**
     * Name of a boolean extra. onStartCommand reads an absent value as true, so only an explicit
     * false shows the overlay while the screen is on.
     */
    static final String shouldStopService="stopService_invalidCall";


    @Override
    public void onCreate() {

        super.onCreate();
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        serviceId=startId;


        // With the extra true or absent, or no intent (a sticky restart), and the screen on, a stop
        // is requested.
        if(intent==null || intent.getBooleanExtra(shouldStopService,true)){
            PowerManager powerManager = ((PowerManager) getSystemService(Context.POWER_SERVICE));
            // With the screen off, the overlay is built even without the false extra, so it is
            // ready when the screen turns on.
            if(powerManager.isScreenOn()){
                stopSelf();
                // Not sticky, so the system does not recreate a service that has just stopped
                // itself.
                return START_NOT_STICKY;
            }
        }


        // A second start while an overlay is shown replaces it: detaching clears
        // lockScreenParentView, so initView inflates a new one.
        if(lockScreenParentView!=null){
            detachLayout();
        }

        initWMAndParam();

        initView();

        addLayout();


        // After the process is killed, the sticky restart arrives with a null intent, which the
        // check above turns into a stop if the screen is on.
        return START_STICKY;
    }



    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {

        // The unlock path has already detached and set isFromInside; any other stop, such as
        // ScreenLockService stopping this service, removes the overlay here.
        if (!isFromInside) {
            detachLayout();
        }
        clearMemory();
        super.onDestroy();
    }


    private void initWMAndParam() {

        KM = (KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE);
        // With a secure keyguard, the overlay is built without FLAG_SHOW_WHEN_LOCKED and
        // FLAG_DISMISS_KEYGUARD. Both branches pick the same window type, the overlay type from
        // Android O on.
        if(KM.isKeyguardSecure()){

            int type_of_window;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type_of_window=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type_of_window=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

            //---KM.isKeyguardSecure() is true when keyguard is on--------
            params=new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type_of_window,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    PixelFormat.TRANSLUCENT);

        }else{

            int type_of_window;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                type_of_window=WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
            } else {
                type_of_window=WindowManager.LayoutParams.TYPE_SYSTEM_ERROR;
            }

            //---KM.isKeyguardSecure() is False when keyguard is off------------------------------------------------
            params=new WindowManager.LayoutParams(
                    WindowManager.LayoutParams.MATCH_PARENT,
                    WindowManager.LayoutParams.MATCH_PARENT,
                    type_of_window,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS |
                            WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                            WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD,
                    PixelFormat.TRANSLUCENT);

        }
        // Keeps the window portrait, which matches ZipperCustomView taking the shorter screen side
        // as its width.
        params.screenOrientation= ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;


        // Each branch adds one flag to those passed to the constructor above.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // translucent navigation bar(Back, Home, Recent button)
            params.flags|=WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        } else if (KM.isKeyguardSecure()){
            // translucent navigation bar(Back, Home, Recent button).
            params.flags|=WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;

        }else{
            params.flags |= WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }
    }

    private void initView() {
        // Inflation happens only when no view exists; onStartCommand has just detached any old
        // one, so each show builds its views and receivers anew.
        if(lockScreenParentView==null){
            lockScreenParentView = ((LayoutInflater) context.getSystemService(context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.activity_zip, null);

            // Hides the navigation bar; with sticky immersive mode, a swipe shows it briefly and
            // it then hides again.
            lockScreenParentView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);

            layoutSetup();
        }

    }

    private void addLayout() {
        /**
         * From Marshmallow on, make sure of the draw over other apps permission*/
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.M){
            attachLayoutToWM();
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && Settings.canDrawOverlays(context)){

            attachLayoutToWM();

        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(context)){

            // The inflated view waits unattached until PermissionReceiver hears of the grant; if
            // the service stops first, detachLayout removes this receiver.
            permissionReceiver = new PermissionReceiver();
            LocalBroadcastManager.getInstance(context).registerReceiver(permissionReceiver, new IntentFilter(PERMISSION_INFORMER_BROADCAST));
            // NEW_TASK is required to start an activity from a service context.
            startActivity(new Intent(context, PermissionActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));


        }
    }

    class PermissionReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {

            // Attaches once: a later grant from another PermissionActivity must not add it again.
            LocalBroadcastManager.getInstance(context).unregisterReceiver(this);
            attachLayoutToWM();

        }
    }

    private void attachLayoutToWM() {

        // The application context's WindowManager is used both here and in detachLayout, so the
        // same manager removes the view it added.
        WindowManager WM=(WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
        WM.addView(lockScreenParentView,params);

    }

    private void layoutSetup() {
        robotoTypeface = Typeface.createFromAsset(getAssets(), "roboto.ttf");
        searnTypeface = Typeface.createFromAsset(getAssets(), "searn.ttf");

        /**Initialize Layout*/
        lockScreenWrapperLayout = lockScreenParentView.findViewById(R.id.LockScreenWrapper); //root layout
        customViewParentLayout = lockScreenParentView.findViewById(R.id.customViewParentId);
        timeLayout = lockScreenParentView.findViewById(R.id.time_layout);

        ribbon = lockScreenParentView.findViewById(R.id.ribbonlayout);

        date = lockScreenParentView.findViewById(R.id.tv_date);
        tim = lockScreenParentView.findViewById(R.id.tv_time);
        ampm = lockScreenParentView.findViewById(R.id.tv_ampm);
        charger = lockScreenParentView.findViewById(R.id.charger);

        /**
         * adding zipper view layer
         */

        wZipperCustomReference=new WeakReference<ZipperService.ZipperCustomView>(new ZipperCustomView(this));
        // The weak reference is read back at once into the strong zipperCustomView field, which
        // keeps the view reachable together with its parent layout.
        zipperCustomView=wZipperCustomReference.get();
        customViewParentLayout.addView(zipperCustomView);

        tim.setTypeface(searnTypeface);
        date.setTypeface(robotoTypeface);
        ampm.setTypeface(robotoTypeface);

        prefs = getSharedPreferences("lock_prefs", MODE_PRIVATE);
        if(!isTimeReceiverRegistered){

            timeTickFilter = new IntentFilter();
            timeTickFilter.addAction(Intent.ACTION_TIME_TICK);

            timeChangeReceiver=new TimeChangeReceiver(tim, date,ampm);
            registerReceiver(timeChangeReceiver,timeTickFilter);
            isTimeReceiverRegistered=true;
            // ACTION_TIME_TICK arrives once a minute, so the clock is filled in now rather than
            // left empty until the first tick.
            TimeAndDateSetter timeAndDateSetter=new TimeAndDateSetter(tim,date,ampm);
            timeAndDateSetter.setTimeAndDate();
        }


        if(!isPowerReceiverRegistered){

            // ACTION_BATTERY_CHANGED is sticky, so registering delivers the current level to
            // BatteryInfoReceiver straight away.
            registerReceiver(mbatinforeceiver,new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
            isPowerReceiverRegistered=true;
        }

    }

    // when unlock call it.
    private void detachLayout() {

        // The receivers go with the view: layoutSetup registers them again, bound to a fresh one.
        if(isTimeReceiverRegistered){
            unregisterReceiver(timeChangeReceiver);
            isTimeReceiverRegistered = false;
        }

        if(isPowerReceiverRegistered){
            unregisterReceiver(mbatinforeceiver);
            isPowerReceiverRegistered = false;
        }

        // A view still waiting for the permission was never added; its receiver goes with it.
        if(permissionReceiver!=null){
            LocalBroadcastManager.getInstance(context).unregisterReceiver(permissionReceiver);
            permissionReceiver = null;
        }

        if(customViewParentLayout!=null){
            if(zipperCustomView!=null){
                customViewParentLayout.removeView(zipperCustomView);
                zipperCustomView = null;
            }
            customViewParentLayout = null;

        }

        if(lockScreenParentView!=null){
            WindowManager WM=(WindowManager)getApplicationContext().getSystemService(WINDOW_SERVICE);
            // A view that was never attached, as when the overlay permission is still pending, has
            // no parent and is not passed to removeView.
            if(lockScreenParentView.getParent()!=null){
                WM.removeView(lockScreenParentView);
            }
            lockScreenWrapperLayout = null;
            lockScreenParentView = null;
            // initWMAndParam fetches the keyguard manager again on the next show.
            KM = null;
        }
    }

    /**
     * Named like Context.stopService but takes no intent. It marks the stop as internal before
     * stopSelf, so onDestroy does not detach a second time.
     */
    private void stopService(){
        this.isFromInside=true;
        stopSelf();
    }

    /**
     * This only requests finalization and collection; the runtime decides whether either runs.
     */
    public void clearMemory(){

        System.runFinalization();
        Runtime.getRuntime().gc();
        System.gc();
    }


    /**
     * Full-screen view that draws one composed bitmap and rebuilds it from touch input. Each frame
     * layers the chained background, a mask punched out of it with eraserPaint, and the zipper
     * image, with mask and zipper sharing one height.
     */
    public class ZipperCustomView extends View implements View.OnTouchListener {
        Display display;
        WindowManager windowManager;
        Point size;
        int viewWidth,viewHeight;
        Bitmap bp,bitmap,maskingBitmap,zipperBitmap;
        Canvas bitmapCanvas;
        Context context;
        boolean dragZip=false;
        int y=0;
        private int mStartWidthRange;
        private int mEndWidthRange,mScreenHeight,mScreenWidth;
        private final Paint paint;
        private final Paint eraserPaint = new Paint();
        /**
         * Divisor for the zipper height, which sets how far above fromY the mask and zipper are
         * drawn. For example, a 230 px zipper sits at fromY - 200, so at fromY 0 only its bottom
         * 30 px show.
         */
        float heightOffset=1.15f;
        /**
         * Gap kept between the finger and fromY: a finger at y 500 draws with fromY 380.
         */
        int yOffset=120;
        float currentY,lastX,lastY;
        /**
         * True only when the current gesture began in the top start zone; moves from any other
         * start are ignored.
         */
        boolean isDownFromStart=false;

        public ZipperCustomView(Context context) {
            super(context);
            this.context=context;

            paint = new Paint();

            /** Set Up display compatibility */
            windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
            display = windowManager.getDefaultDisplay();
            size = new Point();
            // getSize follows the current orientation, so init orders the two sides itself.
            display.getSize(size);

            /** Make the view focusable */
            setFocusable(true);
            setFocusableInTouchMode(true);

            /** set touch listener */
            setOnTouchListener(this);

            // calculate width and height
            init();
        }

        private void init() {
            // The shorter side becomes the width: a 1920x1080 landscape size gives 1080 wide and
            // 1920 high, matching the portrait window.
            viewWidth=(size.x<size.y)?size.x:size.y;
            viewHeight=(size.x<size.y)?size.y:size.x;
            this.setBackgroundColor(Color.TRANSPARENT);
            // DST_OUT keeps the background only where the mask is transparent, so drawing the mask
            // cuts a see-through hole in bitmap.
            eraserPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));
            eraserPaint.setAntiAlias(true);
            bp=(BitmapFactory.decodeResource(context.getResources(),R.drawable.bg2));
            bp=createChainedBitmap(bp);
            maskingBitmap=(BitmapFactory.decodeResource(context.getResources(),R.drawable.shape_mask_4));
            zipperBitmap=(BitmapFactory.decodeResource( getResources(),R.drawable.zipper));
            // The background is stretched to fill the view, while the mask and zipper keep their
            // own heights and are stretched only across the width.
            bp=Bitmap.createScaledBitmap(bp,viewWidth,viewHeight,false);
            maskingBitmap=Bitmap.createScaledBitmap(maskingBitmap,viewWidth,maskingBitmap.getHeight(),false);
            zipperBitmap=Bitmap.createScaledBitmap(zipperBitmap,viewWidth,zipperBitmap.getHeight(),false);
            bitmap=Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
            bitmapCanvas=new Canvas();
            bitmapCanvas.setBitmap(bitmap);
            bitmapCanvas.drawColor(Color.TRANSPARENT);
            bitmapCanvas.drawBitmap(bp, 0,0, null);
            // This is the initial frame, the same one drawZippedImage(0) produces when a release
            // resets the zipper.
            bitmapCanvas.drawBitmap(maskingBitmap, 0,-(int)(zipperBitmap.getHeight()/heightOffset), eraserPaint);
            bitmapCanvas.drawBitmap(zipperBitmap, 0,-(int)(zipperBitmap.getHeight()/heightOffset), null);

        }
        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }

        @Override
        public void onDraw(Canvas canvas){
            // onDraw only copies the composed bitmap; all composition happens in init and
            // drawZippedImage.
            canvas.drawBitmap(bitmap,0, 0, paint);
        }

        @Override
        public boolean onTouch(View view, MotionEvent event){
            // motionEvent returns true for every event, which keeps the MOVE and UP events of each
            // gesture coming to this view.
            return motionEvent(event);
        }

        private boolean motionEvent(MotionEvent event){

            // The ranges are recomputed on each event from the fixed view size. The zipper band is
            // the middle fifth of the width, for example 432 to 648 for a 1080 px width.
            mScreenHeight=(viewHeight);
            mScreenWidth=(viewWidth);
            mStartWidthRange=(mScreenWidth/5)*2;
            mEndWidthRange=(mScreenWidth/5)*3;


            switch (event.getAction()){
                case MotionEvent.ACTION_DOWN :{

                    lastX=event.getX();
                    lastY=event.getY();
                    // The start zone is the top sixth of the height, in integer division, within
                    // the band: for height 1920, y must lie between 0 and 320.
                    if((event.getY()<(mScreenHeight/6)) && event.getY()>0 && (event.getX()>mStartWidthRange && event.getX()<mEndWidthRange)){
                        Log.wtf("yvalue", "y: "+y);
                        isDownFromStart=true;
                    }
                    else{

                        isDownFromStart=false;
                    }
                    break;
                }
                case MotionEvent.ACTION_MOVE:{

                    currentY=event.getY();


                    // A drag happens only for a gesture begun in the start zone, and only while
                    // the finger stays inside the band.
                    if(isDownFromStart && currentY>0 && event.getX()>mStartWidthRange && event.getX()<mEndWidthRange && isDownFromStart) {

                        dragZip = true;
                        // A downward move redraws while currentY - yOffset is positive and
                        // currentY is under H - H/4.3, about 1473.5 for H 1920; moves near the top
                        // or going upward leave the frame as it is.
                        if((currentY-yOffset)>0 && currentY>lastY && currentY<(mScreenHeight-(mScreenHeight/4.3))){

                            drawZippedImage((int)currentY-yOffset);

                        }else if((currentY-yOffset)<=0  || currentY>=lastY || currentY>=(mScreenHeight-(mScreenHeight/4.3))) {
                            Log.d("MotionDir", "No motion beyond");
                            // The overlay unlocks mid-drag once currentY - yOffset passes H -
                            // H/4.12, about 1454 for H 1920, so a finger past about 1574 unlocks
                            // without lifting.
                            if (currentY - yOffset > (mScreenHeight - (mScreenHeight / 4.12))) {
                                detachLayout();
                                stopService();
                                clearBitmapMemory();
                                clearMemory();
                                // Returns before lastY is updated, because the view is already
                                // detached and its bitmaps recycled.
                                return true;
                            }
                        }else{
                            drawZippedImage((int)currentY-yOffset);
                            Log.d("MotionDir","Upward Motion");
                        }
                    }

                    // lastY follows every move, so the direction test compares against the
                    // previous event, not the touch-down point.
                    lastY=currentY;
                    break;

                }
                case MotionEvent.ACTION_UP:{

                    currentY=event.getY();
                    // Lifting outside the band resets a dragged zipper to the top instead of
                    // unlocking.
                    if(!(event.getX()>mStartWidthRange && event.getX()<mEndWidthRange)){
                        if(dragZip){
                            drawZippedImage(0);
                            dragZip=false;
                            Log.w("debug","Action Up resuming view both drag true and middle point are false'/.,/./.");
                        }
                        break;
                    }

                    if(dragZip ){
                        // On release, the unlock test compares currentY itself, without yOffset,
                        // with H - H/4.12.
                        if(currentY >= (mScreenHeight-(mScreenHeight/4.12)) ){

                            detachLayout();
                            stopService();
                            clearBitmapMemory();
                            clearMemory();
                            break;
                        }else{
                            // When the release falls short of the threshold, the zipper returns to
                            // the top, and the next gesture must start in the zone again.
                            drawZippedImage(0);
                            dragZip=false;

                        }
                    }
                    break;
                }
                default:{
                    break;
                }
            }
            return true;
        }

        /**
         * Only called after detachLayout, because drawing a recycled bitmap throws.
         */
        public void clearBitmapMemory() {
            bitmap.recycle();
            bp.recycle();
            maskingBitmap.recycle();
            zipperBitmap.recycle();
        }
        private void drawZippedImage(int fromY){
            // If a source bitmap is missing, the overlay is removed and the service stopped
            // instead of drawing.
            if(maskingBitmap==null || zipperBitmap==null || bp==null){
                detachLayout();
                stopService();
                return;
            }
            bitmapCanvas=null;
            // The previous frame is recycled before a new one replaces it, so one full-screen
            // ARGB_8888 buffer is held at a time.
            bitmap.recycle();
            bitmap=Bitmap.createBitmap(viewWidth,viewHeight, Bitmap.Config.ARGB_8888);
            bitmapCanvas=new Canvas(bitmap);
            bitmapCanvas.drawBitmap(bp, 0,0, null);
            // Mask and zipper share one top offset, so the hole moves with the zipper: fromY 380
            // and a 230 px zipper place both at y 180.
            bitmapCanvas.drawBitmap(maskingBitmap, 0,fromY-(int)(zipperBitmap.getHeight()/heightOffset), eraserPaint);
            bitmapCanvas.drawBitmap(zipperBitmap, 0,fromY-(int)(zipperBitmap.getHeight()/heightOffset), null);
            // Schedules onDraw so the new bitmap appears on screen.
            invalidate();
        }

        /**
         * Returns a mutable ARGB_8888 copy of src with straight_zip_4, stretched to src's size,
         * drawn over it; src itself is not drawn on.
         */
        private Bitmap createChainedBitmap(Bitmap src) {

            Bitmap chainedBitmap = src.copy(Bitmap.Config.ARGB_8888, true);
            Bitmap dst= BitmapFactory.decodeResource(context.getResources(),R.drawable.straight_zip_4);

            Bitmap resizeChainedBitmap = Bitmap.createScaledBitmap(dst, src.getWidth(), src.getHeight(), false);

            Canvas canvas = new Canvas(chainedBitmap);
            canvas.drawBitmap(src, 0, 0, null);
            canvas.drawBitmap(resizeChainedBitmap, 0, 0, null);
            return chainedBitmap;
        }
    }
//------------------------------------------------------------------------
    //-------------BATTERY STUFF---------------------------
    class BatteryInfoReceiver extends BroadcastReceiver {

        @Override
            public void onReceive(Context context, Intent intent) {

                // The level defaults to 0 when the extra is absent and is shown with a percent
                // sign, so 57 becomes "57%".
                int level = intent.getIntExtra("level", 0);


                // Updates are skipped while no view is inflated, since the views used below belong
                // to lockScreenParentView.
                if(lockScreenParentView!=null){
                    battery = lockScreenParentView.findViewById(R.id.bettry);

                    battery.setText(String.format(Locale.getDefault(),"%d%%",level));
                    battery.setTypeface(robotoTypeface, Typeface.BOLD);

                    if (intent.getAction().equals(Intent.ACTION_BATTERY_CHANGED)) {

                        // Picks the connected or disconnected charger drawable according to
                        // PowerUtil.isConnected.
                        if (PowerUtil.isConnected(context)) {
                            charger.setBackgroundResource(R.drawable.battery_conect);
                        } else {
                            charger.setBackgroundResource(R.drawable.battery_disconect);
                        }
                    }
                }

        }
    }

}
