/*
 * Drives the app from outside its main list and checks what the user would see: the playback
 * notification, six widget providers, relaunch from a widget title, the NowPlaying screen's
 * controls, audio files and voice searches sent in by intents, and album art read from a file.
 * Each test begins with Host.start(), then reads MusicService's static fields and the service
 * directly, so the tests rely on Host leaving those in a known state. Helpers look up notification
 * 1 through Robolectric's shadow NotificationManager, build widgets with the shadow
 * AppWidgetManager, render views into bitmaps to count drawn pixels, and append an ID3 tag chunk
 * to a WAV file so it carries a picture.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.RandomAccessFile;
import java.time.Duration;

/** The notification, the widgets, bringing the app to front, NowPlaying's own controls, files and searches from other apps, album art. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NowPlayingTest {
    @Test
    public void the_notification_shows_the_song_and_its_buttons_drive_the_player() throws Exception {
        Host.start();
        Host.click(R.id.play);
        // The first song's file name is kept before any button is pressed, so Next and Previous
        // can be compared against it; the notification's title is the song's file name.
        String first = MusicService.current_song_item.filename;
        assertEquals(first, notification().extras.getString(Notification.EXTRA_TITLE));
        press("Pause");
        // Pause and Play are checked on the service itself, not on how the notification looks.
        assertTrue(!Host.service().isPlaying());
        press("Play");
        assertTrue(Host.service().isPlaying());
        press("Next");
        assertNotEquals(first, MusicService.current_song_item.filename);
        assertEquals(MusicService.current_song_item.filename, notification().extras.getString(Notification.EXTRA_TITLE));
        // Previous from the second song must bring back the first, so Next followed by Previous is
        // a round trip the title must reflect.
        press("Previous");
        assertEquals(first, notification().extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void the_widgets_show_the_song_and_the_points_and_their_buttons_drive_the_player() {
        Host.start();
        // ids[0] to ids[5] are Widget to Widget6 in order; the taps below use different ones to
        // show that each provider drives the same service.
        int[] ids = {widget(Widget.class, R.layout.widget), widget(Widget2.class, R.layout.widget2), widget(Widget3.class, R.layout.widget3),
                widget(Widget4.class, R.layout.widget4), widget(Widget5.class, R.layout.widget5), widget(Widget6.class, R.layout.widget6)};
        Host.click(R.id.play);
        tap(ids[4], R.id.next);
        // After one Next from Widget5, all six widgets must show the new file name, so every
        // provider is updated, not only the one tapped.
        for (int id : ids) assertEquals(MusicService.current_song_item.filename, text(view(id), R.id.textView));
        // 1200 ms of play puts the position past one second, so point A set from Widget4 is at
        // least 1000 and its label is more than the bare "A".
        Host.advance(Duration.ofMillis(1200));
        tap(ids[3], R.id.point_a);
        assertTrue(MusicService.point_a >= 1000 && !MusicService.a.equals("A"));
        // Widget and Widget3 both carry a point_a label, and each must show the same text as
        // MusicService.a.
        assertEquals(MusicService.a + " " + MusicService.a, text(view(ids[0]), R.id.point_a) + " " + text(view(ids[2]), R.id.point_a));
        tap(ids[5], R.id.pause);
        assertTrue(!Host.service().isPlaying());
    }

    @Test
    public void the_widget_title_brings_the_app_to_the_front_as_it_was_left() {
        MainActivity main = Host.start();
        int id = widget(Widget5.class, R.layout.widget5);
        // NowPlaying is opened from the main screen so there is a stack of screens to come back
        // to.
        Host.click(R.id.now_playing);
        Activity now_playing = Host.top_activity();
        tap(id, R.id.textView);
        // While the app is in front, a title tap must not start a fresh screen: the same
        // NowPlaying instance stays on top.
        assertSame(now_playing, Host.top_activity());
        now_playing.finish();
        main.finish();
        Host.pump();
        // With both screens finished no screen of the app is open, and a title tap then opens a
        // new MainActivity.
        assertNull(Host.top_activity());
        tap(id, R.id.textView);
        assertTrue(Host.top_activity() instanceof MainActivity);
    }

    @Test
    public void now_playing_controls_work_against_the_playing_song() throws Exception {
        Host.start();
        Host.click(R.id.now_playing);
        NowPlaying np = (NowPlaying) Host.top_activity();
        View visualizer = np.findViewById(R.id.visualizer_dance_of_colors);
        // The visualizer starts hidden; show makes it visible before it is drawn.
        Host.click(R.id.show);
        assertEquals(View.VISIBLE, visualizer.getVisibility());
        assertEquals(0, colored(visualizer)); // silence: no bars
        Host.click(R.id.play);
        Host.advance(Duration.ofMillis(200));
        assertTrue(colored(visualizer) > 0); // the song's waveform
        // The private static Visualizer is kept so the test can check, after the focus change,
        // that it was released and not reused.
        android.media.audiofx.Visualizer first = org.robolectric.util.ReflectionHelpers.getStaticField(DanceOfColors.class, "visualizer");
        visualizer.dispatchWindowFocusChanged(false); // another window over it, then gone
        visualizer.dispatchWindowFocusChanged(true);
        assertThrows(IllegalStateException.class, first::getEnabled); // the one it replaced is released
        // On the time pad, typing 3 and closing seeks to 3 s, read back from the service in whole
        // seconds.
        Host.click(R.id.time);
        Host.click(R.id.three);
        Host.click(R.id.close);
        assertEquals(3, Host.service().current_position() / 1000);
        Host.click(R.id.add_more_lines);
        // add_more_lines and reduce_lines change the line count shown in the value box: 35 after
        // adding, 28 after reducing.
        assertEquals("35", text(np, R.id.value));
        Host.click(R.id.reduce_lines);
        assertEquals("28", text(np, R.id.value));
        // yes3 turns vibration on; drawing the visualizer once lets it queue a pulse on its own
        // handler.
        Host.click(R.id.yes3);
        colored(visualizer);
        Vibrator vibrator = np.getSystemService(Vibrator.class);
        java.lang.reflect.Field pulses = DanceOfColors.class.getDeclaredField("handler"); // the visualizer's vibrate thread
        pulses.setAccessible(true);
        // That handler runs on its own looper, so the looper is idled directly for the queued
        // vibrate to run; the pulse lasts 30 ms.
        shadowOf(((android.os.Handler) pulses.get(null)).getLooper()).idle();
        assertEquals(30, shadowOf(vibrator).getMilliseconds());
        // yes and yes2 turn on full-sensor rotation and keeping the screen on.
        Host.click(R.id.yes);
        Host.click(R.id.yes2);
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR, np.getRequestedOrientation());
        assertTrue((np.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
        // Hiding the visualizer undoes each of those: orientation back to unspecified,
        // keep-screen-on cleared and vibrate set back to No.
        Host.click(R.id.hide);
        assertEquals(View.GONE, visualizer.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED, np.getRequestedOrientation());
        assertEquals(0, np.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        assertTrue(text(np, R.id.vibrate).endsWith("No"));
        View scroll = np.findViewById(R.id.scrollView);
        // up and down are hold-to-repeat buttons, so they get touch events rather than clicks;
        // down returns the scroll to the top.
        touch(np, R.id.up);
        assertTrue(scroll.getScrollY() > 0);
        touch(np, R.id.down);
        assertEquals(0, scroll.getScrollY());
        // The donate screen opens over NowPlaying; once it is finished, listMode leaves NowPlaying
        // for MainActivity.
        Host.click(R.id.donate_or_see_ads);
        assertTrue(Host.top_activity() instanceof Donate_The_Developer_And_Or_See_Ads);
        Host.top_activity().finish();
        Host.pump();
        Host.click(R.id.listMode);
        assertTrue(Host.top_activity() instanceof MainActivity);
    }

    @Test
    public void a_file_opened_from_another_app_plays_in_its_own_player() throws Exception {
        MainActivity main = Host.start();
        // picture_in appends an embedded picture, so this file also has album art to save further
        // on.
        File song = picture_in(new File(Environment.getExternalStorageDirectory(), "Music/Road Trip/Open Road.wav"));
        Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/x-wav"), -1);
        Host.pump();
        Activity player = Host.top_activity();
        assertTrue(player instanceof Play_Music2);
        // The artist, which appears nowhere in the path, shows that the file's own tags are read.
        assertEquals("Open Road | Highway Quartet | 6s", text(player, R.id.title) + " | " + text(player, R.id.artist) + " | " + text(player, R.id.time3));
        Host.advance(Duration.ofMillis(1100));
        assertEquals("1s", text(player, R.id.time));
        // One forward press moves 1 s to 3 s, a skip of 2 s; after pause, 1100 ms more leaves the
        // clock at 3s.
        touch(player, R.id.forward);
        assertEquals("3s", text(player, R.id.time));
        Host.click(player, R.id.pause);
        Host.advance(Duration.ofMillis(1100));
        assertEquals("3s", text(player, R.id.time));
        touch(player, R.id.volume_up);
        // The volume label shows the music stream's level in parentheses after a leading space.
        assertEquals(" (" + MusicService.audioManager.getStreamVolume(android.media.AudioManager.STREAM_MUSIC) + ")", text(player, R.id.volume_level));
        Host.click(player, R.id.copy);
        Host.click(player, R.id.save_album_art);
        File media = new File(Host.app.getExternalMediaDirs()[0], "Media");
        // The copy keeps every byte: its length equals the source's, though it is saved under
        // Copied Songs with an .mp3 name.
        assertEquals(song.length(), new File(media, "Copied Songs/Open Road.mp3").length());
        // The embedded picture is written out as a PNG under Album Arts.
        assertTrue(new File(media, "Album Arts/Open Road.png").length() > 0);
        Host.click(player, R.id.share);
        // Sharing goes out as a chooser, the last intent Host.outside has recorded.
        assertEquals(Intent.ACTION_CHOOSER, Host.outside.get(Host.outside.size() - 1).getAction());
        // the app not open: the file still opens, through a new main screen
        player.finish();
        main.finish();
        Host.pump();
        // The same intent with no screen of the app open must still reach Play_Music2 and play:
        // after 1100 ms the clock reads 1s.
        Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/x-wav"), -1);
        Host.pump();
        assertTrue(Host.top_activity() instanceof Play_Music2);
        Host.advance(Duration.ofMillis(1100));
        assertEquals("1s", text(Host.top_activity(), R.id.time));
    }

    @Test
    public void a_file_without_a_duration_entry_opens() throws Exception {
        Host.start();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Note.mp3"); // no metadata read here
        new java.io.FileOutputStream(song).close();
        org.robolectric.shadows.ShadowMediaPlayer.setMediaInfoProvider(source -> new org.robolectric.shadows.ShadowMediaPlayer.MediaInfo(3000, 0)); // the player reads it
        Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/mpeg"), -1);
        Host.pump();
        // With no duration entry the total shows 0s even though the player reports 3000 ms, and
        // opening the file does not fail.
        assertEquals("0s", text(Host.top_activity(), R.id.time3));
    }

    @Test
    public void a_second_file_opened_plays_in_place_of_the_first() {
        Host.start();
        // Opening a second file while the first plays must take over the same player.
        for (String name : new String[]{"Music/Road Trip/Open Road.wav", "Music/Evening Walk.wav"}) {
            Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), name)), "audio/x-wav"), -1);
            Host.pump();
        }
        // mediaPlayer1 is Play_Music2's static player; a duration of 5000 and a playing state show
        // it now holds Evening Walk.
        android.media.MediaPlayer player = org.robolectric.util.ReflectionHelpers.getStaticField(Play_Music2.class, "mediaPlayer1");
        assertEquals("Evening Walk 5000 true", text(Host.top_activity(), R.id.title) + " " + player.getDuration() + " " + player.isPlaying());
        // Finishing the player goes back to the main screen that was open under it.
        Host.top_activity().finish();
        Host.pump();
        assertTrue(Host.top_activity() instanceof MainActivity);
    }

    @Test
    public void a_voice_search_shows_all_songs_with_the_query_typed_in() {
        MainActivity main = Host.start();
        // The ringtones list is shown first so the search can be seen switching to all_songs.
        Host.click(R.id.ringtones);
        Host.launch(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "walk"), -1);
        Host.pump();
        // The query lands in the search box and filters the grid, so the first row is the matching
        // song.
        assertEquals("all_songs walk Evening Walk.wav", MusicService.current_list + " " + text(main, R.id.search) + " " + first());
        main.finish();
        Host.pump();
        // With the main screen finished, the search must start a new MainActivity and still apply
        // the query.
        Host.launch(new Intent("android.media.action.MEDIA_PLAY_FROM_SEARCH").putExtra("query", "road"), -1);
        Host.pump();
        MainActivity again = Host.newest(MainActivity.class);
        assertEquals("all_songs road Open Road.wav", MusicService.current_list + " " + text(again, R.id.search) + " " + first());
    }

    @Test
    public void the_embedded_picture_is_the_album_art_of_now_playing_and_the_widgets() throws Exception {
        Host.start();
        // Evening Walk gets a 40 by 30 picture; art() reads the bitmap width, so 40 means that
        // picture is shown.
        picture_in(new File(Environment.getExternalStorageDirectory(), "Music/Evening Walk.wav"));
        int id = widget(Widget2.class, R.layout.widget2);
        Host.click(R.id.play);
        Host.click(R.id.now_playing);
        Activity np = Host.top_activity();
        // The widget and NowPlaying both show the same picture for the playing song.
        assertEquals("Evening Walk.wav 40 40", MusicService.current_song_item.filename + " " + art(view(id)) + " " + art(np.getWindow().getDecorView()));
        // save_album_arts is offered only while the song has a picture.
        assertEquals(View.VISIBLE, np.findViewById(R.id.save_album_arts).getVisibility());
        Host.click(R.id.next); // a song with no picture: the app's icon, also on the widget
        // A width of 48 is the icon's bitmap, on the screen and on the widget alike.
        assertEquals(48, art(np.getWindow().getDecorView()));
        assertEquals(48, art(view(id)));
        assertEquals(View.GONE, np.findViewById(R.id.save_album_arts).getVisibility());
    }

    @Test
    public void what_another_app_passes_on_is_taken_once() throws Exception {
        MainActivity main = Host.start();
        // The main screen is closed first so the file's intent is what starts the app's screens.
        main.finish();
        Host.pump();
        File song = new File(Environment.getExternalStorageDirectory(), "Music/Evening Walk.wav");
        Host.launch(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(song), "audio/x-wav"), -1);
        Host.pump();
        Host.top_activity().finish();
        Host.pump();
        Host.top().controller.recreate(); // the main screen turns
        Host.pump();
        // After the recreate the main screen must not act on the file intent again, so it stays
        // MainActivity and no player opens.
        assertTrue(Host.top_activity() instanceof MainActivity);
        notification().contentIntent.send(); // the main screen again, with no file
        Host.pump();
        assertTrue(Host.top_activity() instanceof MainActivity);
    }

    // ---- helpers ----

    private static String first() {
        // Reads the first row of MusicService.gridView, the static grid the service holds, rather
        // than a grid found on a screen.
        return ((SongItem) MusicService.gridView.getItemAtPosition(0)).filename;
    }

    private static Notification notification() {
        // The service's notification is looked up under id 1.
        return shadowOf(Host.app.getSystemService(NotificationManager.class)).getNotification(1);
    }

    private static void press(String button) throws Exception {
        // Every action titled exactly like button is sent, not only the first; a title with no
        // match sends nothing, and the pump still runs.
        for (Notification.Action action : notification().actions) if (action.title.equals(button)) action.actionIntent.send();
        Host.pump();
    }

    private static int widget(Class<? extends AppWidgetProvider> provider, int layout) {
        // createWidget inflates layout for provider and returns the new widget id that view() and
        // tap() take.
        return shadowOf(AppWidgetManager.getInstance(Host.app)).createWidget(provider, layout);
    }

    private static View view(int widget) {
        return shadowOf(AppWidgetManager.getInstance(Host.app)).getViewFor(widget);
    }

    private static void tap(int widget, int id) {
        // A click on the view inside the widget, then a pump so the PendingIntent it sends is
        // handled before the caller checks.
        view(widget).findViewById(id).performClick();
        Host.pump();
    }

    private static String text(Object root, int id) {
        // root may be an Activity or a View; any other type fails the cast.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return String.valueOf(((TextView) view).getText());
    }

    private static int art(View root) {
        // Width of the album art bitmap: 40 for the picture picture_in adds, 48 in these tests for
        // the icon; a drawable that is not a BitmapDrawable fails the cast.
        return ((BitmapDrawable) ((ImageView) root.findViewById(R.id.album_art)).getDrawable()).getBitmap().getWidth();
    }

    /** A short press of a hold-to-repeat button, then a look at the screen. */
    private static void touch(Activity activity, int id) {
        View view = activity.findViewById(id);
        // The release comes 50 ms after the press, short enough to count as one press; 500 ms then
        // passes for the screen to update before the decor view is drawn.
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 0, 0, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 0, 0, 0));
        Host.advance(Duration.ofMillis(500));
        colored(activity.getWindow().getDecorView());
    }

    /** Draws the view; the number of its pixels (every second one) that are neither black nor clear. */
    private static int colored(View view) {
        // The view must already be laid out: a width or height of 0 makes createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        int n = 0;
        for (int x = 0; x < bitmap.getWidth(); x += 2)
            for (int y = 0; y < bitmap.getHeight(); y += 2) if ((bitmap.getPixel(x, y) & 0xffffff) != 0) n++;
        return n;
    }

    /** Adds a 40x30 picture to the WAV file, as an ID3v2.3 APIC frame in an "id3 " chunk. */
    private static File picture_in(File wav) throws Exception {
        // A plain red 40x30 bitmap: its width, 40, is what art() reports when this picture is
        // shown.
        Bitmap picture = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        picture.eraseColor(Color.RED);
        ByteArrayOutputStream frame = new ByteArrayOutputStream();
        // The frame body starts with these fixed header bytes, and the PNG data follows directly.
        frame.write(new byte[]{0, 'i', 'm', 'a', 'g', 'e', '/', 'p', 'n', 'g', 0, 3, 0});
        picture.compress(Bitmap.CompressFormat.PNG, 100, frame);
        ByteArrayOutputStream tag = new ByteArrayOutputStream();
        DataOutputStream out = new DataOutputStream(tag);
        // The tag size leaves out the tag's own 10-byte header and covers the 10-byte frame header
        // plus the frame body.
        int size = 10 + frame.size();
        out.writeBytes("ID3");
        // The size is written as four 7-bit groups, high first, as ID3v2 requires; e.g. 300
        // becomes 0, 0, 2, 44 since 300 = 2 × 128 + 44.
        out.write(new byte[]{3, 0, 0, (byte) (size >> 21 & 127), (byte) (size >> 14 & 127), (byte) (size >> 7 & 127), (byte) (size & 127)});
        out.writeBytes("APIC");
        // The frame size is a plain big-endian int, as DataOutputStream writes it, followed by two
        // zero flag bytes.
        out.writeInt(frame.size());
        out.writeShort(0);
        frame.writeTo(out);
        try (RandomAccessFile file = new RandomAccessFile(wav, "rw")) {
            // The tag goes at the end of the file as a new RIFF chunk.
            file.seek(file.length());
            file.writeBytes("id3 ");
            // RIFF sizes are little-endian while writeInt writes big-endian, so the int is
            // byte-reversed first.
            file.writeInt(Integer.reverseBytes(tag.size()));
            file.write(tag.toByteArray());
            // RIFF chunks start on even offsets, so an odd-sized tag gets a pad byte that its size
            // does not count.
            if (tag.size() % 2 == 1) file.write(0);
            file.seek(4);
            // The RIFF size at offset 4 becomes the new file length minus the 8-byte RIFF header,
            // again little-endian; otherwise the added chunk would lie outside the file as parsed.
            file.writeInt(Integer.reverseBytes((int) file.length() - 8));
        }
        return wav;
    }
}
