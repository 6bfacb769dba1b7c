/*
 * Shows the calendar colour preferences, each with a colour swatch icon and a summary naming the
 * stored colour. Clicking a row opens a colour picker; a pick records a pending UpdateIntValue,
 * shows a blocking progress dialog and sends "/update/int/<key>/<colour>" to the closest watch
 * node from a background task. The fragment is the message's success and failure listener.
 * onSuccess dismisses the dialog and only then writes the colour to Keys, refreshes the row and
 * redraws the preview, so a failed send leaves the stored colour unchanged. delayedValueUpdate is
 * the state shared between the pick and those callbacks.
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
import com.obnenor.prowearcalendar.view.CalendarView;
import com.obnenor.prowearcalendar.wear.MessageHelper;

import java.util.List;
import java.util.concurrent.ExecutionException;

public class CustomizeCalendarFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, OnSuccessListener, OnFailureListener {

    /**
     * Palette filled in onCreatePreferences; it feeds the picker and maps a stored colour back to
     * its title.
     */
    private List<Colors.ColorPair> colors;

    /**
     * A change held until the watch answers: id is the Keys key and preference the row to refresh.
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
     * Rolls a switch back to previousValue on screen and in Keys; onFailure runs it when a send
     * fails.
     */
    private class UpdateBoolValue extends DelayedValueUpdate {
        private boolean previousValue;

        public UpdateBoolValue(String id, Preference preference, boolean previousValue) {
            super(id, preference);
            this.previousValue = previousValue;
        }

        /**
         * The preference must be a SwitchPreference, or the cast throws ClassCastException.
         */
        @Override
        public void update() {
            ((SwitchPreference) preference).setChecked(previousValue);
            Keys.updateBoolean(getActivity(), id, previousValue);
        }
    }

    /**
     * Applies a picked colour after onSuccess: stores value under id, shows summary (the colour's
     * title) and repaints the swatch.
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
            setColor(preference, value);
            // The preview row is only found while it is laid out.
            CalendarView preview = getView().findViewById(R.id.calendar_preview);
            if (preview != null) {
                preview.updateColors();
                preview.invalidate();
            }
        }
    }
    /**
     * Replaced on each showProgress call, so the callbacks dismiss only the most recent dialog.
     */
    private ProgressDialog progressDialog;

    /**
     * Set in onColorPicked before the send starts, so whichever callback fires reads the change
     * just picked.
     */
    private DelayedValueUpdate delayedValueUpdate;

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Every key looked up below must exist in calendar_prefs, or findPreference returns null
        // and the next call throws.
        setPreferencesFromResource(R.xml.calendar_prefs, rootKey);

        findPreference("bkg").setOnPreferenceClickListener(this);
        findPreference("month").setOnPreferenceClickListener(this);
        findPreference("header").setOnPreferenceClickListener(this);
        findPreference("month_day").setOnPreferenceClickListener(this);
        findPreference("today").setOnPreferenceClickListener(this);
        findPreference("other_month").setOnPreferenceClickListener(this);
        findPreference("icons").setOnPreferenceClickListener(this);
        findPreference("week").setOnPreferenceClickListener(this);

        // Loaded before the summaries below, since colorToString walks this list.
        colors = Colors.getExtendedColorPairs();

        // Each icon is tinted with the stored colour; setColor needs the icon to be a
        // GradientDrawable.
        setColor(findPreference("bkg"), Keys.getMainBackgroundColor(getActivity()));
        setColor(findPreference("month"), Keys.getMainMonthColor(getActivity()));
        setColor(findPreference("header"), Keys.getMainDayHeaderColor(getActivity()));
        setColor(findPreference("month_day"), Keys.getMainCurrentMonthDaysColor(getActivity()));
        setColor(findPreference("today"), Keys.getMainTodayColor(getActivity()));
        setColor(findPreference("other_month"), Keys.getMainOtherMonthsColor(getActivity()));
        setColor(findPreference("icons"), Keys.getIconsColor(getActivity()));
        setColor(findPreference("week"), Keys.getMainCalWeekColor(getActivity()));


        // A summary shows the palette title of the stored colour, or "?" when the colour is not in
        // the palette.
        findPreference("bkg").setSummary(colorToString(colors, Keys.getMainBackgroundColor(getActivity())));
        findPreference("month").setSummary(colorToString(colors, Keys.getMainMonthColor(getActivity())));
        findPreference("header").setSummary(colorToString(colors, Keys.getMainDayHeaderColor(getActivity())));
        findPreference("month_day").setSummary(colorToString(colors, Keys.getMainCurrentMonthDaysColor(getActivity())));
        findPreference("today").setSummary(colorToString(colors, Keys.getMainTodayColor(getActivity())));
        findPreference("other_month").setSummary(colorToString(colors, Keys.getMainOtherMonthsColor(getActivity())));
        findPreference("icons").setSummary(colorToString(colors, Keys.getIconsColor(getActivity())));
        findPreference("week").setSummary(colorToString(colors, Keys.getMainCalWeekColor(getActivity())));

    }

    /**
     * mutate() gives this icon its own drawable state, so tinting one row does not recolour other
     * rows built from the same drawable resource.
     */
    private void setColor(Preference preference, int color) {
        GradientDrawable d = (GradientDrawable) preference.getIcon();
        d.mutate();
        d.setColor(color);
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Linear search by exact int equality that returns the first matching title; a colour found in
     * no pair gives "?".
     */
    private String colorToString(List<Colors.ColorPair> colors, int color) {
        for(Colors.ColorPair pair : colors) {
            if(pair.color == color) return pair.title;
        }
        return "?";
    }

    /**
     * Not cancelable, so the user cannot back out while a send is pending; only onSuccess or
     * onFailure dismiss it.
     */
    private void showProgress(String message) {
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    /**
     * Sends path to the watch off the main thread; false means the send could not be started and
     * becomes an onFailure call on the main thread.
     */
    private class SendMessageAsync extends AsyncTask<Void, Void, Boolean> {
        private String path;

        public SendMessageAsync(String path) {
            this.path = path;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // Waits one second before the node lookup; an interrupt is only logged and the
                // task carries on.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String node = null;
            try {
                // A blocking lookup of the closest connected node, which is why it runs in
                // doInBackground; if it fails, the task returns false.
                node = MessageHelper.getIDOfClosestNode(getActivity());
            } catch (ExecutionException | InterruptedException e) {
                e.printStackTrace();
                return false;
            }
            try {
                // The fragment is both success and failure listener, so delivery results arrive in
                // onSuccess and onFailure; the payload is null because key and value travel in the
                // path.
                MessageHelper.sendMessageWithResult(getActivity(), node, path, null, CustomizeCalendarFragment.this, CustomizeCalendarFragment.this);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // onPostExecute runs on the main thread, so onFailure can show dialogs here; true
            // leaves reporting to the listeners.
            if(!success) {
                onFailure(new Exception());
            }
        }
    }

    @Override
    public boolean onPreferenceClick(Preference preference) {
        // Maps each row key to its Keys id and current colour, which the picker preselects;
        // unknown keys return false and are left to default click handling.
        final String key = preference.getKey();
        switch (key) {
            case "bkg":
                updateColor("main_bkg_color", Keys.getMainBackgroundColor(getActivity()), preference);
                break;
            case "month":
                updateColor("main_month_color_1", Keys.getMainMonthColor(getActivity()), preference);
                break;
            case "header":
                updateColor("main_day_header_color", Keys.getMainDayHeaderColor(getActivity()), preference);
                break;
            case "month_day":
                updateColor("main_current_month_days_color", Keys.getMainCurrentMonthDaysColor(getActivity()
            ), preference);
                break;
            case "today":
                updateColor("main_today_color", Keys.getMainTodayColor(getActivity())  , preference);
                break;
            case "other_month":
                updateColor("main_other_months_color", Keys.getMainOtherMonthsColor(getActivity()), preference);
                break;
            case "icons":
                updateColor("main_icons_color", Keys.getIconsColor(getActivity()), preference);
                break;
            case "week":
                updateColor("main_cal_week_color", Keys.getMainCalWeekColor(getActivity()), preference);
                break;
            default:
                return false;
        }
        return true;
    }

    /**
     * id is both the Keys key written on success and the middle part of the message path.
     */
    private void updateColor(final String id, int selectedColor, final Preference preference) {
        new ThemeColorPickerDialog(getActivity(), colors, selectedColor, new ThemeColorPickerDialog.OnColorPickListener() {
            @Override
            public void onColorPicked(Colors.ColorPair color) {
                delayedValueUpdate = new UpdateIntValue(id, preference, color.color, color.title);
                showProgress("Updating Color...");
                // Example: picking colour 255 for main_bkg_color sends
                // "/update/int/main_bkg_color/255"; the int is written as signed decimal.
                new SendMessageAsync("/update/int/" + id + "/" + color.color).execute();
            }
        });
    }

    @Override
    public void onFailure(Exception e) {
        // progressDialog is null if no progress dialog was ever shown, and the catch also covers a
        // dialog whose window is gone.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {}
        // Only a switch change is rolled back here; a colour was never written locally before
        // success, so nothing needs undoing for it.
        if(delayedValueUpdate instanceof UpdateBoolValue) {
            delayedValueUpdate.update();
        }
        // Shown on both failure paths, from the message listener and from onPostExecute.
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
        // The catch covers a null progressDialog and a dialog that is no longer attached.
        try {
            progressDialog.dismiss();
        } catch (Exception ignored) {}
        // The picked colour reaches Keys and the screen only here, once the watch has accepted the
        // message.
        if(delayedValueUpdate instanceof UpdateIntValue) {
            delayedValueUpdate.update();
        }
    }
}
