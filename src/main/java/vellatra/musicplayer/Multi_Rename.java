/*
 * Dialog for renaming the selected songs. Three modes read text fields: text added before and
 * after the name, matched text replaced, or the whole name replaced. A fourth mode sends only the
 * action "rename_selected_remove_dots_numbers_spaces". Each OK button checks its input, shows a
 * toast and stays open on empty or equal texts. Otherwise it sends MusicService one action with
 * the texts as string extras and closes.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ScrollView;

public class Multi_Rename extends General_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // Read before super.onCreate; 31 dp in pixels, e.g. 93 at density 3.0, subtracted from
        // each page step.
        scrollStepPx = 31 * getResources().getDisplayMetrics().density;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.multi_rename);

        scrollView = findViewById(R.id.scrollView);

        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);

        // Scrolls toward the bottom by the visible height less the overlap; the down listener
        // scrolls the same amount toward the top.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollStepPx);
            }
        }));

        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollStepPx);
            }
        }));

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    private ScrollView scrollView;
    private float scrollStepPx = 0.0f;

    // extras are given as alternating key/value pairs
    private void startService(String action, String action_val, String... extras)
    {
        // The first key and value are put separately, so callers pass "action" and its value ahead
        // of the varargs.
        Intent i = new Intent(this, MusicService.class)
                .putExtra(action, action_val);

        // j advances twice per pass, once in extras[++j] and once in the header: for
        // ("preAdd","a","postAdd","b") it puts preAdd=a at j=0 and postAdd=b at j=2. An odd count
        // makes the last ++j index past the end and throw ArrayIndexOutOfBoundsException.
        for (int j = 0; j < extras.length; j++) {
            i.putExtra(extras[j], extras[++j]);
        }
        startService(i);
    }

    public void onClick(View view) 
    {
        switch (view.getId())
        {
            case R.id.okay_and_close2: {
                String preAdd = ((EditText) findViewById(R.id.edit_text3)).getText().toString();
                String postAdd = ((EditText) findViewById(R.id.edit_text4)).getText().toString();

                // Either text alone is enough; the request is refused only when both are empty,
                // and then no service call is made.
                if (preAdd.equals("") && postAdd.equals(""))
                {
                    ShowToast.showToast(this, "Please give some text to add with the name.");
                    return;
                }

                startService("action", "rename_selected_with_preAdd_postAdd", "preAdd", preAdd, "postAdd",postAdd);
                finish();
            }
            break;

            case R.id.okay_and_close: {
                String replace_with, match = ((EditText) findViewById(R.id.edit_text)).getText().toString();

                // An empty match text is refused before the replacement field is even read.
                if (match.equals("")) {
                    ShowToast.showToast(this, "Please give some text to match with.");
                    return;
                }

                else {
                    replace_with = ((EditText) findViewById(R.id.edit_text2)).getText().toString();

                    // The check ignores case, so "Song" and "song" count as the same and are
                    // refused. An empty replacement differs from any non-empty match and is
                    // accepted.
                    if (replace_with.equalsIgnoreCase(match)) {
                        ShowToast.showToast(this, "Both matching text and replacement text must not be same.");
                        return;
                    }

                    else {
                        startService("action", "rename_selected_with_matching", "match", match, "replace_with", replace_with);
                        finish();
                    }
                }
            }
            break;

            case R.id.okay_and_close3: {
                // No check here: an empty replacement text is sent as is.
                startService("action", "rename_selected_with_complete_replacement", "replacement", ((EditText) findViewById(R.id.edit_text5)).getText().toString());
                finish();
            }
            break;

            case R.id.okay_and_close4: {
                String replace_with = ((EditText) findViewById(R.id.edit_text5)).getText().toString();
                // Sends only the action, with no extras.
                startService("action", "rename_selected_remove_dots_numbers_spaces");
                finish();
            }
            break;

            case R.id.close:
                finish();
                break;
        }
    }
}
