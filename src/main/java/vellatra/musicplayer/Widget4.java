/*
 * Drives a player widget that shows the current song's filename and the A/B point labels, with
 * nine controls that send commands to MusicService. One RemoteViews object is held in a static
 * field. onEnabled creates it only while it is null, building the click intents and handing them
 * to update, which inflates R.layout.widget4 and binds them. onUpdate then copies MusicService's
 * static state into the views and pushes them. onDisabled clears the field, so the next update
 * starts from a fresh layout.
 */
package vellatra.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class Widget4 extends AppWidgetProvider {

    /**
     * Per-process and shared by all Widget4 instances. Text written into it persists across
     * updates, because onEnabled does not rebuild it while it is non-null.
     */
    static RemoteViews remoteView4;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Called directly because the field may be null when the system calls onUpdate, for
        // example in a new process.
        onEnabled(context);

        // Empty or null points skip the write, leaving the previous label or the layout default.
        if(!TextUtils.isEmpty(MusicService.a)) {
            remoteView4.setTextViewText(R.id.point_a, MusicService.a);
        }
        if(!TextUtils.isEmpty(MusicService.b)) {
            remoteView4.setTextViewText(R.id.point_b, MusicService.b);
        }
        // A null current song leaves the title as it was.
        if(MusicService.current_song_item != null)
            remoteView4.setTextViewText(R.id.textView, MusicService.current_song_item.filename);

        // One push sends the same views to every id, so all Widget4 instances look alike; any
        // exception here is not caught.
        appWidgetManager.updateAppWidget(appWidgetIds, remoteView4);
    }

    /**
     * Any earlier text is lost when the field is replaced, so onUpdate must run after this to
     * restore content.
     */
    static void update(Context context, PendingIntent point_a, PendingIntent point_b, PendingIntent play, PendingIntent stop, PendingIntent next, PendingIntent previous, PendingIntent forward, PendingIntent reverse, PendingIntent textView) {
        remoteView4 = new RemoteViews(context.getPackageName(), R.layout.widget4);

        remoteView4.setOnClickPendingIntent(R.id.point_a, point_a);
        remoteView4.setOnClickPendingIntent(R.id.point_b, point_b);
        remoteView4.setOnClickPendingIntent(R.id.play, play);
        remoteView4.setOnClickPendingIntent(R.id.pause, stop);
        remoteView4.setOnClickPendingIntent(R.id.next, next);
        remoteView4.setOnClickPendingIntent(R.id.previous, previous);
        remoteView4.setOnClickPendingIntent(R.id.forward, forward);
        remoteView4.setOnClickPendingIntent(R.id.reverse, reverse);
        remoteView4.setOnClickPendingIntent(R.id.textView, textView);
    }

    @Override
    public void onEnabled(Context context) {
        // Request codes 1 to 8 and 10 keep the PendingIntents distinct, because extras do not take
        // part in intent matching. They match the codes and extras used by the other widget
        // providers, so all of them share the same intents, and FLAG_UPDATE_CURRENT reapplies
        // identical extras.
        if(remoteView4 == null) {
            PendingIntent point_a;
            PendingIntent point_b;
            PendingIntent play;
            PendingIntent stop;
            PendingIntent next;
            PendingIntent previous;
            PendingIntent forward;
            PendingIntent reverse;
            PendingIntent textView;

            // From Android 8.0 a service started from the background must be started as a
            // foreground service, which must call startForeground soon after.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                point_a = PendingIntent.getForegroundService(context, 1, new Intent(context, MusicService.class).putExtra("MusicService.this", "point_a"), PendingIntent.FLAG_UPDATE_CURRENT);
                point_b = PendingIntent.getForegroundService(context, 2, new Intent(context, MusicService.class).putExtra("MusicService.this", "point_b"), PendingIntent.FLAG_UPDATE_CURRENT);
                play = PendingIntent.getForegroundService(context, 3, new Intent(context, MusicService.class).putExtra("action", "play"), PendingIntent.FLAG_UPDATE_CURRENT);
                stop = PendingIntent.getForegroundService(context, 4, new Intent(context, MusicService.class).putExtra("action", "stop"), PendingIntent.FLAG_UPDATE_CURRENT);
                next = PendingIntent.getForegroundService(context, 5, new Intent(context, MusicService.class).putExtra("action", "next"), PendingIntent.FLAG_UPDATE_CURRENT);
                previous = PendingIntent.getForegroundService(context, 6, new Intent(context, MusicService.class).putExtra("action", "previous"), PendingIntent.FLAG_UPDATE_CURRENT);
                forward = PendingIntent.getForegroundService(context, 7, new Intent(context, MusicService.class).putExtra("action", "forward"), PendingIntent.FLAG_UPDATE_CURRENT);
                reverse = PendingIntent.getForegroundService(context, 8, new Intent(context, MusicService.class).putExtra("action", "reverse"), PendingIntent.FLAG_UPDATE_CURRENT);
                textView = PendingIntent.getForegroundService(context, 10, new Intent(context, MusicService.class).putExtra("MusicService.this", "bring_app_to_front"), PendingIntent.FLAG_UPDATE_CURRENT);
            } else {
                point_a = PendingIntent.getService(context, 1, new Intent(context, MusicService.class).putExtra("MusicService.this", "point_a"), PendingIntent.FLAG_UPDATE_CURRENT);
                point_b = PendingIntent.getService(context, 2, new Intent(context, MusicService.class).putExtra("MusicService.this", "point_b"), PendingIntent.FLAG_UPDATE_CURRENT);
                play = PendingIntent.getService(context, 3, new Intent(context, MusicService.class).putExtra("action", "play"), PendingIntent.FLAG_UPDATE_CURRENT);
                stop = PendingIntent.getService(context, 4, new Intent(context, MusicService.class).putExtra("action", "stop"), PendingIntent.FLAG_UPDATE_CURRENT);
                next = PendingIntent.getService(context, 5, new Intent(context, MusicService.class).putExtra("action", "next"), PendingIntent.FLAG_UPDATE_CURRENT);
                previous = PendingIntent.getService(context, 6, new Intent(context, MusicService.class).putExtra("action", "previous"), PendingIntent.FLAG_UPDATE_CURRENT);
                forward = PendingIntent.getService(context, 7, new Intent(context, MusicService.class).putExtra("action", "forward"), PendingIntent.FLAG_UPDATE_CURRENT);
                reverse = PendingIntent.getService(context, 8, new Intent(context, MusicService.class).putExtra("action", "reverse"), PendingIntent.FLAG_UPDATE_CURRENT);
                textView = PendingIntent.getService(context, 10, new Intent(context, MusicService.class).putExtra("MusicService.this", "bring_app_to_front"), PendingIntent.FLAG_UPDATE_CURRENT);
            }

            update(context, point_a, point_b, play, stop, next, previous, forward, reverse, textView);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last Widget4 is removed.
        remoteView4 = null;
    }
}
