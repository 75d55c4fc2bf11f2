/*
 * Drives a home-screen player widget that shows the current song's filename, its album art and the
 * A/B point labels, with buttons that send commands to MusicService. A single RemoteViews object
 * lives in a static field. enable builds the click intents, update inflates the layout and wires
 * them, and onUpdate fills in text and art from MusicService's static state before pushing the
 * views to the widget ids. Views are built only while the field is null, so content set by earlier
 * updates stays until onDisabled clears it.
 */
package vellatra.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class Widget3 extends AppWidgetProvider {

    /**
     * Shared by every instance of this provider in the process. It is null until enable runs, and
     * null again after onDisabled or in a new process. Values that onUpdate does not rewrite keep
     * what an earlier update set.
     */
    static RemoteViews remoteView3;

    @Override
    public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
        super.onUpdate(context, appWidgetManager, appWidgetIds);

        // Ensures remoteView3 exists before it is written, since the system can call onUpdate in a
        // new process where the static field is still null.
        onEnabled(context);

        // TextUtils.isEmpty is true for both null and "", so an unset point leaves the label from
        // the layout or from an earlier update.
        if(!TextUtils.isEmpty(MusicService.a)) {
            remoteView3.setTextViewText(R.id.point_a, MusicService.a);
        }
        if(!TextUtils.isEmpty(MusicService.b)) {
            remoteView3.setTextViewText(R.id.point_b, MusicService.b);
        }
        // With no current song, the title and art are left as they were.
        if(MusicService.current_song_item != null) {
            remoteView3.setTextViewText(R.id.textView, MusicService.current_song_item.filename);

            // Any failure while loading the art is swallowed so the text is still pushed. That
            // includes a null MusicService.musicService; the art set earlier stays then. A song
            // without a picture shows the layout's placeholder.
            try {
                Bitmap bitmap = MusicService.musicService.getAlbumImage(MusicService.current_song_item.path_to_the_file);

                if(bitmap != null) {
                    remoteView3.setImageViewBitmap(R.id.album_art, bitmap);
                } else {
                    remoteView3.setImageViewResource(R.id.album_art, R.drawable.app_icon);
                }
            } catch(Throwable t){
            }

        }

        try {
            // The same views go to every id passed in, so all Widget3 instances show identical
            // content.
            appWidgetManager.updateAppWidget(appWidgetIds, remoteView3);
        } catch(Throwable th){
            // retry with freshly built views that carry no album art
            enable(context);

            // Only the title is restored here; the A and B labels set above are not, so the fresh
            // views show the layout's defaults for them. A second failure is not caught and
            // propagates out of onUpdate.
            if(MusicService.current_song_item != null)
                remoteView3.setTextViewText(R.id.textView, MusicService.current_song_item.filename);

            appWidgetManager.updateAppWidget(appWidgetIds, remoteView3);
        }
    }

    /**
     * Replaces remoteView3 with views inflated from R.layout.widget3, dropping any text or art set
     * before, then binds each control; the stop intent goes on the pause view.
     */
    static void update(Context context, PendingIntent point_a, PendingIntent point_b, PendingIntent play, PendingIntent stop, PendingIntent next, PendingIntent previous, PendingIntent forward, PendingIntent reverse, PendingIntent textView) {
        remoteView3 = new RemoteViews(context.getPackageName(), R.layout.widget3);

        remoteView3.setOnClickPendingIntent(R.id.point_a, point_a);
        remoteView3.setOnClickPendingIntent(R.id.point_b, point_b);
        remoteView3.setOnClickPendingIntent(R.id.play, play);
        remoteView3.setOnClickPendingIntent(R.id.pause, stop);
        remoteView3.setOnClickPendingIntent(R.id.next, next);
        remoteView3.setOnClickPendingIntent(R.id.previous, previous);
        remoteView3.setOnClickPendingIntent(R.id.forward, forward);
        remoteView3.setOnClickPendingIntent(R.id.reverse, reverse);
        remoteView3.setOnClickPendingIntent(R.id.textView, textView);
    }

    /**
     * Each PendingIntent targets MusicService with a string extra: point_a, point_b and
     * bring_app_to_front under MusicService.this, and playback commands under action. Extras are
     * ignored when intents are matched, so the request codes 1 to 8 and 10 keep the nine apart.
     * FLAG_UPDATE_CURRENT rewrites the extras of an existing match.
     */
    private static void enable(Context context) {
        PendingIntent point_a;
        PendingIntent point_b;
        PendingIntent play;
        PendingIntent stop;
        PendingIntent next;
        PendingIntent previous;
        PendingIntent forward;
        PendingIntent reverse;
        PendingIntent textView;

        // From Android 8.0 a background app may not start a plain service, so getForegroundService
        // is used; the started service must then call startForeground promptly.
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

    @Override
    public void onEnabled(Context context) {
        // Stops repeated onUpdate calls from rebuilding the views and losing the art and labels
        // already set.
        if(remoteView3 == null) {
            enable(context);
        }
    }

    @Override
    public void onDisabled(Context context) {
        super.onDisabled(context);
        // Runs when the last Widget3 is removed; the next onEnabled or onUpdate then builds fresh
        // views.
        remoteView3 = null;
    }
}
