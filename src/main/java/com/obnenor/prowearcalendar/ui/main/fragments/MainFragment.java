/*
 * Phone-side settings screen whose changes are pushed to the closest connected watch over the
 * Wearable message API. Each click or switch change stores a pending DelayedValueUpdate in the
 * shared delayedUpdate field, shows a non-cancelable progress dialog, and starts SendMessageAsync.
 * That task waits one second, finds the node and sends a path such as "/update/int/num_of_days/5",
 * with this fragment as both result listeners. onSuccess dismisses the dialog and commits pending
 * int values, while onFailure rolls switches back or explains the error. Only one pending update
 * is held at a time, so a newer request overwrites the previous one.
 */
package com.obnenor.prowearcalendar.ui.main.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.SwitchPreference;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.wearable.intent.RemoteIntent;
import com.obnenor.prowearcalendar.R;
import com.obnenor.prowearcalendar.async.SyncCalendarAsync;
import com.obnenor.prowearcalendar.dialog.ThemeColorPickerDialog;
import com.obnenor.prowearcalendar.util.Colors;
import com.obnenor.prowearcalendar.util.Keys;
import com.obnenor.prowearcalendar.wear.MessageHelper;

import java.util.List;

/**
 * The fragment is its own click, change, success and failure listener, so every request routes its
 * result back through the shared delayedUpdate and progressDialog fields.
 */
public class MainFragment extends PreferenceFragmentCompat implements Preference.OnPreferenceClickListener, Preference.OnPreferenceChangeListener, OnFailureListener, OnSuccessListener {
    private ProgressDialog progressDialog;
    /**
     * Pending action for the current watch request, read by onSuccess and onFailure; null for the
     * two sync actions, so their callbacks only dismiss the dialog or show a generic error.
     */
    private DelayedValueUpdate delayedUpdate;
    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.main_prefs, rootKey);
        // findPreference returns null for a key missing from main_prefs, so every key wired here
        // and tinted below must exist in that XML or this method throws.
        findPreference("launch_app").setOnPreferenceClickListener(this);
        findPreference("first_day").setOnPreferenceClickListener(this);
        findPreference("t_color").setOnPreferenceClickListener(this);
        findPreference("e_color").setOnPreferenceClickListener(this);
        findPreference("upcs").setOnPreferenceClickListener(this);
        findPreference("web1").setOnPreferenceClickListener(this);
        findPreference("web2").setOnPreferenceClickListener(this);
        findPreference("web3").setOnPreferenceClickListener(this);
        findPreference("web0").setOnPreferenceClickListener(this);
        findPreference("web4").setOnPreferenceClickListener(this);
        findPreference("web5").setOnPreferenceClickListener(this);
        findPreference("sync_settings").setOnPreferenceClickListener(this);
        findPreference("sync_cal").setOnPreferenceClickListener(this);
        findPreference("keep_screen_on").setOnPreferenceChangeListener(this);
        findPreference("main_show_cal_week").setOnPreferenceChangeListener(this);
        findPreference("use_24format").setOnPreferenceChangeListener(this);
        findPreference("hide_days_with_no_events").setOnPreferenceChangeListener(this);

        // Stored value 0 means Sunday and any other value means Monday, matching the item indices
        // of the first_day dialog.
        findPreference("first_day").setSummary(Keys.getStartOfWeek(getActivity()) == 0 ? "Sunday":"Monday");
        findPreference("upcs").setSummary(Keys.getNumberOfDays(getActivity())+" days will be shown in upcoming events list");

        findPreference("e_color").setSummary(Keys.useEventColorForTheme(getActivity()) ? "Use Event Color" : "Use Theme Color");

        findPreference("p_ver").setSummary("1.2 (1019)");

        // Shows the title of the stored theme color; if no pair matches, the summary keeps
        // whatever the XML defines.
        List<Colors.ColorPair> colorPairs = Colors.getColorPairs();
        int color = Keys.getThemeColor(getActivity());
        for (Colors.ColorPair cp: colorPairs) {
            if (cp.color == color) {
                findPreference("t_color").setSummary(cp.title);
                break;
            }
        }

        // Assumes each listed preference declares an icon, since getIcon is used without a null
        // check.
        int iconTint = getActivity().getColor(R.color.icon_tint);
        findPreference("hide_days_with_no_events").getIcon().setTint(iconTint);
        findPreference("launch_app").getIcon().setTint(iconTint);
        findPreference("first_day").getIcon().setTint(iconTint);
        findPreference("t_color").getIcon().setTint(iconTint);
        findPreference("e_color").getIcon().setTint(iconTint);
        findPreference("upcs").getIcon().setTint(iconTint);
        findPreference("web1").getIcon().setTint(iconTint);
        findPreference("web2").getIcon().setTint(iconTint);
        findPreference("web3").getIcon().setTint(iconTint);
        findPreference("web0").getIcon().setTint(iconTint);
        findPreference("web4").getIcon().setTint(iconTint);
        findPreference("web5").getIcon().setTint(iconTint);
        findPreference("sync_settings").getIcon().setTint(iconTint);
        findPreference("sync_cal").getIcon().setTint(iconTint);
        findPreference("use_24format").getIcon().setTint(iconTint);
        findPreference("keep_screen_on").getIcon().setTint(iconTint);
        findPreference("main_show_cal_week").getIcon().setTint(iconTint);
        findPreference("p_ver").getIcon().setTint(iconTint);

    }

    @Override
    public boolean onPreferenceClick(final Preference preference) {
        // Returning true marks the click as handled; keys not listed fall through to false.
        switch (preference.getKey()){
            case "t_color":{
                new ThemeColorPickerDialog(getActivity(), Colors.getColorPairs(), Keys.getThemeColor(getActivity()), new ThemeColorPickerDialog.OnColorPickListener() {
                    @Override
                    public void onColorPicked(Colors.ColorPair colorPair) {
                        // The int is only written locally in onSuccess, after the watch confirms
                        // the send, so a failed send leaves the stored theme color unchanged.
                        delayedUpdate = new UpdateIntValue("theme_color", preference, colorPair.color, colorPair.title);
                        showProgress("Updating Theme Color...");
                        new SendMessageAsync("/update/int/theme_color/"+colorPair.color).execute();
                    }
                });
            }
            return true;
            case "e_color":{
                // The boolean maps to the dialog index: true selects item 0 ("Use Event Color")
                // and false selects item 1.
                int choice = Keys.useEventColorForTheme(getActivity()) ? 0 : 1;
                new AlertDialog.Builder(getActivity()).setTitle("Event Details Theme Color").setSingleChoiceItems(new CharSequence[]{"Use Event Color", "Use Theme Color"}, choice, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The chosen index itself is the stored value, e.g. picking "Use Theme
                        // Color" stores 1 and sends "/update/int/event_theme_color/1".
                        delayedUpdate = new UpdateIntValue("event_theme_color", preference, which, which==0 ? "Use Event Color" : "Use Theme Color");
                        showProgress("Updating Event Details Theme Color...");
                        new SendMessageAsync("/update/int/event_theme_color/"+which).execute();
                    }
                }).show();
            }
            return true;

            case "launch_app":{
                showProgress("Launching calendar app on watch...");
                // LaunchAppDelayed does nothing on success; it exists so onFailure can pick the
                // dialog that offers to install the watch app.
                delayedUpdate = new LaunchAppDelayed();
                new SendMessageAsync("/pro_cal/launch").execute();
            }
            return true;

            case "first_day":{
                int chosen = Keys.getStartOfWeek(getActivity());
                new AlertDialog.Builder(getActivity()).setTitle("First Day Of The Week").setSingleChoiceItems(new CharSequence[]{"Sunday", "Monday"}, chosen, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        delayedUpdate = new UpdateIntValue("start_of_week", preference, which, which == 0 ? "Sunday":"Monday");
                        showProgress("Updating First Day Of The Week...");
                        new SendMessageAsync("/update/int/start_of_week/"+which).execute();
                    }
                }).show();
            }
            return true;

            case "upcs":{
                // Builds labels "1 Day", "2 Days" ... "14 Days"; only index 0 uses the singular.
                CharSequence[] items = new CharSequence[14];
                for (int i = 0; i<14; i++) {
                    if (i==0) {
                        items[i]= (i+1)+" Day";
                    } else {
                        items[i]= (i+1)+" Days";
                    }
                }
                // The positive button labelled Cancel has no listener, so it only closes the list.
                new AlertDialog.Builder(getActivity()).setTitle("Select Upcoming Days To Show").setPositiveButton("Cancel", null).setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The list index is off by one from the value: tapping item 4 ("5 Days")
                        // stores 5 and sends "/update/int/num_of_days/5".
                        delayedUpdate = new UpdateIntValue("num_of_days", preference, which+1, (which+1)+" days will be shown in upcoming events list");
                        new SendMessageAsync("/update/int/num_of_days/"+(which+1)).execute();
                        showProgress("Updating Number Of Days...");
                    }
                }).show();
            }
            return true;

            case "sync_settings": {
                delayedUpdate = null;
                showProgress("Syncing Settings...");
                // Sends all settings as a JSON payload in one message; with delayedUpdate null,
                // success stores nothing here and failure shows the generic error.
                new SendMessageAsync("/sync/settings", Keys.settingsToJSONString(getActivity()).getBytes()).execute();
            }
            return true;

            case "sync_cal": {
                delayedUpdate = null;
                showProgress("Syncing Calendar...");

                // The sync finishes through onSync, which closes the progress dialog and toasts;
                // any exception from dismissing or toasting is swallowed.
                new SyncCalendarAsync(getActivity(), MainFragment.this, new SyncCalendarAsync.SyncListener() {
                    @Override
                    public void onSync() {
                        try {
                            progressDialog.dismiss();
                            Toast.makeText(getActivity(), "Sync Finish!", Toast.LENGTH_LONG).show();
                        } catch (Exception e) {

                        }
                    }
                }).execute();
            }
            return true;

            case "web0": {
                // Each link case opens a web page via openLink and consumes the click.
                openLink("https://forum.xda-developers.com/t/app-pro-wear-calendar.4382649/");
            }
            return true;
            case "web5": {
                openLink("https://materialdesignicons.com/");
            }
            return true;
            case "web1": {
                openLink("https://github.com/tommybuonomo/dotsindicator");
            }
            return true;
            case "web2": {
                openLink("https://github.com/rahatarmanahmed/CircularProgressView");
            }
            return true;
            case "web3": {
                openLink("https://github.com/amulyakhare/TextDrawable");
            }
            return true;
            case "web4": {
                openLink("https://github.com/Kimjio/WearDateTimePicker");
            }
            return true;
        }
        return false;
    }
    /**
     * Opens the URL in any app that handles ACTION_VIEW; with none installed it shows a toast
     * instead of letting the exception escape.
     */
    private void openLink(String url) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Toast.makeText(getActivity(), "No application can handle this request. Please install a web browser",  Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }
    @Override
    public boolean onPreferenceChange(Preference preference, Object newValue) {
        switch (preference.getKey()) {
            case "use_24format": {
                Boolean bool = (Boolean) newValue;
                delayedUpdate = new UpdateBoolValue(preference.getKey(), preference, !bool);
                showProgress("Updating Time Format...");
                new SendMessageAsync("/update/bool/use_24format/" + (bool ? "1":"0")).execute();
            }
            return true;
            case "hide_days_with_no_events": {
                Boolean bool = (Boolean) newValue;
                delayedUpdate = new UpdateBoolValue(preference.getKey(), preference, !bool);
                showProgress("Updating Setting...");
                new SendMessageAsync("/update/bool/hide_days_with_no_events/" + (bool ? "1":"0")).execute();
            }
            return true;
            case "keep_screen_on": {
                Boolean bool = (Boolean) newValue;
                delayedUpdate = new UpdateBoolValue(preference.getKey(), preference, !bool);
                showProgress("Updating Keep Screen On...");
                new SendMessageAsync("/update/bool/keep_screen_on/" + (bool ? "1":"0")).execute();
            }
            return true;
            case "main_show_cal_week": {
                Boolean bool = (Boolean) newValue;
                delayedUpdate = new UpdateBoolValue(preference.getKey(), preference, !bool);
                showProgress("Updating Show Calendar Weeks...");
                new SendMessageAsync("/update/bool/main_show_cal_week/" + (bool ? "1":"0")).execute();
            }
            return true;
        }
        return false;
    }

    /**
     * Replaces progressDialog. Only the newest dialog can be dismissed by the result callbacks.
     */
    private void showProgress(String message) {
        // Non-cancelable, so back presses and outside taps cannot close it; only onSuccess,
        // onFailure or onSync dismiss it.
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(message);
        progressDialog.setCancelable(false);
        progressDialog.show();
    }

    @Override
    public void onFailure(Exception e) {
        // progressDialog may be null or already gone, so any error from dismiss is ignored.
        try {
            progressDialog.dismiss();
        } catch (Exception e2) {}
        // For a switch, update() restores the old state before the error is shown; a pending int
        // update is simply never applied, so its stored value stays as it was.
        if (delayedUpdate != null && delayedUpdate instanceof UpdateBoolValue) {
            delayedUpdate.update();
            new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Unable to update value! Please make sure you are connect to your watch via Bluetooth.").setCancelable(false).setPositiveButton("Close", null).show();
        } else if (delayedUpdate != null && delayedUpdate instanceof LaunchAppDelayed) {

            new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Unable to launch app on watch! Please make sure you are connect to your watch via Bluetooth. If the watch app is not installed on your watch click the Get App button below!").setCancelable(false).setNegativeButton("Get App", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens the store listing of the app on the watch, not on the phone; the null
                    // receiver means no result of the remote start is reported.
                    Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri.parse("market://details?id=com.obnenor.prowearcalendar"));
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    RemoteIntent.startRemoteActivity(getActivity(), intent, null);
                }
            }).setPositiveButton("Close", null).show();
        } else {
            new AlertDialog.Builder(getActivity()).setTitle("Error").setMessage("Unable to update value! Please make sure you are connect to your watch via Bluetooth.").setCancelable(false).setPositiveButton("Close", null).show();
        }
    }

    @Override
    public void onSuccess(Object o) {
        try {
            progressDialog.dismiss();
        } catch (Exception e) {}
        if (delayedUpdate != null && delayedUpdate instanceof UpdateIntValue){
            delayedUpdate.update();
        }
    }


    /**
     * Runs the node lookup and send off the main thread; a false result is turned into onFailure
     * on the main thread, while a true result only means the send was started.
     */
    private class SendMessageAsync extends AsyncTask<Void, Void, Boolean> {
        private String path;
        private byte[] data = null;
        public SendMessageAsync(String path) {
            this.path = path;
        }
        public SendMessageAsync(String path, byte[] data) {
            this.path = path;
            this.data = data;
        }
        @Override
        protected Boolean doInBackground(Void... p) {
            try {
                // Waits one second before looking up the node; an interruption is logged and the
                // send still proceeds.
                Thread.sleep(1000);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            String nodeId;
            try {
                // If no node can be resolved, the task returns false so the user gets the error
                // dialog rather than a stuck progress dialog.
                nodeId = MessageHelper.getIDOfClosestNode(getActivity());
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            try {
                // data stays null for plain path messages; the outcome of the send is delivered to
                // this fragment's onSuccess or onFailure.
                MessageHelper.sendMessageWithResult(getActivity(),nodeId,path, data,MainFragment.this,MainFragment.this);
            } catch (Exception e) {
                e.printStackTrace();
                return false;
            }
            return true;
        }
        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            // A thrown exception is reported as a failure with an empty Exception; onFailure
            // ignores its argument and acts only on delayedUpdate.
            if (!success) {
                onFailure(new Exception());
            }
        }
    }
    /**
     * Base for pending actions: id is the key passed to Keys when storing, preference is the row
     * whose switch state or summary gets changed, and update() is invoked by a result callback.
     */
    private abstract class DelayedValueUpdate {
        public String id;
        public Preference preference;
        public DelayedValueUpdate(String id, Preference preference) {
            this.id = id;
            this.preference = preference;
        }
        public abstract void update();
    }
    /**
     * update() is a rollback, not a commit: it is called only from onFailure and reapplies the
     * value from before the change.
     */
    private class UpdateBoolValue extends DelayedValueUpdate {
        private boolean previousValue;
        public UpdateBoolValue(String id, Preference preference, boolean prev) {
            super(id, preference);
            this.previousValue = prev;
        }
        @Override
        public void update(){
            ((SwitchPreference)preference).setChecked(previousValue);
            // Writing through Keys as well keeps the stored value in line with the reverted
            // switch, since the framework had already saved the new value.
            Keys.updateBoolean(getActivity(), id, previousValue);
        }
    }
    /**
     * update() commits the chosen int and its summary; it is called only from onSuccess.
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
        public void update(){
            Keys.updateInt(getActivity(),id, value);
            preference.setSummary(summary);
        }
    }
    /**
     * Carries no key or preference; it serves only as a marker that makes onFailure show the
     * launch error with its Get App button.
     */
    private class LaunchAppDelayed extends DelayedValueUpdate {
        public LaunchAppDelayed() {
            super(null, null);
        }
        @Override
        public void update() {
            //do nothing
        }
    }
}
