/*
 * Drives a small player widget with play, pause, next and previous buttons and a title that sends
 * bring_app_to_front to MusicService. One static RemoteViews built from R.layout.widget6 is
 * created by onEnabled through update only while it is null. onUpdate fills in the current
 * filename and pushes it to every id. onDisabled resets the field.
 */
package vellatra.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

public class Widget6 extends AppWidgetProvider {

    /**
     * Shared per process by all Widget6 instances; null at first, after onDisabled, and in a new
     * process.
     */
    static RemoteViews remoteView6;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Makes sure remoteView6 exists before it is written, since the system may call onUpdate
        // first.
        onEnabled(context);

        // A null current song leaves the title unchanged.
        if(MusicService.current_song_item != null)
            remoteView6.setTextViewText(R.id.textView, MusicService.current_song_item.filename);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteView6);
    }

    /**
     * Replaces the field, so earlier text is discarded; the stop intent is bound to the pause
     * view.
     */
    static void update(Context context, PendingIntent play, PendingIntent stop, PendingIntent next, PendingIntent previous, PendingIntent textView) {
        remoteView6 = new RemoteViews(context.getPackageName(), R.layout.widget6);

        remoteView6.setOnClickPendingIntent(R.id.play, play);
        remoteView6.setOnClickPendingIntent(R.id.pause, stop);
        remoteView6.setOnClickPendingIntent(R.id.next, next);
        remoteView6.setOnClickPendingIntent(R.id.previous, previous);
        remoteView6.setOnClickPendingIntent(R.id.textView, textView);
    }

    @Override
    public void onEnabled(Context context) {
        // Skipping the rebuild while the views exist preserves the title between updates.
        if(remoteView6 == null) {
            PendingIntent play;
            PendingIntent stop;
            PendingIntent next;
            PendingIntent previous;
            PendingIntent textView;

            // Request codes 3 to 6 and 10 keep the intents distinct, because extras do not count
            // in matching. They are the same codes and extras used by the other widget providers,
            // so those intents are shared. From Android 8.0 a foreground-service start is
            // required.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                play = PendingIntent.getForegroundService(context, 3, new Intent(context, MusicService.class).putExtra("action", "play"), PendingIntent.FLAG_UPDATE_CURRENT);
                stop = PendingIntent.getForegroundService(context, 4, new Intent(context, MusicService.class).putExtra("action", "stop"), PendingIntent.FLAG_UPDATE_CURRENT);
                next = PendingIntent.getForegroundService(context, 5, new Intent(context, MusicService.class).putExtra("action", "next"), PendingIntent.FLAG_UPDATE_CURRENT);
                previous = PendingIntent.getForegroundService(context, 6, new Intent(context, MusicService.class).putExtra("action", "previous"), PendingIntent.FLAG_UPDATE_CURRENT);
                textView = PendingIntent.getForegroundService(context, 10, new Intent(context, MusicService.class).putExtra("MusicService.this", "bring_app_to_front"), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                play = PendingIntent.getService(context, 3, new Intent(context, MusicService.class).putExtra("action", "play"), PendingIntent.FLAG_UPDATE_CURRENT);
                stop = PendingIntent.getService(context, 4, new Intent(context, MusicService.class).putExtra("action", "stop"), PendingIntent.FLAG_UPDATE_CURRENT);
                next = PendingIntent.getService(context, 5, new Intent(context, MusicService.class).putExtra("action", "next"), PendingIntent.FLAG_UPDATE_CURRENT);
                previous = PendingIntent.getService(context, 6, new Intent(context, MusicService.class).putExtra("action", "previous"), PendingIntent.FLAG_UPDATE_CURRENT);
                textView = PendingIntent.getService(context, 10, new Intent(context, MusicService.class).putExtra("MusicService.this", "bring_app_to_front"), PendingIntent.FLAG_UPDATE_CURRENT);
            }

            update(context, play, stop, next, previous, textView);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last Widget6 is removed.
        remoteView6 = null;
    }
}
