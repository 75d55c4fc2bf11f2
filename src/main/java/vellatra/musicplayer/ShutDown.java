/*
 * On a shutdown broadcast, exits the process when no MusicService is running; otherwise calls the
 * service's onDestroy unless the userspace-only extra is true.
 */
package vellatra.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ShutDown extends BroadcastReceiver {


    public void onReceive(Context context, Intent intent) {
        if (MusicService.musicService == null)
            System.exit(0);
        else if (!intent.getBooleanExtra("android.intent.extra.SHUTDOWN_USERSPACE_ONLY", false)) {
            MusicService.musicService.onDestroy();
        }


    }



}
