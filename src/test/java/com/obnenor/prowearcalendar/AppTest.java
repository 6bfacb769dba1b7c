/*
 * Base class for the Robolectric app tests. Before each test it disconnects every watch and
 * registers a calendar provider. Subclasses then call start() and drive the UI through these
 * helpers: switch tabs, click preference rows, pick dialog items, and wait on progress dialogs.
 * Each helper drains the paused main looper after it acts, so posted work and dialog callbacks
 * have run before the next assert.
 */
package com.obnenor.prowearcalendar;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Looper;
import android.provider.CalendarContract;

import androidx.fragment.app.Fragment;
import androidx.preference.PreferenceFragmentCompat;
import androidx.viewpager.widget.ViewPager;

import com.android.providers.calendar.CalendarProvider;
import com.google.android.gms.wearable.PairedWatch;
import com.google.android.gms.wearable.Wearable;
import com.obnenor.prowearcalendar.ui.main.MainActivity;
import com.obnenor.prowearcalendar.wear.MessageHelper;

import java.time.Duration;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** Starts the app as the launcher does, with no watch connected, and drives it as a user. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    /**
     * Set by start(); helpers that look up views, fragments or stored keys through it need start()
     * first.
     */
    protected MainActivity activity;

    @Before
    public void resetHost() {
        // Runs before every test, so a watch connected in one test never carries into the next.
        Wearable.disconnectAll();
        // The app's queries and the tests' inserts both resolve to this provider through the
        // CalendarContract authority.
        Robolectric.setupContentProvider(CalendarProvider.class, CalendarContract.AUTHORITY);
    }

    protected MainActivity start() {
        // setup() moves the activity through create, start, resume and visible; a second call
        // replaces the activity field with a new instance.
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return activity;
    }

    protected static PairedWatch connectWatch() {
        // The calendar capability marks this watch as having the app; without it the launch action
        // takes its missing-app path.
        return Wearable.connectWatch("watch-1", true, MessageHelper.CAPABILITY_CALENDAR);
    }

    protected static void idle() {
        // Runs only the tasks already due on the paused main looper; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Shows tab i and returns its fragment. */
    protected <T extends PreferenceFragmentCompat> T tab(int i, Class<T> type) {
        ((ViewPager) activity.findViewById(R.id.view_pager)).setCurrentItem(i, false);
        // The next frame lays the tab out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The pager can hold several fragments, and the first one of the requested type is
        // returned.
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) return type.cast(f);
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    protected static void click(PreferenceFragmentCompat f, String key) {
        // Uses the row's normal click path so its listeners fire; a key with no row gives a
        // NullPointerException.
        f.findPreference(key).performClick();
        idle();
    }

    protected static AlertDialog latestDialog() {
        // Only the newest alert dialog is returned; earlier ones are never looked at.
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    /** Picks item i of the shown list dialog. */
    protected static void pick(int i) {
        shadowOf(latestDialog()).clickOnItem(i);
        idle();
    }

    /** Lets the shown progress dialog's background work and its callbacks run until it closes. */
    protected static void awaitProgress() throws InterruptedException {
        Dialog progress = null;
        // The last ProgressDialog shown is kept, which is the one the latest action opened; if
        // none was shown, progress stays null and the loop throws.
        for (Dialog d : ShadowDialog.getShownDialogs()) {
            if (d instanceof ProgressDialog) progress = d;
        }
        // Up to 500 rounds of 20 ms, about ten seconds: the sleep lets the background thread
        // finish, and idle delivers its posted result and closes the dialog.
        for (int i = 0; i < 500 && progress.isShowing(); i++) {
            Thread.sleep(20);
            idle();
        }
        assertTrue("still busy", !progress.isShowing());
    }

    protected static boolean errorShown() {
        AlertDialog d = latestDialog();
        // True only while the newest dialog is showing and titled Error, so a dismissed error does
        // not count.
        return d.isShowing() && "Error".contentEquals(shadowOf(d).getTitle());
    }
}
