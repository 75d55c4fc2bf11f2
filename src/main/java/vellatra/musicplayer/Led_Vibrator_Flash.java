/*
 * Shows a settings screen with six yes/no switches and three numeric fields, and saves each change
 * to Settings as soon as it is made. onCreate reads the stored flags and numbers, highlights each
 * switch that is on and the field last selected, and fills the three fields with text; after that,
 * onClick handles every button. Three static booleans record which field the digit and delete keys
 * edit. Each digit or delete press sends the field's new text through SetText, parses it and
 * stores it, replacing a zero with 1 for the count or 1000 for a duration. Two touch areas page
 * the ScrollView by one screen height less a 31dp overlap.
 */
package vellatra.musicplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public class Led_Vibrator_Flash extends General_Activity {

    /**
     * Set in onCreate before any scroll can run. It stays a float so the density product is exact,
     * and it is truncated to int at each use.
     */
    private float scrollOverlap = 0;
    /**
     * These are the three editable fields. onClick gets each new value from what SetText returns,
     * not by reading Settings again.
     */
    private TextView led_blink_duration_, vibrate_count_, vibrate_duration_;
    /**
     * Static, so the selection outlives this activity instance and is shared by every instance in
     * the process; reopening the screen restores the field last chosen. It starts on the count
     * field, and each selector case in onClick sets exactly one flag to true, so one flag is
     * always true.
     */
    private static boolean vibrate_count = true, vibrate_duration = false, led_blink_duration = false;
    private ScrollView scrollView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Holds 31dp in pixels, read from the display density. With density 2.0, scrollOverlap is
        // 62; with density 1.5, it is 46.5, and the (int) casts below use 46.
        scrollOverlap = 31 * getResources().getDisplayMetrics().density;
        super.onCreate(savedInstanceState);
        // The layout must be set before the findViewById calls below, which would otherwise return
        // null.
        setContentView(R.layout.led_vibrator_flash);
        scrollView = findViewById(R.id.scrollView);
        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);
        // Each page-scroll action is given to RepeatedAction, which is installed as a touch
        // listener instead of a click listener. The scroll runs only when RepeatedAction calls
        // onClick.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Pages by the visible height minus scrollOverlap, so a 31dp strip of the previous
                // page stays on screen. For example, a height of 800 with an overlap of 62 scrolls
                // 738 pixels. A positive dy moves toward the end of the content.
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollOverlap);
            }
        }));
        // Negating the height and adding the truncated overlap gives the exact negative of the up
        // area's amount: with height 800 and overlap 62 this passes -738. Paging one way and then
        // the other returns to the same spot unless the view reaches an edge.
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollOverlap);
            }
        }));

        // The three fields are looked up before the flag checks below and before any click can
        // arrive, because onClick uses them in every selector, digit and delete case.
        vibrate_count_ = findViewById(R.id.vibrate_count);
        vibrate_duration_ = findViewById(R.id.vibrate_duration);
        led_blink_duration_ = findViewById(R.id.led_blink_duration);

        // The window's width fills the parent and its height wraps the content, replacing the
        // window's own layout size.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Each of the six flags lights its Yes view and sets its info text only when it is stored
        // as true. When it is false the views keep their inflated look, so the layout's own
        // appearance stands for No.
        if ((boolean) Settings.get_as("operation_finish_led", "b", false)) {
            findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
        }

        if ((boolean) Settings.get_as("operation_finish_vibrate", "b", false)) {
            findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info2), "Yes");
        }

        if ((boolean) Settings.get_as("operation_finish_sound", "b", false)) {
            findViewById(R.id.yes3).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info3), "Yes");
        }

        // From here the keys change from operation_finish_* to list_finish_*, with views yes4 to
        // yes6 and info4 to info6.
        if ((boolean) Settings.get_as("list_finish_led", "b", false)) {
            findViewById(R.id.yes4).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info4), "Yes");
        }

        if ((boolean) Settings.get_as("list_finish_vibrate", "b", false)) {
            findViewById(R.id.yes5).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info5), "Yes");
        }

        if ((boolean) Settings.get_as("list_finish_sound", "b", false)) {
            findViewById(R.id.yes6).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info6), "Yes");
        }

        // The flags are checked in the order count, duration, LED. Since one flag is always true,
        // exactly one field gets the highlight and the other two keep their inflated background.
        if (vibrate_count) {
            vibrate_count_.setBackgroundColor(App.getColorFromResource(R.color.background));
        } else if (vibrate_duration) {
            vibrate_duration_.setBackgroundColor(App.getColorFromResource(R.color.background));
        } else if (led_blink_duration) {
            led_blink_duration_.setBackgroundColor(App.getColorFromResource(R.color.background));
        }

        // These numbers are read only here. After this, onClick writes them back after every edit
        // without reading them again, so the text fields hold the working values.
        int _led_light_duration = (int) Settings.get_as("led_light_duration", "i", 10000);
        int _vibration_count = (int) Settings.get_as("vibration_count", "i", 3);
        int _vibration_duration = (int) Settings.get_as("vibration_duration", "i", 1000);

        led_blink_duration_.setText(GetTimeSize.getTime(_led_light_duration));
        // Concatenating with an empty string gives the plain decimal form, so a count of 3 shows
        // as 3. The two durations go through GetTimeSize.getTime instead.
        vibrate_count_.setText("" + _vibration_count);
        vibrate_duration_.setText(GetTimeSize.getTime(_vibration_duration));
    }

    /**
     * Dispatches on the clicked view's id, and a view whose id matches no case does nothing. Each
     * case saves its own result at once, so nothing is left to save when the screen closes.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            // Only finishes, because every other case has already written its change to Settings.
            case R.id.close:
                finish();
                break;
            // Each Yes case recolors the tapped view itself, while its No partner looks up the Yes
            // view and whitens it. Only the Yes view's color marks the setting; the No view's
            // background is never changed here.
            case R.id.yes:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
                Settings.save_as("operation_finish_led", true, "b");
                break;
            case R.id.no:
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info), "No");
                Settings.save_as("operation_finish_led", false, "b");
                break;
            // The remaining pairs repeat this pattern with numbered ids. The number links yesN,
            // noN and infoN to one key, so renaming one id means changing two cases and the
            // matching onCreate block.
            case R.id.yes2:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info2), "Yes");
                Settings.save_as("operation_finish_vibrate", true, "b");
                break;
            case R.id.no2:
                findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info2), "No");
                Settings.save_as("operation_finish_vibrate", false, "b");
                break;
            case R.id.yes3:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info3), "Yes");
                Settings.save_as("operation_finish_sound", true, "b");
                break;
            case R.id.no3:
                findViewById(R.id.yes3).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info3), "No");
                Settings.save_as("operation_finish_sound", false, "b");
                break;
            // The fourth to sixth pairs use the list_finish_* keys in the same led, vibrate, sound
            // order as the first three operation_finish_* keys.
            case R.id.yes4:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info4), "Yes");
                Settings.save_as("list_finish_led", true, "b");
                break;
            case R.id.no4:
                findViewById(R.id.yes4).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info4), "No");
                Settings.save_as("list_finish_led", false, "b");
                break;
            case R.id.yes5:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info5), "Yes");
                Settings.save_as("list_finish_vibrate", true, "b");
                break;
            case R.id.no5:
                findViewById(R.id.yes5).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info5), "No");
                Settings.save_as("list_finish_vibrate", false, "b");
                break;
            case R.id.yes6:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.info6), "Yes");
                Settings.save_as("list_finish_sound", true, "b");
                break;
            case R.id.no6:
                findViewById(R.id.yes6).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.info6), "No");
                Settings.save_as("list_finish_sound", false, "b");
                break;
            // Each selector case highlights one field, whitens the other two and sets the matching
            // static flag, so later digit and delete presses edit that field. The flag write is
            // what lets the choice survive a reopened screen.
            case R.id.vibrate_count:
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                vibrate_duration_.setBackgroundColor(Color.WHITE);
                led_blink_duration_.setBackgroundColor(Color.WHITE);
                vibrate_count = true;
                vibrate_duration = false;
                led_blink_duration = false;
                break;
            case R.id.vibrate_duration:
                vibrate_count_.setBackgroundColor(Color.WHITE);
                vibrate_duration_.setBackgroundColor(App.getColorFromResource(R.color.background));
                led_blink_duration_.setBackgroundColor(Color.WHITE);
                vibrate_count = false;
                vibrate_duration = true;
                led_blink_duration = false;
                break;
            case R.id.led_blink_duration:
                vibrate_count_.setBackgroundColor(Color.WHITE);
                vibrate_duration_.setBackgroundColor(Color.WHITE);
                led_blink_duration_.setBackgroundColor(App.getColorFromResource(R.color.background));
                vibrate_count = false;
                vibrate_duration = false;
                led_blink_duration = true;
                break;
            // Removes from the selected field through SetText, then stores the parsed result. A
            // count of 0 is stored as 1, and a 0 from getMilliSeconds is stored as 1000, so this
            // screen never saves any of the three settings as zero. Only the stored value gets the
            // fallback: the field keeps the text SetText left, for example showing 0 while
            // vibration_count holds 1.
            case R.id.delete:
                if (vibrate_count) {
                    // Relies on SetText.deleteText returning parseable digits, because
                    // Integer.valueOf throws NumberFormatException for empty or non-numeric text.
                    int count = Integer.valueOf(SetText.deleteText(vibrate_count_));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    // The durations use the dynamic-time variants of SetText. The parsed number
                    // passes through getMilliSeconds before the zero check, so the check applies
                    // to the value getMilliSeconds returns.
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.delete_dynamic_time_text(vibrate_duration_)));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    // Same as the vibration branch but for led_light_duration. Its zero fallback
                    // is also 1000, not the 10000 that onCreate passes when reading it.
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.delete_dynamic_time_text(led_blink_duration_)));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            // Each digit key gives its digit to SetText along with a number that depends on the
            // field: 300 for the count, 20 for the vibration duration and 60 for the LED duration.
            // The returned text is parsed and stored with the same zero fallbacks as delete.
            case R.id.zero:
                if (vibrate_count) {
                    // For example, if SetText returns "0", vibration_count is saved as 1; if it
                    // returns "12", it is saved as 12.
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "0"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    // For the vibration duration, getMilliSeconds gets the parsed number. If it
                    // returns 0 the setting becomes 1000; otherwise its result is saved unchanged.
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "0")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    // The LED duration passes 60 where the vibration duration passes 20;
                    // everything else matches the branch above.
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "0")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            // Key 1 repeats the zero case with "1". Only the digit string differs across the ten
            // digit cases, so a change to a limit or fallback must be made in all ten.
            case R.id.one:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "1"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "1")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "1")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            // Key 2: if the count field is selected and SetText returns "2", vibration_count
            // becomes 2 and no fallback applies.
            case R.id.two:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "2"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "2")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "2")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            case R.id.three:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "3"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "3")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "3")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            // Key 4 follows the same three branches; the flags chosen by the selector cases decide
            // which branch runs, and only one does.
            case R.id.four:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "4"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "4")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "4")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            case R.id.five:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "5"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "5")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "5")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            // Key 6: the check comes after parsing, so a field whose text parses to a nonzero
            // number is stored as it is, whatever digit was just pressed.
            case R.id.six:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "6"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "6")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "6")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            case R.id.seven:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "7"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "7")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "7")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            // Key 8: for a duration field the stored value is whatever getMilliSeconds returns for
            // the parsed text, unless that is 0.
            case R.id.eight:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "8"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "8")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "8")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
            // Key 9 is the last digit case. Like the others, it writes exactly one of
            // vibration_count, vibration_duration or led_light_duration, chosen by the flag that
            // is true.
            case R.id.nine:
                if (vibrate_count) {
                    int count = Integer.valueOf(SetText.setText(vibrate_count_, 300, "9"));
                    if (count == 0) {
                        Settings.save_as("vibration_count", 1, "i");
                    } else {
                        Settings.save_as("vibration_count", count, "i");
                    }
                } else if (vibrate_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(vibrate_duration_, 20, "9")));
                    if (duration == 0) {
                        Settings.save_as("vibration_duration", 1000, "i");
                    } else {
                        Settings.save_as("vibration_duration", duration, "i");
                    }
                } else if (led_blink_duration) {
                    int duration = GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(led_blink_duration_, 60, "9")));
                    if (duration == 0) {
                        Settings.save_as("led_light_duration", 1000, "i");
                    } else {
                        Settings.save_as("led_light_duration", duration, "i");
                    }
                }
                break;
        }
    }
}
