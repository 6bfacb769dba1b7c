/*
 * Gathers the calendar instances that overlap a window from today's local midnight over the number
 * of days stored in Keys, and encodes them as a JSON array. It then works out which days of that
 * window hold at least one instance and sends three messages in a fixed order to the node that
 * MessageHelper returns: events, then days, then finish. All the work runs in doInBackground off
 * the main thread. Any exception there is returned rather than thrown, so the sends after it do
 * not happen, and onPostExecute passes it to failureListener instead of calling syncListener.
 */
package com.obnenor.prowearcalendar.async;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.CalendarContract;

import com.google.android.gms.tasks.OnFailureListener;
import com.obnenor.prowearcalendar.util.Keys;
import com.obnenor.prowearcalendar.wear.MessageHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.Calendar;

/**
 * Sends the phone's events of the upcoming days to the closest watch: the events, the days that
 * have events, then the finish message. The result reaches syncListener or failureListener on the
 * main thread.
 */
public class SyncCalendarAsync extends AsyncTask<Void, Void, Exception> {

    public interface SyncListener {
        void onSync();
    }

    /**
     * The loop reads these columns by index 0 to 5 and uses each column name as the JSON key, so a
     * reorder changes both the getter types and the keys; indexes 2 and 3 (BEGIN, END) are read
     * again for the day overlap test.
     */
    private static final String[] PROJECTION = {
            CalendarContract.Instances.EVENT_ID, CalendarContract.Instances.TITLE,
            CalendarContract.Instances.BEGIN, CalendarContract.Instances.END,
            CalendarContract.Instances.ALL_DAY, CalendarContract.Instances.DISPLAY_COLOR};

    private Context context;
    private OnFailureListener failureListener;
    private SyncListener syncListener;

    /**
     * The context serves the node lookup, the settings read and the content query; both listeners
     * are called later from onPostExecute.
     */
    public SyncCalendarAsync(Context context, OnFailureListener failureListener, SyncListener syncListener) {
        this.context = context;
        this.failureListener = failureListener;
        this.syncListener = syncListener;
    }

    @Override
    protected Exception doInBackground(Void... params) {
        try {
            // The node id is resolved before anything else, so if this call throws, the calendar
            // is never queried and nothing is sent.
            String nodeId = MessageHelper.getIDOfClosestNode(context);
            // The range runs from the start of today over the upcoming days.
            Calendar day = Calendar.getInstance();
            // Clearing every time field gives local midnight, so at 15:30 the window still starts
            // at today's 00:00.
            day.set(Calendar.HOUR_OF_DAY, 0);
            day.set(Calendar.MINUTE, 0);
            day.set(Calendar.SECOND, 0);
            day.set(Calendar.MILLISECOND, 0);
            long begin = day.getTimeInMillis();
            int numberOfDays = Keys.getNumberOfDays(context);
            // Adding calendar days rolls over month and year ends, and keeps midnight across a
            // daylight-saving change instead of adding a fixed 24 hours; with 7 days, end is
            // midnight seven days on and is exclusive.
            day.add(Calendar.DAY_OF_MONTH, numberOfDays);
            long end = day.getTimeInMillis();

            // The Instances URI takes begin then end as appended path ids, and recurring events
            // come back as one row per occurrence in that range.
            Uri.Builder builder = CalendarContract.Instances.CONTENT_URI.buildUpon();
            ContentUris.appendId(builder, begin);
            ContentUris.appendId(builder, end);
            JSONArray events = new JSONArray();
            // Sorting by BEGIN sends the events array in start order, and try-with-resources
            // closes the cursor even when a put throws.
            try (Cursor cursor = context.getContentResolver().query(builder.build(), PROJECTION, null, null, CalendarContract.Instances.BEGIN)) {
                while (cursor.moveToNext()) {
                    JSONObject event = new JSONObject();
                    event.put(PROJECTION[0], cursor.getLong(0));
                    event.put(PROJECTION[1], cursor.getString(1));
                    event.put(PROJECTION[2], cursor.getLong(2));
                    event.put(PROJECTION[3], cursor.getLong(3));
                    // ALL_DAY comes back as an integer, and any nonzero value becomes true.
                    event.put(PROJECTION[4], cursor.getInt(4) != 0);
                    event.put(PROJECTION[5], cursor.getInt(5));
                    events.put(event);
                }
            }

            // A day has events when one of them overlaps it; each day is given by its start.
            JSONArray days = new JSONArray();
            // day was moved to end above, so it is set back to begin before the days are walked.
            day.setTimeInMillis(begin);
            // On each pass dayStart is that day's midnight, and after the add, day holds the next
            // midnight, the day's exclusive end.
            for (int i = 0; i < numberOfDays; i++) {
                long dayStart = day.getTimeInMillis();
                day.add(Calendar.DAY_OF_MONTH, 1);
                for (int j = 0; j < events.length(); j++) {
                    JSONObject event = events.getJSONObject(j);
                    // Half-open overlap: the event starts before the next midnight and ends after
                    // this one, so an event from 22:00 to 02:00 marks both days, while one ending
                    // exactly at 00:00 does not mark the day that begins then.
                    if (event.getLong(PROJECTION[2]) < day.getTimeInMillis() && event.getLong(PROJECTION[3]) > dayStart) {
                        days.put(dayStart);
                        // Stopping at the first match adds each day at most once, so days stays
                        // ascending with no duplicates.
                        break;
                    }
                }
            }

            // Payloads are the JSON text in the platform default charset; the watch gets events,
            // then days, then a finish message with no payload.
            MessageHelper.sendMessage(context, nodeId, MessageHelper.PATH_SYNC_INITIAL_RESULT_EVENTS, events.toString().getBytes());
            MessageHelper.sendMessage(context, nodeId, MessageHelper.PATH_SYNC_INITIAL_RESULT_DAYS, days.toString().getBytes());
            MessageHelper.sendMessage(context, nodeId, MessageHelper.PATH_SYNC_INITIAL_FINISH, null);
        } catch (Exception e) {
            // Returning the exception carries it to onPostExecute on the main thread.
            return e;
        }
        return null;
    }

    @Override
    protected void onPostExecute(Exception e) {
        // One run calls exactly one of the two listeners.
        if (e == null) {
            syncListener.onSync();
        } else {
            failureListener.onFailure(e);
        }
    }
}
