/*
 * Process-wide access to the ticker's timing settings, stored as ints in the private "settings"
 * preference file. getInstance lazily creates one instance bound to the application context. The
 * constructor first applies the defaults declared in R.xml.settings to that file, so a getter's
 * fallback of 0 is only reached for keys without such a default.
 */
package org.solveto.notif.ticker.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.solveto.notif.ticker.R;

public class SettingsManager {
    public static final String PREF_NAME = "settings";

    private static SettingsManager sInstance;
    private Context mContext;
    private SharedPreferences mPref;

    public static SettingsManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new SettingsManager(context.getApplicationContext());
        }
        return sInstance;
    }

    public SettingsManager(Context context) {
        mContext = context;
        PreferenceManager.setDefaultValues(mContext, PREF_NAME, Context.MODE_PRIVATE, R.xml.settings, false);
        mPref = getPref();
    }

    public int getScrollByDpPerInterval() {
        return getPref().getInt("scroll_dp_per_interval", 0);
    }

    public void setScrollByDpPerInterval(int dp) {
        getPref().edit().putInt("scroll_dp_per_interval", dp)
                .apply();
    }

    public long getInitialScrollDelay() {
        return getPref().getInt("initial_scroll_delay", 0);
    }

    /**
     * The long delay is narrowed to int for storage, so values beyond the int range wrap; the
     * getter widens it back to long.
     */
    public void setInitialScrollDelay(long milli) {
        getPref().edit().putInt("initial_scroll_delay", (int) milli)
                .apply();
    }

    public long getFinishScrollDelay() {
        return getPref().getInt("finish_scroll_delay", 0);
    }

    public void setFinishScrollDelay(long milli) {
        getPref().edit().putInt("finish_scroll_delay", (int) milli)
                .apply();
    }

    private SharedPreferences getPref() {
        return mContext.getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
