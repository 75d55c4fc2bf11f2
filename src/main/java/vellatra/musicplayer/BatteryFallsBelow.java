/*
 * A settings screen for stopping playback on low battery. It has a yes/no switch kept as
 * "battery_falls_below" and a percentage kept as "battery_falls_below_level", which is 15 when
 * unset. Each yes, no, delete and digit key saves its value at once, and closing the screen sends
 * MusicService the "battery_falls_below" action.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * When the battery falls below the level set here, MusicService stops playback.
 */
public class BatteryFallsBelow extends General_Activity {
    private TextView level_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.battery_falls_below);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, so the window takes the full width but only
        // the height its content needs.
        getWindow().setLayout(-1, -2);
        level_ = findViewById(R.id.level);

        // Only the saved "yes" state is drawn here; when the setting is off, the views keep their
        // layout's look.
        if ((boolean) Settings.get_as("battery_falls_below", "b", false)) {
            findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
            findViewById(R.id.container).setVisibility(View.VISIBLE);
        }
        level_.setText(Settings.get_as("battery_falls_below_level", "i", 15) + "%");
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yes:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
                Settings.save_as("battery_falls_below", true, "b");
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                break;
            case R.id.no:
                // Switching off puts the yes row back to white and hides the container that holds
                // the level keys.
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info), "No");
                Settings.save_as("battery_falls_below", false, "b");
                findViewById(R.id.container).setVisibility(View.GONE);
                break;
            case R.id.delete:
                // The number SetText returns for the level is saved on every delete, so closing
                // the screen needs no separate save.
                Settings.save_as("battery_falls_below_level", Integer.valueOf(SetText.deleteText(level_, null, "%")), "i");
                break;
            // The digit keys show their digit; the level is capped at 100.
            case R.id.zero:
            case R.id.one:
            case R.id.two:
            case R.id.three:
            case R.id.four:
            case R.id.five:
            case R.id.six:
            case R.id.seven:
            case R.id.eight:
            case R.id.nine:
                Settings.save_as("battery_falls_below_level", Integer.valueOf(SetText.setText(level_, 100, ((TextView) view).getText().toString(), null, "%")), "i");
                break;
            case R.id.okay_and_close:
                finish();
                break;
        }
    }

    /**
     * The action makes MusicService set its last battery level to 100, so the next battery
     * broadcast below the limit pauses playback even when the battery was already low: with a
     * limit of 15 and a level of 12, both 12 < 15 and 100 >= 15 hold.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Sent after the last change is saved, so the service watches the battery as set.
        startService(new Intent(this, MusicService.class).putExtra("action", "battery_falls_below"));
    }
}
