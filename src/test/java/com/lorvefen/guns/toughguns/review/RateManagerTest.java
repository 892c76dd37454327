/*
 * Robolectric tests of the rate dialog that UnityPlayerActivity shows from its exit panel and on
 * back. Whether it asks depends on state kept across launches, so secondSession launches and
 * finishes one activity before the one under test. Button clicks idle the main looper so their
 * handlers and any started intent complete.
 */
package com.lorvefen.guns.toughguns.review;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.net.Uri;

import com.lorvefen.guns.toughguns.Launcher;
import com.lorvefen.guns.toughguns.R;
import com.lorvefen.guns.toughguns.UnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

/** The exit panel and rate-on-back ask to rate from the second session on. */
@RunWith(RobolectricTestRunner.class)
public class RateManagerTest {

    private static AlertDialog shownDialog() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The latest dialog may already be dismissed, so a closed one counts as none shown.
        return dialog != null && dialog.isShowing() ? dialog : null;
    }

    private static void click(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static UnityPlayerActivity secondSession() {
        Launcher.start().get().finish();
        return Launcher.start().get();
    }

    @Test
    public void theFirstSessionShowsNoDialog() {
        UnityPlayerActivity activity = Launcher.start().get();
        activity.ShowExitPanel();
        activity.RateOnBack();
        assertNull(shownDialog());
    }

    @Test
    public void theExitPanelAsksToRateAndRateOpensTheStore() {
        UnityPlayerActivity activity = secondSession();
        activity.show_custom_exit("");
        AlertDialog dialog = shownDialog();
        assertEquals(activity.getString(R.string.rate_title), shadowOf(dialog).getTitle().toString());

        // Rate opens the market listing; after that neither this session nor a later one shows the
        // dialog.
        click(dialog, DialogInterface.BUTTON_POSITIVE);
        assertEquals(Uri.parse("market://details?id=" + activity.getPackageName()), shadowOf(activity).getNextStartedActivity().getData());

        // Clears the shadow's record of the latest dialog, so later lookups see only dialogs shown
        // after this point.
        ShadowDialog.reset();
        activity.ShowExitPanel();
        assertNull(shownDialog());
        secondSession().ShowExitPanel();
        assertNull(shownDialog());
    }

    @Test
    public void laterKeepsAskingButOnBackOnlyOnceASession() {
        UnityPlayerActivity activity = secondSession();
        activity.RateOnBack();
        // Later closes the dialog; RateOnBack then stays silent for the session while the exit
        // panel still asks, and a new launch asks on back again.
        click(shownDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertNull(shownDialog());

        activity.RateOnBack();
        assertNull(shownDialog());
        activity.ShowExitPanel();
        assertNotNull(shownDialog());
        shownDialog().dismiss();

        Launcher.start().get().RateOnBack();
        assertNotNull(shownDialog());
    }
}
