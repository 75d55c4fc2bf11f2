/*
 * Shows totals for a whole song list in a dialog-sized window. onCreate starts MusicService with
 * only a caller tag naming this screen and no position. It also wires two scroll controls that
 * page the ScrollView. set fills eight labeled text rows from strings it receives already
 * formatted, and the static field holds the running instance from onCreate until onDestroy.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public class Properties_of_the_list extends General_Activity {

    static Properties_of_the_list properties_of_the_list;

    private ScrollView scrollView;
    private float scrollStep = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared in onDestroy, so it is non-null only while this
        // activity exists.
        properties_of_the_list = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.properties_for_all_songs);
        startService(new Intent(this,MusicService.class).putExtra("caller","Properties_of_the_list"));

        // 31 dp in pixels; each scroll press moves one viewport less this amount, keeping a strip
        // of the previous view visible.
        scrollStep = (31.0f * getResources().getDisplayMetrics().density);
        scrollView = findViewById(R.id.scrollView);
        final View up = findViewById(R.id.up);
        final View down = findViewById(R.id.down);
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positive distance, toward the end: a 600 px view at density 3.0 moves 600 minus
                // 93, which is 507 px.
                scrollView.smoothScrollBy(0,scrollView.getHeight()-(int)scrollStep);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int)scrollStep);
            }
        }));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Every argument is shown exactly as given after its label; a null argument appears as the
     * text null through string concatenation.
     */
    void set(String list_name, String total_number_of_songs, String total_playback_time,String total_number_of_artists,
             String total_number_of_albums, String total_size_of_all_songs,
             String all_albums, String all_artists){
        final TextView list_name_view = (TextView) findViewById(R.id.list_name);
        TextView all_songs = (TextView) findViewById(R.id.all_songs);
        TextView duration = (TextView) findViewById(R.id.duration);
        TextView artist = (TextView) findViewById(R.id.artist);
        TextView album = (TextView) findViewById(R.id.album);
        TextView size = (TextView) findViewById(R.id.size);
        TextView all_albums_view = (TextView) findViewById(R.id.all_albums);
        TextView all_artists_view = (TextView) findViewById(R.id.all_artists);

        list_name_view.setText("Song List Name:  " + list_name);
        all_songs.setText("Total number of songs:  " + total_number_of_songs);
        duration.setText("Total playback time:  " + total_playback_time);
        artist.setText("Total number of artists:  " + total_number_of_artists);
        album.setText("Total number of albums:  " + total_number_of_albums);
        size.setText("Total size of all songs:  " + total_size_of_all_songs);
        all_albums_view.setText("Albums:  " + all_albums);
        all_artists_view.setText("Artists:  " + all_artists);
    }

    /**
     * Only the close control is handled; any other view id falls through and does nothing.
     */
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        properties_of_the_list = null;
        super.onDestroy();
    }
}
