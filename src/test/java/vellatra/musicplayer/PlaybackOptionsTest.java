/*
 * Turns on playback options through their dialogs and checks MusicService's static state and the
 * labels on screen: A-B repeat, an automatic B, counted repeats, playing only the middle of each
 * song, skipping songs by length, and speed and pitch. Dialog buttons are clicked with Host.click,
 * pad digits go through pad(), and hold-to-repeat buttons through tap(). The @After method puts
 * SpeedVoice back to 1 after every test.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;

/** Repeat, A-B repeat, auto-complete A-B, the middle part, skipping songs, speed and pitch. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackOptionsTest {
    @After
    public void reset_speed_and_voice() { // SpeedVoice's statics outlive a test; Host.start() resets the player's
        SpeedVoice.speed = SpeedVoice.voice = 1F;
    }

    @Test
    public void a_b_repeat_plays_from_a_to_b_again_and_again() {
        MainActivity main = Host.start();
        Host.play(main, "Open Road.wav");
        Host.advance(Duration.ofMillis(1000));
        Host.click(main, R.id.point_a);
        Host.advance(Duration.ofMillis(2000));
        Host.click(main, R.id.point_b);
        // One second of play, then two more, put A at 1 s and B at 3 s.
        assertEquals("A 1s", text(main, R.id.point_a));
        assertEquals("B 3s", text(main, R.id.point_b));
        // The seek bar's dots sit at A and B in ms, within 100 ms.
        assertArrayEquals(new float[]{1000, 3000}, ReflectionHelpers.getField(main.findViewById(R.id.seekBar), "original_dots"), 100);
        for (int i = 0; i < 8; i++) {
            Host.advance(Duration.ofMillis(500));
            int position = Host.service().current_position();
            // Each 500 ms sample must fall between A and B; the 600 ms past B allows for a sample
            // taken just before the jump back.
            assertTrue("at " + position, position >= 1000 && position < 3600);
        }
        Host.click(main, R.id.point_a); // A goes: from the start to B
        assertEquals("A", text(main, R.id.point_a));
        Host.click(main, R.id.point_b); // B goes too: A-B repeat is off
        assertEquals("B", text(main, R.id.point_b));
        // With both points gone, the bar's dots are cleared to null.
        assertNull(ReflectionHelpers.getField(main.findViewById(R.id.seekBar), "dot_positions"));
        Host.advance(Duration.ofMillis(3000));
        // 3 s later play has run past the old B, so it no longer jumps back.
        assertTrue(Host.service().current_position() > 3000);
    }

    @Test
    public void auto_complete_puts_b_the_gap_after_a() {
        MainActivity main = Host.start();
        Host.click(main, R.id.auto_complete_a_to_b);
        // yes turns the option on and two sets a 2 s gap.
        Host.click(R.id.yes);
        Host.click(R.id.two);
        Host.click(R.id.okay_and_close);
        Host.play(main, "Open Road.wav");
        Host.advance(Duration.ofMillis(1000));
        Host.click(main, R.id.point_a);
        // So A at about 1000 puts B at about 3000, and the B label shows that time.
        assertEquals(MusicService.point_a + 2000, MusicService.point_b);
        assertEquals("B " + GetTimeSize.getTime(MusicService.point_b), text(main, R.id.point_b));
    }

    @Test
    public void repeat_this_song_twice_then_the_next_song_plays() {
        MainActivity main = Host.start();
        Host.play(main, "demo take 2.wav");
        Host.click(main, R.id.repeat);
        // The song repeat pad is picked by its id, since both pads share the digit ids.
        pad(R.id.repeat_this_song_numbers, R.id.two);
        Host.click(R.id.start1);
        assertEquals("Repeating this (0/2)", text(main, R.id.repeat_indicator_text_view));
        // demo take 2 lasts 3 s: after 3300 ms its first play has ended and the first repeat has
        // begun on the same song.
        Host.advance(Duration.ofMillis(3300));
        assertEquals("demo take 2.wav", MusicService.current_song_item.filename);
        assertEquals("Repeating this (1/2)", text(main, R.id.repeat_indicator_text_view));
        Host.advance(Duration.ofMillis(3000));
        assertEquals("Repeating this (2/2)", text(main, R.id.repeat_indicator_text_view));
        // The third 3 s span ends the second repeat, so the song plays three times in all before
        // the list moves on and the indicator hides.
        Host.advance(Duration.ofMillis(3000));
        assertTrue(!"demo take 2.wav".equals(MusicService.current_song_item.filename));
        assertEquals(View.GONE, main.findViewById(R.id.repeat_indicator).getVisibility());
    }

    @Test
    public void no_takes_the_repeat_indicator_off_at_once() {
        MainActivity main = Host.start();
        Host.click(main, R.id.repeat);
        Host.click(R.id.yes); // repeat each song
        assertEquals("Repeating each song", text(main, R.id.repeat_indicator_text_view));
        Host.click(main, R.id.repeat);
        // no turns repeating off with no further step.
        Host.click(R.id.no);
        assertEquals(View.GONE, main.findViewById(R.id.repeat_indicator).getVisibility());
    }

    @Test
    public void each_song_counted_repeat_comes_back_at_the_next_start() {
        MainActivity main = Host.start();
        Host.click(main, R.id.repeat);
        pad(R.id.repeat_each_song_numbers, R.id.three);
        Host.click(R.id.start2);
        // Only the service is destroyed here; the count shows 0/3 again, so the counted setting is
        // kept while its progress starts over.
        Host.service.destroy();
        main = Host.start(); // a new process: only the settings are kept
        assertEquals("Repeating each (0/3)", text(main, R.id.repeat_indicator_text_view));
        assertTrue(MusicService.repeat && MusicService.repeat_each_song_for_count);
    }

    @Test
    public void only_the_middle_part_of_each_song_plays() {
        MainActivity main = Host.start();
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.play_middle_part_only);
        Host.click(R.id.yes);
        Host.click(R.id.start1);
        Host.click(R.id.two);
        Host.click(R.id.five); // start at 25%
        Host.click(R.id.end2);
        Host.click(R.id.one); // skip the last 1s
        Host.click(R.id.okay_and_close);
        Host.play(main, "Morning Light.wav"); // 4s: plays 1s..3s
        // The song starts at 25% of 4000 ms, which is 1000.
        assertEquals(1000, Host.service().current_position());
        // 2600 ms covers the 2 s from 1 s to 3 s, with room for the switch to the next song.
        Host.advance(Duration.ofMillis(2600));
        assertEquals("Open Road.wav", MusicService.current_song_item.filename); // 6s: starts at 1.5s
        assertTrue(Host.service().current_position() >= 1500);
    }

    @Test
    public void songs_shorter_or_longer_than_the_set_durations_are_skipped() {
        MainActivity main = Host.start();
        Host.click(main, R.id.options_for_all);
        Host.click(R.id.skip_small_or_big_ones);
        Host.click(R.id.yes);
        Host.click(R.id.four); // shortest 4s
        Host.click(R.id.longest);
        Host.click(R.id.five); // longest 5s
        Host.click(R.id.okay_and_close);
        Host.play(main, "Evening Walk.wav");
        Host.click(main, R.id.next);
        // Both limits are inclusive: Morning Light at 4 s and Evening Walk at 5 s are kept.
        assertEquals("Morning Light.wav", MusicService.current_song_item.filename);
        Host.click(main, R.id.next); // Open Road (6s) and demo take 2 (3s) are passed over
        // Passing over the two songs out of range wraps past the end of the list back to Evening
        // Walk.
        assertEquals("Evening Walk.wav", MusicService.current_song_item.filename);
        Host.click(main, R.id.previous);
        assertEquals("Morning Light.wav", MusicService.current_song_item.filename);
    }

    @Test
    public void speed_and_pitch_change_at_once_and_come_back_from_the_settings() {
        MainActivity main = Host.start();
        Host.play(main, "Open Road.wav");
        Host.click(main, R.id.speed_and_voice);
        Host.click(R.id.yes);
        // Each short press moves its value by 0.01 from 1, so one press each gives 1.01 for both
        // speed and pitch.
        tap(R.id.faster);
        tap(R.id.thinner);
        assertEquals(1.01f, MusicService.playbackParams.getSpeed(), 0.001);
        assertEquals(1.01f, MusicService.playbackParams.getPitch(), 0.001);
        // no turns the option off and restores normal speed and pitch; yes then brings the stored
        // 1.01 values back rather than starting again from 1.
        Host.click(R.id.no);
        assertEquals(1f, MusicService.playbackParams.getSpeed(), 0.001);
        assertEquals(1f, MusicService.playbackParams.getPitch(), 0.001);
        Host.click(R.id.yes);
        assertEquals(1.01f, MusicService.playbackParams.getSpeed(), 0.001);
        assertEquals(1.01f, MusicService.playbackParams.getPitch(), 0.001);
    }

    /** A digit of one of RepeatSongs' two pads, which share the digit ids. */
    private static void pad(int pad, int digit) {
        ((ViewGroup) Host.top_activity().findViewById(pad)).findViewById(digit).performClick();
        // The pump lets the click's work finish before the caller looks.
        Host.pump();
    }

    /** A short press on a button that repeats while held. */
    private static void tap(int id) {
        View view = Host.top_activity().findViewById(id);
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        // Press and release share one instant, so the button takes a single step without
        // repeating.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.pump();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
