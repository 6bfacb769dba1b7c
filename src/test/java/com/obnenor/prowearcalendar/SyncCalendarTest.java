/*
 * Tests the Sync Calendar row end to end. Events are inserted into the test provider at offsets
 * from today's midnight, the row is clicked, and the watch's received paths and JSON payloads are
 * checked. The tests cover the order of the three messages, the cut at the end of the 7-day
 * default window, events that began before today, and the error shown when no watch is connected.
 */
package com.obnenor.prowearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentValues;
import android.provider.CalendarContract.Events;

import com.google.android.gms.wearable.PairedWatch;
import com.obnenor.prowearcalendar.ui.main.fragments.MainFragment;
import com.obnenor.prowearcalendar.wear.MessageHelper;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Calendar;

public class SyncCalendarTest extends AppTest {
    /**
     * One hour in milliseconds.
     */
    private static final long HOUR = 3600_000L;
    private long today;

    @Before
    public void grantCalendar() {
        // Access is granted before start(), so the activity makes no request and the provider
        // query is allowed.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CALENDAR);
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, 0);
        c.set(Calendar.MINUTE, 0);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // This is the same local midnight that SyncCalendarAsync uses as its begin, so the offsets
        // line up with its window.
        today = c.getTimeInMillis();
    }

    private static void store(String title, long start, long end) {
        ContentValues values = new ContentValues();
        // Every event goes into calendar id 1.
        values.put(Events.CALENDAR_ID, 1);
        values.put(Events.TITLE, title);
        values.put(Events.DTSTART, start);
        values.put(Events.DTEND, end);
        // ALL_DAY is 0, so each event is timed and its start and end are exact millisecond values.
        values.put(Events.ALL_DAY, 0);
        values.put(Events.EVENT_COLOR, 0xff4caf50);
        RuntimeEnvironment.getApplication().getContentResolver().insert(Events.CONTENT_URI, values);
    }

    private void syncCalendar() throws InterruptedException {
        start();
        click(tab(0, MainFragment.class), "sync_cal");
        // Waits until the sync's progress dialog closes, after the three sends and the listener
        // have run.
        awaitProgress();
    }

    private static JSONArray received(PairedWatch watch, int i) throws Exception {
        // receivedData follows receivedPaths by index: 0 is the events array and 1 is the days
        // array.
        return new JSONArray(new String(watch.receivedData.get(i)));
    }

    @Test
    public void sendsTheUpcomingEventsToTheWatch() throws Exception {
        store("Dentist", today + 10 * HOUR, today + 11 * HOUR);
        store("Lunch", today + 24 * HOUR + 12 * HOUR, today + 24 * HOUR + 13 * HOUR);
        // Day 9 falls past the default window end of today plus 7 days, so Later is left out.
        store("Later", today + 9 * 24 * HOUR, today + 9 * 24 * HOUR + HOUR);
        PairedWatch watch = connectWatch();
        syncCalendar();
        assertEquals(Arrays.asList(MessageHelper.PATH_SYNC_INITIAL_RESULT_EVENTS, MessageHelper.PATH_SYNC_INITIAL_RESULT_DAYS,
                MessageHelper.PATH_SYNC_INITIAL_FINISH), watch.receivedPaths);
        JSONArray events = received(watch, 0);
        assertEquals(2, events.length());
        assertEquals("Dentist", events.getJSONObject(0).getString("title"));
        assertEquals("Lunch", events.getJSONObject(1).getString("title"));
        assertEquals(today + 10 * HOUR, events.getJSONObject(0).getLong("begin"));
        assertEquals(0xff4caf50, events.getJSONObject(0).getInt("displayColor"));
        // Two days are marked: today for Dentist and tomorrow for Lunch.
        assertEquals(2, received(watch, 1).length());
        // The toast comes from the success path, after the finish message.
        assertEquals("Sync Finish!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void failsWithoutAWatch() throws Exception {
        store("Dentist", today + 10 * HOUR, today + 11 * HOUR);
        syncCalendar();
        assertTrue(errorShown());
        // A failure shows the error dialog instead, so no toast appears.
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void keepsOnlyEventsThatOverlapTheRange() throws Exception {
        // Ended yesterday finishes before the window begins; Overnight runs from 2 hours before to
        // 2 hours after today's midnight and overlaps; After the range starts an hour past the
        // exclusive end.
        store("Ended yesterday", today - 5 * HOUR, today - 4 * HOUR);
        store("Overnight", today - 2 * HOUR, today + 2 * HOUR);
        store("After the range", today + 7 * 24 * HOUR + HOUR, today + 7 * 24 * HOUR + 2 * HOUR);
        PairedWatch watch = connectWatch();
        syncCalendar();
        JSONArray events = received(watch, 0);
        assertEquals(1, events.length());
        assertEquals("Overnight", events.getJSONObject(0).getString("title"));
        // Overnight marks only today, since its end at 02:00 is after today's midnight and the day
        // before lies outside the window.
        assertEquals(today, received(watch, 1).getLong(0));
    }
}
