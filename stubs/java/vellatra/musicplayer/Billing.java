/*
 * STAND-IN for the app store's billing. There is no app store here, so every purchase is answered
 * as unpaid: no purchase completes and "nextPurchaseTime" is never written, so the donation prompt
 * keeps its schedule.
 */
package vellatra.musicplayer;

import android.os.Bundle;

public class Billing extends General_Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The store's answer to the purchase: unpaid.
        ShowToast.showToast(this, "The payment was not completed.");
        finish();
    }
}
