package com.google.android.gms.ads;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in for the Google Mobile Ads SDK, whose ad server doesn't answer here. Only the classes
 * and members that the app calls are in this package. A load answers on the main looper: a plain
 * ad that names its ad unit while the device has a network connection, a failure without one.
 */
public class MobileAds {

    public static void initialize(Context context) {
        Log.i("MobileAds", "initialized");
    }

    /** Runs the answer to a load on the main looper, as the SDK's callbacks come. */
    static void answer(Context context, Runnable loaded, Runnable failed) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        boolean online = network != null && network.isConnected();
        new Handler(Looper.getMainLooper()).post(online ? loaded : failed);
    }
}
