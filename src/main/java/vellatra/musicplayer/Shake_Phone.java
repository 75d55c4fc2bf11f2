/*
 * A screen where the user picks what a phone shake triggers and calibrates how strong a shake must
 * be. onCreate restores the highlighted choice and the stored force from Settings, and onClick
 * writes new choices back. measureShake samples the accelerometer on MusicService's secondary
 * handler thread and posts the result to the UI thread. The force is stored as a squared
 * acceleration magnitude and displayed as its square root cut to two decimals. The two views and
 * the measuring flag are static, so a measurement that outlives one instance of the screen still
 * reaches the next.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;

public class Shake_Phone extends General_Activity {

    private ScrollView scrollView;
    /**
     * Static so the sensor callback, which can finish after this screen is recreated, writes into
     * whichever instance's views were assigned last; onDestroy clears them.
     */
    private static TextView shake_the_phone, textView;
    private float scrollAmount = 0f;
    /**
     * Shared across instances: true from the start of a measurement until fifteen samples are
     * averaged, and while it is set a tap on the measure button does nothing.
     */
    private static boolean measuring;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // 31dp in pixels, e.g. 62 px at density 2. Each page scroll is one viewport height less
        // this amount, so part of the previous page stays in view.
        scrollAmount = getResources().getDisplayMetrics().density * 31;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.shake_the_phone);

        scrollView = findViewById(R.id.scrollView);
        final View
                up = findViewById(R.id.up),
                down = findViewById(R.id.down);
        // The two controls scroll by opposite amounts: with a 600 px viewport at density 2, each
        // step moves 538 px.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollAmount);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollBy(0, - scrollView.getHeight() + (int) scrollAmount);
            }
        }));

        shake_the_phone = findViewById(R.id.shake_the_phone);
        textView = findViewById(R.id.info);

        // A measurement started by an earlier instance may still be running, so the new screen
        // re-highlights the button to show it.
        if (measuring)
            shake_the_phone.setBackgroundColor(App.getColorFromResource(R.color.background));

        // The stored force is a squared magnitude, so its square root is shown; the default 275
        // displays as 16.58. The cast to float works because the "f" code returns a boxed Float.
        String string = "" + Math.sqrt((float) Settings.get_as("shake_force", "f", 275f));

        // Cuts the text to two digits after the point: "16.583123951777" becomes "16.58". When
        // only one digit follows, as in "16.0", the three-character slice runs past the end and
        // throws, and the catch keeps one digit instead.
        int index = string.indexOf(".");
        try {
            string = string.substring(0, index) + string.substring(index, index + 3);
        } catch (Throwable e) {
            string = string.substring(0, index) + string.substring(index, index + 2);
        }

        textView.setText(string);

        // This local boolean shadows the static view of the same name for the rest of onCreate.
        boolean shake_the_phone = (boolean) Settings.get_as("shake_the_phone", "b", false);
        if (shake_the_phone){
            // Only a matching stored type highlights a button; an empty or unknown type leaves
            // every action button unhighlighted.
            String shake_type = Settings.get("shake_type", "");
            switch (shake_type){
                case "play_pause":
                    findViewById(R.id.play_pause).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "next":
                    findViewById(R.id.next).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "previous":
                    findViewById(R.id.previous).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "forward":
                    findViewById(R.id.forward).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "reverse":
                    findViewById(R.id.reverse).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
            }
        } else
            findViewById(R.id.do_nothing).setBackgroundColor(App.getColorFromResource(R.color.background));

        // Sizes the window to full width and content height after the layout is set.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Each action option saves the flag and type, highlights itself and sets the others to white.
     * It then sends MusicService the "shake_the_phone" action.
     */
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.shake_the_phone:
                // While a measurement runs, a second tap returns here, so measureShake cannot
                // register a second listener.
                if (measuring) return;
                view.setBackgroundColor(App.getColorFromResource(R.color.background));

                measuring = true;
                measureShake();
                break;
            case R.id.play_pause:
                // Both commits finish before startService, so the flag and type are stored by the
                // time the intent is sent.
                Settings.save_as("shake_the_phone", true, "b");
                Settings.save("shake_type", "play_pause");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.do_nothing).setBackgroundColor(Color.WHITE);
                findViewById(R.id.next).setBackgroundColor(Color.WHITE);
                findViewById(R.id.previous).setBackgroundColor(Color.WHITE);
                findViewById(R.id.forward).setBackgroundColor(Color.WHITE);
                findViewById(R.id.reverse).setBackgroundColor(Color.WHITE);
                startService(new Intent(this, MusicService.class).putExtra("action", "shake_the_phone"));
                break;
            case R.id.next:
                Settings.save_as("shake_the_phone", true, "b");
                Settings.save("shake_type", "next");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.do_nothing).setBackgroundColor(Color.WHITE);
                findViewById(R.id.play_pause).setBackgroundColor(Color.WHITE);
                findViewById(R.id.previous).setBackgroundColor(Color.WHITE);
                findViewById(R.id.forward).setBackgroundColor(Color.WHITE);
                findViewById(R.id.reverse).setBackgroundColor(Color.WHITE);
                startService(new Intent(this, MusicService.class).putExtra("action", "shake_the_phone"));
                break;
            case R.id.previous:
                Settings.save_as("shake_the_phone", true, "b");
                Settings.save("shake_type", "previous");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.do_nothing).setBackgroundColor(Color.WHITE);
                findViewById(R.id.next).setBackgroundColor(Color.WHITE);
                findViewById(R.id.play_pause).setBackgroundColor(Color.WHITE);
                findViewById(R.id.reverse).setBackgroundColor(Color.WHITE);
                findViewById(R.id.forward).setBackgroundColor(Color.WHITE);
                startService(new Intent(this, MusicService.class).putExtra("action", "shake_the_phone"));
                break;
            case R.id.forward:
                Settings.save_as("shake_the_phone", true, "b");
                Settings.save("shake_type", "forward");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.do_nothing).setBackgroundColor(Color.WHITE);
                findViewById(R.id.next).setBackgroundColor(Color.WHITE);
                findViewById(R.id.previous).setBackgroundColor(Color.WHITE);
                findViewById(R.id.play_pause).setBackgroundColor(Color.WHITE);
                findViewById(R.id.reverse).setBackgroundColor(Color.WHITE);
                startService(new Intent(this, MusicService.class).putExtra("action", "shake_the_phone"));
                break;
            case R.id.reverse:
                Settings.save_as("shake_the_phone", true, "b");
                Settings.save("shake_type", "reverse");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.do_nothing).setBackgroundColor(Color.WHITE);
                findViewById(R.id.next).setBackgroundColor(Color.WHITE);
                findViewById(R.id.previous).setBackgroundColor(Color.WHITE);
                findViewById(R.id.play_pause).setBackgroundColor(Color.WHITE);
                findViewById(R.id.forward).setBackgroundColor(Color.WHITE);
                startService(new Intent(this, MusicService.class).putExtra("action", "shake_the_phone"));
                break;
            case R.id.do_nothing:
                // Only the flag is cleared; the previous shake_type stays stored, and onCreate
                // ignores it while the flag is false.
                Settings.save_as("shake_the_phone", false, "b");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.next).setBackgroundColor(Color.WHITE);
                findViewById(R.id.previous).setBackgroundColor(Color.WHITE);
                findViewById(R.id.play_pause).setBackgroundColor(Color.WHITE);
                findViewById(R.id.reverse).setBackgroundColor(Color.WHITE);
                findViewById(R.id.forward).setBackgroundColor(Color.WHITE);
                startService(new Intent(this, MusicService.class).putExtra("action", "shake_the_phone"));
                break;
            case R.id.normal:
                // Resets the force to the same default onCreate falls back to and shows its square
                // root, 16.58, with the same truncation.
                Settings.save_as("shake_force", 275f, "f");

                String string = "" + Math.sqrt(275f);
                int index = string.indexOf(".");
                try {
                    string = string.substring(0, index) + string.substring(index, index + 3);
                } catch (Throwable e) {
                    string = string.substring(0, index) + string.substring(index, index + 2);
                }
                textView.setText(string);
                break;
            case R.id.okay_and_close:
                // Closing does not stop a running measurement; its listener still saves the result
                // and clears the static flag.
                finish();
                break;
        }
    }

    private void measureShake() {
        final SensorManager sensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
        // Without a sensor manager or an accelerometer, no listener is registered.
        Sensor sensor = sensorManager != null ? sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) : null;
        // Sets the shared toast length to short for every later ShowToast call, not only those
        // from this screen.
        ShowToast.length = Toast.LENGTH_SHORT;
        if (sensor != null)
            sensorManager.registerListener(new SensorEventListener() {
                // Holds the qualifying samples for this measurement only; each call to
                // measureShake creates a new listener and list.
                ArrayList<Float> arrayList = new ArrayList<>();
                public void onSensorChanged(SensorEvent sensorEvent) {
                    final float x = sensorEvent.values[0];
                    final float y = sensorEvent.values[1];
                    final float z = sensorEvent.values[2];
                    // Squared magnitude, kept without a square root: a reading of (0, 0, 9.8)
                    // gives 96.04.
                    float acceleration = x * x + y * y + z * z;

                    // Only readings above 110, a magnitude of about 10.49, are collected, so the
                    // (0, 0, 9.8) reading above is ignored.
                    if (acceleration > 110f)
                        arrayList.add(acceleration);

                    // After fifteen qualifying readings the listener unregisters itself and saves
                    // their mean: readings averaging 400 store 400 and display "20.0".
                    if (arrayList.size() == 15) {
                        sensorManager.unregisterListener(this);
                        acceleration = 0f;
                        for (Float number : arrayList)
                            acceleration += number;
                        acceleration /= arrayList.size();
                        Settings.save_as("shake_force", acceleration, "f");

                        String string = "" + Math.sqrt(acceleration);
                        int index = string.indexOf(".");
                        try {
                            string = string.substring(0, index) + string.substring(index, index + 3);
                        } catch (Throwable e) {
                            string = string.substring(0, index) + string.substring(index, index + 2);
                        }

                        final String finalString = string;
                        // Events arrive on the secondary handler thread, so view updates go to the
                        // UI thread; the catch absorbs the case where onDestroy has already nulled
                        // the static views.
                        runOnUiThread(new Runnable() {
                            public void run() {
                                try {
                                    shake_the_phone.setBackgroundColor(Color.WHITE);
                                    textView.setText(finalString);
                                } catch (Throwable e) {
                                }
                            }
                        });
                        // Cleared on the sensor thread right after posting, so a new measurement
                        // can start before the UI update has run.
                        measuring = false;
                    }
                }

                public void onAccuracyChanged(Sensor sensor, int accuracy) {
                    //do nothing
                }
            }, sensor, 150000, MusicService.secondary_thread_handler);
    }

    protected void onDestroy() {
        super.onDestroy();
        // Drops the static references so they stop holding this destroyed screen's views; a
        // measurement that finishes afterwards then updates nothing visible.
        shake_the_phone = textView = null;
    }

}
