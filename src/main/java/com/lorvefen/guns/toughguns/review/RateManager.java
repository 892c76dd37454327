/*
 * Counts sessions in SharedPreferences and decides when to ask for a rating. The activity calls
 * setSessionCount once per start, and the review check is true from the second session on. For
 * example, the first start stores 1, which gives false; the second stores 2, which gives true.
 * Choosing to rate in the dialog stores a flag that turns the check off for good. Choosing later
 * stores nothing, so the player is asked again.
 */
package com.lorvefen.guns.toughguns.review;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;

import com.lorvefen.guns.toughguns.R;
import com.lorvefen.guns.toughguns.UnityPlayerActivity;

/**
 * Counts sessions and asks the player to rate the game, from the second session on, until the
 * player chose to rate. Its data lives in RATE_MANAGER_DATA, beside the activity's own.
 */
public class RateManager {

    private static final String SESSION_COUNT = "sessionCount";
    private static final String RATED = "rated";

    private final UnityPlayerActivity activity;
    private final SharedPreferences prefs;
    /**
     * Kept per instance, so "once a session" means once for the life of this RateManager.
     */
    private boolean askedOnBack = false;

    public RateManager(UnityPlayerActivity activity) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("RATE_MANAGER_DATA", Context.MODE_PRIVATE);
    }

    public void setSessionCount() {
        // Reads, adds one and writes back; apply saves in the background.
        prefs.edit().putInt(SESSION_COUNT, prefs.getInt(SESSION_COUNT, 0) + 1).apply();
    }

    public boolean canShowReview() {
        return prefs.getInt(SESSION_COUNT, 0) >= 2 && !prefs.getBoolean(RATED, false);
    }

    /** As canShowReview, and true at most once in a session. */
    public boolean canShowReviewOnBack() {
        if (askedOnBack || !canShowReview()) return false;
        askedOnBack = true;
        return true;
    }

    public void showReviewDialog() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                new AlertDialog.Builder(activity)
                        .setTitle(R.string.rate_title)
                        .setMessage(R.string.rate_message)
                        .setPositiveButton(R.string.rate_now, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Stores the choice before opening the rating, so the dialog never
                                // comes back whatever Rate does.
                                prefs.edit().putBoolean(RATED, true).apply();
                                activity.Rate("");
                            }
                        })
                        .setNegativeButton(R.string.rate_later, null)
                        .show();
            }
        });
    }
}
