/*
 * Plays songs through MainActivity's grid, its buttons and the NowPlaying screen, and checks the
 * service, MusicService's static fields and the labels the two screens show. Tests act as a user
 * would: rows are tapped with performItemClick, the seek bar and hold-to-repeat buttons get raw
 * touch events, and Host.advance lets play time pass before positions are read. The fault tests
 * end the service and reset static fields to stand for the process being killed, then check what
 * is restored. The static helpers read the grid and labels of whichever screen is passed in.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** MusicService plays the list from the main screen and the now-playing screen. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackTest {
    @Test
    public void tapping_a_row_plays_it_and_the_main_screen_follows() {
        MainActivity main = Host.start();
        tap(main, 2);
        SongItem song = song(main, 2);
        assertTrue(Host.service().isPlaying());
        assertEquals(song, MusicService.current_song_item);
        assertTrue(grid(main).isItemChecked(2));
        // The playing row's text view takes R.color.background as its background.
        assertEquals(App.getColorFromResource(R.color.background), color(row(main, 2).findViewById(R.id.textView)));
        // The seek bar's maximum is the song's length in ms.
        assertEquals(song.duration, bar(main).getMax());
        assertEquals(GetTimeSize.getTime(song.duration), text(main, R.id.time3));
        // Rows count from 0 while the index label counts from 1, so row 2 shows as "3".
        assertEquals("3", text(main, R.id.song_index));
        Host.advance(Duration.ofMillis(2000));
        // After 2 s of play the bar has passed 1000 ms, and the time label matches it.
        assertTrue(bar(main).getProgress() > 1000);
        assertEquals(GetTimeSize.getTime(bar(main).getProgress()), text(main, R.id.time));
    }

    @Test
    public void play_pause_next_and_previous_from_both_screens() {
        MainActivity main = Host.start();
        Host.click(R.id.play);
        assertEquals(song(main, 0), MusicService.current_song_item);
        Host.advance(Duration.ofMillis(1000));
        Host.click(R.id.pause);
        assertFalse(Host.service().isPlaying());
        int at = Host.service().current_position();
        // While paused, a further second leaves the position unchanged.
        Host.advance(Duration.ofMillis(1000));
        assertEquals(at, Host.service().current_position());
        Host.click(R.id.play);
        assertTrue(Host.service().isPlaying());
        Host.click(R.id.next);
        assertEquals(song(main, 1), MusicService.current_song_item);
        Host.click(R.id.previous);
        assertEquals(song(main, 0), MusicService.current_song_item);
        Host.click(R.id.now_playing);
        // newest returns the latest NowPlaying, whose buttons drive the same service.
        NowPlaying now = Host.newest(NowPlaying.class);
        Host.click(now, R.id.next);
        // NowPlaying shows the song's title, not its file name.
        assertEquals(song(main, 1).title, text(now, R.id.song_name));
        Host.click(now, R.id.pause);
        assertFalse(Host.service().isPlaying());
        Host.click(now, R.id.play);
        assertTrue(Host.service().isPlaying());
        Host.click(now, R.id.previous);
        assertEquals(song(main, 0), MusicService.current_song_item);
        // Back on the main screen, the index label has followed the change to row 0.
        assertEquals("1", text(main, R.id.song_index));
    }

    @Test
    public void shuffle_makes_a_new_order_and_the_end_of_a_song_plays_the_next_of_it() {
        MainActivity main = Host.start();
        List<SongItem> before = songs(main);
        // Shuffle is pressed until the order differs, since a shuffle may return the same order.
        do Host.click(R.id.shuffle); while (songs(main).equals(before));
        List<SongItem> order = songs(main);
        tap(main, 0);
        // 100 ms past the end of the first song is enough for completion to start the next row of
        // the new order.
        Host.advance(Duration.ofMillis(order.get(0).duration + 100));
        assertEquals(order.get(1), MusicService.current_song_item);
        assertTrue(Host.service().isPlaying());
        // The grid's checked row follows the song the service moved to.
        assertTrue(grid(main).isItemChecked(1));
    }

    @Test
    public void the_next_song_comes_from_the_playing_list_while_another_is_shown() {
        MainActivity main = Host.start();
        List<SongItem> all = songs(main);
        tap(main, 0);
        Host.click(R.id.ringtones);
        Host.advance(Duration.ofMillis(all.get(0).duration + 100));
        assertEquals(all.get(1), MusicService.current_song_item);
        // current_list names the list on screen, while the next song was taken from all songs, the
        // list that was playing.
        assertEquals("ringtones", MusicService.current_list);
    }

    @Test
    public void a_shuffled_list_keeps_its_order_when_shown_again_and_at_the_next_start() {
        MainActivity main = Host.start();
        List<SongItem> before = songs(main);
        do Host.click(R.id.shuffle); while (songs(main).equals(before));
        List<SongItem> order = songs(main);
        Host.click(R.id.ringtones);
        Host.click(R.id.all_songs);
        // Leaving all songs and showing it again keeps the shuffled order.
        assertEquals(order, songs(main));
        // The shutdown broadcast and then destroy stand for the phone turning off; after the new
        // start the order must be the same.
        Host.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN));
        Host.pump();
        Host.service.destroy();
        main = Host.start(false);
        assertEquals(order, songs(main));
    }

    @Test
    public void dragging_the_seek_bar_and_typing_a_time_seek() {
        MainActivity main = Host.start();
        tap(main, index(main, "Open Road.wav")); // 6s
        Host.click(R.id.pause);
        drag(bar(main), 3000);
        // The drag lands within 200 ms of 3000, since the time is turned into a pixel position and
        // back.
        assertTrue(Math.abs(Host.service().current_position() - 3000) < 200);
        // The bar and the service agree exactly after the seek.
        assertEquals(bar(main).getProgress(), Host.service().current_position());
        Host.click(R.id.time);
        // delete clears what the pad held before 4 is typed.
        Host.click(R.id.delete);
        Host.click(R.id.four);
        assertEquals(4000, Host.service().current_position());
        assertEquals("4s", text(main, R.id.time));
        Host.click(R.id.now_playing);
        NowPlaying now = Host.newest(NowPlaying.class);
        // The NowPlaying bar seeks the same service.
        drag(bar(now), 1000);
        assertTrue(Math.abs(Host.service().current_position() - 1000) < 200);
    }

    @Test
    public void forward_and_reverse_skip_by_the_set_amounts_and_repeat_while_held() {
        MainActivity main = Host.start();
        Host.click(R.id.forward_time);
        Host.click(R.id.delete);
        Host.click(R.id.one);
        Host.click(R.id.close);
        // The pad's 1 s is stored under the "forward" key; 2000 is only the default when nothing
        // was stored.
        assertEquals(1000, (int) (Integer) Settings.get_as("forward", "i", 2000));
        tap(main, index(main, "Open Road.wav")); // 6s
        Host.click(R.id.pause);
        int at = Host.service().current_position();
        hold(main.findViewById(R.id.forward), 700); // clicks at 200 and 650 ms, and on release
        // Three skips of 1000 ms add 3000.
        assertEquals(at + 3000, Host.service().current_position());
        hold(main.findViewById(R.id.reverse), 0); // the default 2s
        // One reverse skip of 2000 from at + 3000 leaves at + 1000.
        assertEquals(at + 1000, Host.service().current_position());
        Host.click(R.id.now_playing);
        hold(Host.top_activity().findViewById(R.id.forward), 0);
        // NowPlaying's forward button uses the same 1 s setting: at + 1000 becomes at + 2000.
        assertEquals(at + 2000, Host.service().current_position());
    }

    @Test
    public void the_index_pad_and_find_current_song_scroll_the_grid() {
        MainActivity main = Host.start();
        tap(main, 0);
        Host.click(R.id.song_index);
        Host.click(R.id.delete);
        Host.click(R.id.four);
        // Typing 4 jumps to the fourth song, row 3, and scrolls row 0 out of view.
        assertTrue(visible(main, 3));
        assertFalse(visible(main, 0));
        Host.click(R.id.find_current_song);
        // find_current_song scrolls back to the playing row 0.
        assertTrue(visible(main, 0));
    }

    @Test
    public void the_screens_come_back_current_after_a_restart_and_a_rotation() {
        MainActivity main = Host.start();
        tap(main, 1);
        // The landscape qualifier plus a configuration change rebuilds MainActivity, so newest()
        // is needed to reach the new instance.
        org.robolectric.RuntimeEnvironment.setQualifiers("+land");
        Host.top().controller.configurationChange();
        main = Host.newest(MainActivity.class);
        Host.pump();
        // MusicService.gridView must point at the rebuilt screen's grid, not the old one.
        assertEquals(MusicService.gridView, grid(main));
        assertTrue(grid(main).isItemChecked(1));
        assertEquals(GetTimeSize.getTime(song(main, 1).duration), text(main, R.id.time3));
        // The app sits in the background while the song at row 1 ends and the one at row 2 starts.
        Host.home(true);
        Host.advance(Duration.ofMillis(song(main, 1).duration + 100));
        Host.home(false);
        if (Host.top_activity() != main) Host.top_activity().onBackPressed(); // the donation screen a first return may show
        Host.pump();
        // On return the labels show row 2, numbered 3, and its length.
        assertEquals("3", text(main, R.id.song_index));
        assertEquals(GetTimeSize.getTime(song(main, 2).duration), text(main, R.id.time3));
        Host.click(R.id.now_playing);
        NowPlaying now = Host.newest(NowPlaying.class);
        SongItem song = MusicService.current_song_item;
        // Every NowPlaying label must match the playing song; joining them lets one assertion
        // cover all five.
        assertEquals(song.title + song.artist + song.album + song.size2 + GetTimeSize.getTime(song.duration),
                text(now, R.id.song_name) + text(now, R.id.artist) + text(now, R.id.album) + text(now, R.id.size) + text(now, R.id.time3));
        assertEquals(song.duration, bar(now).getMax());
    }

    @Test
    public void volume_up_and_down_on_both_screens() {
        MainActivity main = Host.start();
        AudioManager audio = MusicService.audioManager;
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0); // the phone's volume
        int volume = 5;
        hold(main.findViewById(R.id.volume_up), 0);
        hold(main.findViewById(R.id.volume_up), 0);
        // Each short hold raises the stream by one step, 5 to 7, and the label shows the new level
        // in parentheses.
        assertEquals(volume + 2, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(" (" + (volume + 2) + ")", text(main, R.id.volume_level));
        Host.click(R.id.now_playing);
        Activity now = Host.top_activity();
        hold(now.findViewById(R.id.volume_down), 0);
        // Volume down on NowPlaying lowers 7 to 6 on its own label.
        assertEquals(" (" + (volume + 1) + ")", text(now, R.id.volume_level));
    }

    @Test
    public void the_song_and_its_position_come_back_at_the_next_start() {
        MainActivity main = Host.start();
        SongItem song = song(main, 2);
        tap(main, 2);
        Host.advance(Duration.ofMillis(1000));
        Host.click(R.id.pause);
        int at = Host.service().current_position();
        Host.app.sendBroadcast(new Intent(Intent.ACTION_SHUTDOWN)); // ShutDown calls onDestroy itself
        Host.pump();
        // The shutdown path clears the service's static instance.
        assertEquals(null, MusicService.musicService);
        Host.service.destroy(); // and the system again
        main = Host.start();
        // After the fresh start the saved song comes back paused at the same position, with the
        // bar and the checked row matching.
        assertEquals(song, MusicService.current_song_item);
        assertEquals(at, Host.service().current_position());
        assertFalse(Host.service().isPlaying());
        assertEquals(at, bar(main).getProgress());
        assertTrue(grid(main).isItemChecked(2));
    }

    @Test
    public void played_songs_fill_the_recent_and_the_completed_lists() {
        MainActivity main = Host.start();
        SongItem first = song(main, 0), second = song(main, 1);
        tap(main, 0);
        Host.advance(Duration.ofMillis(first.duration + 100));
        Host.click(R.id.pause);
        Host.click(R.id.recently_played);
        // Only the two songs touched appear: the first played through and the second started when
        // it ended.
        assertEquals(2, grid(main).getCount());
        assertTrue(songs(main).contains(first) && songs(main).contains(second));
        Host.click(R.id.completely_played);
        // Only the first song played to its end, so it alone is in completely_played.
        assertEquals(List.of(first), songs(main));
    }

    // ---- faults ----

    @Test
    public void a_widget_play_after_the_app_was_gone_plays_the_saved_song() {
        MainActivity main = Host.start();
        SongItem song = song(main, 1);
        tap(main, 1);
        Host.advance(Duration.ofMillis(1000));
        main.onBackPressed(); // the user leaves the app, the song plays on
        Host.pump();
        Host.service.destroy(); // the system ends the service and the app's process
        // Host.service is cleared and statics reset so nothing of the old run is left in memory.
        Host.service = null;
        Host.fresh_statics();
        Host.app.startService(new Intent(Host.app, MusicService.class).putExtra("action", "play")); // the widget's play
        Host.pump();
        assertEquals(song, MusicService.current_song_item);
        assertTrue(Host.service().isPlaying());
        // The saved position of at least 1 s is resumed, not the song's start.
        assertTrue(Host.service().current_position() >= 1000);
    }

    @Test
    public void next_wraps_round_the_list_both_ways_and_a_missing_file_is_not_played() {
        MainActivity main = Host.start();
        int last = grid(main).getCount() - 1;
        tap(main, last);
        Host.advance(Duration.ofMillis(song(main, last).duration + 100)); // the list starts again
        assertEquals(song(main, 0), MusicService.current_song_item);
        // Previous from the first song wraps back to the last.
        Host.click(R.id.previous);
        assertEquals(song(main, last), MusicService.current_song_item);
        // With row 1's file deleted, tapping it shows a toast, clears current_song_item and leaves
        // the service stopped.
        new java.io.File(song(main, 1).path_to_the_file).delete();
        tap(main, 1);
        assertEquals("Can not play " + song(main, 1).filename, ListsTest.toast());
        assertEquals(null, MusicService.current_song_item);
        assertFalse(Host.service().isPlaying());
        // The total label drops to 0s when nothing is playing.
        assertEquals("0s", text(main, R.id.time3));
    }

    // ---- helpers ----

    static List<SongItem> songs(Activity main) {
        List<SongItem> songs = new ArrayList<>();
        // Copies the grid's current order; comparing two copies tells whether a shuffle changed
        // it.
        for (int i = 0; i < grid(main).getCount(); i++) songs.add(song(main, i));
        return songs;
    }

    static int index(Activity main, String name) {
        // The name must be in the shown list; the loop has no other way to end.
        for (int i = 0; ; i++) if (song(main, i).filename.equals(name)) return i;
    }

    static boolean visible(Activity main, int i) {
        // True when i is within the grid's visible positions, both ends included.
        return i >= grid(main).getFirstVisiblePosition() && i <= grid(main).getLastVisiblePosition();
    }

    /** A finger drags the seek bar's thumb to the time. */
    static void drag(SeekBar bar, int ms) {
        // The thumb's x for ms is the left padding plus the track width times ms over max; e.g.
        // width 1000, padding 20 each side, max 6000, ms 3000 gives 20 + 960 × 0.5 = 500.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * (float) ms / bar.getMax();
        long t = SystemClock.uptimeMillis();
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP})
            bar.dispatchTouchEvent(MotionEvent.obtain(t, t, action, x, bar.getHeight() / 2f, 0));
        Host.pump();
    }

    /** A finger holds the button down for the time, then lets go. */
    static void hold(View button, int ms) {
        long t = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 1, 1, 0));
        // The press lasts ms of clock time; at 0 it is a short tap.
        Host.advance(Duration.ofMillis(ms));
        button.dispatchTouchEvent(MotionEvent.obtain(t, t + ms, MotionEvent.ACTION_UP, 1, 1, 0));
        Host.pump();
    }

    static GridView grid(Activity main) {
        return main.findViewById(R.id.grid_view);
    }

    static SeekBar bar(Activity screen) {
        return screen.findViewById(R.id.seekBar);
    }

    static SongItem song(Activity main, int i) {
        return (SongItem) grid(main).getItemAtPosition(i);
    }

    /** The row of a song, scrolled to as the user does. */
    static View row(Activity main, int i) {
        GridView grid = grid(main);
        // Rows out of view have no child view, so the grid is scrolled to the row first.
        if (i < grid.getFirstVisiblePosition() || i > grid.getLastVisiblePosition()) {
            grid.setSelection(i);
            Host.pump();
        }
        // Child indices count from the first visible row, so the position is shifted by it.
        return grid.getChildAt(i - grid.getFirstVisiblePosition());
    }

    static void tap(Activity main, int i) {
        // performItemClick goes through the grid's item click listener as a real tap does.
        grid(main).performItemClick(row(main, i), i, grid(main).getItemIdAtPosition(i));
        Host.pump();
    }

    static int color(View view) {
        // The view's background must be a ColorDrawable, or the cast fails.
        return ((ColorDrawable) view.getBackground()).getColor();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }
}
