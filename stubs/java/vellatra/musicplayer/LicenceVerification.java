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
        // The licence server's answer: refused.
        ShowToast.showToast(this, "The licence could not be verified.");
        finishAffinity();
    }
}
