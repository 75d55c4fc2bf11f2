/*
 * Shows a dialog-sized screen for choosing how the song list is sorted. On creation it reads the
 * saved sort_by and sort_order settings and highlights the matching button. Each sort button press
 * writes both settings, asks MusicService to reload and closes the screen. sort_order is stored as
 * "asc" for ascending and as an empty string for descending, and the highlighting code treats any
 * value other than "asc" as descending. Two touch-repeat controls page through the button list,
 * and an info button opens the Warning screen with a note about stacking sorts.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

public class Sort_Songs extends General_Activity {

    /**
     * Paged by the up and down controls; looked up once in onCreate after the layout is set.
     */
    private ScrollView scrollView;

    /**
     * Overlap in pixels kept between scroll pages: 31 density-independent units converted with the
     * screen density, e.g. density 2.0 gives 62 px. Stays 0 until onCreate runs.
     */
    private float scrollStep = 0;
    /**
     * Extra key under which warningText is passed to the Warning activity.
     */
    private final String warningKey = "warning_message";
    private final String warningText = "Note: Sorting a list multiple times with different values will give you multi sort effect." +
            "\nFor example if you sort a list with \"Duration-shorter-first\",then if you sort the same list again with \"Date-added-newer-first\",then the list will show the newer songs first but" +
            " if multiple songs are added at the same time,then those songs are listed according to their duration showing the shorter ones first." +
            "\nWhen you perform \"Reset-Song_List\",all multi sorts are cleared.";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Converted to pixels from the display density so the overlap looks the same size on
        // screens of different density; it is truncated to int where used.
        scrollStep = getResources().getDisplayMetrics().density * 31F;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sort_songs);
        scrollView = findViewById(R.id.scrollView);
        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);

        // Each press scrolls by the visible height minus scrollStep, so scrollStep pixels of the
        // previous view stay on screen as context; e.g. a 700 px tall ScrollView at density 2.0
        // moves 700 - 62 = 638 px. The height is read at click time, so it is the laid-out size
        // rather than the size during onCreate.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollStep);
            }
        }));

        // Same step as the up control with the sign reversed, moving the content the other way by
        // height minus scrollStep.
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollStep);
            }
        }));

        // Makes the window span the screen width while its height follows the content, giving a
        // dialog-like sheet.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Defaults of name and asc mean that with nothing saved yet the filename ascending button
        // is the one highlighted.
        String sort_by = Settings.get("sort_by", "name");
        String sort_order = Settings.get("sort_order", "asc");

        // Only one button gets the highlight colour, and if sort_by holds a value matching no case
        // nothing is highlighted. Each key here must match the string written in onClick, e.g. the
        // date buttons save "date" and the path buttons save "uri_of_the_file".
        switch (sort_by) {

            case "album":

                // Any sort_order other than "asc", including the empty string saved for
                // descending, falls to default and marks the descending button.
                switch (sort_order) {

                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.album_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;
                    default:

                        //marking the selected dsc button
                        findViewById(R.id.album_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;

            case "artist":

                switch (sort_order) {

                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.artist_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;
                    default:

                        //marking the selected dsc button
                        findViewById(R.id.artist_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;

            case "date":

                switch (sort_order) {

                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.date_added_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;
                    default:

                        //marking the selected dsc button
                        findViewById(R.id.date_added_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;

            case "duration":

                switch (sort_order) {

                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.duration_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;
                    default:

                        //marking the selected dsc button
                        findViewById(R.id.duration_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;

            case "name":

                switch (sort_order) {
                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.filename_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;

                    default:

                        //marking the selected dsc button
                        findViewById(R.id.filename_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;

            case "size":

                switch (sort_order) {

                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.size_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;
                    default:

                        //marking the selected dsc button
                        findViewById(R.id.size_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;

            case "title":

                switch (sort_order) {

                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.title_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;
                    default:

                        //marking the selected dsc button
                        findViewById(R.id.title_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;

            // The path buttons are stored under this key, so changing the saved string means
            // changing it here and in onClick together.
            case "uri_of_the_file":

                switch (sort_order) {

                    case "asc":

                        //marking the selected asc button
                        findViewById(R.id.path_to_the_file_asc).setBackgroundColor(App.getColorFromResource(R.color.background));
                        break;
                    default:

                        //marking the selected dsc button
                        findViewById(R.id.path_to_the_file_dsc).setBackgroundColor(App.getColorFromResource(R.color.background));
                }

                break;
        }
    }

    /**
     * Receives the clicked view and branches on its id; case labels on R.id values need those ids
     * to be compile-time constants. Sort buttons all follow the same three steps: write sort_by
     * and sort_order, send MusicService an intent with action "reload", then finish so the user
     * lands back on the list.
     */
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.album_asc:

                // Both settings are written before the reload intent is started, so they are
                // already stored by the time the reload request goes out.
                Settings.save("sort_by", "album");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.album_dsc:

                Settings.save("sort_by", "album");
                // Descending is saved as an empty string rather than a named value; onCreate
                // recognises it only because it is not "asc".
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.artist_asc:

                Settings.save("sort_by", "artist");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.artist_dsc:

                Settings.save("sort_by", "artist");
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            // Closes without saving or reloading, leaving the current sort untouched.
            case R.id.close:

                finish();
                break;

            case R.id.date_added_asc:

                Settings.save("sort_by", "date");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.date_added_dsc:

                Settings.save("sort_by", "date");
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.duration_asc:

                Settings.save("sort_by", "duration");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.duration_dsc:

                Settings.save("sort_by", "duration");
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.filename_asc:

                Settings.save("sort_by", "name");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.filename_dsc:
                Settings.save("sort_by", "name");
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.info:

                // Opens the note on top of this screen without finishing it, so the user comes
                // back to the sort choices; the text goes under warningKey along with a button
                // label and a hide_cancel flag.
                Intent warning=new Intent(this, Warning.class);
                warning.putExtra(warningKey, warningText).putExtra("confirmation_button_text","Got it").putExtra("hide_cancel",true);
                startActivity(warning);

                break;

            case R.id.path_to_the_file_asc:

                // File-path sorting is stored as "uri_of_the_file", the same key onCreate checks
                // to highlight the path buttons.
                Settings.save("sort_by", "uri_of_the_file");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.path_to_the_file_dsc:

                Settings.save("sort_by", "uri_of_the_file");
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.size_asc:

                Settings.save("sort_by", "size");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.size_dsc:

                Settings.save("sort_by", "size");
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.title_asc:

                Settings.save("sort_by", "title");
                Settings.save("sort_order", "asc");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;

            case R.id.title_dsc:

                Settings.save("sort_by", "title");
                Settings.save("sort_order", "");
                startService(new Intent(this, MusicService.class).putExtra("action", "reload"));
                finish();

                break;
        }
    }

}
