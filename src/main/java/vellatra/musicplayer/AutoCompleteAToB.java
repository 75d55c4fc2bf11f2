/*
 * Edits the setting that automatically completes an A-to-B repeat after a gap, using yes/no
 * buttons and a digit keypad that builds a time text. The screen shows the current MainActivity
 * values when opened. "no" clears them at once, while "yes" and the typed gap are stored only in
 * onDestroy.
 */
package vellatra.musicplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class AutoCompleteAToB extends General_Activity {
    /**
     * Local choice that onDestroy uses to decide whether to store the typed gap; it starts from
     * the saved setting.
     */
    private boolean repeatEnabled = false;
    private View gapNumbersView,gapView,yesView,autoCompleteView,timeView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.auto_complete_a_to_b_repeat_points);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        gapView = findViewById(R.id.gap_between_a_and_b);
        gapNumbersView = findViewById(R.id.gap_between_a_and_b_numbers);
        yesView = findViewById(R.id.yes);
        autoCompleteView = findViewById(R.id.auto_complete_a_to_b);
        timeView=findViewById(R.id.time);
        // Restores the saved gap as time text and shows the keypad when the setting is on;
        // otherwise the layout's defaults remain.
        if (MainActivity.auto_complete_a_to_b_repeat) {
            repeatEnabled=true;
            ((TextView)timeView).setText(GetTimeSize.getTime(MainActivity.auto_complete_a_to_b_repeat_gap));
            yesView.setBackgroundColor(App.getColorFromResource(R.color.background));
            gapView.setVisibility(View.VISIBLE);
            gapNumbersView.setVisibility(View.VISIBLE);
            SetText.yes_no_set_text(autoCompleteView, "yes");
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.nine:
                // Each digit key passes its digit with the same 3000 value to SetText, which
                // updates the time text; delete goes through delete_dynamic_time_text.
                SetText.set_dynamic_time_text(timeView,3000 , "9");
                break;
            case R.id.five:
                SetText.set_dynamic_time_text(timeView,3000 , "5");
                break;
            case R.id.eight:
                SetText.set_dynamic_time_text(timeView,3000 , "8");
                break;
            case R.id.seven:
                SetText.set_dynamic_time_text(timeView,3000 , "7");
                break;
            case R.id.four:
                SetText.set_dynamic_time_text(timeView,3000 , "4");
                break;
            case R.id.three:
                SetText.set_dynamic_time_text(timeView,3000 , "3");
                break;
            case R.id.two:
                SetText.set_dynamic_time_text(timeView,3000 , "2");
                break;
            case R.id.one:
                SetText.set_dynamic_time_text(timeView,3000 , "1");
                break;
            case R.id.zero:
                SetText.set_dynamic_time_text(timeView,3000 , "0");
                break;
            case R.id.six:
                SetText.set_dynamic_time_text(timeView,3000 , "6");
                break;
            case R.id.delete:
                SetText.delete_dynamic_time_text(timeView);
                break;
            // Writes -1 and false to MainActivity immediately, so turning the feature off does not
            // depend on onDestroy.
            case R.id.no:
                repeatEnabled=false;
                yesView.setBackgroundColor(Color.WHITE);
                gapNumbersView.setVisibility(View.GONE);
                gapView.setVisibility(View.GONE);
                SetText.yes_no_set_text(autoCompleteView, "no");
                MainActivity.auto_complete_a_to_b_repeat_gap = -1;
                MainActivity.auto_complete_a_to_b_repeat=false;
                break;
            case R.id.yes:
                // Only highlights the button and reveals the keypad; nothing is stored until
                // onDestroy reads the typed time.
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                gapView.setVisibility(View.VISIBLE);
                gapNumbersView.setVisibility(View.VISIBLE);
                SetText.yes_no_set_text(autoCompleteView, "yes");
                repeatEnabled=true;
                break;
            case R.id.okay_and_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The time text is converted to milliseconds, and a result of 0 stores nothing: after "no"
        // then "yes" with such a time the setting stays off, and a setting that was already on
        // keeps its previous gap.
        if (repeatEnabled) {
            int milliseconds = GetTimeSize.getMilliSeconds(GetTimeSize.get_time_value_from_time_text(((TextView)timeView).getText().toString()));
            if (milliseconds > 0) {
                MainActivity.auto_complete_a_to_b_repeat_gap = milliseconds;
                MainActivity.auto_complete_a_to_b_repeat = true;
            }
        }
    }
}
