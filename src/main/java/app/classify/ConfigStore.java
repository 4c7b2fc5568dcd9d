/*
 * One static, stateless check of the device's preferred locale, with optional debug logging.
 * Nothing is cached, so each call reflects the current configuration.
 */
package app.classify;

import android.content.Context;
import android.util.Log;

import java.util.Locale;

/**
 * Settings of the classification module that come from the device.
 */
public final class ConfigStore {
    private static final String TAG = "ConfigStore";

    private ConfigStore() {
    }

    /**
     * Whether categories show their Chinese display names: true when the device language is
     * Chinese.
     */
    public static boolean readSimpleNames(Context context, boolean debug) {
        // Only the first, preferred locale counts, and only its language code is compared, so
        // zh_CN and zh_TW both match.
        Locale locale = context.getResources().getConfiguration().getLocales().get(0);
        boolean chinese = Locale.CHINESE.getLanguage().equals(locale.getLanguage());
        if (debug) {
            Log.d(TAG, "readSimpleNames, locale " + locale + " -> " + chinese);
        }
        return chinese;
    }
}
