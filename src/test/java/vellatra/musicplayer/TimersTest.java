/*
 * Drives the sleep timer dialog and the list options through Host's clicks, then moves the clocks
 * forward with Host.advance. Each test then checks the service's playing state, MusicService's
 * static current list and song, and the sleep indicator. The timings rely on the sample songs'
 * lengths: the last song in the grid lasts 3s and "Open Road.wav" lasts 6s. Helpers press keypad
 * digits by button id, tick a list row by its label, and read the first and last songs of the main
 * grid.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.NotificationManager;
import android.media.AudioManager;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSystem;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/** The sleep timer, what happens when the playing list finishes, and the alerts then. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "vellatra.musicplayer") // the app reads the device's clock (System.currentTimeMillis), which runs with the loopers
public class TimersTest {
    @Test
    public void playback_stops_after_the_number_of_songs() {
        MainActivity main = Host.start();
        // Starting on the last song makes the list wrap to its first song, so the count can be
        // seen going from 0/2 to 1/2.
        Host.play(main, last(main));
        Host.click(main, R.id.sleep_timer);
        pad(R.id.sleep_after_songs, R.id.two);
        Host.click(R.id.start1);
        assertEquals("Stopping after (0/2)", text(main, R.id.sleep_indicator_text_view));
        Host.advance(Duration.ofMillis(3300)); // the 3s song ends, the first of the list plays
        assertEquals("Stopping after (1/2)", text(main, R.id.sleep_indicator_text_view));
        Host.click(main, R.id.now_playing);
        // The now-playing screen is expected to show the same count as the main screen.
        assertEquals("Stopping after (1/2)", text(Host.top_activity(), R.id.sleep_indicator_text_view));
        assertTrue(Host.service().isPlaying());
        // Within the next 6s the second counted song must end, which stops playback and hides the
        // indicator.
        Host.advance(Duration.ofMillis(6000));
        assertFalse(Host.service().isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.sleep_indicator).getVisibility());
    }

    @Test
    public void a_count_down_lets_the_current_song_finish_first() {
        MainActivity main = Host.start();
        Host.play(main, "Open Road.wav"); // 6s
        Host.click(main, R.id.sleep_timer);
        // As the test name says, answering yes makes an expired count-down wait for the song in
        // progress.
        Host.click(R.id.yes);
        pad(R.id.count_down_timer_numbers, R.id.two);
        Host.click(R.id.start2);
        assertEquals("Stopping in 2s", text(main, R.id.sleep_indicator_text_view));
        // At 2.5s the 2s count-down has expired, but the 6s song keeps playing and the indicator
        // switches its text.
        Host.advance(Duration.ofMillis(2500));
        assertTrue(Host.service().isPlaying());
        assertEquals("Stopping after this song", text(main, R.id.sleep_indicator_text_view));
        // The total is now 6.5s, past the song's end. Playback stops on the same song instead of
        // moving on to the next.
        Host.advance(Duration.ofMillis(4000));
        assertFalse(Host.service().isPlaying());
        assertEquals("Open Road.wav", MusicService.current_song_item.filename);
        assertEquals(View.GONE, main.findViewById(R.id.sleep_indicator).getVisibility());
    }

    @Test
    public void a_count_down_stops_at_once_and_a_cancelled_one_never() {
        MainActivity main = Host.start();
        Host.play(main, "Open Road.wav");
        count_down(main, R.id.two);
        // Without the yes answer, a 2s count-down cuts the 6s song as soon as the 2.1s have
        // passed.
        Host.advance(Duration.ofMillis(2100));
        assertFalse(Host.service().isPlaying());
        Host.click(main, R.id.play);
        count_down(main, R.id.one);
        // The 1s count-down is cancelled right away, and the assert expects playback to continue
        // through 2s, twice its length.
        Host.click(main, R.id.cancel);
        Host.advance(Duration.ofMillis(2000));
        assertTrue(Host.service().isPlaying());
    }

    @Test
    public void playback_stops_at_the_clock_time_chosen() {
        MainActivity main = Host.start();
        Calendar at = Calendar.getInstance();
        // Worked example: at 10:41:50 this gives 10:41:53, then 10:41:00, then 10:42:00. At
        // 10:41:58 it gives 10:43:00. Either way the target lies between 3s and 63s ahead.
        at.setTimeInMillis(ShadowSystem.currentTimeMillis() + 3000); // the device's clock, as the app reads it
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        at.add(Calendar.MINUTE, 1); // the next whole minute, at least 3s ahead
        // This leaves exactly 2s before the chosen minute, so the indicator must read "Stopping in
        // 2s".
        Host.advance(Duration.ofMillis(at.getTimeInMillis() - 2000 - ShadowSystem.currentTimeMillis()));
        Host.play(main, "Open Road.wav"); // 6s
        Host.click(main, R.id.sleep_timer);
        // (HOUR+11)%12+1 turns Calendar's 0..11 into a clock face's 12, 1..11. So 12:05 PM types
        // 1,2,0,5 and 3:07 types 3,0,7.
        for (char digit : String.format("%d%02d", (at.get(Calendar.HOUR) + 11) % 12 + 1, at.get(Calendar.MINUTE)).toCharArray())
            pad(R.id.sleep_at_numbers, DIGITS[digit - '0']);
        Host.click(at.get(Calendar.AM_PM) == Calendar.AM ? R.id.am : R.id.pm);
        Host.click(R.id.start3);
        assertEquals("Stopping in 2s", text(main, R.id.sleep_indicator_text_view));
        // The 2.5s pass the chosen minute, so the 6s song is cut rather than finished.
        Host.advance(Duration.ofMillis(2500));
        assertFalse(Host.service().isPlaying());
        assertEquals(View.GONE, main.findViewById(R.id.sleep_indicator).getVisibility());
    }

    @Test
    public void the_next_alternative_list_plays_when_the_list_finishes() {
        MainActivity main = Host.start();
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.alternative_list_playback);
        Host.click(R.id.yes); // this list (all_songs) is one of them
        // Road Trip is the list that should follow once all_songs finishes.
        check_row("Road Trip");
        Host.click(R.id.okay_and_close);
        Host.play(main, last(main));
        // 6.5s is enough for the 3s last song to end and the next list to start.
        Host.advance(Duration.ofMillis(6500));
        // current_list is a string that Song_List turns into a folder; the folder's name
        // identifies which list is playing.
        assertEquals("Road Trip", new File(new Song_List(MusicService.current_list).getPath_to_the_folder()).getName());
        assertEquals(first(main), MusicService.current_song_item.filename);
        assertTrue(Host.service().isPlaying());
    }

    @Test
    public void the_alternative_lists_are_read_again_after_a_close_with_none_chosen() {
        MainActivity main = Host.start();
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.alternative_list_playback);
        Host.click(R.id.yes);
        check_row("all_songs"); // ticked by yes, unticked again
        Host.click(R.id.okay_and_close);
        File song = new File(android.os.Environment.getExternalStorageDirectory(), "Music/Late/Night.wav");
        // The new folder appears only after the dialog's first look, so the second opening has to
        // read the folders again to offer it.
        Host.write_wav(song, null, null, null, 2, 500);
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.alternative_list_playback);
        Host.click(R.id.yes);
        check_row("Late"); // a folder that came after the first look
        Host.click(R.id.okay_and_close);
    }

    @Test
    public void an_alternative_list_goes_on_where_it_was_left() {
        MainActivity main = Host.start();
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.alternative_list_playback);
        Host.click(R.id.yes);
        Host.click(R.id.no2); // not from the beginning
        check_row("Music");
        Host.click(R.id.okay_and_close);
        // Playing the second grid song marks the spot in all_songs. The test then leaves for the
        // Music folder list and, when that list ends after 5.5s, expects all_songs to return at
        // this same song.
        String left = ((SongItem) ((GridView) main.findViewById(R.id.grid_view)).getItemAtPosition(1)).filename;
        Host.play(main, left);
        Host.click(main, R.id.show_folder_list);
        ListsTest.tap_row("Music", R.id.textView);
        Host.play(main, last(main));
        Host.advance(Duration.ofMillis(5500));
        assertEquals("all_songs", MusicService.current_list);
        assertEquals(left, MusicService.current_song_item.filename);
    }

    @Test
    public void the_lists_chosen_in_list_finishes_play_after_this_list() {
        MainActivity main = Host.start();
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.when_this_list_finishes);
        check_row("Music");
        Host.click(R.id.okay_and_close);
        Host.play(main, last(main));
        Host.advance(Duration.ofMillis(6500));
        assertEquals("Music", new File(new Song_List(MusicService.current_list).getPath_to_the_folder()).getName());
        assertEquals(first(main), MusicService.current_song_item.filename);
        assertTrue(Host.service().isPlaying());
    }

    @Test
    public void the_alerts_turned_on_run_when_the_list_finishes() {
        MainActivity main = Host.start();
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.led_vibrator_flash);
        Host.click(R.id.yes4);
        Host.click(R.id.yes5);
        Host.click(R.id.yes6);
        Host.click(R.id.close);
        // Only after the alert options are set.
        MusicService.audioManager.setStreamVolume(AudioManager.STREAM_RING, 5, 0); // the ringer is not silent
        Host.play(main, last(main));
        List<ShadowMediaPlayer> players = new ArrayList<>();
        // The listener is registered after Host.play, so it collects the players created from here
        // on, the alert tone's among them.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        Host.advance(Duration.ofMillis(6500));
        // Vibrator patterns begin with a delay and then alternate on and off times: no delay, then
        // three 1s buzzes separated by 1s pauses.
        assertArrayEquals(new long[]{0, 1000, 1000, 1000, 1000, 1000}, shadowOf(Host.app.getSystemService(Vibrator.class)).getPattern());
        DataSource tone = DataSource.toDataSource(Host.app, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI);
        assertTrue(players.stream().anyMatch(p -> tone.equals(p.getDataSource()) && p.getState() == ShadowMediaPlayer.State.PLAYBACK_COMPLETED)); // the tone played
        NotificationManager manager = Host.app.getSystemService(NotificationManager.class);
        // The notification with id 2 exists while the list-end alert lasts.
        assertNotNull(shadowOf(manager).getNotification(2));
        Host.advance(Duration.ofMillis(10000)); // led_light_duration
        // Once that time has passed, the notification must have been cancelled.
        assertNull(shadowOf(manager).getNotification(2));
    }

    /**
     * The index is the digit itself, so DIGITS[7] is R.id.seven.
     */
    private static final int[] DIGITS = {R.id.zero, R.id.one, R.id.two, R.id.three, R.id.four, R.id.five, R.id.six, R.id.seven, R.id.eight, R.id.nine};

    private static String first(MainActivity main) {
        return ((SongItem) ((GridView) main.findViewById(R.id.grid_view)).getItemAtPosition(0)).filename;
    }

    private static String last(MainActivity main) {
        GridView grid = main.findViewById(R.id.grid_view);
        return ((SongItem) grid.getItemAtPosition(grid.getCount() - 1)).filename;
    }

    /**
     * seconds is a digit button id, such as R.id.two for a 2s count-down.
     */
    private static void count_down(MainActivity main, int seconds) {
        Host.click(main, R.id.sleep_timer);
        pad(R.id.count_down_timer_numbers, seconds);
        Host.click(R.id.start2);
    }

    /** A digit of one of Sleep_Timer's pads, which share the digit ids. */
    private static void pad(int pad, int digit) {
        ((ViewGroup) Host.top_activity().findViewById(pad)).findViewById(digit).performClick();
        Host.pump();
    }

    /** Ticks the checkbox of the row showing a list or folder on the screen on top. */
    private static void check_row(String name) {
        // The list screen uses the id grid_view for a ListView.
        ListView list = Host.top_activity().findViewById(R.id.grid_view);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++)
            if (((String) adapter.getItem(i)).startsWith(name + "\n")) {
                // getView with a null convertView builds a new row view for position i instead of
                // finding the one on screen, and the test relies on that view's checkbox.
                adapter.getView(i, null, list).findViewById(R.id.checkbox).performClick();
                Host.pump();
                return;
            }
        // This is reached only when no row's first line is the name.
        throw new AssertionError(name + " is not a row");
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
