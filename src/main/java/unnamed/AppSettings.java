package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.Map;

/**
 * The settings of the app, kept in the default preferences that the settings screen writes.
 */
public class AppSettings {

    private static final String AUTO_CLEAR_LOG = "auto_clear_log";
    public static final String UPDATE_URL = "update_url";
    public static final String LOCAL_PORT = "local_port";
    private static final String THEME_MODE = "theme_mode";
    /** Settings file of versions 12 and earlier. */
    private static final String OLD_SETTINGS = "settings";

    private final AppPreferences prefs;

    public AppSettings(Context context) {
        prefs = new AppPreferences(PreferenceManager.getDefaultSharedPreferences(context));
    }

    public AppPreferences getPrefs() {
        return prefs;
    }

    public boolean isAutoClearLogEnabled() {
        return prefs.getBoolean(AUTO_CLEAR_LOG, false);
    }

    public String getString(String key) {
        return prefs.getString(key, "");
    }

    public String getThemeMode() {
        return prefs.getString(THEME_MODE, "light");
    }

    public void setThemeMode(String mode) {
        prefs.edit().putString(THEME_MODE, mode).apply();
    }

    /**
     * Writes the default of each setting of the settings screen that has no value yet.
     */
    public static void applyDefaults(Context context) {
        PreferenceManager.setDefaultValues(context, org.slimfast.tunnel.R.xml.settings, true);
    }

    /**
     * Moves the settings of versions 12 and earlier into the current store, where it holds none
     * of them yet.
     */
    public static void migrate(Context context) {
        SharedPreferences old = context.getSharedPreferences(OLD_SETTINGS, 0);
        SharedPreferences current = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = current.edit();
        for (Map.Entry<String, ?> entry : old.getAll().entrySet()) {
            Object value = entry.getValue();
            if (current.contains(entry.getKey())) {
                continue;
            }
            if (value instanceof String) {
                editor.putString(entry.getKey(), (String) value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(entry.getKey(), (Boolean) value);
            }
        }
        editor.apply();
        old.edit().clear().apply();
    }
}
