// Stand-in for the phone's calendar provider (CalendarContract.AUTHORITY), which belongs to the
// device and is missing under Robolectric. It keeps the events inserted through
// CalendarContract.Events and answers Instances range queries with the events that overlap the
// range (non-recurring events only). The start command and the tests register it.
package com.android.providers.calendar;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Instances;

import java.util.ArrayList;
import java.util.List;

/**
 * Inserted events stay in memory in insertion order; query maps the Instances columns it is asked
 * for back to event columns through eventColumn.
 */
public class CalendarProvider extends ContentProvider {
    private final List<ContentValues> events = new ArrayList<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Uri insert(Uri uri, ContentValues values) {
        ContentValues event = new ContentValues(values);
        // The id is the event's 1-based position in the list; unlike the device's provider, this
        // stub ignores the uri and checks no write permission.
        event.put(Events._ID, events.size() + 1L);
        events.add(event);
        return ContentUris.withAppendedId(Events.CONTENT_URI, events.size());
    }

    /** Answers content://com.android.calendar/instances/when/BEGIN/END, ordered by start. */
    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // The device's provider needs the permission too.
        if (getContext().checkCallingOrSelfPermission(Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException("Permission Denial: requires " + Manifest.permission.READ_CALENDAR);
        }
        List<String> segments = uri.getPathSegments();
        long begin = Long.parseLong(segments.get(2));
        long end = Long.parseLong(segments.get(3));
        List<ContentValues> found = new ArrayList<>();
        for (ContentValues event : events) {
            // Unlike the device's provider, this stub ignores selection, selectionArgs and
            // sortOrder.
            if (event.getAsLong(Events.DTSTART) < end && event.getAsLong(Events.DTEND) > begin) {
                found.add(event);
            }
        }
        found.sort((a, b) -> Long.compare(a.getAsLong(Events.DTSTART), b.getAsLong(Events.DTSTART)));
        MatrixCursor cursor = new MatrixCursor(projection);
        for (ContentValues event : found) {
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                row[i] = event.get(eventColumn(projection[i]));
            }
            cursor.addRow(row);
        }
        return cursor;
    }

    private static String eventColumn(String instanceColumn) {
        switch (instanceColumn) {
            case Instances.EVENT_ID: return Events._ID;
            case Instances.BEGIN: return Events.DTSTART;
            case Instances.END: return Events.DTEND;
            case Instances.DISPLAY_COLOR: return Events.EVENT_COLOR;
            default: return instanceColumn;
        }
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        return 0;
    }
}
