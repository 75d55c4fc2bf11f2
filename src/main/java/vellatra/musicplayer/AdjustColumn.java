/*
 * An activity that previews the song-list grid with 45 identical sample rows and lets the user
 * pick which optional fields (album, artist, duration, size) appear and how many columns the grid
 * uses, kept separately for portrait and landscape. onCreate reads the saved choices for the
 * current orientation, applies them to the adapter and grid, and highlights the buttons that
 * match. onClick handles every button: it writes the choice under a key for the current
 * orientation through Settings, sends an intent to MusicService, and updates the preview and the
 * button labels and colours. The portrait field is the shared state that decides which keys are
 * read and written.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;

public class AdjustColumn extends General_Activity {
    /**
     * True unless the configuration reports landscape, so any other orientation value counts as
     * portrait. Every handler in onClick uses it to choose between the keys ending in
     * _for_portrait and _for_landscape, so it must match the screen the user is editing.
     */
    private boolean portrait;
    private GridView gridView;
    /**
     * Holds which field views (album, artist, duration, size) are shown in each row.
     * set_view_visible_invisible changes this state and then reattaches the adapter so the grid
     * picks it up.
     */
    private SimpleAdapter3 simpleAdapter3;
    private ScrollView scrollView;
    /**
     * Pixel margin subtracted from each page scroll, set in onCreate from 31dp; for example a
     * density of 2.0 gives 62px. The up and down handlers cast it to int.
     */
    private float scrollMarginPx = 0;
    /**
     * Labels for the add and remove buttons of each field: "Added" and "Removed" mark the state
     * currently in force, while "Add" and "Remove" mark the action still available. Each field's
     * pair is kept in step: one button shows a past-tense label and the other a present-tense one.
     */
    private final String added = "Added";
    private final String add    = "Add";
    private final String removed = "Removed";
    private final String remove = "Remove";


    @Override protected void onCreate(Bundle savedInstanceState) {
        float scroll_margin_in_dp = 31;
        // Converts the 31dp margin to pixels with the display density; at density 3.0 this is 31 *
        // 3.0 = 93px, and the float is kept and only truncated when a scroll distance is computed.
        scrollMarginPx = scroll_margin_in_dp * getResources().getDisplayMetrics().density;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.adjust_column);
        scrollView = (ScrollView) findViewById(R.id.scrollView);

        gridView = (GridView) findViewById(R.id.adjust_column_grid);

        // Read once here; onClick later changes the field directly when it requests a new
        // orientation.
        portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
        ArrayList<SongItem> songItems = new ArrayList<>();
        // Size and time strings are formatted once and shared by every sample row, since all 45
        // rows carry the same values.
        String size = GetTimeSize.getSize(6000000);
        String time = GetTimeSize.getTime(300000);

        // sample entries shown as a preview of the column layout
        for(int i = 0; i < 45; i++)
            songItems.add(new SongItem(null, i, null, 6000000, size, "This is a very good song.mp3", 0, 300000, time, "Album", "Artist"));
        // Column names handed to SimpleAdapter3, in the order display name, album, duration, size,
        // artist; how the adapter maps them to views is decided inside that class.
        String[] from_names = new String[]{MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST};
        int layout = R.layout.layout_for_list_view;
        simpleAdapter3 = new SimpleAdapter3(songItems, this, layout, from_names);

        // Portrait branch: highlights the portrait button, then for each optional field reads its
        // saved flag and either shows the field and marks its add button, or labels its remove
        // button as removed.
        if(portrait){
            findViewById(R.id.portrait).setBackgroundColor(App.getColorFromResource(R.color.background));
            // get_as with type "b" and default false is cast to Boolean, so on a first run, with
            // nothing saved, all four fields stay hidden and every remove button reads "Removed".
            // Button pairs map as 1 album, 2 duration, 3 size, 4 artist.
            if((Boolean)Settings.get_as("album_visible_for_portrait", "b", false)){
                simpleAdapter3.makeVisible(R.id.album);
                TextView textView = (TextView)findViewById(R.id.add1);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove1)).setText(removed);

            if((Boolean)Settings.get_as("artist_visible_for_portrait", "b", false)){
                simpleAdapter3.makeVisible(R.id.artist);
                TextView textView = (TextView)findViewById(R.id.add4);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove4)).setText(removed);

            if((Boolean)Settings.get_as("duration_visible_for_portrait", "b", false)){
                simpleAdapter3.makeVisible(R.id.duration);
                TextView textView = (TextView)findViewById(R.id.add2);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove2)).setText(removed);

            if((Boolean)Settings.get_as("size_visible_for_portrait", "b", false)){
                simpleAdapter3.makeVisible(R.id.size);
                TextView textView = (TextView)findViewById(R.id.add3);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove3)).setText(removed);

            // The default -1 means auto-fit: it equals GridView.AUTO_FIT, so the stored value goes
            // straight to setNumColumns. The switch only highlights a button for -1 and 1 to 10;
            // any other stored value is still applied to the grid but leaves every column button
            // unhighlighted.
            int original_number_of_columns = (int)Settings.get_as("number_of_columns_for_portrait", "i", -1);
            gridView.setNumColumns(original_number_of_columns);
            switch (original_number_of_columns){
                case -1: findViewById(R.id.auto_fit1).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 1: findViewById(R.id.one).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 2: findViewById(R.id.two).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 3: findViewById(R.id.three).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 4: findViewById(R.id.four).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 5: findViewById(R.id.five).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 6: findViewById(R.id.six).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 7: findViewById(R.id.seven).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 8: findViewById(R.id.eight).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 9: findViewById(R.id.nine).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 10: findViewById(R.id.ten).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
            }
        }else{//landscape
            // Landscape branch mirrors the portrait one with the same buttons but reads the keys
            // ending in _for_landscape, so each orientation keeps its own layout.
            findViewById(R.id.landscape).setBackgroundColor(App.getColorFromResource(R.color.background));

            if((Boolean)Settings.get_as("album_visible_for_landscape", "b", false)){
                simpleAdapter3.makeVisible(R.id.album);
                TextView textView = (TextView)findViewById(R.id.add1);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove1)).setText(removed);

            if((Boolean)Settings.get_as("artist_visible_for_landscape", "b", false)){
                simpleAdapter3.makeVisible(R.id.artist);
                TextView textView = (TextView)findViewById(R.id.add4);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove4)).setText(removed);

            if((Boolean)Settings.get_as("duration_visible_for_landscape", "b", false)){
                simpleAdapter3.makeVisible(R.id.duration);
                TextView textView = (TextView)findViewById(R.id.add2);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove2)).setText(removed);

            if((Boolean)Settings.get_as("size_visible_for_landscape", "b", false)){
                simpleAdapter3.makeVisible(R.id.size);
                TextView textView = (TextView)findViewById(R.id.add3);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView.setText(added);
            }else ((TextView)findViewById(R.id.remove3)).setText(removed);

            int  original_number_of_columns = (int)Settings.get_as("number_of_columns_for_landscape", "i", -1);
            gridView.setNumColumns(original_number_of_columns);
            switch (original_number_of_columns){
                case -1: findViewById(R.id.auto_fit1).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 1: findViewById(R.id.one).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 2: findViewById(R.id.two).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 3: findViewById(R.id.three).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 4: findViewById(R.id.four).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 5: findViewById(R.id.five).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 6: findViewById(R.id.six).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 7: findViewById(R.id.seven).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 8: findViewById(R.id.eight).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 9: findViewById(R.id.nine).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
                case 10: findViewById(R.id.ten).setBackgroundColor(App.getColorFromResource(R.color.background)); break;
            }
        }
        // The adapter is attached only after the makeVisible calls, so the first layout of the
        // grid already reflects the saved fields.
        gridView.setAdapter(simpleAdapter3);
        // Both scroll views get RepeatedAction touch listeners wrapping a click action; each step
        // moves the ScrollView by its own height minus the margin, so part of the previous page
        // stays in view.
        final View up = findViewById(R.id.up);
        final View down = findViewById(R.id.down);
        up.setOnTouchListener(new RepeatedAction(new OnClickListener() {
            @Override public void onClick(View view) {
                 // A positive dy increases the scroll offset, moving toward the end of the
                 // content; with a 800px tall view and a 62px margin each step is 738px.
                 scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollMarginPx);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new OnClickListener() {
            @Override public void onClick(View view) {
                 // The same distance in the opposite direction, moving back toward the top of the
                 // content.
                 scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollMarginPx);
            }
        }));

        // Keeps the window full width but lets its height follow the content instead of filling
        // the screen.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * @param id_of_the_view    -> id of the view to make visible or invisible
     * @param visible_invisible -> View.VISIBLE shows the view, any other value hides it
     */
    private synchronized void set_view_visible_invisible(int id_of_the_view, int visible_invisible){
        // The first visible position is taken before the adapter changes, because setAdapter below
        // resets the grid to the top; setSelection then brings the user back to the same row.
        // Callers pass View.VISIBLE or View.GONE; the method is synchronized on the activity.
        int position = gridView.getFirstVisiblePosition();
        if(visible_invisible == View.VISIBLE) simpleAdapter3.makeVisible(id_of_the_view);
        else simpleAdapter3.makeInvisible(id_of_the_view);
        // Reattaching the same adapter forces the grid to rebuild its rows, so the new field
        // visibility shows up on rows already on screen.
        gridView.setAdapter(simpleAdapter3);
        gridView.setSelection(position);
    }

    public void onClick(View view) {
        Intent intent;
        // Each add or remove case saves the flag for the current orientation, starts MusicService
        // with action adjust_columns and the field type, and updates the preview and labels. Each
        // column case saves the count, applies it to the grid, starts the service with
        // set_number_of_columns, and moves the highlight to the pressed button.
        switch (view.getId()){
            case R.id.landscape:
                // Only acts when the orientation actually changes; portrait is flipped at once so
                // later clicks write the landscape keys even before any recreation, and if the
                // activity is recreated, onCreate derives portrait again from the configuration.
                if(portrait){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_LANDSCAPE);
                    portrait = false;
                }break;
            case R.id.portrait:
                // Same as the landscape case in reverse: a request is made only when the screen is
                // currently landscape.
                if(!portrait){
                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER_PORTRAIT);
                    portrait = true;
                }break;
            case R.id.add1:
                // Album on: the intent carries add=true and type album. The labels are updated
                // first, then the flag is saved, the service is started, and the preview shows the
                // album view, which ends with the button highlighted.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", true)
                        .putExtra("type", "album");
                ((TextView)view).setText(added);
                ((TextView)findViewById(R.id.remove1)).setText(remove);
                if(portrait) Settings.save_as("album_visible_for_portrait", true, "b");
                else Settings.save_as("album_visible_for_landscape", true, "b");
                startService(intent);
                set_view_visible_invisible(R.id.album, View.VISIBLE);
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                break;
            case R.id.remove1:
                // Album off: sends add=false, resets the add button to its "Add" label and
                // unhighlighted state, saves false for the current orientation and hides the album
                // view in the preview.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", false)
                        .putExtra("type", "album");
                ((TextView)view).setText(removed);
                TextView add1 = (TextView)findViewById(R.id.add1);
                add1.setText(add);
                // White clears the highlight that marks the add button as the active state; the
                // other remove cases and the column-count cases use the same value.
                add1.setBackgroundColor(Color.WHITE);
                if(portrait) Settings.save_as("album_visible_for_portrait", false, "b");
                else Settings.save_as("album_visible_for_landscape", false, "b");
                startService(intent);
                set_view_visible_invisible(R.id.album, View.GONE);
                break;
            case R.id.add2:
                // Duration on: same steps as album with type duration and flag key
                // duration_visible_*, except the preview is updated before the labels change.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", true)
                        .putExtra("type", "duration");
                if(portrait) Settings.save_as("duration_visible_for_portrait", true, "b");
                else Settings.save_as("duration_visible_for_landscape", true, "b");
                startService(intent);
                set_view_visible_invisible(R.id.duration, View.VISIBLE);
                ((TextView)view).setText(added);
                ((TextView)findViewById(R.id.remove2)).setText(remove);
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                break;
            case R.id.remove2:
                // Duration off: saves false, notifies the service, hides the duration view, then
                // resets the add2 button text and colour.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", false)
                        .putExtra("type", "duration");
                if(portrait) Settings.save_as("duration_visible_for_portrait", false, "b");
                else Settings.save_as("duration_visible_for_landscape", false, "b");
                startService(intent);
                set_view_visible_invisible(R.id.duration, View.GONE);
                ((TextView)view).setText(removed);
                TextView add2 = (TextView)findViewById(R.id.add2);
                add2.setText(add);
                add2.setBackgroundColor(Color.WHITE);
                break;
            case R.id.add3:
                // Size on: type size and key size_visible_*, same order as the duration case.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", true)
                        .putExtra("type", "size");
                if(portrait) Settings.save_as("size_visible_for_portrait", true, "b");
                else Settings.save_as("size_visible_for_landscape", true, "b");
                startService(intent);
                set_view_visible_invisible(R.id.size, View.VISIBLE);
                ((TextView)view).setText(added);
                ((TextView)findViewById(R.id.remove3)).setText(remove);
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                break;
            case R.id.remove3:
                // Size off: mirrors the duration removal with type size; add3 loses its highlight.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", false)
                        .putExtra("type", "size");
                if(portrait) Settings.save_as("size_visible_for_portrait", false, "b");
                else Settings.save_as("size_visible_for_landscape", false, "b");
                startService(intent);
                set_view_visible_invisible(R.id.size, View.GONE);
                ((TextView)view).setText(removed);
                TextView add3 = (TextView)findViewById(R.id.add3);
                add3.setText(add);
                add3.setBackgroundColor(Color.WHITE);
                break;
            case R.id.add4:
                // Artist on: type artist and key artist_visible_*; artist uses button pair 4.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", true)
                        .putExtra("type", "artist");
                if(portrait) Settings.save_as("artist_visible_for_portrait", true, "b");
                else Settings.save_as("artist_visible_for_landscape", true, "b");
                startService(intent);
                set_view_visible_invisible(R.id.artist, View.VISIBLE);
                ((TextView)view).setText(added);
                ((TextView)findViewById(R.id.remove4)).setText(remove);
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                break;
            case R.id.remove4:
                // Artist off: saves false for artist, hides the artist view and resets add4.
                intent = new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "adjust_columns")
                        .putExtra("add", false)
                        .putExtra("type", "artist");
                if(portrait) Settings.save_as("artist_visible_for_portrait", false, "b");
                else Settings.save_as("artist_visible_for_landscape", false, "b");
                startService(intent);
                set_view_visible_invisible(R.id.artist, View.GONE);
                ((TextView)view).setText(removed);
                TextView add4 = (TextView)findViewById(R.id.add4);
                add4.setText(add);
                add4.setBackgroundColor(Color.WHITE);
                break;
            case R.id.auto_fit1:
                 // Auto-fit stores -1, the same value onCreate reads back and passes to
                 // setNumColumns, so GridView.AUTO_FIT and the stored -1 stay interchangeable;
                 // both orientation branches set the grid the same way and differ only in the key.
                 if(portrait){
                     Settings.save_as("number_of_columns_for_portrait", -1, "i");
                     gridView.setNumColumns(GridView.AUTO_FIT);
                 }else{
                     Settings.save_as("number_of_columns_for_landscape", -1, "i");
                     gridView.setNumColumns(GridView.AUTO_FIT);
                 }

                 // The service receives -1 as the number for auto-fit, the same encoding used in
                 // Settings.
                 startService(new Intent(AdjustColumn.this, MusicService.class)
                         .putExtra("action", "set_number_of_columns")
                         .putExtra("number", -1));
                 // Highlights the pressed button and clears all ten numeric buttons, so exactly
                 // one column button stays highlighted; every column case below repeats this
                 // pattern, each clearing the other ten.
                 view.setBackgroundColor(App.getColorFromResource(R.color.background));
                 findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                 findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.one:
                // One column: saves 1 under the key for the current orientation, applies it at
                // once, and sends number 1 to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 1, "i");
                    gridView.setNumColumns(1);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 1, "i");
                    gridView.setNumColumns(1);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 1));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.two:
                // Two columns: same pattern with 2; the auto-fit button is among those cleared.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 2, "i");
                    gridView.setNumColumns(2);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 2, "i");
                    gridView.setNumColumns(2);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 2));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.three:
                // Three columns: saves and applies 3, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 3, "i");
                    gridView.setNumColumns(3);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 3, "i");
                    gridView.setNumColumns(3);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 3));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.four:
                // Four columns: saves and applies 4, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 4, "i");
                    gridView.setNumColumns(4);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 4, "i");
                    gridView.setNumColumns(4);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 4));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.five:
                // Five columns: saves and applies 5, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 5, "i");
                    gridView.setNumColumns(5);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 5, "i");
                    gridView.setNumColumns(5);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 5));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.six:
                // Six columns: saves and applies 6, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 6, "i");
                    gridView.setNumColumns(6);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 6, "i");
                    gridView.setNumColumns(6);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 6));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.seven:
                // Seven columns: saves and applies 7, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 7, "i");
                    gridView.setNumColumns(7);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 7, "i");
                    gridView.setNumColumns(7);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 7));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.eight:
                // Eight columns: saves and applies 8, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 8, "i");
                    gridView.setNumColumns(8);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 8, "i");
                    gridView.setNumColumns(8);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 8));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.nine:
                // Nine columns: saves and applies 9, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 9, "i");
                    gridView.setNumColumns(9);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 9, "i");
                    gridView.setNumColumns(9);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 9));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                findViewById(R.id.ten).setBackgroundColor(Color.WHITE);
                break;
            case R.id.ten:
                // Ten columns, the largest count that onCreate can highlight: saves and applies
                // 10, then sends it to the service.
                if(portrait){
                    Settings.save_as("number_of_columns_for_portrait", 10, "i");
                    gridView.setNumColumns(10);
                }else{
                    Settings.save_as("number_of_columns_for_landscape", 10, "i");
                    gridView.setNumColumns(10);
                }

                startService(new Intent(AdjustColumn.this, MusicService.class)
                        .putExtra("action", "set_number_of_columns")
                        .putExtra("number", 10));
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                findViewById(R.id.one).setBackgroundColor(Color.WHITE);
                findViewById(R.id.two).setBackgroundColor(Color.WHITE);
                findViewById(R.id.three).setBackgroundColor(Color.WHITE);
                findViewById(R.id.four).setBackgroundColor(Color.WHITE);
                findViewById(R.id.five).setBackgroundColor(Color.WHITE);
                findViewById(R.id.six).setBackgroundColor(Color.WHITE);
                findViewById(R.id.seven).setBackgroundColor(Color.WHITE);
                findViewById(R.id.eight).setBackgroundColor(Color.WHITE);
                findViewById(R.id.nine).setBackgroundColor(Color.WHITE);
                findViewById(R.id.auto_fit1).setBackgroundColor(Color.WHITE);
                break;
            // Every other case has already saved its choice and notified the service, so closing
            // only needs finish(); as the last case it needs no break.
            case R.id.okay_and_close:
                finish();
        }
    }
}
