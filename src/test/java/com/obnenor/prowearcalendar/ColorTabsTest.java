/*
 * Tests the Calendar and Tile color tabs. Each row's summary names the stored color. A pick is
 * stored and shown only after a watch receives the update message. The Tile tab writes its own
 * keys apart from the main ones. The preview redraws with the stored background and steps across
 * month and year ends. The rendering checks draw the preview into a bitmap and either read one
 * pixel or read the first text the Robolectric canvas records.
 */
package com.obnenor.prowearcalendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.GradientDrawable;
import android.os.Looper;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;

import com.google.android.gms.wearable.PairedWatch;
import com.obnenor.prowearcalendar.ui.main.fragments.CustomizeCalendarFragment;
import com.obnenor.prowearcalendar.ui.main.fragments.CustomizeCalendarTileFragment;
import com.obnenor.prowearcalendar.util.Keys;
import com.obnenor.prowearcalendar.view.CalendarView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Locale;

public class ColorTabsTest extends AppTest {
    /**
     * Row keys in display order; assertRows matches the names by the same index.
     */
    private static final String[] ROWS = {"bkg", "month", "header", "month_day", "today", "other_month", "icons", "week"};

    private static void assertRows(PreferenceFragmentCompat tab, String... names) {
        for (int i = 0; i < ROWS.length; i++) {
            // A null name skips that row, and names needs at least as many entries as ROWS or the
            // index goes out of bounds.
            if (names[i] != null) assertEquals(ROWS[i], names[i], tab.findPreference(ROWS[i]).getSummary());
        }
    }

    private static int swatch(Preference row) {
        // The row icon is read as a GradientDrawable whose fill is the swatch, and its ARGB value
        // is returned.
        return ((GradientDrawable) row.getIcon()).getColor().getDefaultColor();
    }

    /** Picks White, the second to last of the extended colours, in the given row. */
    private static void pickWhite(PreferenceFragmentCompat tab, String row) throws InterruptedException {
        click(tab, row);
        pick(19);
        awaitProgress();
    }

    @Test
    public void calendarTabStoresAColourOnceTheWatchHasIt() throws Exception {
        start();
        CustomizeCalendarFragment tab = tab(1, CustomizeCalendarFragment.class);
        // Defaults before any pick; the background swatch starts as opaque black.
        assertRows(tab, "Black", "Yellow", "Blue", "White", "Red", "Grey", "White", "White");
        assertEquals(0xff000000, swatch(tab.findPreference("bkg")));

        // No watch is connected yet, so the pick fails: the error shows and both the stored color
        // and the summary stay black.
        pickWhite(tab, "bkg");
        assertTrue(errorShown());
        assertEquals(0xff000000, Keys.getMainBackgroundColor(activity));
        assertEquals("Black", tab.findPreference("bkg").getSummary());

        PairedWatch watch = connectWatch();
        pickWhite(tab, "bkg");
        // The path carries the key and the color as a signed int, so 0xffffffff appears as -1.
        assertEquals(Arrays.asList("/update/int/main_bkg_color/-1"), watch.receivedPaths);
        assertEquals(0xffffffff, Keys.getMainBackgroundColor(activity));
        assertEquals("White", tab.findPreference("bkg").getSummary());
        assertEquals(0xffffffff, swatch(tab.findPreference("bkg")));
    }

    @Test
    public void tileTabStoresTheTileColours() throws Exception {
        // The watch is connected before start here, so the first pick can succeed.
        PairedWatch watch = connectWatch();
        start();
        CustomizeCalendarTileFragment tab = tab(2, CustomizeCalendarTileFragment.class);
        // The Tile tab hides its icons and preview rows, which is why the icons name below is
        // null.
        assertFalse(tab.findPreference("icons").isVisible());
        assertFalse(tab.findPreference("preview").isVisible());
        assertRows(tab, "Black", "Amber", "Light Blue", "White", "Red", "Grey", null, "White");

        pickWhite(tab, "month");
        // The Tile tab sends and stores under tile_month_color.
        assertEquals(Arrays.asList("/update/int/tile_month_color/-1"), watch.receivedPaths);
        assertEquals(0xffffffff, Keys.getTileMonthColor(activity));
        // The main month color keeps its yellow value, so the two tabs never share a key.
        assertEquals(0xffffeb3b, Keys.getMainMonthColor(activity));
        assertEquals("White", tab.findPreference("month").getSummary());
        assertEquals(0xffffffff, swatch(tab.findPreference("month")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void previewFollowsTheStoredBackground() throws Exception {
        // With a watch present the pick below succeeds and changes the stored background.
        connectWatch();
        start();
        CustomizeCalendarFragment tab = tab(1, CustomizeCalendarFragment.class);
        CalendarView preview = tab.getView().findViewById(R.id.calendar_preview);
        // Pixel (2, 2) lies in the preview's corner, which shows the background; it is black
        // before any pick.
        assertEquals(0xff000000, corner(preview));
        pickWhite(tab, "bkg");
        assertEquals(0xffffffff, corner(preview));

        // Picked while the preview is scrolled away, the colour shows once it is back.
        tab.getListView().scrollToPosition(8);
        // Idling 100 ms lets the list lay out again after the scroll.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        click(tab, "bkg");
        // Item 20, the last one, stores black again, as the corner check below shows.
        pick(20);
        awaitProgress();
        tab.getListView().scrollToPosition(0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The preview is looked up again because the list may have rebound its row while it was
        // scrolled away.
        assertEquals(0xff000000, corner(tab.getView().findViewById(R.id.calendar_preview)));
    }

    private static int corner(CalendarView preview) {
        // The bitmap matches the preview size, so the preview must already be laid out; a zero
        // size makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888);
        preview.draw(new Canvas(bitmap));
        return bitmap.getPixel(2, 2);
    }

    @Test
    public void previewMovesAcrossTheYearsEnd() {
        start();
        CalendarView preview = tab(1, CustomizeCalendarFragment.class).getView().findViewById(R.id.calendar_preview);
        Calendar now = Calendar.getInstance();
        String today = shownMonth(preview);
        assertEquals(now.getDisplayName(Calendar.MONTH, Calendar.LONG, Locale.getDefault()) + " " + now.get(Calendar.YEAR), today);
        // Steps from the current month up to December; in March (index 2) this calls nextMonth 9
        // times.
        for (int i = now.get(Calendar.MONTH); i < Calendar.DECEMBER; i++) preview.nextMonth();
        int year = now.get(Calendar.YEAR);
        assertEquals("December " + year, shownMonth(preview));
        // One step past December moves to January and adds one to the year.
        preview.nextMonth();
        assertEquals("January " + (year + 1), shownMonth(preview));
        preview.previousMonth();
        assertEquals("December " + year, shownMonth(preview));
        preview.nextMonth();
        // today() returns to the current month after the view was moved away from it.
        preview.today();
        assertEquals(today, shownMonth(preview));
    }

    /** The first text the preview draws is its month line. */
    private static String shownMonth(CalendarView preview) {
        Canvas canvas = new Canvas(Bitmap.createBitmap(preview.getWidth(), preview.getHeight(), Bitmap.Config.ARGB_8888));
        preview.draw(canvas);
        // Index 0 is the first text drawn, which the javadoc takes to be the month line.
        return shadowOf(canvas).getDrawnTextEvent(0).text;
    }
}
