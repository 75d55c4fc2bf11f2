/*
 * Copies each stored setting from another installed package's "Settings" preferences into this
 * app's settings; constructing an ImportPreferences runs the whole import.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Map;
import java.util.Set;

class ImportPreferences {

    ImportPreferences(Context context) {
        getSettingsFromFreeApp(context);
    }

    //перенос настроек из бесплатной версии приложения, если она установлена
    private void getSettingsFromFreeApp(Context context) {

        try {
            // If that package is not installed this throws, the outer catch swallows it, and
            // nothing is imported.
            Context foreign = context.createPackageContext("created_by_example_dev.musicplayer.ad", 0);
            SharedPreferences foreignPreferences = foreign.getSharedPreferences("Settings", Context.MODE_PRIVATE);
            Map<String, ?> all = foreignPreferences.getAll();
            Set<? extends Map.Entry<String, ?>> entries = all.entrySet();
            for (Map.Entry<String, ?> entry : entries) {
                // Catching per entry means a key that fails to save skips only itself, not the
                // remaining keys.
                try {
                    // The donation schedule is this app's own: no other app's record can move it.
                    if (entry.getKey().equals("nextPurchaseTime")) continue;
                    Object value = entry.getValue();
                    Settings.auto_save_as(entry.getKey(), value);
                } catch (Throwable ignored) {
                }
            }
        } catch (Throwable ignored) {
        }
    }
}
