/*
 * Lets the user change playback voice and speed in steps of 0.01 and sends each change to
 * MusicService as an intent. The values live in public static fields, so they outlast this
 * activity, while saved copies go to Settings under "voice" and "speed". The yes/no pair turns the
 * feature on, restoring the saved values, or off, saving them and resetting both to 1. The
 * yes2/no2 pair links the two values so that one step moves both through a single "voice_speed"
 * intent. Losing focus or pausing refreshes the service's notification.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class SpeedVoice extends General_Activity {

    /**
     * Current speed factor, 1 being normal; the slower control stops it at 0.1 and the faster
     * control has no upper limit.
     */
    public static float speed = 1F;
    /**
     * Current voice factor, 1 being unchanged; the thicker control stops it at 0.1 and the thinner
     * control has no upper bound.
     */
    public static float voice = 1F;
    /**
     * When true, the step and reset controls copy the new value to the other field and send one
     * voice_speed intent instead of a separate voice or speed intent.
     */
    public static boolean speech_speed_same;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.pitch_speed_change);
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // A non-default value left in the static fields means the feature was on, so the yes
        // handler is run to reopen the controls; it also reloads both values from Settings,
        // replacing the static ones.
        if (voice != 1F || speed != 1F)
            findViewById(R.id.yes).performClick();

        //setting up voice listeners
        findViewById(R.id.thinner).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            // Runs on each repeat of the press: adds 0.01 with no upper bound, shows the value cut
            // to two decimals, and sends it to the service.
            @Override
            public void onClick(View v) {

                //making voice thinner
                voice += 0.01F;

                //getting voice as string
                String string_voice = "" + voice;

                //finding "."
                int dot = string_voice.indexOf(".");

                //trying to cut string near ".", so that it only shows two decimal places on screen
                try {

                    // Keeps the dot and the next two characters; the value is truncated, not
                    // rounded, so a float that prints as 1.0299999 shows as 1.02.
                    string_voice = string_voice.substring(0, dot) + string_voice.substring(dot,dot+3);
                } catch (Throwable tr2) {

                    // Reached when the float prints with one decimal, e.g. "1.0": dot+3 runs past
                    // the end and throws, so only dot+2 characters are kept, giving "1.0".
                    string_voice = string_voice.substring(0, dot) + string_voice.substring(dot,dot+2);
                }

                ((TextView) findViewById(R.id.voice_text)).setText(string_voice);

                // In linked mode both fields take the new value and one intent carries it under
                // "amount"; otherwise only the voice is sent, under the "voice" extra.
                if (speech_speed_same) {

                    speed = voice;

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice_speed")
                            .putExtra("amount", voice));

                    ((TextView) findViewById(R.id.speed_text)).setText(string_voice);

                } else {

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice")
                            .putExtra("voice", voice));
                }
            }
        },100));

        // Mirror of the thinner control: subtracts 0.01, then clamps at 0.1, so holding it at the
        // floor keeps sending 0.1.
        findViewById(R.id.thicker).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                //making voice thicker
                voice -= 0.01F;

                //setting voice as 0.1f if it is smaller than that
                if (voice < 0.1F)
                    voice = 0.1F;

                //getting voice as string
                String string_voice = "" + voice;

                //finding "."
                int dot = string_voice.indexOf(".");

                //trying to cut string near ".", so that it only shows two decimal places on screen
                try {

                    string_voice = string_voice.substring(0, dot) + string_voice.substring(dot,dot+3);
                } catch (Throwable tr2) {

                    string_voice = string_voice.substring(0, dot) + string_voice.substring(dot,dot+2);
                }

                ((TextView) findViewById(R.id.voice_text)).setText(string_voice);

                if (speech_speed_same) {

                    speed = voice;

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice_speed")
                            .putExtra("amount", voice));

                    ((TextView) findViewById(R.id.speed_text)).setText(string_voice);

                } else {

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice")
                            .putExtra("voice", voice));
                }
            }
        },100));

        //setting up speed listeners
        findViewById(R.id.faster).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            // Raises speed by 0.01 without an upper limit; formatting and linking work as in the
            // voice controls, with the speed text always updated.
            @Override
            public void onClick(View v) {

                //making speed faster
                speed += 0.01F;

                //getting speed as string
                String string_speed = "" + speed;

                //finding "."
                int dot = string_speed.indexOf(".");

                //trying to cut string near ".", so that it only shows two decimal places on screen
                try {

                    string_speed = string_speed.substring(0, dot) + string_speed.substring(dot,dot+3);
                } catch (Throwable tr2) {

                    string_speed = string_speed.substring(0, dot) + string_speed.substring(dot,dot+2);
                }

                ((TextView) findViewById(R.id.speed_text)).setText(string_speed);

                if (speech_speed_same) {

                    // The link works both ways: changing speed overwrites voice just as changing
                    // voice overwrites speed.
                    voice = speed;

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice_speed")
                            .putExtra("amount", voice));

                    ((TextView) findViewById(R.id.voice_text)).setText(string_speed);

                } else {

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "speed")
                            .putExtra("speed", speed));
                }
            }
        },100));

        // Lowers speed by 0.01 and clamps at 0.1; e.g. from 0.105 one step gives 0.095, which is
        // raised back to 0.1.
        findViewById(R.id.slower).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                speed -= 0.01F;

                //preventing speed from being less than 0.1f
                if (speed < 0.1F)
                    speed = 0.1F;

                //getting speed as string
                String string_speed = "" + speed;
                //finding "."
                int dot = string_speed.indexOf(".");
                //trying to cut string near ".", so that it only shows two decimal points on screen
                try {

                    string_speed = string_speed.substring(0, dot) + string_speed.substring(dot,dot+3);
                } catch (Throwable tr3) {

                    string_speed = string_speed.substring(0, dot) + string_speed.substring(dot,dot+2);
                }


                ((TextView) findViewById(R.id.speed_text)).setText(string_speed);

                if (speech_speed_same) {

                    voice = speed;

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice_speed")
                            .putExtra("amount", voice));

                    ((TextView) findViewById(R.id.voice_text)).setText(string_speed);

                } else {

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "speed")
                            .putExtra("speed", speed));
                }
            }
        },100));

    }

    /**
     * Handles the dialog's fixed buttons by id; no and yes also drive other buttons through
     * performClick, so the order of steps inside them matters.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.close:

                finish();
                break;

            case R.id.no:

                // Stores the current values first, because the reset below sets both to 1 and
                // onPause skips saving when both are 1; the next yes press restores them from
                // these settings.
                Settings.save("voice", "" + voice);
                Settings.save("speed", "" + speed);
                // Set true on purpose so the single speed_normal click below also resets voice
                // through the linked branch and sends one voice_speed intent of 1; the no2 click
                // after it turns the link off again.
                speech_speed_same = true;

                //resetting speed and voice
                SpeedVoice.this.findViewById(R.id.speed_normal).performClick();

                //turning off the same speed and voice option
                SpeedVoice.this.findViewById(R.id.no2).performClick();

                //hiding controls to change voice and speed
                findViewById(R.id.container).setVisibility(View.GONE);
                findViewById(R.id.container2).setVisibility(View.GONE);
                findViewById(R.id.container3).setVisibility(View.GONE);
                findViewById(R.id.note).setVisibility(View.GONE);

                // The yes button loses its highlight by being painted white, and the text beside
                // it is switched to "no".
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.change_speed_voice), "no");

                break;

            // Unlinks voice and speed; after this the controls send separate voice and speed
            // intents.
            case R.id.no2:

                findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
                SetText.yes_no_set_text(findViewById(R.id.make_speed_voice_same), "no");
                speech_speed_same = false;

                break;

            // Resets speed to 1; in linked mode voice is reset too and both texts show "1.0".
            case R.id.speed_normal: {

                speed = 1F;

                //getting speed as string
                String string_speed = "" + speed;
                //finding "."
                int dot = string_speed.indexOf(".");
                //trying to cut string near ".", so that it only show two decimal places on screen
                try {

                    // 1F prints as "1.0", so dot+3 always throws here and the catch branch
                    // produces the text.
                    string_speed = string_speed.substring(0, dot) + string_speed.substring(dot, dot + 3);
                } catch (Throwable tr2) {

                    string_speed = string_speed.substring(0, dot) + string_speed.substring(dot, dot + 2);
                }

                ((TextView) findViewById(R.id.speed_text)).setText(string_speed);

                if (speech_speed_same) {

                    voice = speed;

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice_speed")
                            .putExtra("amount", voice));

                    ((TextView) findViewById(R.id.voice_text)).setText(string_speed);

                } else {

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "speed")
                            .putExtra("speed", speed));
                }

                break;
            }

            // Resets voice to 1 and, in linked mode, speed as well.
            case R.id.voice_normal: {

                voice = 1F;

                //getting voice as string
                String string_voice = "" + voice;

                //finding "."
                int dot4 = string_voice.indexOf(".");

                //trying to cut string near ".", so that it only show two decimal places on screen
                try {

                    string_voice = string_voice.substring(0, dot4) + string_voice.substring(dot4, dot4 + 3);
                } catch (Throwable tr5) {

                    string_voice = string_voice.substring(0, dot4) + string_voice.substring(dot4, dot4 + 2);
                }

                ((TextView) findViewById(R.id.voice_text)).setText(string_voice);

                if (speech_speed_same) {

                    speed = voice;

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice_speed")
                            .putExtra("amount", voice));

                    ((TextView) findViewById(R.id.speed_text)).setText(string_voice);

                } else {

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice")
                            .putExtra("voice", voice));
                }

                break;
            }

            case R.id.yes:

                // Float.valueOf accepts the "1.0f" default because Java float strings may end in
                // f; a stored value that is not a number would throw NumberFormatException here.
                voice = Float.valueOf(Settings.get("voice", "1.0f"));
                speed = Float.valueOf(Settings.get("speed", "1.0f"));

                findViewById(R.id.container).setVisibility(View.VISIBLE);
                findViewById(R.id.container2).setVisibility(View.VISIBLE);
                findViewById(R.id.container3).setVisibility(View.VISIBLE);
                findViewById(R.id.note).setVisibility(View.VISIBLE);

                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.change_speed_voice), "yes");

                // When both restored values are 1 the texts are left as they are and nothing is
                // sent to the service.
                if (voice != 1F || speed != 1F) {

                    //getting voice as string
                    String string_voice = "" + voice;

                    //finding "."
                    int dot2 = string_voice.indexOf(".");

                    //trying to cut string near ".", so that it only shows two decimal places on screen
                    try {

                        string_voice = string_voice.substring(0, dot2) + string_voice.substring(dot2, dot2 + 3);
                    } catch (Throwable tr3) {

                        string_voice = string_voice.substring(0, dot2) + string_voice.substring(dot2, dot2 + 2);

                    }

                    ((TextView) findViewById(R.id.voice_text)).setText(string_voice);

                    // Voice and speed are sent as two separate intents here even when the link is
                    // on.
                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "voice")
                            .putExtra("voice", voice));

                    // The link flag is static, so a link left on from an earlier visit is shown
                    // again by highlighting yes2.
                    if (speech_speed_same) {

                        SpeedVoice.this.findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
                        SetText.yes_no_set_text(findViewById(R.id.make_speed_voice_same), "yes");

                    }

                    //getting speed as string
                    String string_speed = "" + speed;
                    //finding "."
                    int dot3 = string_speed.indexOf(".");

                    //trying to cut string near ".", so that it only shows two decimal places on screen
                    try {

                        string_speed = string_speed.substring(0, dot3) + string_speed.substring(dot3, dot3 + 3);
                    } catch (Throwable tr4) {

                        string_speed = string_speed.substring(0, dot3) + string_speed.substring(dot3, dot3 + 2);
                    }

                    ((TextView) findViewById(R.id.speed_text)).setText(string_speed);

                    startService(new Intent(SpeedVoice.this, MusicService.class)
                            .putExtra("action", "speed")
                            .putExtra("speed", speed));
                }

                break;

            // Links the two values from now on; they are not made equal until the next step or
            // reset.
            case R.id.yes2:

                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                SetText.yes_no_set_text(findViewById(R.id.make_speed_voice_same), "yes");
                speech_speed_same = true;

                break;

        }
    }

    /**
     * Losing focus, e.g. when another window covers this dialog, triggers a notification refresh.
     */
    @Override
    public void onWindowFocusChanged(boolean windowFocused) {

        super.onWindowFocusChanged(windowFocused);

        if (!windowFocused)
            updateNotification();
    }

    /**
     * Runs the service's updateNotification Runnable directly; any Throwable, including the
     * NullPointerException raised when the static service reference is null, is caught and passed
     * to MusicService.log.
     */
    void updateNotification() {

        try {

            MusicService.musicService.updateNotification.run();
        } catch (Throwable tr) {

            MusicService.log(tr);
        }
    }

    @Override
    protected void onPause() {

        super.onPause();

        //saving speed and pitch
        if (voice != 1F || speed != 1F) {

            // Only non-default values are written, so leaving with both at 1 keeps the values
            // saved by the no button for the next yes.
            Settings.save("voice", "" + voice);
            Settings.save("speed", "" + speed);
        }

        // The notification is refreshed on every pause as well as on focus loss.
        updateNotification();
    }
}
