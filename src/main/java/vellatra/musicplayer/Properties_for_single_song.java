/*
 * Shows the details of one song in a dialog-sized window. onCreate reads the song index from the
 * "position" extra and shows it one-based. It then starts MusicService with that index and a
 * caller tag naming this screen. set fills the album art and eight labeled text rows from the
 * values it is given. The static field holds the running instance from onCreate until onDestroy,
 * two scroll controls page the ScrollView, and onClick either closes the screen or opens the
 * per-song menu.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

public class Properties_for_single_song extends General_Activity{

    private ScrollView scrollView;
    private float scrollStep = 0;

    static Properties_for_single_song properties_for_single_song;
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate and cleared in onDestroy, so it is non-null only while this
        // activity exists.
        properties_for_single_song = this;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.properties_for_single_song);
        // A missing extra gives -1, so the label below reads " (0)".
        pos = getIntent().getIntExtra("position",-1);
        ((TextView)findViewById(R.id.position)).setText(" (" + (pos+1) + ")");
        startService(new Intent(this,MusicService.class)
                .putExtra("caller","Properties_for_single_song")
                .putExtra("position",pos));
        // 31 dp converted to pixels; at density 2.0 this is 62 px.
        scrollStep = (31.0f * getResources().getDisplayMetrics().density);
        scrollView = findViewById(R.id.scrollView);
        final View up = findViewById(R.id.up);
        final View down = findViewById(R.id.down);
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls toward the end of the content by one viewport less the step, so a strip
                // of the previous view stays in sight: an 800 px view at density 2.0 moves 738 px.
                scrollView.smoothScrollBy(0,scrollView.getHeight()-(int)scrollStep);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same distance as the other control, negated, so it scrolls back toward the top.
                scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int)scrollStep);
            }
        }));
        // Full width, but only as tall as the content, for a dialog-style window.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    }


    void set(Bitmap album_art,String song_name,String path,String title,String artist,String album,String size,String duration,String date_added){
        final ImageView album_art_view = (ImageView) findViewById(R.id.album_art);
        final TextView song_name_view = (TextView) findViewById(R.id.song_name);
        TextView full_path = (TextView) findViewById(R.id.full_path);
        TextView title_view = (TextView) findViewById(R.id.title);
        TextView artist_view = (TextView) findViewById(R.id.artist);
        TextView album_view = (TextView) findViewById(R.id.album);
        TextView size_view = (TextView) findViewById(R.id.size);
        TextView duration_view = (TextView) findViewById(R.id.duration);
        TextView date_added_view = (TextView) findViewById(R.id.date_added);

        // GONE rather than INVISIBLE, so a song without art leaves no blank space where the image
        // would be.
        if(album_art != null){
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            album_art_view.setImageBitmap(album_art);
        }else{
            findViewById(R.id.container).setVisibility(View.GONE);
        }
        song_name_view.setText("Song Name:  " + song_name);
        full_path.setText("Full path:  " + path);
        title_view.setText("Title:  " + title);
        artist_view.setText("Artist:  " + artist);
        album_view.setText("Album:  " + album);
        size_view.setText("Size:  " + size);
        duration_view.setText("Duration:  " + duration);
        date_added_view.setText("Date_added:  " + date_added);
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.menu_for_each_song:
                // Any failure to open the menu is swallowed; this screen closes in either case.
                try{
                    startActivity(new Intent(this,MenuForEachSong.class)
                        .putExtra("position",pos));
                }catch (Throwable ignored){}
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        properties_for_single_song = null;
        super.onDestroy();
    }
}
