/*
 * Shows a dialog-width developer information screen with an English/Bengali toggle, two buttons
 * that page a ScrollView, and a control that shows or hides the heading. The language choice lives
 * in static flags, so a later instance reopens with the same highlighted language and heading for
 * as long as the process lives. onCreate wires the paging buttons and restores the language, and
 * onClick handles each button after that.
 */
package vellatra.musicplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class AboutTheDeveloper extends General_Activity {
    /**
     * Static so the choice outlives this activity; after any language click exactly one of
     * isEnglish and isBengali is true, and English is the starting state.
     */
    static boolean isEnglish = true;
    static boolean languageUnused;
    static boolean isBengali;
    TextView info;
    TextView heading;
    ScrollView scrollView;
    /**
     * Overlap between pages in pixels, 31 density-independent pixels, so each paging step leaves
     * that strip of the previous page in view; at density 2.0 it is 62 px.
     */
    float scrollStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_the_developer);
        heading = findViewById(R.id.textView2);
        info = findViewById(R.id.info);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        scrollStep = 31 * displayMetrics.density;
        scrollView = findViewById(R.id.scrollView);
        View up, down;
        up = findViewById(R.id.up);
        down = findViewById(R.id.down);
        // Each step moves by the visible height minus scrollStep, e.g. a 600 px view at density
        // 2.0 moves 538 px.
        RepeatedAction upRepeatedAction = new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, scrollView.getHeight() -
                        (int) scrollStep);
            }
        });
        RepeatedAction downRepeatedAction = new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight() +
                        (int) scrollStep);
            }
        });
        up.setOnTouchListener(upRepeatedAction);
        down.setOnTouchListener(downRepeatedAction);
        // When neither flag is set, no language button is highlighted and the layout's default
        // heading stays.
        if (isEnglish) {
            findViewById(R.id.english).setBackgroundColor(App.getColorFromResource(R.color.background));
        } else if (isBengali) {
            findViewById(R.id.bengali).setBackgroundColor(App.getColorFromResource(R.color.background));
            heading.setText(getString(R.string.about_the_developer_bengali));
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.bengali:
                isEnglish = false;
                isBengali = true;
                languageUnused = false;
                heading.setText(getString(R.string.about_the_developer_bengali));
                findViewById(R.id.english).setBackgroundColor(Color.WHITE);
                findViewById(R.id.bengali).setBackgroundColor(App.getColorFromResource(R.color.background));
                break;
            case R.id.close:
                finish();
                break;
            case R.id.english:
                isEnglish = true;
                isBengali = false;
                languageUnused = false;
                heading.setText(getString(R.string.about_the_developer_english));
                findViewById(R.id.english).setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.bengali).setBackgroundColor(Color.WHITE);
                break;
            case R.id.info:
                // Toggles the heading, and the label always names what the next tap will do.
                if (heading.getVisibility() == View.GONE) {
                    heading.setVisibility(View.VISIBLE);
                    info.setText("Know less");
                } else {
                    heading.setVisibility(View.GONE);
                    info.setText("Know more");
                }
                break;
        }
    }
}
