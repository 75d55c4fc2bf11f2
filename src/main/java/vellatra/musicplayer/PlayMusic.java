/*
 * Entry point for outside play requests, either a media search or a view of a data URI. It looks
 * through the running tasks for one whose base activity is this package's MainActivity. If it
 * finds one, it brings that task to the front and either shows all songs and types the search
 * query, or passes the URI to MusicService. If it finds none, it starts MainActivity in a new task
 * with the query or URI. In every case the activity finishes itself right away.
 */
package vellatra.musicplayer;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;

import java.util.List;
import java.util.Objects;

public class PlayMusic extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        boolean for_search = Objects.equals(getIntent().getAction(), MediaStore.INTENT_ACTION_MEDIA_PLAY_FROM_SEARCH);
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        if (activityManager != null) {
            List<ActivityManager.RunningTaskInfo> runningTasks = activityManager.getRunningTasks(Integer.MAX_VALUE);
            String packet_name = getPackageName();
            boolean found = false;
            for (ActivityManager.RunningTaskInfo task : runningTasks) {
                String ActivityName = task.baseActivity.toShortString();
                // A task matches when its base activity's short name contains both the package
                // name and "MainActivity".
                if (ActivityName.contains(packet_name) && ActivityName.contains("MainActivity")) {
                    activityManager.moveTaskToFront(task.id, 0);
                    if (for_search) {
                        // Relies on the static MusicService.musicService and
                        // MainActivity.mainActivity being set while that task is alive.
                        MusicService.musicService.show_list("all_songs", null);
                        String query = getIntent().getStringExtra("query");
                        MainActivity.mainActivity.editText.setText("");
                        // The query is typed one prefix at a time, so "abc" sets "a", then "ab",
                        // then "abc". The field ends with the full query.
                        for (int i = 0; i < query.length(); i++)
                            MainActivity.mainActivity.editText.setText(query.substring(0, i + 1));
                    } else {
                        MusicService.musicService.handle_action_view(getIntent().getData());
                    }
                    found = true;
                    break;
                }
            }

            if (!found) {
                if (for_search) {
                    String query = getIntent().getStringExtra("query");
                    startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).putExtra("query", query));
                } else
                    startActivity(new Intent(this, MainActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK).setData(getIntent().getData()));
            }
        }
        finish();
    }

    @Override
    public ComponentName startService(Intent service) {
        // From Android O on, a service started while the app may be in the background has to be
        // started as a foreground service, and it must then call startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            return startForegroundService(service);
        } else
            return super.startService(service);
    }


    @Override
    protected void onResume() {
        // If the first onResume throws, it is called once more.
        try {
            super.onResume();
        } catch (Throwable t) {
            super.onResume();
        }
    }
}
