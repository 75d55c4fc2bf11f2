/*
 * Dialog-style screen that lets the user choose how the player repeats: every song, the current
 * song, or either one a typed number of times, or it turns repeating off. Each choice writes the
 * static flags on MusicService and records the choice in the five-slot MusicService.Repeat_Story
 * array. It also updates the repeat indicator on MainActivity or NowPlaying when those screens are
 * started, persists through save(), and for the yes and start buttons closes the screen. onCreate
 * reads Repeat_Story back to highlight or prefill the last choice, so that array carries state
 * from one visit to the next. Digit buttons only edit the two count fields, and nothing takes
 * effect until a start button is pressed.
 */
package vellatra.musicplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class RepeatSongs extends General_Activity {
    /**
     * Scroll distance held back from a full page, in pixels; it is set from 31 dp in onCreate.
     */
    private float scrollStep = 0;
    private ScrollView scrollView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Converts 31 dp to pixels, e.g. density 2.0 gives 62. Each arrow scrolls by the
        // ScrollView height minus this, so with an 800 px view one press moves 738 px and 62 px of
        // the old page stays visible.
        scrollStep = (getResources().getDisplayMetrics().density * 31);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.repeat);
        scrollView = findViewById(R.id.scrollView);
        View up = findViewById(R.id.up), down = findViewById(R.id.down);
        // Wrapped in RepeatedAction so holding the arrow keeps paging; the up arrow scrolls by a
        // positive amount and the down arrow by the same amount negated.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0,
                        scrollView.getHeight() - (int) scrollStep);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0,
                        -scrollView.getHeight() + (int) scrollStep);
            }
        }));
        // Full width, but only as tall as its content, so the screen sits as a panel rather than
        // filling the window.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Repeat_Story: [0] repeat this song, [1] repeat each song, [2] repeat each song for a count, [4] the count
        if (MusicService.Repeat_Story != null) {
            // Checked in priority order: repeat each song, then repeat this song, then a counted
            // each-song repeat, then any positive count in slot 4, which is how start1 stores a
            // counted this-song repeat as {0,0,0,0,n}. Only the first match is restored, and a
            // null array leaves the layout as it is.
            if (MusicService.Repeat_Story[1] == 1) {
                findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.repeat_each_song), "yes");
            } else if (MusicService.Repeat_Story[0] == 1) {
                findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.repeat_this_song), "yes");
            } else if (MusicService.Repeat_Story[2] == 1)
                ((TextView) findViewById(R.id.repeat_each_song_count)).setText(String.valueOf(MusicService.Repeat_Story[4]));
            else if (MusicService.Repeat_Story[4] > 0)
                ((TextView) findViewById(R.id.repeat_this_song_count)).setText(String.valueOf(MusicService.Repeat_Story[4]));
        }
    }

    /**
     * Handles the layout's buttons by view id. The no and yes buttons switch modes at once; digit
     * and delete buttons only edit a count field; start1 and start2 read that field and start a
     * counted repeat.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            // Turns all repeating off, including A-to-B repeat and its points, and clears
            // Repeat_Story so onCreate restores nothing next time. Unlike the yes buttons it
            // leaves the screen open. MusicService.musicService is dereferenced directly, so it
            // must be set when this runs.
            case R.id.no2:
                SetText.yes_no_set_text(findViewById(R.id.repeat_this_song), "no");
                MusicService.Repeat_Story = null;
                findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
                MusicService.repeat_created_by_the_user = MusicService.repeat = MusicService.repeat_each_song = MusicService.a_to_b_repeat = false;
                MusicService.point_b = MusicService.point_a = 0;

                MusicService.musicService.notification_update();
                save();
                break;
            // Same reset as no2, but it unhighlights the each-song yes button instead of the
            // this-song one.
            case R.id.no:
                SetText.yes_no_set_text(findViewById(R.id.repeat_each_song), "no");
                MusicService.Repeat_Story = null;
                MusicService.repeat_created_by_the_user = false;
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                MusicService.repeat = MusicService.repeat_each_song = MusicService.a_to_b_repeat = false;
                MusicService.point_b = MusicService.point_a = 0;
                MusicService.musicService.notification_update();

                save();
                break;
            case R.id.two:
                // Both number pads reuse the same digit ids, so the id of the button's parent
                // CustomLayout picks which count field receives the digit. The cast requires that
                // parent to be a CustomLayout, and a pad with any other id does nothing.
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "2");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "2");
                        break;
                }
                break;

            case R.id.three:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "3");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "3");
                        break;
                }
                break;

            case R.id.six:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "6");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "6");
                        break;
                }
                break;
            case R.id.four:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "4");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "4");
                        break;
                }
                break;
            case R.id.five:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "5");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "5");
                        break;
                }
                break;
            case R.id.nine:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "9");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "9");
                        break;
                }
                break;
            case R.id.eight:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "8");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "8");
                        break;
                }
                break;
            case R.id.seven:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "7");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "7");
                        break;
                }
                break;
            case R.id.zero:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "0");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "0");
                        break;
                }
                break;
            case R.id.delete:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.deleteText(findViewById(R.id.repeat_each_song_count));
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.deleteText(findViewById(R.id.repeat_this_song_count));
                        break;
                }
                break;
            case R.id.one:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.repeat_each_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_each_song_count), 50, "1");
                        break;
                    case R.id.repeat_this_song_numbers:
                        SetText.setText(findViewById(R.id.repeat_this_song_count), 50, "1");
                        break;
                }
                break;

            case R.id.yes:
                SetText.yes_no_set_text(findViewById(R.id.repeat_each_song), "yes");
                SetText.yes_no_set_text(findViewById(R.id.repeat_this_song), "no");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));

                findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
                // Setting slot 1 makes onCreate highlight this yes button on the next visit.
                // repeat_count and the for-count flag are cleared so an earlier counted repeat
                // does not carry over into the plain mode.
                MusicService.Repeat_Story = new int[]{0, 1, 0, 0, 0};
                MusicService.repeat_count = 0;
                MusicService.repeat_each_song_for_count = false;
                MusicService.repeat_created_by_the_user = MusicService.repeat = MusicService.repeat_each_song = true;
                // Indicators are pushed only to screens whose started flag is set.
                if (MainActivity.is_in_started_state)
                    MainActivity.mainActivity.repeat_indicator("Repeating each song", true);
                if (NowPlaying.now_playing_is_in_started_state)
                    NowPlaying.nowPlaying.repeat_indicator("Repeating each song", true);
                save();
                finish();
                break;
            case R.id.yes2:

                // With no song checked in the list there is no current song to repeat, so the tap
                // is refused before any state changes. If gridView is null, the check is skipped
                // and the mode is set anyway.
                if (MusicService.gridView != null && MusicService.gridView.getCheckedItemCount() == 0) {
                    ShowToast.showToast(this, "Play a song first.");
                    return;
                }
                SetText.yes_no_set_text(findViewById(R.id.repeat_each_song), "no");
                SetText.yes_no_set_text(findViewById(R.id.repeat_this_song), "yes");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));

                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                MusicService.repeat_created_by_the_user = true;
                // Slot 0 marks the this-song mode for onCreate. repeat is true while
                // repeat_each_song is false, which is what separates this mode from the each-song
                // one.
                MusicService.Repeat_Story = new int[]{1, 0, 0, 0, 0};
                MusicService.repeat_count = 0;
                MusicService.repeat_each_song_for_count = false;
                MusicService.repeat_each_song = false;
                MusicService.repeat = true;
                if (MainActivity.is_in_started_state)
                    MainActivity.mainActivity.repeat_indicator("Repeating this song", true);
                if (NowPlaying.now_playing_is_in_started_state)
                    NowPlaying.nowPlaying.repeat_indicator("Repeating this song", true);
                save();
                finish();
                break;

            case R.id.close:
                finish();
                break;
            case R.id.start1:
                if (MusicService.gridView != null && MusicService.gridView.getCheckedItemCount() == 0) {
                    ShowToast.showToast(this, "Play a song first.");
                    return;
                }
                // Integer.valueOf throws NumberFormatException if the field is empty or holds no
                // number. The result is stored in repeat_count before the range test, so a 0 still
                // replaces the stored count, although nothing else changes and the screen stays
                // open.
                MusicService.repeat_count = Integer.valueOf(((TextView) findViewById(R.id.repeat_this_song_count)).getText().toString());
                if (MusicService.repeat_count <= 0)
                    return;
                // Counting restarts at zero; with 3 entered, the indicator reads "Repeating this
                // (0/3)".
                MusicService.repeat_count_elapsed = 0;
                if (MainActivity.is_in_started_state)
                    MainActivity.mainActivity.repeat_indicator("Repeating this (" + MusicService.repeat_count_elapsed + "/" + MusicService.repeat_count + ")", true);
                if (NowPlaying.now_playing_is_in_started_state)
                    NowPlaying.nowPlaying.repeat_indicator("Repeating this (" + MusicService.repeat_count_elapsed + "/" + MusicService.repeat_count + ")", true);
                // Only slot 4 is set, and onCreate reads it back into the this-song count field.
                MusicService.Repeat_Story = new int[]{0, 0, 0, 0, MusicService.repeat_count};
                MusicService.repeat_created_by_the_user = MusicService.repeat = true;
                MusicService.repeat_each_song = MusicService.repeat_each_song_for_count = false;
                save();
                finish();

                break;
            case R.id.start2:
                // Same parsing and range rule as start1, but this branch has no check for a
                // playing song.
                MusicService.repeat_count = Integer.valueOf(((TextView) findViewById(R.id.repeat_each_song_count)).getText().toString());
                if (MusicService.repeat_count <= 0)
                    return;
                MusicService.repeat_count_elapsed = 0;
                if (MainActivity.is_in_started_state)
                    MainActivity.mainActivity.repeat_indicator("Repeating each (" + MusicService.repeat_count_elapsed + "/" + MusicService.repeat_count + ")", true);
                if (NowPlaying.now_playing_is_in_started_state)
                    NowPlaying.nowPlaying.repeat_indicator("Repeating each (" + MusicService.repeat_count_elapsed + "/" + MusicService.repeat_count + ")", true);
                // Slot 2 marks the counted each-song mode: repeat and repeat_each_song_for_count
                // are true, and repeat_each_song is false.
                MusicService.Repeat_Story = new int[]{0, 0, 1, 0, MusicService.repeat_count};
                MusicService.repeat_created_by_the_user = MusicService.repeat = MusicService.repeat_each_song_for_count = true;
                MusicService.repeat_each_song = false;
                save();
                finish();
                break;

        }
    }

    /**
     * Persists the repeat settings as name, value and tag groups, with "i" beside the int and "b"
     * beside each boolean. Only user-chosen each-song modes are written as they are; every other
     * state is stored as count 0 and all false. After yes2, for example, repeat is true but both
     * each-song flags are false, so the else branch saves repeat as false, and a counted repeat
     * from start1 is saved the same way.
     */
    void save() {
        if (MusicService.repeat_created_by_the_user && (MusicService.repeat_each_song || MusicService.repeat_each_song_for_count))
            Settings.save_as("repeat_count", MusicService.repeat_count, "i", "repeat_each_song_for_count", MusicService.repeat_each_song_for_count, "b",
                    "repeat", MusicService.repeat, "b", "repeat_each_song", MusicService.repeat_each_song, "b");
        else
            Settings.save_as("repeat_count", 0, "i", "repeat_each_song_for_count", false, "b", "repeat", false, "b", "repeat_each_song", false, "b");
    }
}
