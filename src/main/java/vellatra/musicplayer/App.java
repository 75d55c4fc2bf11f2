/*
 * Sets up process-wide state when the app starts: the application context, the "Settings"
 * preferences, a background handler thread for MusicService, and a self-rescheduling check that
 * offers the donation screen. The preferences must be assigned before nextPurchaseRunnable first
 * runs, because it reads them on every run.
 */
package vellatra.musicplayer;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.HandlerThread;

import java.util.Calendar;

public class App extends Application {
    static Context applicationContext;
    Calendar calender;
    static Handler handler_for_ad_service;
    ConnectivityManager connectivityManager;
    static Runnable ad_runnable;
    static boolean verify_licence;
    static SharedPreferences sharedPreferences;
    static boolean is_in_foreground;
    static boolean nextPurchaseTimeOccurred;
    /**
     * Reads the stored due time, default 0 so a fresh install is due at once, and reposts itself
     * for the time left, e.g. 3600000 ms when one hour remains. Once due it waits one day, and
     * since this code never moves nextPurchaseTime, a passed due time fires again each day. If the
     * main activity is not started, nextPurchaseTimeOccurred records the missed prompt instead.
     */
    static Runnable nextPurchaseRunnable = new Runnable() {
        @Override
        public void run() {
            long time = sharedPreferences.getLong("nextPurchaseTime", 0);
            time = time - System.currentTimeMillis();
            if (time <= 0) {
                // one day
                time = 86400000L;
                if (MainActivity.mainActivity != null && MainActivity.is_in_started_state) {
                    MainActivity.mainActivity.startActivity(Donate_The_Developer_And_Or_See_Ads.class);
                } else {
                    nextPurchaseTimeOccurred = true;
                }
            }
            General_Activity.post_delayed_on_secondary_thread(this, time);
        }
    };

    @Override
    public void onCreate() {
        applicationContext = getApplicationContext();
        sharedPreferences = getApplicationContext().getSharedPreferences("Settings", MODE_PRIVATE);
        // The first start takes over the settings of the free version, if it is installed.
        if (sharedPreferences.getAll().isEmpty()) new ImportPreferences(this);
        try {
            HandlerThread handlerThread = new HandlerThread("second_thread");
            handlerThread.start();
            MusicService.secondary_thread_handler = new Handler(handlerThread.getLooper());
        } catch (Throwable ignored) {
        }
        // A failure in the base onCreate is logged and the music service state is saved instead of
        // crashing startup.
        try {
            super.onCreate();
        } catch (Throwable e) {
            try {
                File_Operations.error_writing(e);
            } catch (Throwable ignored) {
            }
            try {
                MusicService.musicService.save();
            } catch (Throwable ignored) {
            }
        }
        nextPurchaseRunnable.run();
    }

    /**
     * Depends on applicationContext, so it works only after onCreate has run.
     */
    public static int getColorFromResource(int id) {
        return applicationContext.getResources().getColor(id);
    }

    /**
     * Every flag passed is added. If launching through the main activity throws, it retries from
     * the app context with NEW_TASK.
     */
    void startActivity(Class activity, int... flags) {
        Intent intent = new Intent(this, activity);
        for (int flag : flags) {
            intent.addFlags(flag);
        }
        try {
            MainActivity.mainActivity.startActivity(intent);
        } catch (Throwable e) {
            // setFlags replaces rather than adds, so the flags passed in are dropped on this
            // retry.
            startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }
}
