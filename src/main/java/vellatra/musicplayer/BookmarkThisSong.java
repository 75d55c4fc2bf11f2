package vellatra.musicplayer;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

/**
 * Bookmarks the song at "position" of the current list at the current playback time. A song that
 * is not the playing one is bookmarked at its start.
 */
public class BookmarkThisSong extends General_Activity {
    private SongItem songItem;
    private String time;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bookmark_this_song);
        getWindow().setLayout(-1, -2);
        int pos = getIntent().getIntExtra("position", -1);
        try {
            songItem = MusicService.musicService.simpleAdapter3.getItem(pos);
            boolean playing_song = MusicService.current_song_item != null && songItem.equals(MusicService.current_song_item);
            // In the same form as the bookmark chips, which remove a bookmark by this text.
            time = GetTimeSize.getTime(playing_song ? MusicService.musicService.current_position() : 0);
        } catch (Throwable e) {
            MusicService.log(e);
            finish();
            return;
        }
        ((TextView) findViewById(R.id.position)).setText(" (" + (pos + 1) + ")");
        ((TextView) findViewById(R.id.song_name)).setText(songItem.filename);
        ((TextView) findViewById(R.id.time)).setText(time);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.okay_and_close:
                if (File_Operations.setBookmark(songItem, time)) {
                    MusicService.musicService.simpleAdapter3.set_bookmarked(songItem);
                    MusicService.musicService.simpleAdapter3.notifyDataSetChanged();
                } else
                    ShowToast.showToast(this, "Could not bookmark the song.");
                finish();
                break;
            case R.id.close:
                finish();
                break;
        }
    }
}
