/*
 * STAND-IN for the licence server's check. There is no licence server here, so the check always
 * refuses and nothing passes it: the app's screens close.
 */
package vellatra.musicplayer;

import android.os.Bundle;

public class LicenceVerification extends General_Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The licence server's answer: refused. The main screen, which asked, closes with this one.
        ShowToast.showToast(this, "The licence could not be verified.");
        if (MainActivity.mainActivity != null) MainActivity.mainActivity.finish();
        finishAffinity();
    }
}
