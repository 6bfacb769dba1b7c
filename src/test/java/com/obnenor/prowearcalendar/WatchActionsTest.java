/*
 * Tests the main tab's watch actions. These cover launching the watch app and offering the store
 * entry when the watch lacks the calendar capability. They also cover list choices and switches,
 * which are sent as update messages and stored only after a send succeeds. The remaining checks
 * are settings sync carrying the stored settings JSON and the theme color list. Each action is
 * followed by awaitProgress, so the background send and its callbacks finish before the asserts
 * read watch.receivedPaths and Keys.
 */
package com.obnenor.prowearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;

import androidx.preference.SwitchPreference;

import com.google.android.gms.wearable.PairedWatch;
import com.google.android.gms.wearable.Wearable;
import com.obnenor.prowearcalendar.ui.main.fragments.MainFragment;
import com.obnenor.prowearcalendar.util.Keys;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

public class WatchActionsTest extends AppTest {

    /**
     * Each call runs start() and builds a new activity.
     */
    private MainFragment mainTab() {
        start();
        return tab(0, MainFragment.class);
    }

    @Test
    public void launchesTheAppOnTheWatch() throws Exception {
        PairedWatch watch = connectWatch();
        click(mainTab(), "launch_app");
        awaitProgress();
        // Exactly one message, the launch path, reaches the watch.
        assertEquals(Arrays.asList("/pro_cal/launch"), watch.receivedPaths);
        assertFalse(errorShown());
    }

    @Test
    public void offersTheWatchAppWhereItIsMissing() throws Exception {
        // A watch without the app advertises no calendar capability.
        PairedWatch watch = Wearable.connectWatch("watch-2", true);
        // The click uses the watch from the line above, which has no calendar capability.
        click(mainTab(), "launch_app");
        awaitProgress();
        assertTrue(errorShown());
        // The error dialog's negative button sends a store intent to the watch.
        latestDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertEquals("market://details?id=com.obnenor.prowearcalendar", watch.receivedIntents.get(0).getDataString());
    }

    @Test
    public void choicesAreStoredOnceTheWatchHasThem() throws Exception {
        PairedWatch watch = connectWatch();
        MainFragment main = mainTab();
        click(main, "first_day");
        // Item 1 of the first-day list stores 1, which reads as Monday.
        pick(1);
        awaitProgress();
        click(main, "e_color");
        pick(1);
        awaitProgress();
        click(main, "upcs");
        // Item 2 of the days list stores 3, as the path below shows.
        pick(2);
        awaitProgress();
        // Each choice sends one message made of the key and the value, in the order the picks were
        // made.
        assertEquals(Arrays.asList("/update/int/start_of_week/1", "/update/int/event_theme_color/1", "/update/int/num_of_days/3"), watch.receivedPaths);
        assertEquals(1, Keys.getStartOfWeek(activity));
        // The e_color choice stored 1, which useEventColorForTheme reads as false.
        assertFalse(Keys.useEventColorForTheme(activity));
        assertEquals(3, Keys.getNumberOfDays(activity));
        assertEquals("Monday", main.findPreference("first_day").getSummary());
        assertEquals("Use Theme Color", main.findPreference("e_color").getSummary());
        assertEquals("3 days will be shown in upcoming events list", main.findPreference("upcs").getSummary());
    }

    @Test
    public void choicesStayWithoutAWatch() throws Exception {
        MainFragment main = mainTab();
        click(main, "first_day");
        pick(1);
        awaitProgress();
        assertTrue(errorShown());
        // The send failed, so the stored value stays 0 and the summary stays Sunday.
        assertEquals(0, Keys.getStartOfWeek(activity));
        assertEquals("Sunday", main.findPreference("first_day").getSummary());
    }

    @Test
    public void switchesGoBackWithoutAWatch() throws Exception {
        MainFragment main = mainTab();
        click(main, "keep_screen_on");
        awaitProgress();
        assertTrue(errorShown());
        // The switch returns to unchecked and the stored value stays false.
        assertFalse(((SwitchPreference) main.findPreference("keep_screen_on")).isChecked());
        assertFalse(Keys.keepScreenOn(activity));

        PairedWatch watch = connectWatch();
        click(main, "use_24format");
        awaitProgress();
        // A bool update sends 1 for true.
        assertEquals(Arrays.asList("/update/bool/use_24format/1"), watch.receivedPaths);
        assertTrue(Keys.use24HourFormat(activity));

        click(main, "main_show_cal_week");
        awaitProgress();
        assertTrue(Keys.showMainCalWeek(activity));
        // The main week switch changes only the main key, and the tile key stays false.
        assertFalse(Keys.showTileCalWeek(activity));
    }

    @Test
    public void syncsTheStoredSettings() throws Exception {
        PairedWatch watch = connectWatch();
        // Stored before start(), so the sync below reads 5.
        Keys.updateInt(RuntimeEnvironment.getApplication(), Keys.KEY_PREF_NUMBER_OF_DAYS, 5);
        click(mainTab(), "sync_settings");
        awaitProgress();
        assertEquals(Arrays.asList("/sync/settings"), watch.receivedPaths);
        // The payload equals settingsToJSONString for the activity at assert time.
        assertEquals(Keys.settingsToJSONString(activity), new String(watch.receivedData.get(0)));
        assertTrue(new String(watch.receivedData.get(0)).contains("\"num_of_days\":5"));
    }

    @Test
    public void themeColorIsStoredOnceTheWatchHasIt() throws Exception {
        MainFragment main = mainTab();
        click(main, "t_color");
        // The list opens with the stored color, Blue, as its checked row.
        assertEquals("Blue", latestDialog().getListView().getAdapter().getItem(latestDialog().getListView().getCheckedItemPosition()));
        // Item 9 is Green, 0xff4caf50, as the asserts below show.
        pick(9);
        awaitProgress();
        assertTrue(errorShown());
        assertEquals(0xff2196f3, Keys.getThemeColor(activity));
        assertEquals("Blue", main.findPreference("t_color").getSummary());

        PairedWatch watch = connectWatch();
        click(main, "t_color");
        pick(9);
        awaitProgress();
        // String concatenation writes the color as a signed decimal int.
        assertEquals(Arrays.asList("/update/int/theme_color/" + 0xff4caf50), watch.receivedPaths);
        assertEquals(0xff4caf50, Keys.getThemeColor(activity));
        assertEquals("Green", main.findPreference("t_color").getSummary());
    }
}
