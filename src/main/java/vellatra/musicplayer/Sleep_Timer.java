/*
 * Shows a sleep-timer dialog that offers three ways to stop playback: after a number of songs,
 * after a countdown, or at a clock time. Digit, delete and AM/PM buttons edit three text fields
 * through the SetText helpers, and onClick works out which field a key belongs to from the key's
 * parent layout. The count mode is started by writing static MusicService fields directly and
 * refreshing counters on MainActivity and NowPlaying if they are started. The countdown and clock
 * modes clear that count state and send MusicService a "stop_for_time" intent with a target time.
 * Up and down buttons page the scroll view while held, through RepeatedAction.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class Sleep_Timer extends General_Activity {
    /**
     * Pixel distance kept visible between one page scroll and the next, 31 dp converted with the
     * screen density.
     */
    private float scrollOverlap = 0;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {


        // With density 3.0 this is 93 px, so a 900 px tall scroll view moves 900 - 93 = 807 px per
        // press and the last 93 px of the old page stay on screen.
        scrollOverlap = getResources().getDisplayMetrics().density * 31;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sleep_timer);
        this.scrollView = findViewById(R.id.scrollView);
        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);
        // RepeatedAction wraps a click listener as a touch listener, so holding the button repeats
        // the page scroll.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A positive distance moves toward the end of the content. The (int) cast
                // truncates the float overlap, so 93.6 becomes 93.
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollOverlap);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same page size as the other button, but negative, so it moves back toward the
                // start of the content.
                scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollOverlap);
            }
        }));
        // Full width and only as tall as the content, applied after setContentView so the window
        // takes this size.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);



        // When a song-count timer is already active, its remaining count is shown in the count
        // field so the user sees the current setting.
        if (MusicService.sleep_for_playback_count) {
            final TextView count = findViewById(R.id.count);
            count.setText("" + MusicService.playback_count);
        }
        // Restores the "finish current song" choice from MusicService in the same way the yes
        // buttons show it: highlighted background and "yes" in both labels.
        if (MusicService.sleep_after_current_song_finishes) {
            findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
            findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.finish_current_song), "yes");
            SetText.yes_no_set_text(findViewById(R.id.finish_current_song2), "yes");

        }
    }

    /**
     * Handles clicks for every button in the dialog by switching on the clicked view's id. A start
     * button leaves the dialog open, with nothing changed, when its field cannot be parsed.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close: {
                finish();
                break;
            }
            // The two yes buttons and their two labels are always updated together, so both copies
            // of the control show the same choice.
            case R.id.yes:
            case R.id.yes2: {
                findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));

                MusicService.sleep_after_current_song_finishes = true;
                SetText.yes_no_set_text(findViewById(R.id.finish_current_song), "yes");
                SetText.yes_no_set_text(findViewById(R.id.finish_current_song2), "yes");
                break;
            }
            case R.id.no:

            case R.id.no2: {
                // Choosing no resets both yes buttons to white, which undoes the background
                // highlight that yes and onCreate apply.
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
                MusicService.sleep_after_current_song_finishes = false;
                SetText.yes_no_set_text(findViewById(R.id.finish_current_song), "no");
                SetText.yes_no_set_text(findViewById(R.id.finish_current_song2), "no");
                break;
            }
            // The same digit id appears in three keypads, and the parent CustomLayout's id decides
            // which field receives the digit. Each field has its own SetText method and fixed
            // numeric argument. A parent id that matches none of the three cases ignores the key,
            // and a parent that is not a CustomLayout makes the cast throw.
            case R.id.zero: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        // Countdown keypad: appends the digit to the countdown text.
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "0");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        // Song-count keypad: appends the digit to the count field.
                        SetText.setText(findViewById(R.id.count), 500, "0");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        // Clock keypad: appends the digit to the clock-time text.
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "0");

                        break;
                    }
                }

                break;
            }
            case R.id.one: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "1");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "1");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "1");

                        break;
                    }
                }

                break;
            }
            case R.id.two: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "2");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "2");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "2");

                        break;
                    }
                }

                break;
            }
            case R.id.three: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "3");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "3");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "3");

                        break;
                    }
                }

                break;
            }
            case R.id.four: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "4");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "4");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "4");

                        break;
                    }
                }

                break;
            }
            case R.id.five: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "5");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "5");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "5");

                        break;
                    }
                }

                break;
            }
            case R.id.six: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "6");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "6");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "6");

                        break;
                    }
                }

                break;
            }
            case R.id.seven: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "7");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "7");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "7");

                        break;
                    }
                }

                break;
            }
            case R.id.eight: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "8");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "8");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "8");

                        break;
                    }
                }

                break;
            }
            case R.id.nine: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.set_CountDown_Timer_Text(findViewById(R.id.count_down_timer), 120000, "9");
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.setText(findViewById(R.id.count), 500, "9");


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.set_time_text(findViewById(R.id.sleep_at), 1260, "9");

                        break;
                    }
                }

                break;
            }
            // Delete uses the same parent-id dispatch, calling the delete helper that matches each
            // field's format.
            case R.id.delete: {
                CustomLayout parent = (CustomLayout) view.getParent();
                switch (parent.getId()) {

                    case R.id.count_down_timer_numbers: {
                        SetText.delete_count_down_timer_text(findViewById(R.id.count_down_timer));
                        break;
                    }

                    case R.id.sleep_after_songs: {
                        SetText.deleteText(findViewById(R.id.count));


                        break;
                    }
                    case R.id.sleep_at_numbers: {
                        SetText.delete_time_text(findViewById(R.id.sleep_at));

                        break;
                    }
                }

                break;
            }
            // start3 later only checks whether this label contains "am", case-insensitively, so
            // any other text is read as PM.
            case R.id.am: {
                ((TextView) findViewById(R.id.am_pm)).setText(" AM ( ");
                break;
            }
            case R.id.pm: {
                ((TextView) findViewById(R.id.am_pm)).setText(" PM ( ");
                break;
            }
            // Song-count mode. An empty or non-numeric field makes Integer.valueOf throw, and the
            // break leaves the dialog open and MusicService untouched.
            case R.id.start1: {
                int count;
                try {
                    count = Integer.valueOf(((TextView) findViewById(R.id.count)).getText().toString());
                } catch (Throwable e) {
                    break;
                }
                // Elapsed starts at 0 and the story array pairs it with the chosen count. For an
                // input of 12 the array is {0, 12}.
                MusicService.sleep_for_playback_count = true;
                MusicService.playback_count = count;
                MusicService.playback_count_elapsed = 0;
                MusicService.playback_count_story = new int[]{0, count};
                // Only screens whose started flag is set are refreshed, so a counter is never
                // updated on an activity that is not in the started state.
                if (MainActivity.is_in_started_state) {
                    MainActivity.mainActivity.update_playback_counter();
                }

                if (NowPlaying.now_playing_is_in_started_state) {
                    NowPlaying.nowPlaying.update_playback_counter();
                }

                // Cancels any pending time-based stop on the service's handler. Any throwable
                // here, including a missing service instance, is swallowed so the count mode still
                // starts.
                try {
                    MusicService.musicService.handler.removeCallbacks(MusicService.musicService.sleep_runnable);
                } catch (Throwable e) {

                }
                // Clearing the time flags leaves the song count as the only active sleep
                // condition.
                MusicService.stop_for_time = false;
                MusicService.target_time_millis = 0;
                finish();
                break;
            }
            // Countdown mode: the text is turned into a time value and then into milliseconds. Any
            // parse failure breaks out without changing state.
            case R.id.start2: {
                int count_down_timer;
                try {
                    count_down_timer = GetTimeSize.getMilliSeconds(GetTimeSize.get_time_value_from_time_text(((TextView) findViewById(R.id.count_down_timer)).getText().toString()));
                } catch (Throwable e) {

                    break;
                }

                // The target is an absolute wall-clock time. A 5-minute countdown adds 300000 ms
                // to the current epoch milliseconds.
                long target = System.currentTimeMillis();
                target += count_down_timer;
                // Clears the song-count mode so the time target is the only active condition.
                MusicService.sleep_for_playback_count = false;
                MusicService.playback_count = 0;
                MusicService.playback_count_elapsed = 0;
                MusicService.playback_count_story = null;

                // The time flags are not set here. MusicService receives the action and the
                // absolute target as a long extra and schedules the stop itself.
                startService(new Intent(Sleep_Timer.this, MusicService.class).putExtra("action", "stop_for_time").putExtra("time", target));
                finish();
                break;
            }
            // Clock-time mode. The AM/PM label and the entered clock text are converted by
            // GetTimeSize into a millisecond value. It is sent under the same action and extra as
            // start2's absolute target.
            case R.id.start3: {

                String am_pm;
                long sleep_time;

                try {
                    am_pm = ((TextView) findViewById(R.id.am_pm)).getText().toString().toLowerCase().contains("am") ? "am" : "pm";
                    sleep_time = GetTimeSize.get_time_value_in_milliseconds_from_clockTimeText(((TextView) findViewById(R.id.sleep_at)).getText().toString(), am_pm);
                } catch (Throwable e) {
                    break;
                }
                // As in start2, song-count state is cleared before the time-based stop is
                // requested.
                MusicService.sleep_for_playback_count = false;
                MusicService.playback_count = 0;
                MusicService.playback_count_elapsed = 0;
                MusicService.playback_count_story = null;

                startService(new Intent(Sleep_Timer.this, MusicService.class).putExtra("action", "stop_for_time").putExtra("time", sleep_time));
                finish();
                break;
            }


        }
    }


}
