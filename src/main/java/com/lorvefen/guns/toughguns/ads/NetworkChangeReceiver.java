/*
 * On each broadcast it receives, checks the mobile and Wi-Fi network states and writes whether the
 * device is online into the shared AdManager.connectionFlag, where true means at least one of them
 * is CONNECTED.
 */
package com.lorvefen.guns.toughguns.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkChangeReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, final Intent intent) {

        Log.e("internet!!!", "onReceive:");

        // Any Exception or Error, including one from a missing connectivity service, is swallowed,
        // so the flag keeps its last value.
        try {
            ConnectivityManager cm = (ConnectivityManager)
                    context.getSystemService(Context.CONNECTIVITY_SERVICE);

            // Either network may be absent on the device
            NetworkInfo mobileInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = cm.getNetworkInfo(ConnectivityManager.TYPE_WIFI);

            // Either network being connected counts as online; a connecting or disconnected state
            // counts as offline.
            if ((mobileInfo != null && mobileInfo.getState() == NetworkInfo.State.CONNECTED)
                    || (wifiInfo != null && wifiInfo.getState() == NetworkInfo.State.CONNECTED)) {
                Log.e("internet!!!", "onReceive:  internet connected");
                AdManager.connectionFlag.setValue(true);
            } else {
                Log.e("internet!!!", "onReceive: not internet connection");
                AdManager.connectionFlag.setValue(false);
            }

        } catch (Exception e) {

        } catch (Error e) {

        }

    }
}
