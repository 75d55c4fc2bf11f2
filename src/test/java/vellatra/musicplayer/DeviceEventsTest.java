/*
 * Robolectric tests that drive the whole app through Host. Before each test the app starts and
 * plays. A test then sets an option screen by tapping its buttons, fires a device event such as
 * audio focus, a headset plug, Bluetooth, the accelerometer or the battery, and checks
 * MusicService's playing state, volume or song position. Host.click and the event helpers pump
 * after each step, so every assertion sees the app settled.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.media.AudioManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MusicService reacts to the device as the option screens set it: other apps' audio, headset and Bluetooth, shaking, battery. */
@RunWith(RobolectricTestRunner.class)
public class DeviceEventsTest {
    /**
     * Every test begins from a fresh start with playback already running; the assert guards that
     * starting state.
     */
    @Before
    public void start_playing() {
        Host.start();
        Host.click(R.id.play);
        assertTrue(playing());
    }

    /** Opens an option screen from Options_For_All and taps its buttons. */
    private static void options(int screen, int... buttons) {
        // Each tap pumps before the next, so the screen's stored settings are in place before the
        // next button or the event.
        Host.click(R.id.options_for_all);
        Host.click(screen);
        for (int id : buttons) Host.click(id);
    }

    private static boolean playing() {
        return Host.service().isPlaying();
    }

    private static float volume() {
        // The left channel stands in for the volume the service sets; ducking and restoring both
        // change it.
        return shadowOf(Host.service().mediaPlayer).getLeftVolume();
    }

    @Test
    public void another_app_playing_lowers_the_volume_to_the_level_typed() {
        // The deletes clear what the field shows, then two and five type 25. Ducking must lower
        // the volume to 0.25, and regaining focus must restore 1.
        options(R.id.when_other_apps_playing, R.id.yes2, R.id.delete, R.id.delete, R.id.two, R.id.five, R.id.okay_and_close);
        Host.audio_focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK);
        assertTrue(playing());
        assertEquals(0.25f, volume(), 0.001f);
        Host.audio_focus(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(1f, volume(), 0.001f);
    }

    @Test
    public void a_focus_loss_pauses_and_resumes_unless_for_good_and_a_call_pauses_unless_allowed() {
        Host.audio_focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT); // the default: pause, play again after
        assertFalse(playing());
        Host.audio_focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());

        // Three phases, each one reconfiguring the same screen: first the default
        // pause-and-resume, then keep playing except during a call, then pause for good while
        // still playing during calls.
        options(R.id.when_other_apps_playing, R.id.yes1, R.id.okay_and_close); // keep playing, but not in a call
        Host.call(true);
        Host.audio_focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(playing());
        Host.call(false);
        Host.audio_focus(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(playing());

        options(R.id.when_other_apps_playing, R.id.yes4, R.id.yes, R.id.okay_and_close); // pause for good, play in calls
        Host.call(true);
        Host.audio_focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertTrue(playing());
        Host.call(false);
        // With the pause-for-good option set, a later gain must not resume playback.
        Host.audio_focus(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        Host.audio_focus(AudioManager.AUDIOFOCUS_GAIN);
        assertFalse(playing());
    }

    @Test
    public void headset_pulled_out_pauses_and_plugged_in_plays() {
        options(R.id.when_devices_connected, R.id.yes, R.id.yes1, R.id.okay_and_close);
        Host.headset(false);
        assertFalse(playing());
        Host.headset(true);
        assertTrue(playing());
    }

    @Test
    public void bluetooth_disconnecting_pauses_unless_a_headset_is_still_plugged_in() {
        options(R.id.when_devices_connected, R.id.yes2, R.id.yes3, R.id.okay_and_close);
        Host.headset(true);
        Host.bluetooth(false);
        assertTrue(playing());
        Host.headset(false);
        Host.bluetooth(false);
        assertFalse(playing());
        Host.bluetooth(true);
        assertTrue(playing());
    }

    @Test
    public void a_shake_stronger_than_the_force_plays_the_next_song_once() {
        // Remembers the first song so the quiet reading can be shown to change nothing.
        String first = MusicService.current_song_item.filename;
        options(R.id.shake_the_phone, R.id.next, R.id.okay_and_close);
        Host.accelerometer(0, 0, 9.8f); // the phone lying still
        assertEquals(first, MusicService.current_song_item.filename);
        // Two strong readings in a row belong to one shake. The list position must move from 0 to
        // 1 only, not to 2.
        Host.accelerometer(15, 5, 9.8f);
        Host.accelerometer(12, 9, 9.8f); // the same shake
        assertEquals(1, Host.service().simpleAdapter3.getPosition_for_selection());
    }

    @Test
    public void do_nothing_stops_listening_to_shakes() {
        // The action is set to play_pause first and then to do_nothing, so playback staying on
        // shows the shake was ignored.
        options(R.id.shake_the_phone, R.id.play_pause, R.id.do_nothing, R.id.okay_and_close);
        Host.accelerometer(15, 5, 9.8f);
        assertTrue(playing());
    }

    @Test
    public void playback_stops_when_the_battery_falls_below_the_level_set() {
        // Typing 20 sets the threshold: 21 keeps playing and 19 stops.
        options(R.id.battery_falls_below, R.id.yes, R.id.delete, R.id.delete, R.id.two, R.id.zero, R.id.okay_and_close);
        Host.battery(21);
        assertTrue(playing());
        Host.battery(19);
        assertFalse(playing());
        // Playing again after the stop leaves later low readings without effect.
        Host.click(R.id.play);
        Host.battery(18); // still below: the user chose to play on
        assertTrue(playing());
    }
}
