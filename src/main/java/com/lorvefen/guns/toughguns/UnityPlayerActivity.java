/*
 * Hosts a Unity player view in a full-screen activity and forwards lifecycle, focus,
 * configuration, key and touch events to it. onCreate builds the view, schedules local
 * notifications through AlarmManager (a first-open alert, two weekly alerts and three reward
 * alerts), logs a Flurry event when opened from a notification with a "not_id" extra, and sets up
 * the ad manager, broadcast receivers and rate manager. The public methods that take a string
 * argument drive ads, camera flash, vibration, store links, sharing, review dialogs and private
 * file storage. The "RATE_MANAGER_DATA" preferences hold the notification type and the first-open
 * flag. The static cam and params, opened in onStart and released in onStop or onDestroy, are used
 * by flashLightOn on devices below API 23.
 */
package com.lorvefen.guns.toughguns;

import android.Manifest;
import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.hardware.camera2.CameraManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.StrictMode;
import android.os.Vibrator;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.LifecycleRegistry;

import com.flurry.android.FlurryAgent;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.messaging.FirebaseMessaging;
import com.unity3d.player.UnityPlayer;
import com.lorvefen.guns.toughguns.ads.AdManager;
import com.lorvefen.guns.toughguns.ads.IAds;
import com.lorvefen.guns.toughguns.ads.InnerRecevier;
import com.lorvefen.guns.toughguns.ads.NetworkChangeReceiver;
import com.lorvefen.guns.toughguns.review.RateManager;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;
import java.util.StringTokenizer;

public class UnityPlayerActivity extends Activity implements LifecycleOwner, IAds {

    /**
     * Returned by getLifecycle and moved to CREATED in onCreate and to STARTED in onStart, so it
     * is null until onCreate runs.
     */
    private LifecycleRegistry lifecycleRegistry;
    protected UnityPlayer mUnityPlayer;
    SharedPreferences packagePrefs;
    /**
     * When false, onCreate posts no reward alarms and setRewardNotif returns at once.
     */
    private boolean rewardNotifOn = true;
    /**
     * Gates the language message sent to the Unity object "_LNG" in onCreate.
     */
    private boolean hasLng = true;
    private boolean childDir = false;
    /**
     * Gates all flash work in Flash, onStart, onStop and onDestroy; when false, the static camera
     * is never opened.
     */
    private boolean useFlash = true;
    //Camera flash
    public static Camera cam;
    /**
     * Shared with cam: filled in onStart below API 23 and changed by flashLightOn to switch the
     * torch.
     */
    public static Camera.Parameters params;
    ///////////////
    Context mContext;
    private boolean imaNative = false;
    private boolean imaInterNative = true;
    public static String putanjaSlika;
    InnerRecevier innerReceiver;
    BroadcastReceiver mNetworkReceiver;
    AdManager adManager;
    RateManager rateManager;

    /**
     * Parsed from BuildConfig strings when the class loads; a non-numeric value throws at that
     * point. These ids become PendingIntent request codes, so they must stay distinct from each
     * other and from _notifID_rew+1 and _notifID_rew+2.
     */
    public static int _notifID1 = Integer.valueOf(BuildConfig.Notif_ID1);
    public static int _notifID2 = Integer.valueOf(BuildConfig.Notif_ID2);
    public static int _notifID_rew = Integer.valueOf(BuildConfig.Notif_ID_REW);
    public String videoId = "";

    public static AdView AdviewExitBanner;


    /**
     * The registry is created in onCreate, so a caller before that gets null.
     */
    @Override
    public Lifecycle getLifecycle() {
        return lifecycleRegistry;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before any content is set, so this runs before
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        lifecycleRegistry = new LifecycleRegistry(this);
        lifecycleRegistry.markState(Lifecycle.State.CREATED);

        mContext = getApplicationContext();
        mContext.getSharedPreferences(mContext.getPackageName(), MODE_PRIVATE);

        //////////////////////SET LAYOUT////////////////////////////////////////////////////////////////
        setTheme(android.R.style.Theme_NoTitleBar_Fullscreen);

        // Sets the window's pixel format before the Unity view is attached to it.
        getWindow().setFormat(PixelFormat.RGBX_8888);
        mUnityPlayer = new UnityPlayer(this);
        // The Unity setting "hide_status_bar" defaults to true, so the window is full screen
        // unless Unity's settings store false.
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true))getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // The act_main layout must contain the for_unity RelativeLayout; the Unity view fills it,
        // and requestFocus sends key input to that view.
        setContentView(R.layout.act_main);
        RelativeLayout unityView = findViewById(R.id.for_unity);
        unityView.addView(mUnityPlayer.getView(), ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        mUnityPlayer.requestFocus();
        ////////////////////////////////////////////////////////////////////////////////////////////////

        // setting notification type (random 0, 1 or 2, stored once)
        setNotifType();

        ////////////////////////////Set notifications/////////////////////////////////////////////////
        Log.e("NotificationTest749", "Firsttttttttt: ");

        // Initial notification 1h30min after the first open
        if( isFirstOpen() ){ FirstOpenNotif(); Log.e("NotificationTest749", "isFirst: "); }
        else { Log.e("NotificationTest749", "notFirst: "); }

        // FIRST weekly notification
        Log.e("alarm", "App does not have have alarm");
        // The Handler is bound to the main looper, since onCreate runs there. The three alarm jobs
        // run 3 s, 4.5 s and 6 s after onCreate, and each launch schedules them again, replacing
        // the earlier alarms that share the same request codes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SetNotification(ActionDate(false), _notifID1);
            }
        }, 3000);

        // SECOND weekly notification
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                SetNotification(ActionDate(true), _notifID2);
            }
        }, 6000);

        // Reward notifications on the next three days
        if (rewardNotifOn) new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                setRewardNotif(_notifID_rew);
            }
        }, 4500);
        ////////////////////////////////////////////////////////////////////////////////////////////////


        ////////////////////////Get extras for flurry notifications////////////////////////////////////////////////
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // -1 means the activity was not opened with a "not_id" extra. Only 0 to 2 reach the
            // log call; -1 or any value above 2 throws on textNot[receivedValue], and the catch
            // drops the event.
            int receivedValue = bundle.getInt("not_id", -1);
            Log.e("receivedValue", "" + receivedValue);

            try {
                // Maps the stored type 0, 1 or 2 to "ex", "yt" or "hl". The type is set by
                // setNotifType above, so -1 would only appear if that write had not happened, and
                // it would leave an empty string.
                int notType = getNotifType();
                String S_notType = "";
                if (notType == 0 ) S_notType = "ex";
                else if (notType == 1) S_notType = "yt";
                else if (notType == 2) S_notType = "hl";

                String[] textNot = new String[]{
                        mContext.getResources().getString(R.string.not1),
                        mContext.getResources().getString(R.string.not2),
                        mContext.getResources().getString(R.string.not3)
                };

                // Uses a 12-hour clock with an AM/PM marker, so 14:05 is logged as "02:05 PM" in
                // the default locale.
                String selectedTime = new SimpleDateFormat("hh:mm a").format(Calendar.getInstance().getTime());
                String language = Resources.getSystem().getConfiguration().locale.getLanguage();
                String country = Resources.getSystem().getConfiguration().locale.getCountry();
                Map<String, String> flurry = new HashMap<String, String>();
                flurry.put("language", language);
                flurry.put("country", country);
                flurry.put("time", selectedTime);
                flurry.put("id", receivedValue + "");
                flurry.put("notif", textNot[receivedValue]);
                flurry.put("type", S_notType);
                if (receivedValue >= 0) {
                    callFlurry("notificationClick1h30min", flurry);
                    Log.e("NotificationTest749", "Click: " + "notificationClick1h30min");
                }

            } catch (Exception | Error e) {
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////////////


        //////////////////UNITY LANG//////////////////////////////////////////////////////////////////
        if (hasLng) {
            try {
                UnityPlayer.UnitySendMessage("_LNG", "SetLanguage", getResources().getString(R.string.language_set));
            } catch (Resources.NotFoundException e) {
                UnityPlayer.UnitySendMessage("_LNG", "SetLanguage", "local_en");
                e.printStackTrace();
            }
        }
        ////////////////////////////////////////////////////////////////////////////////////////////////


        /////////////////////CREATE ADS//////////////////////////////////////////////////////////////////
        String installer = getPackageManager().getInstallerPackageName("com.lorvefen.guns.toughguns");//setting the monetized installation
        // A null installer sets CreateAdmobAds to 0 and the Play Store installer sets it to 1. Any
        // other installer leaves the static value unchanged. The flag is set before the ad manager
        // is created.
        if (installer == null) {
            AdManager.CreateAdmobAds = 0;
            FlurryAgent.logEvent("Game Installed in Alternative Market");
        } else if (installer.equals("com.android.vending")) {
            AdManager.CreateAdmobAds = 1;
            FlurryAgent.logEvent("Game Installed at GooglePlay Market");
        }

        // Ads must be created here, because every ad method below calls adManager without a null
        // check.
        adManager = AdManager.getInstance();
        adManager.createAds(this, this);
        // Both receivers are unregistered in onDestroy, after super.onDestroy.
        registerInnerReceiver();
        registerNetworkChanges();
        ////////////////////////////////////////////////////////////////////////////////////////////////


        //////////RATE PANEL////////////////////////////////////////////////////////////////////////////
        rateManager = new RateManager(this);
        rateManager.setSessionCount();
        ////////////////////////////////////////////////////////////////////////////////////////////////


        //////////Firebase FCM test generate TOKEN///////////////////
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(new OnCompleteListener<String>() {
                    @Override
                    public void onComplete(Task<String> task) {
                        if (!task.isSuccessful()) {
                            return;
                        }
                        // Get new FCM registration token
                        String token = task.getResult();
                    }
                });
        ///////////////////////////////////////////////////////////////////////////////////////////////
    }


    private void setNotifType(){
        if (getNotifType() == -1){ // if -1 first time set random value
            // nextInt(100) gives 0 to 99, so the remainder 0 occurs 34 times and 1 or 2 occur 33
            // times each. The value is written only when no "notifPosition" is stored, so each
            // install keeps its first draw.
            int random = new Random().nextInt(100) %3 ;
            SharedPreferences sharedPreferences = getSharedPreferences("RATE_MANAGER_DATA", MODE_PRIVATE);
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putInt("notifPosition", random);
            editor.apply();
        }
    }
    /**
     * Returns -1 when "notifPosition" has never been written, which is the signal setNotifType
     * uses to make its one-time draw.
     */
    private int getNotifType(){
        int i = -1;
        SharedPreferences sharedPreferences = getSharedPreferences("RATE_MANAGER_DATA", MODE_PRIVATE);
        if(sharedPreferences != null) {
            i = sharedPreferences.getInt("notifPosition", -1);
        }
        return i;
    }
    /**
     * Returns true only on the first call per install: it then writes false, so every later call
     * returns false. apply writes to disk in the background.
     */
    private boolean isFirstOpen(){
        boolean i = true;
        SharedPreferences sharedPreferences = getSharedPreferences("RATE_MANAGER_DATA", MODE_PRIVATE);
        if(sharedPreferences != null) {
            i = sharedPreferences.getBoolean("FirstOpenForNotif", true);
        }
        if( i ){
            SharedPreferences.Editor editor = sharedPreferences.edit();
            editor.putBoolean("FirstOpenForNotif", false);
            editor.apply();
        }
        return i;
    }
    void FirstOpenNotif() {
        Calendar calendar = Calendar.getInstance();
        int rnd = new Random().nextInt(100) %2;

        // The alarm is set 90 minutes ahead. If that lands at 21:00 or later, or past midnight,
        // it moves to 13:xx the next day and keeps the minutes. Example: an open at 19:45 gives
        // 21:15, which moves to 13:15 tomorrow; an open at 23:00 gives 13:30 tomorrow.
        int openDay = calendar.get(Calendar.DAY_OF_MONTH);
        calendar.add(Calendar.HOUR,1);
        calendar.add(Calendar.MINUTE,30);
        // A day change after adding 90 minutes means the time passed midnight, and the date
        // already points at tomorrow.
        boolean pastMidnight = calendar.get(Calendar.DAY_OF_MONTH) != openDay;
        if(  calendar.get(Calendar.HOUR_OF_DAY) > 20 || pastMidnight ){
            calendar.set(Calendar.HOUR_OF_DAY, 13);
            // When the date did not change, the day is moved forward here so that a 21:xx or 22:xx
            // time becomes 13:xx tomorrow rather than 13:xx today.
            if (!pastMidnight) calendar.add(Calendar.DAY_OF_MONTH, 1);
        }


        Intent intent = new Intent(this, NotifReceiver2.class);
        intent.putExtra("notifType", "first_open");
        // Request code 100031 and the NotifReceiver2 class keep this alarm apart from the
        // NotifReceiver alarms; the "first_open" extra tells the receiver which alert this is.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),100031,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
        Log.e("NotificationTest749", "Init: ");
    }
    private void registerNetworkChanges() {
        try {
            mNetworkReceiver = new NetworkChangeReceiver();
            // Below API 23 the receiver object is created but never registered. Unregistering it
            // later throws, and unregisterNetworkChanges catches that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                registerReceiver(mNetworkReceiver, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
            }
        } catch (Throwable e) {}

    }
    protected void unregisterNetworkChanges() {
        try {
            // Any failure, including a receiver that was never registered, is caught so that
            // onDestroy can finish.
            unregisterReceiver(mNetworkReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        } catch (Error e) {}

    }
    private void registerInnerReceiver() {
        // The receiver listens for the system broadcast that closes system dialogs; it is
        // unregistered in onDestroy.
        innerReceiver = new InnerRecevier();
        IntentFilter filter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        registerReceiver(innerReceiver, filter);
    }
    protected void unregisterInnerReceiver() {
        if (innerReceiver != null) {
            try {
                unregisterReceiver(innerReceiver);
            } catch (Exception | Error e) {}
        }
    }
    /**
     * Called from onResume after Unity resumes; the null check covers a lifecycle call before
     * onCreate has built the manager.
     */
    private void adManagerResume() {
        if (adManager != null) adManager.onResume();
    }
    private void adManagerPause() {
        if (adManager != null) adManager.onPause();
    }
    /**
     * Left empty: native ad content is accepted and dropped.
     */
    @Override
    public void sendNativeAdContent(String content) {
    }

    ///////////////UNITY CALL TO SETTING ADS////////////////////////////////////////////////////////////
    public void ShowInterstitial() {
        adManager.showInterstitial(false);
    }
    /**
     * The screen name is ignored, so this overload acts like ShowInterstitial().
     */
    public void ShowInterstitial(String screenName) {
        adManager.showInterstitial(false);
    }
    public void reklama_Home_NoAdmob(String screenName) {
        adManager.showInterstitialNoAdmob(false);
    }
    public void ShowStartInterstitial(String screenNameForLog) {
        // AppClass.onCreatedShowed is a static flag shared with ShowStartInterstital, so only the
        // first call of either method shows an ad until the flag is cleared elsewhere.
        if (!AppClass.onCreatedShowed) {
            AppClass.onCreatedShowed = true;
            adManager.showInterstitial(false);
        }
    }
    public void ShowStartInterstital(String screenNameForLog) {
        if (!AppClass.onCreatedShowed) {
            AppClass.onCreatedShowed = true;
            adManager.showInterstitial(false);
        }
    }

    public void ShowBanner(String position) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.e("showBanner", "position : " + position);
                // The position argument is only logged; the banner is always requested at "DOWN".
                // The call is posted to the UI thread.
                adManager.showBanner("DOWN");
            }
        });
    }
    public void HideBanner(String s) {
        HideBanner();
    }
    public void HideBanner() {
        // Posted to the UI thread, as ShowBanner is, so the caller may be on any thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                adManager.hideBanner();
            }
        });
    }

    // Review dialog requested from the exit button
    public void ShowExitPanel() {
        try {
            // Any exception or error, including rateManager still being null, is swallowed, so a
            // failed check just shows nothing.
            if (rateManager.canShowReview() ) {
                Log.e("Ratepanel 1!!!!", "ShowExitPanel: 1" );
                rateManager.showReviewDialog();
            }
        }catch (Exception | Error ignored){}
    }

    public void ShowVideo(String screenName) {
        // Keeps the last screen name passed in, overwritten on each call.
        videoId = screenName;
        adManager.showVideo();
    }

    public void HaveWW(String screenName) {
        adManager.haveVideo();
    }

    public void ShowRewInterstitial(){
        adManager.showRewardedInterstitial();
    }

    public void HaveOfferWall(String screenName) {
        adManager.haveOfferWall();
    }

    public void ShowOfferWall(String cpaOfferName) {
        adManager.showOfferWall(cpaOfferName);
    }
    @Override
    public void videoRewarded() {

    }

    @Override
    public void videoRewardedInterstitial() {

    }
    @Override
    public void onOfferwallAdCredited(int credits, int totalCredits, boolean totalCreditsFlag) {

    }

    @Override
    public void nativeInterstitialOpen() {

    }

    @Override
    public void nativeInterstitialClose() {

    }

    /**
     * Empty, so Back never finishes the activity; back keys reach Unity through onKeyDown and
     * onKeyUp instead.
     */
    @Override
    public void onBackPressed() {

    }
    //////////////////////////////////////////////

    public void SetNotification(Calendar time, int notif_id) {

        // The intent has no extras, so the request code alone tells the two weekly alarms apart. A
        // second call with the same id replaces the earlier alarm.
        Intent intent = new Intent(this, NotifReceiver.class);
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),notif_id,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        // 604800000 ms is 7 days: the first alert fires at the ActionDate time and then repeats
        // weekly.
        am.setRepeating(AlarmManager.RTC_WAKEUP, time.getTimeInMillis(), 604800000, pendingIntent);
    }

    //////////////////////////FLASH///////////////////////////////////////////////////////////////
    public void Flash(String fla) {
        // A flash happens only if flashing is enabled, the camera permission is held, and camSupp
        // was set earlier.
        if (useFlash) {
            if (HasCameraaPremission()) {
                try {
                    flashLightOn("");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }
    public void flashLightOff(String fla) {
    }

    public boolean HasCameraaPremission() {
        // API 23 and below return true without checking; from API 24 the runtime CAMERA permission
        // is checked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            return true;
        } else {
            return ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
        }
    }
    public void RequestCameraPremission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 1);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 1 is also used by RequestReadWritePremission, so the result of that request
        // takes this same branch and sends the camera message to Unity.
        switch (requestCode) {
            case 1:
                // A grant tells the Unity object "ToyInst(Clone)" "true" and, if the device has a
                // flash, sets camSupp so flashLightOn will act. An empty result or a denial sends
                // "false".
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    UnityPlayer.UnitySendMessage("ToyInst(Clone)", "GivePremissionToCameraFromAS", "true");
                    try {
                        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                            camSupp = true;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    UnityPlayer.UnitySendMessage("ToyInst(Clone)", "GivePremissionToCameraFromAS", "false");
                }
                return;
        }
    }

    public void Vibrate(String anon) {
        try {
            // The 30 ms vibration starts 100 ms after the call, on the main looper.
            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                @Override
                public void run() {
                    ((Vibrator) mContext.getSystemService(VIBRATOR_SERVICE)).vibrate(30);
                }
            }, 100);
            Integer.valueOf("0" + anon);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Set in onStart or after a camera grant, and only when the device reports a flash. It is
     * never reset, and while it is false flashLightOn does nothing.
     */
    boolean camSupp = false;

    /**
     * Turns the torch on 50 ms after the call and off at 100 ms, giving a pulse of about 50 ms.
     * Both steps run on the main looper.
     */
    public void flashLightOn(String fla) {
        try {
            if (camSupp) {
                int sdk = Build.VERSION.SDK_INT;
                // The SDK level is read once and captured by both runnables, so the on and off
                // steps always take the same branch.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sdk >= Build.VERSION_CODES.M) {
                            try {
                                CameraManager cManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                                // Uses the first camera id the system lists. An empty list or a
                                // camera in use throws, and the catch logs it.
                                cManager.setTorchMode(cManager.getCameraIdList()[0], true);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                // Below API 23 this needs the static cam and params opened in
                                // onStart. If they are null, the exception is caught and no flash
                                // happens.
                                if (params.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)) {
                                    params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
                                    cam.setParameters(params);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        }
                    }
                }, 50);
                // The off step does not check torch support, because FLASH_MODE_OFF is set
                // unconditionally.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        if (sdk >= Build.VERSION_CODES.M) {
                            try {
                                CameraManager cManager = (CameraManager) getSystemService(Context.CAMERA_SERVICE);
                                cManager.setTorchMode(cManager.getCameraIdList()[0], false);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            try {
                                params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                                cam.setParameters(params);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                }, 100);
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only failures while posting the runnables reach this toast; failures inside them are
            // caught and logged in place.
            Toast.makeText(getBaseContext(), "Exception flashLightOn()", Toast.LENGTH_SHORT).show();
        }
    }
    ////////////////////////////////////////////////////////////////////////////////////////////////


    //////////////////APP LINKS///////////////////////////////////////////////////////////////////////
    public void Share(String anon) {
        // Sends the store link for this package as plain text through a chooser, so the user picks
        // the target app.
        final Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, "Check out our Apps at: " + "https://play.google.com/store/apps/details?id=" + getPackageName());
        intent.putExtra(Intent.EXTRA_TEXT, "https://play.google.com/store/apps/details?id=" + getPackageName());
        startActivity(Intent.createChooser(intent, "Share"));
    }

    public void Rate(String anon) {
        // Tries the market: scheme first; if no app handles it, ActivityNotFoundException falls
        // back to the web page for the same package.
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + getPackageName())));
        }
    }

    /**
     * Same pattern as Rate, for the developer page: any exception opening the market: URI falls
     * back to a web search on the store.
     */
    public void More(String anon) {
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://developer?id=Example+Studio"));
            startActivity(intent);
        } catch (Exception e) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/search?q=pub:Example+Studio"));
            startActivity(intent);
        }
    }

    /**
     * The url argument is used as a package id in the web store link. If nothing can open it, the
     * exception is swallowed and nothing happens.
     */
    public void OpenStore(String url) {
        Uri uri = Uri.parse("market://details?id=" + getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        try {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=" + url)));
        } catch (ActivityNotFoundException e) {
        }
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////

    @Override
    protected void onStart() {
        super.onStart();
        lifecycleRegistry.markState(Lifecycle.State.STARTED);
        if (useFlash) {
            try {

                // From API 23 only camSupp is set, because flashLightOn uses CameraManager there
                // and needs no open camera.
                if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                    camSupp = true;
                    // Below API 23 the torch is driven through an open Camera with a running
                    // preview. Camera.open takes the first back-facing camera, and the flash
                    // starts off. Failures are logged, and cam may then stay null.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                        cam = Camera.open();
                        params = cam.getParameters();
                        params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
                        cam.setParameters(params);
                        cam.startPreview();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Ends the Flurry session on every stop.
        FlurryAgent.onEndSession(this);
        if (useFlash) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                // Releases the camera when the activity stops, so other apps can use it. Setting
                // cam to null makes the next onStart open it again.
                if (cam != null) {

                    try {
                        cam.stopPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        cam.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Clearing the static reference marks the camera as released, for this
                    // activity and for flashLightOn.
                    cam = null;
                }
            }
        }
    }


    // Quit Unity and release the camera before destroying the activity
    @Override
    protected void onDestroy() {
        // Unity is shut down first, before the camera and receivers are released.
        mUnityPlayer.quit();

        if (useFlash) {
            if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                    // If onStop already released the camera, cam is null here. Both calls then
                    // throw NullPointerException, which the Exception catches absorb.
                    try {
                        cam.stopPreview();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    try {
                        cam.release();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    cam = null;
                }
            }
        }

        // The receivers are unregistered after super.onDestroy; both unregister methods catch
        // failures.
        super.onDestroy();
        unregisterInnerReceiver();
        unregisterNetworkChanges();
    }
    @Override
    protected void onPause() {
        // Pause runs ads then Unity, and onResume runs the reverse order, Unity then ads.
        super.onPause();
        adManagerPause();
        mUnityPlayer.pause();
    }
    @Override
    protected void onResume() {
        // Unity resumes before the ad manager, mirroring onPause.
        super.onResume();
        mUnityPlayer.resume();
        adManagerResume();
    }
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mUnityPlayer.configurationChanged(newConfig);
    }
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        mUnityPlayer.windowFocusChanged(hasFocus);
    }
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // ACTION_MULTIPLE events, which carry repeated or character key input, go straight to
        // Unity. Other key events go through normal dispatch to onKeyDown and onKeyUp.
        if (event.getAction() == KeyEvent.ACTION_MULTIPLE) return mUnityPlayer.injectEvent(event);
        return super.dispatchKeyEvent(event);
    }
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is only logged here; the key-up is forwarded to Unity like any other key.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("onBackPressed", "!!");
        }
        return mUnityPlayer.injectEvent(event);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press that closes a native interstitial is consumed here and never reaches Unity;
        // the matching key-up still goes to Unity.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            Log.e("onBackPressed", "!!");
            if (adManager.closeNativeInterstitial()) return true;
        }
        return mUnityPlayer.injectEvent(event);
    }
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Touch and generic motion events, such as joystick or mouse input, are passed to Unity,
        // and its result tells Android whether the event was consumed.
        return mUnityPlayer.injectEvent(event);
    }
    @Override
    public boolean onGenericMotionEvent(MotionEvent event) {
        return mUnityPlayer.injectEvent(event);
    }
    ////////////////////////////////////////////////////////////


    //////////////INTERNAL STORAGE/////////////////////////////////////////////////////////////////
    public void write(String stringToWrite, String fileName) {
        // MODE_PRIVATE replaces any existing file with this name in app-private storage. The text
        // is encoded with the platform default charset, which read uses to decode it.
        try (FileOutputStream fos = openFileOutput(fileName, MODE_PRIVATE)) {
            fos.write(stringToWrite.getBytes());

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * A missing file or an I/O error is logged, and the method returns an empty string.
     */
    public String read(String stringToGet) {
        String data = "";
        try (FileInputStream fis = openFileInput(stringToGet)) {

            // For a local file, available() gives the full remaining size, so one buffer holds the
            // whole file; an empty file gives a zero-length buffer.
            int size = fis.available();

            byte[] buffer = new byte[size];

            // Reads until read returns -1 at end of file, or 0 for a zero-length buffer.
            while (fis.read(buffer) > 0) {

            }

            data += new String(buffer);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return data;
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////




    //////////////////////////REWARD ADS/////////////////////////////////////////////////////////////////////
    public void setRewardNotif(int notID){
        // setRewardNotif is also public, so it checks the flag again rather than relying on the
        // check in onCreate.
        if( !rewardNotifOn ) return;

        // Each call resets "daysLeft" to 7 in the "<package>.v2.playerprefs" file. commit writes
        // it to disk before the alarms are set.
        SharedPreferences packagePrefs = mContext.getSharedPreferences(mContext.getPackageName() + ".v2.playerprefs", MODE_PRIVATE);

        // First initial set to 7
        packagePrefs.edit().putInt("daysLeft", 7).commit();

        // Starts from now, with the clock set to 12:15:30 and the day moved forward. Called on
        // Monday at 18:00, the three alarms fire on Tuesday, Wednesday and Thursday at 12:15:30.
        Calendar alarmStartTime = Calendar.getInstance();

        // set 12:15:30 on next day
        alarmStartTime.set(Calendar.HOUR_OF_DAY, 12);alarmStartTime.set(Calendar.MINUTE, 15);alarmStartTime.set(Calendar.SECOND, 30);alarmStartTime.add(Calendar.DAY_OF_MONTH,1);
        SimpleDateFormat sdf = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        Log.e("ALARM 1",sdf.format(alarmStartTime.getTime()));

        Intent intent = new Intent(this, NotifReceiver.class);
        intent.putExtra("notifType", "rew");
        // All three intents target NotifReceiver with the same extra, so request codes notID,
        // notID+1 and notID+2 are what keep them as three separate alarms. Calling again replaces
        // them.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(),notID,intent,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
        am.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent);

        // Each add moves the same Calendar one more day, so the second and third alarms follow the
        // first at 24-hour steps.
        alarmStartTime.add(Calendar.DAY_OF_MONTH,1);
        Log.e("ALARM 2",sdf.format(alarmStartTime.getTime()));
        Intent intent2 = new Intent(this, NotifReceiver.class);
        intent2.putExtra("notifType", "rew");
        PendingIntent pendingIntent2 = PendingIntent.getBroadcast(getApplicationContext(),notID+1,intent2,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent2);

        alarmStartTime.add(Calendar.DAY_OF_MONTH,1);
        Log.e("ALARM 2",sdf.format(alarmStartTime.getTime()));
        Intent intent3 = new Intent(this, NotifReceiver.class);
        intent3.putExtra("notifType", "rew");
        PendingIntent pendingIntent3 = PendingIntent.getBroadcast(getApplicationContext(),notID+2,intent3,PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(), pendingIntent3);
    }

    /**
     * Builds the next weekly slot at 13:00:00 on the day after the chosen weekday in the current
     * week. It then pushes that slot a week on if it is past or less than a day away.
     */
    public Calendar ActionDate(boolean end) {
        Calendar now = Calendar.getInstance();
        Calendar slot = Calendar.getInstance();

        // end picks Friday for the second weekly alarm; otherwise Tuesday, for the first.
        if (end) {
            slot.set(Calendar.DAY_OF_WEEK, Calendar.FRIDAY);
        } else {
            slot.set(Calendar.DAY_OF_WEEK, Calendar.TUESDAY);
        }


        // Seconds are zeroed but milliseconds are kept from now, so the slot can carry up to 999
        // ms past 13:00:00.
        slot.set(Calendar.HOUR_OF_DAY, 13);
        slot.set(Calendar.MINUTE, 0);
        slot.set(Calendar.SECOND, 0);

        // Moves Tuesday to Wednesday or Friday to Saturday. For example, on Monday at 10:00 with
        // end false, the slot becomes Wednesday 13:00, more than a day ahead, and is kept.
        slot.add(Calendar.DATE , 1);

        // A slot in the past, or less than 24 hours ahead, moves 7 days on. On Thursday at 15:00
        // with end false, Wednesday 13:00 has passed, so it becomes next Wednesday 13:00.
        if (slot.getTimeInMillis() - now.getTimeInMillis() <= 0) {
            slot.add(Calendar.DATE, 7);
        } else if ((slot.getTimeInMillis() - now.getTimeInMillis()) < AlarmManager.INTERVAL_DAY) { // less than one day ahead
            slot.add(Calendar.DATE, 7);
        }
        SimpleDateFormat sdf = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        Log.e("ALARM", sdf.format(slot.getTime()));
        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("Date set", sdf.format(slot.getTime()));
        // Every call logs the chosen date to Flurry as well as to logcat.
        FlurryAgent.logEvent("Alarm Set ->", eventParams);
        return slot;
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////


    ////////////////////////////////////////////////////////////////////////////////////////////////
    // FLURRY CALLS

    // Splits an "event***click" message into the event name and its click parameter
    public void callFlurry(String path) {
        Log.e("filter", "flurry" + path + "!!!!");
        // StringTokenizer treats each "*" as its own delimiter, so "menu***play" gives "menu" and
        // "play", and "menu*play" splits the same way.
        StringTokenizer st = new StringTokenizer(path, "***");
        String part1 = st.nextToken();
        // A message with no text after the delimiters has no second token. nextToken then throws
        // NoSuchElementException, and this method does not catch it.
        String part2 = st.nextToken();

        Log.e("part1", part1);
        Log.e("part2", part2);

        Map<String, String> eventParams = new HashMap<String, String>();
        eventParams.put("click", part2);
        FlurryAgent.logEvent(part1, eventParams);
    }

    public void callFlurry_single(String event_name) {
        Log.e("filter", "callFlurry_single" + event_name + "!!!!");
        FlurryAgent.logEvent(event_name);
    }

    public void callFlurry(String event_name, Map<String, String> stringMap) {
        // The event is logged on AsyncTask's background executor, so the caller does not wait for
        // Flurry. The map is passed by reference and must not change afterwards.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                FlurryAgent.logEvent(event_name, stringMap);
            }
        });
    }

    ///////////////////////////////////////////////////////////////////////////////////////////////
    // SHARE SHOW
    public void ShareMore(String imeSlike) {
        // Without the permission, the method only requests it and returns. The caller must call
        // ShareMore again after the grant to share.
        if (!HasReadWritePremission()) {
            RequestReadWritePremission();
        } else {


            Intent share = new Intent();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                try {
                    StrictMode.class.getMethod("disableDeathOnFileUriExposure").invoke(null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                Log.e("!!!LOW SDK", "hasPremission");
            }

            // The image is expected as <name>.jpg under Pictures/ExampleStudio on external
            // storage; the file's existence is not checked before sending.
            String txtImgPath = "file://" + Environment.getExternalStorageDirectory().getPath() + "/Pictures/ExampleStudio/" + imeSlike + ".jpg";

            share.setAction(Intent.ACTION_SEND);
            share.putExtra(Intent.EXTRA_STREAM, Uri.parse(txtImgPath));
            share.setType("image/jpeg");
            startActivity(share);
        }
    }
    public boolean HasReadWritePremission() {
        // As with the camera check, API 23 and below return true without checking; from API 24
        // only WRITE_EXTERNAL_STORAGE is checked.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) {
            Log.e("!!!LOW SDK", "hasPremission");
            return true;
        } else {
            if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                Log.e("!!!PREMISSIoN", "hasPremission TRUE");
                return true;
            } else {
                Log.e("!!!PREMISSIoN", "hasPremission FALSE");
                return false;
            }
        }
    }
    public void RequestReadWritePremission() {
        ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE,}, 1);
        Log.e("!!!PREMISSIoN", "RequestReadWritePremission");
    }
    ///////////////////////////////////////////////////////////////////////////////////////////////


    // DAILY REWARD SET
    public void SetDailyRewardNotif(String anon) {
        DailyRewardNotif(mContext);
    }
    /**
     * Schedules one daily-reward alert about 24 hours ahead, with request code 100001, unless one
     * already exists.
     */
    void DailyRewardNotif(Context context){

        Calendar alarmStartTime = Calendar.getInstance();
        long currTime = Calendar.getInstance().getTimeInMillis();
        // One day ahead; the hour is then clamped. Called at 18:40, the alarm fires at 12:40
        // tomorrow. Called at 13:50 or 09:10, it keeps that time tomorrow.
        long newTime = currTime + AlarmManager.INTERVAL_DAY;

        alarmStartTime.setTimeInMillis(newTime);
        // Only hours of 14 or later are changed, and only the hour: the minutes and seconds are
        // kept.
        if (alarmStartTime.get(Calendar.HOUR_OF_DAY) > 13)  alarmStartTime.set(Calendar.HOUR_OF_DAY, 12);

        SimpleDateFormat sdf = new SimpleDateFormat("EEE yyyy/MM/dd HH:mm:ss");
        Log.e("ALARMTIMEDNOTIFICATIONS",sdf.format(alarmStartTime.getTime()));

        // FLAG_NO_CREATE returns null when no matching PendingIntent exists. Matching ignores
        // extras, so the extras-free intent here finds the one created below with "notifID".
        boolean alarmUp = (PendingIntent.getBroadcast(getApplicationContext(), 100001,
                new Intent( this, NotifReceiver.class),
                PendingIntent.FLAG_NO_CREATE | PendingIntent.FLAG_IMMUTABLE) != null);

        if( !alarmUp ) {

            Intent alarmIntent = new Intent( this, NotifReceiver.class);
            alarmIntent.putExtra("notifID", 100001);
            PendingIntent pendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 100001, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
            alarmManager.set(AlarmManager.RTC_WAKEUP, alarmStartTime.getTimeInMillis(),pendingIntent);
        }
    }


    /**
     * Uses the separate back-button rule of rateManager. Any throwable, including a null
     * rateManager, is swallowed.
     */
    public void RateOnBack() {
        try{
            if (rateManager.canShowReviewOnBack() )rateManager.showReviewDialog();
        }catch (Throwable e){}
    }

    /**
     * Logs the call and then does exactly what ShowExitPanel does.
     */
    public void show_custom_exit(String anon) {
        Log.e("exitTest123", "show_custom_exit: " );
        ShowExitPanel();
    }

}
