/*
 * Checks the main tab. It verifies three pages with Main shown first and the calendar permission
 * request at launch. It checks that row summaries follow the stored settings both before and after
 * those settings are rewritten. It also checks that the link rows open a view intent, or show a
 * toast when nothing can handle one.
 */
package com.obnenor.prowearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import androidx.viewpager.widget.ViewPager;

import com.obnenor.prowearcalendar.ui.main.fragments.MainFragment;
import com.obnenor.prowearcalendar.util.Keys;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

public class MainTabTest extends AppTest {

    @Test
    public void startsOnThreeTabsAndAsksForTheCalendar() {
        start();
        ViewPager pager = activity.findViewById(R.id.view_pager);
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Main", pager.getAdapter().getPageTitle(0));
        assertEquals("Calendar", pager.getAdapter().getPageTitle(1));
        assertEquals("Tile", pager.getAdapter().getPageTitle(2));
        assertEquals(0, pager.getCurrentItem());
        // The request comes from MainActivity.onCreate, since no test here grants calendar access
        // first.
        assertEquals(Manifest.permission.READ_CALENDAR, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void rowsShowTheStoredSettings() {
        start();
        MainFragment main = tab(0, MainFragment.class);
        for (String key : new String[]{"launch_app", "sync_settings", "sync_cal", "use_24format", "hide_days_with_no_events",
                "keep_screen_on", "main_show_cal_week", "web0", "web1", "web2", "web3", "web4", "web5"}) {
            // The key doubles as the failure message, so a row missing its title is named.
            assertNotNull(key, main.findPreference(key).getTitle());
        }
        // Defaults with nothing stored: Sunday, 7 days, event color, and Blue.
        assertEquals("Sunday", main.findPreference("first_day").getSummary());
        assertEquals("7 days will be shown in upcoming events list", main.findPreference("upcs").getSummary());
        assertEquals("Use Event Color", main.findPreference("e_color").getSummary());
        assertEquals("Blue", main.findPreference("t_color").getSummary());
        assertEquals("1.2 (1019)", main.findPreference("p_ver").getSummary());

        // The values are written straight into storage, and the second start() builds a new
        // activity so the tab reads them again: 1 shows Monday, 3 shows 3 days, 1 shows Use Theme
        // Color, and 0xff4caf50 shows Green.
        Keys.updateInt(activity, Keys.KEY_PREF_START_OF_WEEK, 1);
        Keys.updateInt(activity, Keys.KEY_PREF_NUMBER_OF_DAYS, 3);
        Keys.updateInt(activity, Keys.KEY_PREF_USE_EVENT_COLOR_FOR_THEME, 1);
        Keys.updateInt(activity, Keys.KEY_PREF_THEME_COLOR, 0xff4caf50);
        start();
        main = tab(0, MainFragment.class);
        assertEquals("Monday", main.findPreference("first_day").getSummary());
        assertEquals("3 days will be shown in upcoming events list", main.findPreference("upcs").getSummary());
        assertEquals("Use Theme Color", main.findPreference("e_color").getSummary());
        assertEquals("Green", main.findPreference("t_color").getSummary());
    }

    @Test
    public void linksOpenInABrowserOrSayThereIsNone() {
        start();
        MainFragment main = tab(0, MainFragment.class);
        click(main, "web3");
        // The web3 row fires ACTION_VIEW with its URL as the data.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("https://github.com/amulyakhare/TextDrawable", opened.getDataString());

        // With checkActivities on, startActivity throws when no activity resolves the intent, and
        // the app shows the toast checked below.
        shadowOf(activity.getApplication()).checkActivities(true);
        click(main, "web0");
        assertEquals("No application can handle this request. Please install a web browser", ShadowToast.getTextOfLatestToast());
    }
}
