/*
 * Base activity extended by screens such as Folder_List. It records the latest created instance
 * and whether the app is in the foreground, applies a stored screen-off timeout on resume and puts
 * back the system value on pause. MusicService.default_screen_timeout holds that saved system
 * value, or -10 when none is saved. Static helpers queue runnables on the main handler or on
 * MusicService's secondary handler, each time cancelling a still-pending copy of the same
 * runnable, and service starts go through one override that uses a foreground start from API 26.
 */
package vellatra.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.Window;
import android.view.WindowManager;

public class General_Activity extends Activity {

    /**
     * new Handler() without a Looper binds to the looper of the thread that first initializes this
     * class.
     */
    static Handler main_thread_handler = new Handler();
    /**
     * The activity whose onCreate ran last; the onDestroy of any instance sets it back to null.
     */
    static General_Activity general_activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        general_activity = this;
        super.onCreate(savedInstanceState);
    }

    void changeStatusBarColor() {
        try {
            // setStatusBarColor only takes effect when the window draws system bar backgrounds and
            // the status bar is not translucent, hence the two flag changes first; below API 21
            // nothing changes.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = getWindow();
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.setStatusBarColor(MusicService.listColor);
            }
        }
        catch (Throwable e) {MusicService.log(e);}
    }
    void screen_settings_code_onResume() {
        try {
            boolean day_night_same = (boolean) Settings.get_as("day_night_same", "b", true);
            // With separate day and night settings, the chosen value goes to processRequest as it
            // is, where an unlisted value such as -10 restores any saved system timeout. With one
            // shared setting only a non-negative value is passed, so -10 leaves the system timeout
            // untouched.
            if (!day_night_same) {
                if (MusicService.day) {
                    try {
                        int custom_day_screen_time_out = (int) Settings.get_as("custom_day_screen_time_out", "i", -10);
                        processRequest(custom_day_screen_time_out);
                    } catch (Throwable e) {
                        // A failed read or apply, such as a refused system settings write, resets
                        // all three stored timeouts to -10 so later resumes no longer apply a
                        // custom value.
                        Settings.save_as("custom_night_screen_time_out", -10, "i");
                        Settings.save_as("custom_day_screen_time_out", -10, "i");
                        Settings.save_as("custom_screen_time_out", -10, "i");
                    }
                } else {
                    try {
                        int custom_night_screen_time_out = (int) Settings.get_as("custom_night_screen_time_out", "i", -10);
                        processRequest(custom_night_screen_time_out);
                    } catch (Throwable e) {
                        Settings.save_as("custom_night_screen_time_out", -10, "i");
                        Settings.save_as("custom_day_screen_time_out", -10, "i");
                        Settings.save_as("custom_screen_time_out", -10, "i");
                    }
                }
            }
            else {
                try {
                    int custom_screen_time_out = (int) Settings.get_as("custom_screen_time_out", "i", -10);
                    if (custom_screen_time_out >= 0) {
                        processRequest(custom_screen_time_out);
                    }
                } catch (Throwable e) {
                    Settings.save_as("custom_night_screen_time_out", -10, "i");
                    Settings.save_as("custom_day_screen_time_out", -10, "i");
                    Settings.save_as("custom_screen_time_out", -10, "i");
                }
            }
        }
        catch (Throwable ignored){}

    }
    @Override
    protected void onPause() {
        super.onPause();
        // Leaving the screen puts back the timeout saved by processRequest and sets the saved
        // value to -10, so the next resume captures the system value afresh.
        App.is_in_foreground = false;
        if (MusicService.default_screen_timeout > 0) {
            try {
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, MusicService.default_screen_timeout);
                MusicService.default_screen_timeout = -10;
            }
            catch (Throwable e) {
                // If the restore fails, the custom timeouts are reset to -10 while
                // default_screen_timeout keeps its value.
                Settings.save_as("custom_night_screen_time_out", -10, "i");
                Settings.save_as("custom_day_screen_time_out", -10, "i");
                Settings.save_as("custom_screen_time_out", -10, "i");
            }
        }

    }

    @Override
    protected void onResume() {
        // If the first super.onResume throws it is called once more; an exception from that second
        // call reaches the caller.
        try {
            super.onResume();
        }
        catch (Throwable e) {
            super.onResume();
        }
        App.is_in_foreground = true;
        screen_settings_code_onResume();
    }
    void processRequest(int timeout_value) {
        // Only the seven listed timeouts, 15 s to 30 min in milliseconds, are applied. The first
        // applied call saves the current system timeout while the saved value is -10, so 30000
        // followed by 60000 still keeps the value from before 30000. Any other value restores a
        // positive saved timeout and clears it to -10.
        switch (timeout_value) {
            case 15000:{
                if (MusicService.default_screen_timeout == -10) {
                    // getInt falls back to 0 when the setting is absent; a saved 0 is never
                    // restored, because restoring needs a value above 0.
                    MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
                }
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout_value);
            }
            break;
            case 30000: {
                if (MusicService.default_screen_timeout == -10) {
                    MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
                }
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout_value);
            }
            break;
            case 60000: {
                if (MusicService.default_screen_timeout == -10) {
                    MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
                }
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout_value);
            }
            break;
            case 120000: {
                if (MusicService.default_screen_timeout == -10) {
                    MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
                }
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout_value);
            }
            break;
            case 300000: {
                if (MusicService.default_screen_timeout == -10) {
                    MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
                }
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout_value);
            }
            break;
            case 600000: {
                if (MusicService.default_screen_timeout == -10) {
                    MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
                }
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout_value);
            }
            break;
            case 1800000: {
                if (MusicService.default_screen_timeout == -10) {
                    MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, 0);
                }
                android.provider.Settings.System.putInt(getContentResolver(),
                        android.provider.Settings.System.SCREEN_OFF_TIMEOUT, timeout_value);
            }
            break;
            default: {
                if (MusicService.default_screen_timeout > 0) {
                    android.provider.Settings.System.putInt(getContentResolver(),
                            android.provider.Settings.System.SCREEN_OFF_TIMEOUT, MusicService.default_screen_timeout);
                    MusicService.default_screen_timeout = -10;
                }
            }
        }
    }
    static void post_on_secondary_thread(Runnable r) {
        // Removing first leaves at most one copy of r queued through these helpers on a handler;
        // posting again moves it to the back of the queue.
        MusicService.secondary_thread_handler.removeCallbacks(r);
        MusicService.secondary_thread_handler.post(r);
    }
    static void post_on_main_thread(Runnable r) {
        main_thread_handler.removeCallbacks(r);
        main_thread_handler.post(r);
    }
    static void post_delayed_on_secondary_thread(Runnable r, long delay) {
        // The delayed forms restart the delay: two calls with 500 ms made 300 ms apart run r once,
        // 800 ms after the first call.
        MusicService.secondary_thread_handler.removeCallbacks(r);
        MusicService.secondary_thread_handler.postDelayed(r, delay);
    }
    static void post_delayed_on_main_thread(Runnable r, long delay) {
        main_thread_handler.removeCallbacks(r);
        main_thread_handler.postDelayed(r, delay);
    }
    @Override
    protected void onDestroy() {
        general_activity = null;
        super.onDestroy();
        // After the base teardown, MusicService.runnable is queued on the secondary thread,
        // replacing a pending copy.
        post_on_secondary_thread(MusicService.runnable);
    }
    void startActivity(Class to_activity_class) {
        startActivity(new Intent(this, to_activity_class));
    }
    void startService(String action_code, String action) {
        startService(new Intent(this, MusicService.class).
                putExtra(action_code, action));
    }
    @Override
    public ComponentName startService(Intent service) {
        // From API 26 the service is started as a foreground service, which must then call
        // startForeground promptly; every startService call made by these activities, including
        // the two-argument helper, comes through here.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            return startForegroundService(service);
        else
            return super.startService(service);
    }
    @Override
    public void finish() {
        super.finish();
    }
}
