/*
 * Drives a compact player widget with play, pause, next and previous buttons and a title that
 * sends bring_app_to_front to MusicService. A static RemoteViews is built once by onEnabled
 * through update from R.layout.widget5. onUpdate writes the current filename into it and pushes it
 * to every id. onDisabled drops it, so the layout is rebuilt on the next update.
 */
package vellatra.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

public class Widget5 extends AppWidgetProvider {

    /**
     * Shared per process by all Widget5 instances; null at first, after onDisabled, and in a new
     * process.
     */
    static RemoteViews remoteView5;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Guarantees remoteView5 is non-null before the title is written.
        onEnabled(context);

        // With no current song the previous title or the layout text stays.
        if(MusicService.current_song_item != null)
            remoteView5.setTextViewText(R.id.textView, MusicService.current_song_item.filename);

        appWidgetManager.updateAppWidget(appWidgetIds, remoteView5);
    }

    /**
     * Replaces the field, discarding text set earlier; the stop intent is bound to the pause view.
     */
    static void update(Context context, PendingIntent play, PendingIntent stop, PendingIntent next, PendingIntent previous, PendingIntent textView) {
        remoteView5 = new RemoteViews(context.getPackageName(), R.layout.widget5);

        remoteView5.setOnClickPendingIntent(R.id.play, play);
        remoteView5.setOnClickPendingIntent(R.id.pause, stop);
        remoteView5.setOnClickPendingIntent(R.id.next, next);
        remoteView5.setOnClickPendingIntent(R.id.previous, previous);
        remoteView5.setOnClickPendingIntent(R.id.textView, textView);
    }

    @Override
    public void onEnabled(Context context) {
        // Builds only when the field is null, so a title set by an earlier update survives later
        // ones.
        if(remoteView5 == null) {
            PendingIntent play;
            PendingIntent stop;
            PendingIntent next;
            PendingIntent previous;
            PendingIntent textView;

            // Request codes 3 to 6 and 10 separate the intents, since extras are ignored in
            // matching. They match the codes and extras used by the other widget providers, so the
            // same PendingIntents are shared. From Android 8.0 a foreground-service start is used.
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
        // Runs when the last Widget5 is removed.
        remoteView5 = null;
    }
}
