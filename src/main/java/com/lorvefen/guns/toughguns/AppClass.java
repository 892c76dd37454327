package com.lorvefen.guns.toughguns;

import android.app.Application;

import com.flurry.android.FlurryAgent;
import com.google.firebase.FirebaseApp;

/**
 * The application: starts Flurry and Firebase once per process.
 */
public class AppClass extends Application {

    /** Set by the first start interstitial of this process, so that it shows only once. */
    public static boolean onCreatedShowed = false;

    @Override
    public void onCreate() {
        super.onCreate();
        new FlurryAgent.Builder().build(this, BuildConfig.flurry_key);
        FirebaseApp.initializeApp(this);
    }
}
