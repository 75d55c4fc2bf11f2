/*
 * Shows a pop-up chooser of song lists and marks the one named by MusicService.current_list with
 * the background colour. Tapping a fixed list asks MusicService for "show_list" with that list's
 * name and closes the chooser. The playlist and folder entries open their own chooser screens
 * instead. The name strings sent in onClick must match the ones tested in onCreate, or the next
 * time the chooser opens it marks the playlist entry instead. The up and down buttons page the
 * scroll view through RepeatedAction touch listeners.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

public class Lists extends General_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.all_the_lists);
        // The window takes the full width but only the height of its content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);

        // 31 dp converted to pixels by the screen density, e.g. density 2.0 gives 62.0; each page
        // step scrolls by the view height minus this, so that strip of the previous page stays in
        // view.
        scrollStepPx = 31 * getResources().getDisplayMetrics().density;

        scrollView = findViewById(R.id.scrollView);

        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);

        // A positive dy scrolls toward the bottom, by the visible height less the overlap; the
        // (int) cast truncates, so density 1.5 gives 46.5 and a 46 px overlap.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                scrollView.smoothScrollBy(0, scrollView.getHeight()-(int)scrollStepPx);
            }}));

        // Same step with the sign flipped, so it scrolls toward the top.
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight()+(int)scrollStepPx);
            }}));

        // Cleared only by the folder case; it keeps a folder list from also falling to the
        // switch's default and marking the playlist entry.
        boolean other_lists = true;

        // Folder lists are recognised by prefix rather than an exact name, so they can't be a
        // switch case; a null current_list throws here.
        if (MusicService.current_list.startsWith("show_folder")) {
            other_lists = false;
            findViewById(R.id.show_folder_list).setBackgroundColor(App.getColorFromResource(R.color.background));
        }

        // Any name not listed below, such as a user playlist's, falls to default and marks the
        // playlist entry.
        if (other_lists)
            switch (MusicService.current_list)
            {
                case "HIDDEN_SONGS":
                    findViewById(R.id.hidden_songs).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "COMPLETELY_PLAYED":
                    findViewById(R.id.completely_played).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "RECENTLY_PLAYED":
                    findViewById(R.id.recently_played).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "all_songs":
                    findViewById(R.id.all_songs).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "VIDEO_SONGS":
                    findViewById(R.id.video_songs).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "ringtones":
                    findViewById(R.id.ringtones).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
                case "bookmarked songs":
                    findViewById(R.id.bookmarked_songs).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;

                default:
                    findViewById(R.id.play_lists).setBackgroundColor(App.getColorFromResource(R.color.background));
                    break;
            }
    }

    /**
     * Assigned in onCreate before the scroll listeners are attached, so they always see a view.
     */
    private ScrollView scrollView;
    /**
     * Overlap in pixels for each page step; stays 0 until onCreate sets it.
     */
    private float scrollStepPx = 0.0f;

    /**
     * Dispatches on the tapped view's id. Each fixed-list entry sends the same name string
     * onCreate compares against, then closes this chooser.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.hidden_songs: {

                startService(new Intent(Lists.this, MusicService.class)
                        .putExtra("action", "show_list")
                        .putExtra("name", "HIDDEN_SONGS"));

                finish();
            }
            break;

            case R.id.completely_played: {

                startService(new Intent(Lists.this, MusicService.class)
                        .putExtra("action", "show_list")
                        .putExtra("name", "COMPLETELY_PLAYED"));

                finish();
            }
            break;
            case R.id.recently_played: {

                startService(new Intent(Lists.this, MusicService.class)
                        .putExtra("action", "show_list")
                        .putExtra("name", "RECENTLY_PLAYED"));

                finish();
            }
            break;
            case R.id.all_songs: {

                startService(new Intent(Lists.this, MusicService.class)
                            .putExtra("action", "show_list")
                            .putExtra("name", "all_songs"));

                finish();
            }
            break;
            case R.id.video_songs: {

                startService(new Intent(Lists.this, MusicService.class)
                        .putExtra("action", "show_list")
                        .putExtra("name", "VIDEO_SONGS"));

                finish();
            }
            break;
            case R.id.ringtones: {

                startService(new Intent(Lists.this, MusicService.class)
                        .putExtra("action", "show_list")
                        .putExtra("name", "ringtones"));

                finish();
            }
            break;
            case R.id.bookmarked_songs: {

                startService(new Intent(Lists.this, MusicService.class)
                        .putExtra("action", "show_list")
                        .putExtra("name", "bookmarked songs"));

                finish();
            }
            break;

            case R.id.play_lists: {
                // Unlike the fixed lists, these two open a further chooser activity, and this one
                // closes behind it.
                startActivity(new Intent(this, Play_Lists.class));
                finish();
            }
                break;

            case R.id.show_folder_list: {
                startActivity(new Intent(this, Folder_List.class));
                finish();
            }
            break;

            case R.id.close:
                finish();
                break;
        }
    }
}
