/*
 * Shows a blocking "please wait" window that keeps a static reference to itself while it exists.
 * It closes when MusicService.finish is set at creation or restart, and it swallows key presses.
 * On destruction it clears the reference and sends MusicService a bring_app_to_front request.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.TextView;

//this activity is only used to make waiting screen
public class Wait extends General_Activity {


    /**
     * Set in onCreate and cleared in onDestroy, so it is non-null only while an instance is alive.
     */
    static Wait wait;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.toast_layout);
        wait = this;

        if (MusicService.finish)
            finish();

        ((TextView) findViewById(R.id.toast_text)).setText("Please wait ...\nAn operation is going on.");
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        if (MusicService.finish)
            finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        wait = null;
        startService(new Intent(this, MusicService.class).putExtra("MusicService.this","bring_app_to_front"));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes every key, including back, so the screen cannot be dismissed
        // from the keyboard.
        return true;
    }
}
