/*
 * Names the SharedPreferences keys the app uses and reads each setting from the default
 * preferences, so a key that was never written yields the fallback in its getter. Writes go
 * through updateInt and updateBoolean with any key. Writers and getters must agree on the type
 * stored under a key, because SharedPreferences throws ClassCastException when, for example,
 * getInt finds a boolean. settingsToJSONString reads a subset of these getters and writes them
 * under the same key strings.
 */
package com.obnenor.prowearcalendar.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONException;
import org.json.JSONObject;

public class Keys {
    /**
     * MAIN and TILE keys come in parallel sets for the same calendar elements; every colour entry
     * holds an ARGB int read with getInt.
     */
    public static final String KEY_MAIN_OTHER_MONTHS_COLOR = "main_other_months_color";
    public static final String KEY_MAIN_TODAY_COLOR = "main_today_color";
    public static final String KEY_MAIN_CURRENT_MONTH_DAYS_COLOR = "main_current_month_days_color";
    public static final String KEY_MAIN_DAY_HEADER_COLOR = "main_day_header_color";
    public static final String KEY_MAIN_CAL_MONTH_COLOR = "main_month_color_1";
    public static final String KEY_MAIN_CAL_WEEK_COLOR = "main_cal_week_color";
    public static final String KEY_MAIN_BACKGROUND_COLOR = "main_bkg_color";
    public static final String KEY_MAIN_ICONS_COLOR = "main_icons_color";
    public static final String KEY_MAIN_BUTTONS_COLOR = "buttons_color_1";
    public static final String KEY_TILE_OTHER_MONTHS_COLOR = "tile_other_months_color";
    public static final String KEY_TILE_TODAY_COLOR = "tile_today_color";
    public static final String KEY_TILE_CURRENT_MONTH_DAYS_COLOR = "tile_current_month_days_color";
    public static final String KEY_TILE_DAY_HEADER_COLOR = "tile_day_header_color";
    public static final String KEY_TILE_CAL_MONTH_COLOR = "tile_month_color";
    public static final String KEY_TILE_BACKGROUND_COLOR = "tile_bkg_color";
    public static final String KEY_TILE_CAL_WEEK_COLOR = "tile_cal_week_color";
    public static final String KEY_MAIN_SHOW_CAL_WEEK = "main_show_cal_week";
    public static final String KEY_TILE_SHOW_CAL_WEEK = "tile_show_cal_week";

    public static final String KEY_PREF_SHOW_Q_ONE = "que_1";
    public static final String KEY_PREF_THEME_COLOR = "theme_color";
    public static final String KEY_PREF_USE_24HOUR_FORMAT = "use_24format";
    public static final String KEY_PREF_START_OF_WEEK = "start_of_week";
    public static final String KEY_PREF_NUMBER_OF_DAYS = "num_of_days";
    public static final String KEY_PREF_USE_EVENT_COLOR_FOR_THEME = "event_theme_color";
    public static final String KEY_PREF_KEEP_SCREEN_ON = "keep_screen_on";
    public static final String KEY_PREF_HIDE_DAYS_WITH_NO_EVENTS = "hide_days_with_no_events";


    public static boolean hideDaysWithNoEvents(Context context) {
        return getPrefs(context).getBoolean(KEY_PREF_HIDE_DAYS_WITH_NO_EVENTS, false);
    }

    /**
     * Stored as an int, not a boolean: 0, which is also the default, means true and any other
     * value means false, so a fresh install reports true.
     */
    public static boolean useEventColorForTheme(Context context) {
        return getPrefs(context).getInt(KEY_PREF_USE_EVENT_COLOR_FOR_THEME, 0) == 0;
    }

    public static boolean use24HourFormat(Context context) {
        return getPrefs(context).getBoolean(KEY_PREF_USE_24HOUR_FORMAT, false);
    }

    /**
     * The default matches the Blue entry in Colors.
     */
    public static int getThemeColor(Context context) {
        return getPrefs(context).getInt(KEY_PREF_THEME_COLOR, 0xff2196f3);
    }

    /**
     * Returned as stored; no range check is applied here, so callers receive any int that was
     * written.
     */
    public static int getNumberOfDays(Context context) {
        return getPrefs(context).getInt(KEY_PREF_NUMBER_OF_DAYS, 7);
    }

    public static int getStartOfWeek(Context context) {
        return getPrefs(context).getInt(KEY_PREF_START_OF_WEEK, 0);
    }

    public static boolean keepScreenOn(Context context) {
        return getPrefs(context).getBoolean(KEY_PREF_KEEP_SCREEN_ON, false);
    }

    /**
     * Unlike the other boolean flags here, it defaults to true, so it reports true until false is
     * stored under que_1.
     */
    public static boolean showQuestionOne(Context context) {
        return getPrefs(context).getBoolean(KEY_PREF_SHOW_Q_ONE, true);
    }

    public static boolean showMainCalWeek(Context context) {
        return getPrefs(context).getBoolean(KEY_MAIN_SHOW_CAL_WEEK, false);
    }

    public static boolean showTileCalWeek(Context context) {
        return getPrefs(context).getBoolean(KEY_TILE_SHOW_CAL_WEEK, false);
    }

    public static int getMainCalWeekColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_CAL_WEEK_COLOR, 0xffffffff);
    }

    public static int getTileCalWeekColor(Context context) {
        return getPrefs(context).getInt(KEY_TILE_CAL_WEEK_COLOR, 0xffffffff);
    }

    /**
     * Main and tile colour defaults match except the day header (0xff2196f3 main, 0xff03a9f4 tile)
     * and the month (0xffffeb3b main, 0xffffc107 tile).
     */
    public static int getTileOtherMonthsColor(Context context) {
        return getPrefs(context).getInt(KEY_TILE_OTHER_MONTHS_COLOR, 0xff9e9e9e);
    }

    public static int getTileTodayColor(Context context) {
        return getPrefs(context).getInt(KEY_TILE_TODAY_COLOR, 0xfff44336);
    }

    public static int getTileCurrentMonthDaysColor(Context context) {
        return getPrefs(context).getInt(KEY_TILE_CURRENT_MONTH_DAYS_COLOR, 0xffffffff);
    }

    public static int getTileDayHeaderColor(Context context) {
        return getPrefs(context).getInt(KEY_TILE_DAY_HEADER_COLOR, 0xff03a9f4);
    }

    public static int getTileMonthColor(Context context) {
        return getPrefs(context).getInt(KEY_TILE_CAL_MONTH_COLOR, 0xffffc107);
    }

    public static int getTileBackgroundColor(Context context) {
        return getPrefs(context).getInt(KEY_TILE_BACKGROUND_COLOR, 0xff000000);
    }

    /**
     * Its fallback 0xff4a566f is not one of the Colors palette values.
     */
    public static int getButtonsColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_BUTTONS_COLOR, 0xff4a566f);
    }

    public static int getIconsColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_ICONS_COLOR, 0xffffffff);
    }

    public static int getMainOtherMonthsColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_OTHER_MONTHS_COLOR, 0xff9e9e9e);
    }

    public static int getMainTodayColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_TODAY_COLOR, 0xfff44336);
    }

    public static int getMainCurrentMonthDaysColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_CURRENT_MONTH_DAYS_COLOR, 0xffffffff);
    }

    public static int getMainDayHeaderColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_DAY_HEADER_COLOR, 0xff2196f3);
    }

    public static int getMainMonthColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_CAL_MONTH_COLOR, 0xffffeb3b);
    }

    public static int getMainBackgroundColor(Context context) {
        return getPrefs(context).getInt(KEY_MAIN_BACKGROUND_COLOR, 0xff000000);
    }

    /**
     * Looked up on every getter call; the framework caches one instance per preferences file, so
     * repeated lookups stay cheap.
     */
    public static SharedPreferences getPrefs(Context context) {
        return PreferenceManager.getDefaultSharedPreferences(context);
    }

    /**
     * commit() writes to disk synchronously on the calling thread, and its boolean result is
     * dropped, so callers do not learn whether the write succeeded.
     */
    public static void updateInt(Context context, String key, int value) {
        getPrefs(context).edit().putInt(key, value).commit();
    }

    public static void updateBoolean(Context context, String key, boolean value) {
        getPrefs(context).edit().putBoolean(key, value).commit();
    }

    /**
     * Exports eight general settings; colour keys other than theme_color, the tile keys and que_1
     * are left out. useEventColorForTheme is turned back into an int, 0 for true and 1 otherwise,
     * so the JSON follows the stored encoding.
     */
    public static String settingsToJSONString(Context context) {
        JSONObject settingsObject = new JSONObject();
        try {
            settingsObject.put(Keys.KEY_PREF_THEME_COLOR, Keys.getThemeColor(context));
            settingsObject.put(Keys.KEY_PREF_NUMBER_OF_DAYS, Keys.getNumberOfDays(context));
            settingsObject.put(Keys.KEY_PREF_START_OF_WEEK, Keys.getStartOfWeek(context));
            settingsObject.put(Keys.KEY_PREF_KEEP_SCREEN_ON, Keys.keepScreenOn(context));
            settingsObject.put(Keys.KEY_MAIN_SHOW_CAL_WEEK, Keys.showMainCalWeek(context));
            settingsObject.put(Keys.KEY_PREF_USE_24HOUR_FORMAT, Keys.use24HourFormat(context));
            settingsObject.put(Keys.KEY_PREF_USE_EVENT_COLOR_FOR_THEME, (Keys.useEventColorForTheme(context) ? 0 : 1));
            settingsObject.put(Keys.KEY_PREF_HIDE_DAYS_WITH_NO_EVENTS, Keys.hideDaysWithNoEvents(context));


        } catch (JSONException e) {
            // JSONObject.put throws only for a null name or a non-finite number, and neither
            // occurs with these constant keys and int or boolean values; if it did throw, the keys
            // already added would still be returned.
            e.printStackTrace();
        }
        return settingsObject.toString();
    }
}
