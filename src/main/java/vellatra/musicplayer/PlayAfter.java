/*
 * Dialog where the user keys in a number on digit buttons and sends it back to another component.
 * The number goes into the "place_after" extra of the Intent passed in under "reply", and that
 * Intent is then sent according to its "type" extra. The up and down buttons page the keypad's
 * ScrollView while held, through RepeatedAction. The optional "position" extra is shown one-based
 * in a label and hidden when absent.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class PlayAfter extends General_Activity {
    private float scrollStep = 0f;
    private ScrollView scrollView;

    private Intent intent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.schedule_a_song);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        // 31 dp converted to pixels; each page scroll leaves this much overlap. At density 2 it is
        // 62 px.
        scrollStep = 31 * displayMetrics.density;

        scrollView = findViewById(R.id.scrollView);

        View up_button = findViewById(R.id.up);
        View down_button = findViewById(R.id.down);

        up_button.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Moves by the view height less the overlap, so a 500 px view with a 62 px step
                // moves 438 px and keeps a strip of the previous page visible.
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollStep);
            }
        }));

        down_button.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollStep);
            }
        }));

        // -1 is the sentinel for no position. The value is zero-based, so 0 is shown as " (1)".
        int position = getIntent().getIntExtra("position", -1);
        if (position == -1)
            findViewById(R.id.position).setVisibility(View.GONE);
        else
            ((TextView) findViewById(R.id.position)).setText(" (" + (position + 1) + ")");
        // The reply Intent is kept for onClick, which fills and sends it; both send buttons need
        // it to be present.
        intent = getIntent().getParcelableExtra("reply");

        // Full width, wrap-content height.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.delete:
                // The delete button clears the play_after field through SetText.deleteText.
                SetText.deleteText(findViewById(R.id.play_after));
                break;

            case R.id.okay_and_close:
                // An empty field makes Integer.valueOf throw NumberFormatException here. There is
                // no break, so this case falls through into play_next and shares its dispatch.
                int place_after =Integer.valueOf(((TextView) findViewById(R.id.play_after)).getText().toString());
                intent.putExtra("place_after", place_after);
            case R.id.play_next:
                // The id check keeps the fall-through from okay_and_close from overwriting the
                // typed value with 0; only a direct play_next press sends 0.
                if (view.getId() == R.id.play_next) {
                    intent.putExtra("place_after", 0);
                }
                // The sender chooses the delivery: "a" starts an activity, "b" broadcasts, and any
                // other value or no type starts a service.
                String type=intent.getStringExtra("type");
                if(type!=null) {
                    switch (type) {
                        case "a":
                            startActivity(intent);
                            break;

                        case "b":
                            sendBroadcast(intent);
                            break;

                        default:
                            startService(intent);
                    }
                }
                else
                {
                    startService(intent);
                }
                // The dialog closes only after the reply has been sent.
                finish();
                break;

            case R.id.close:
                finish();
                break;

            case R.id.one:
                // Each digit button passes its own digit to SetText.setText for the play_after
                // field, with the same 200 argument every time.
                SetText.setText(findViewById(R.id.play_after), 200, "1");
                break;

            case R.id.two:
                SetText.setText(findViewById(R.id.play_after), 200, "2");
                break;

            case R.id.three:
                SetText.setText(findViewById(R.id.play_after), 200, "3");
                break;

            case R.id.four:
                SetText.setText(findViewById(R.id.play_after), 200, "4");
                break;

            case R.id.five:
                SetText.setText(findViewById(R.id.play_after), 200, "5");
                break;

            case R.id.six:
                SetText.setText(findViewById(R.id.play_after), 200, "6");
                break;

            case R.id.seven:
                SetText.setText(findViewById(R.id.play_after), 200, "7");
                break;

            case R.id.eight:
                SetText.setText(findViewById(R.id.play_after), 200, "8");
                break;

            case R.id.nine:
                SetText.setText(findViewById(R.id.play_after), 200, "9");
                break;

            case R.id.zero:
                SetText.setText(findViewById(R.id.play_after), 200, "0");
                break;
        }
    }
}
