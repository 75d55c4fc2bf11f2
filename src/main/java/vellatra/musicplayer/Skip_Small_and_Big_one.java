/*
 * Settings screen for skipping songs by their length. The yes and no buttons store the on/off flag
 * under skip_small_and_big_one and show or hide the container holding the two durations and the
 * number pad. Tapping a duration selects it and moves the highlight. Each pad tap rewrites the
 * selected duration's text through SetText, and save() stores the result at once, so
 * okay_and_close only has to finish.
 */
package vellatra.musicplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Skip songs shorter than the shortest or longer than the longest duration set here. The pad
 * edits the selected of the two durations; a longest duration of 0 sets no upper limit.
 */
public class Skip_Small_and_Big_one extends General_Activity {
    /**
     * Static, so the selected duration carries over to the next time this screen opens.
     */
    private static boolean shortest = true;
    private TextView shortest_;
    private TextView longest_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.skip_small_and_big_one);
        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT: the window spans the full width and is only
        // as tall as its content.
        getWindow().setLayout(-1, -2);
        shortest_ = findViewById(R.id.shortest);
        longest_ = findViewById(R.id.longest);

        // The container starts hidden, so the durations and the pad appear only when the stored
        // flag is on.
        if ((boolean) Settings.get_as("skip_small_and_big_one", "b", false)) {
            findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
            findViewById(R.id.container).setVisibility(View.VISIBLE);
        }
        shortest_.setText(GetTimeSize.getTime((int) Settings.get_as("skip_shorter_than", "i", 0)));
        longest_.setText(GetTimeSize.getTime((int) Settings.get_as("skip_longer_than", "i", 0)));
        (shortest ? shortest_ : longest_).setBackgroundColor(App.getColorFromResource(R.color.background));
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.yes:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
                Settings.save_as("skip_small_and_big_one", true, "b");
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                break;
            case R.id.no:
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info), "No");
                Settings.save_as("skip_small_and_big_one", false, "b");
                findViewById(R.id.container).setVisibility(View.GONE);
                break;
            case R.id.shortest:
            case R.id.longest:
                // Tapping the selected duration again keeps it selected. Tapping the other one
                // swaps the highlight, and the pad edits that one from then on.
                shortest = view.getId() == R.id.shortest;
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                (shortest ? longest_ : shortest_).setBackgroundColor(Color.WHITE);
                break;
            case R.id.delete:
                // Deleting also saves, so the stored value always follows what the selected field
                // shows.
                save(SetText.delete_dynamic_time_text(shortest ? shortest_ : longest_));
                break;
            // The digit keys show their digit, capped at 10000 (1h:00m:00s).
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
                save(SetText.set_dynamic_time_text(shortest ? shortest_ : longest_, 10000, ((TextView) view).getText().toString()));
                break;
            case R.id.okay_and_close:
                finish();
                break;
        }
    }

    /**
     * The shown digits are read as one integer and converted by GetTimeSize.getMilliSeconds. The
     * result goes under the key of whichever duration is selected, so the pad never writes the
     * other one.
     */
    private void save(String time_text) {
        Settings.save_as(shortest ? "skip_shorter_than" : "skip_longer_than", GetTimeSize.getMilliSeconds(Integer.valueOf(time_text)), "i");
    }
}
