package config;

import android.content.Context;

/**
 * Switches for the BLE scanner's fallbacks, off unless set to true in the shared preferences
 * file "beacon_feature_flags" under the constant's name.
 */
public enum FeatureFlag {
    DISABLE_BATCH_SCANNING,
    DISABLE_HARDWARE_FILTERING,
    FORCE_OLD_SCANNING_API;

    static final String PREFS = "beacon_feature_flags";

    public boolean isEnabled(Context context) {
        return context != null && context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getBoolean(name(), false);
    }
}
