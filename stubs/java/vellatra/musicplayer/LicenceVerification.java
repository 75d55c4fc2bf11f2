/*
 * STAND-IN for the licence server's check. There is no licence server here, so the check always
 * refuses and nothing passes it: the app's screens and its player close.
 */
package vellatra.musicplayer;

import android.os.Bundle;

public class LicenceVerification extends General_Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The licence server's answer: refused. The main screen, which asked, closes with this one,
        // and the player with its notification ends.
        ShowToast.showToast(this, "The licence could not be verified.");
        if (MainActivity.mainActivity != null) MainActivity.mainActivity.finish();
        stopService(new android.content.Intent(this, MusicService.class));
        finishAffinity();
    }
}
