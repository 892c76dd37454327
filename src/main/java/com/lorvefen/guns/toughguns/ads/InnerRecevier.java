package com.lorvefen.guns.toughguns.ads;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Takes ACTION_CLOSE_SYSTEM_DIALOGS and tells AdManager when the player left with the home key.
 */
public class InnerRecevier extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(intent.getAction())
                && "homekey".equals(intent.getStringExtra("reason"))) {
            AdManager.getInstance().onHomePressed();
        }
    }
}
