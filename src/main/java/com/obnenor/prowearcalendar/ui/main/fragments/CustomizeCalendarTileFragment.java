/*
 * Edits the tile's colours, reusing the calendar_prefs layout with the icons and preview rows
 * hidden and reading and writing the tile_* keys. Clicking a row opens a colour picker; a pick
 * stores a pending UpdateIntValue, shows a blocking progress dialog and sends
 * "/update/int/<key>/<colour>" to the closest watch node from a background task. onSuccess
 * dismisses the dialog and commits the colour to Keys, the summary and the swatch; onFailure
 * dismisses it and shows an error, so the stored colour stays as it was. delayedValueUpdate
 * carries the pending change from the pick to those callbacks.
 */
package com.obnenor.prowearcalendar.ui.main.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.obnenor.prowearcalendar.R;
import com.obnenor.prowearcalendar.dialog.ThemeColorPickerDialog;
import com.obnenor.prowearcalendar.util.Colors;
import com.obnenor.prowearcalendar.util.Keys;
import com.obnenor.prowearcalendar.wear.MessageHelper;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class CustomizeCalendarTileFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, OnSuccessListener, OnFailureListener {

    /**
     * Palette used by the picker and by colorToString; set in onCreatePreferences.
     */
    private List<Colors.ColorPair> colors;

    /**
     * Holds a change until the watch answers; id is the tile key in Keys and preference the row it
     * belongs to.
     */
    private abstract class DelayedValueUpdate {
        public DelayedValueUpdate(String id, Preference preference) {
            this.id = id;
            this.preference = preference;
        }
        public String id;
        public Preference preference;
        public abstract void update();
    }

    /**
     * Restores a switch and its stored value; onFailure runs it so a failed send rolls the switch
     * back.
     */
    private class UpdateBoolValue extends DelayedValueUpdate {
        private boolean previousValue;

        public UpdateBoolValue(String id, Preference preference, boolean previousValue) {
            super(id, preference);
            this.previousValue = previousValue;
        }

        /**
         * The cast needs preference to be a SwitchPreference, or it throws ClassCastException.
         */
        @Override
        public void update() {
            ((SwitchPreference) preference).setChecked(previousValue);
            Keys.updateBoolean(getActivity(), id, previousValue);
        }
    }

    /**
     * Carries a picked colour and its title, applied only from onSuccess.
     */
    private class UpdateIntValue extends DelayedValueUpdate {
        private int value;
        private String summary;

        public UpdateIntValue(String id, Preference preference, int value, String summary) {
            super(id, preference);
            this.value = value;
            this.summary = summary;
        }

        @Override
        public void update() {
            Keys.updateInt(getActivity(), id, value);
            preference.setSummary(summary);
            // No preview redraw here, because the preview row is hidden on this screen.
            setColor(preference, value);
        }
    }
    /**
     * Overwritten on every showProgress call; the callbacks dismiss whichever dialog was shown
     * last.
     */
    private ProgressDialog progressDialog;

    /**
     * Written just before the send, so onSuccess and onFailure act on the latest pick.
     */
    private DelayedValueUpdate delayedValueUpdate;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Shares calendar_prefs with the calendar colour screen, so rows that do not apply to the
        // tile are hidden below.
        setPreferencesFromResource(R.xml.calendar_prefs, rootKey);

        findPreference("bkg").setOnPreferenceClickListener(this);
        findPreference("month").setOnPreferenceClickListener(this);
        findPreference("header").setOnPreferenceClickListener(this);
        findPreference("month_day").setOnPreferenceClickListener(this);
        findPreference("today").setOnPreferenceClickListener(this);
        findPreference("other_month").setOnPreferenceClickListener(this);
        // Hidden rows get neither a listener nor a colour, and onPreferenceClick has no case for
        // them.
        findPreference("icons").setVisible(false);
        // The preview draws only the main colours.
        findPreference("preview").setVisible(false);
        findPreference("week").setOnPreferenceClickListener(this);

        // Must be set before the summaries below, which look titles up in it.
        colors = Colors.getExtendedColorPairs();

        // Swatches show the stored tile colours; the icon must be a GradientDrawable for setColor.
        setColor(findPreference("bkg"), Keys.getTileBackgroundColor(getActivity()));
        setColor(findPreference("month"), Keys.getTileMonthColor(getActivity()));
        setColor(findPreference("header"), Keys.getTileDayHeaderColor(getActivity()));
        setColor(findPreference("month_day"), Keys.getTileCurrentMonthDaysColor(getActivity()));
        setColor(findPreference("today"), Keys.getTileTodayColor(getActivity()));
        setColor(findPreference("other_month"), Keys.getTileOtherMonthsColor(getActivity()));
        setColor(findPreference("week"), Keys.getTileCalWeekColor(getActivity()));


        // A colour missing from the palette shows as "?".
        findPreference("bkg").setSummary(colorToString(colors, Keys.getTileBackgroundColor(getActivity())));
        findPreference("month").setSummary(colorToString(colors, Keys.getTileMonthColor(getActivity())));
        findPreference("header").setSummary(colorToString(colors, Keys.getTileDayHeaderColor(getActivity())));
        findPreference("month_day").setSummary(colorToString(colors, Keys.getTileCurrentMonthDaysColor(getActivity())));
        findPreference("today").setSummary(colorToString(colors, Keys.getTileTodayColor(getActivity())));
        findPreference("other_month").setSummary(colorToString(colors, Keys.getTileOtherMonthsColor(getActivity())));
        findPreference("week").setSummary(colorToString(colors, Keys.getTileCalWeekColor(getActivity())));

    }


    /**
     * mutate() keeps the tint on this row's icon instead of on state shared with other rows using
     * the same drawable.
     */
    private void setColor(Preference preference, int color) {
        GradientDrawable d = (GradientDrawable) preference.getIcon();
        d.mutate();
        d.setColor(color);
    }

    /**
     * Returns the first pair whose int equals color exactly, otherwise "?".
     */
    private String colorToString(List<Colors.ColorPair> colors, int color) {
        for(Colors.ColorPair pair : colors) {
            if(pair.color == color) return pair.title;
        }
        return "?";
    }

    /**
     * Not cancelable, so the dialog stays until onSuccess or onFailure dismisses it.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Does the node lookup and send off the main thread; a false result is reported through
     * onFailure on the main thread.
     */
    private class SendMessageAsync extends AsyncTask<Void, Void, Boolean> {
        private String path;

        public SendMessageAsync(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // One-second pause before the lookup; an interrupt is logged and ignored.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String node = null;
            try {
                // Blocking call, so it must not run on the main thread; any failure here ends the
                // task with false.
                node = MessageHelper.getIDOfClosestNode(getActivity());
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            try {
                // Results of the delivery arrive in this fragment's onSuccess and onFailure; no
                // payload is sent, since the path carries key and value.
                MessageHelper.sendMessageWithResult(getActivity(), node, path, null, CustomizeCalendarTileFragment.this, CustomizeCalendarTileFragment.this);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // Only a send that could not start is reported here; a started send reports through
            // the listeners.
            if(!success) {
                onFailure(new Exception());
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Each row maps to its tile_* key and current colour, which the picker preselects; unknown
        // keys return false.
        final String key = preference.getKey();
        switch (key) {
            case "bkg":
                updateColor("tile_bkg_color", Keys.getTileBackgroundColor(getActivity()), preference);
                break;
            case "month":
                updateColor("tile_month_color", Keys.getTileMonthColor(getActivity()), preference);
                break;
            case "header":
                updateColor("tile_day_header_color", Keys.getTileDayHeaderColor(getActivity()), preference);
                break;
            case "month_day":
                updateColor("tile_current_month_days_color", Keys.getTileCurrentMonthDaysColor(getActivity()
                ), preference);
                break;
            case "today":
                updateColor("tile_today_color", Keys.getTileTodayColor(getActivity())  , preference);
                break;
            case "other_month":
                updateColor("tile_other_months_color", Keys.getTileOtherMonthsColor(getActivity()), preference);
                break;
            case "week":
                updateColor("tile_cal_week_color", Keys.getTileCalWeekColor(getActivity()), preference);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * id becomes both the stored key on success and part of the path sent to the watch.
     */
    private void updateColor(final String id, int selectedColor, final Preference preference) {
        new ThemeColorPickerDialog(getActivity(), colors, selectedColor, new ThemeColorPickerDialog.OnColorPickListener() {
            @Override
            public void onColorPicked(Colors.ColorPair color) {
                delayedValueUpdate = new UpdateIntValue(id, preference, color.color, color.title);
                showProgress("Updating Color...");
                // Example: picking colour 255 for tile_today_color sends
                // "/update/int/tile_today_color/255".
                new SendMessageAsync("/update/int/" + id + "/" + color.color).execute();
            }
        });
    }

    @Override
    public void onFailure(Exception e) {
        // progressDialog may be null or already detached, and the catch covers both.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {}
        // A colour change needs no rollback, since it was never stored locally; only a switch
        // change is restored.
        if(delayedValueUpdate instanceof UpdateBoolValue) {
            delayedValueUpdate.update();
        }
        // Reached from the message listener and from onPostExecute alike.
        new AlertDialog.Builder(getActivity())
                .setTitle("Error")
                .setMessage("Unable to update value! Please make sure you are connect to your watch via Bluetooth.")
                .setCancelable(false)
                .setPositiveButton("Close", null)
                .show();
    }

    /**
     * Handler for successfully delivered message.
     */
    @Override
    public void onSuccess(Object integer) {
        // A null or already detached dialog throws here, and the catch swallows it.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {}
        // Commits the tile colour only after the watch accepted the message.
        if(delayedValueUpdate instanceof UpdateIntValue) {
            delayedValueUpdate.update();
        }
    }
}
