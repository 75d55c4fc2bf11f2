/*
 * Robolectric tests that run the music player's list features as a user would: they click views by
 * id, tap grid rows and type into dialogs, then check the main grid's file names, the static list
 * fields of MusicService and Play_Lists, the history, Settings and files on external storage. Each
 * test starts from Host.start(), with the four songs in ALL, the ringtone Chime.wav and the
 * folders Road Trip and Music already present. The helpers at the end compose those steps; play
 * taps a main-grid row by file name, and tap_row finds a row on the top screen by its label.
 * Because the app keeps its lists in static fields, new_device runs after each test to wipe
 * storage and reset them.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.os.Environment;
import android.view.View;
import android.widget.AbsListView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** The lists, folders, play lists, search, sort, columns, list totals and history, as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class ListsTest {
    /**
     * The all_songs tab's names as sorted_names returns them: case-insensitive, so "demo take
     * 2.wav" sorts before "Evening Walk.wav".
     */
    static final String ALL = "[demo take 2.wav, Evening Walk.wav, Morning Light.wav, Open Road.wav]";

    /** The next test starts a new device: the storage of this one and the lists the process kept go. */
    @After
    public void new_device() throws Exception {
        // Files.walk yields each directory before its contents, and reverse path order puts "a/b"
        // before "a", so files are deleted before their folders; File.delete cannot remove a
        // folder that still has files.
        try (java.util.stream.Stream<java.nio.file.Path> files = java.nio.file.Files.walk(Environment.getExternalStorageDirectory().toPath())) {
            files.sorted(java.util.Comparator.reverseOrder()).forEach(path -> path.toFile().delete());
        }
        // A chained assignment: all four list fields become "all_songs", so the next test starts
        // on the full list.
        MusicService.current_list = MusicService.current_list2 = MusicService.current_save = MusicService.current_save2 = "all_songs";
        Play_Lists.arrayList = AddToPlayLists.arrayList = Folder_List.arrayList = null;
    }

    @Test
    public void each_list_tab_and_the_lists_screen_show_their_list() throws Exception {
        MainActivity main = Host.start();
        // An empty .mp4 under Movies is enough to give the video tab its single entry, clip.mp4.
        File movies = new File(Environment.getExternalStorageDirectory(), "Movies");
        movies.mkdirs();
        new FileOutputStream(new File(movies, "clip.mp4")).close();
        // Playing one song gives the recently played tab exactly one entry, while completely
        // played stays empty.
        play("Open Road.wav");
        // Each row holds a tab's view id, the name MusicService.current_list must take, and the
        // sorted file names the grid must show; all_songs comes last, so the loop ends on the full
        // list.
        Object[][] tabs = {{R.id.recently_played, "RECENTLY_PLAYED", "[Open Road.wav]"}, {R.id.completely_played, "COMPLETELY_PLAYED", "[]"},
                {R.id.bookmarked_songs, "bookmarked songs", "[]"}, {R.id.hidden_songs, "HIDDEN_SONGS", "[]"},
                {R.id.video_songs, "VIDEO_SONGS", "[clip.mp4]"}, {R.id.ringtones, "ringtones", "[Chime.wav]"}, {R.id.all_songs, "all_songs", ALL}};
        for (Object[] tab : tabs) {
            Host.click(main, (int) tab[0]);
            assertEquals(tab[1], MusicService.current_list);
            assertEquals(tab[2], sorted_names());
            assertTrue(lit(main.findViewById((int) tab[0])));
        }
        // On the lists screen, all_songs is highlighted because it is the current list, and
        // tapping ringtones there changes the main grid that names() reads.
        Host.click(R.id.show_lists);
        assertTrue(lit(Host.top_activity().findViewById(R.id.all_songs)));
        Host.click(R.id.ringtones);
        assertEquals("[Chime.wav]", names().toString());
    }

    @Test
    public void a_folder_shows_its_own_songs() {
        MainActivity main = Host.start();
        // The folder list labels each row with the folder's name; Road Trip holds two songs and
        // Music holds the other two.
        Host.click(R.id.show_folder_list);
        tap_row("Road Trip", R.id.textView);
        assertEquals("[demo take 2.wav, Open Road.wav]", sorted_names());
        assertTrue(lit(main.findViewById(R.id.show_folder_list)));
        Host.click(R.id.show_folder_list);
        tap_row("Music", R.id.textView);
        assertEquals("[Evening Walk.wav, Morning Light.wav]", sorted_names());
    }

    @Test
    public void a_play_list_is_made_filled_and_opened() {
        MainActivity main = Host.start();
        // make_list upper-cases the name, so the row is looked up as ROAD SONGS.
        make_list("road songs", "Open Road.wav");
        Host.click(main, R.id.play_lists);
        tap_row("ROAD SONGS", R.id.textView);
        assertEquals("ROAD SONGS", MusicService.current_list);
        assertEquals("[Open Road.wav]", names().toString());
        assertTrue(lit(main.findViewById(R.id.play_lists)));
    }

    @Test
    public void rows_are_checked_and_unchecked_from_their_menu() {
        Host.start();
        open_add_to_lists("Open Road.wav");
        create("a");
        create("b");
        // Selecting all next songs from row A, then deselecting only row B, must leave A (row 0)
        // checked and B (row 1) unchecked.
        tap_row("A", R.id.play_list_item_menu);
        Host.click(R.id.select);
        Host.click(R.id.select_all_next_songs);
        tap_row("B", R.id.play_list_item_menu);
        Host.click(R.id.deselect);
        Host.click(R.id.deselect_this);
        AbsListView rows = Host.top_activity().findViewById(R.id.grid_view);
        assertTrue(((CheckBox) rows.getChildAt(0).findViewById(R.id.checkbox)).isChecked());
        assertFalse(((CheckBox) rows.getChildAt(1).findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void a_used_or_built_in_name_is_refused() {
        MainActivity main = Host.start();
        Host.click(main, R.id.play_lists);
        // "rock" is stored as ROCK; "Rock" clashes with it once upper-cased, and "recently_played"
        // is a built-in list, so both are refused and only ROCK remains.
        for (String name : new String[]{"rock", "Rock", "recently_played"}) create(name);
        assertEquals("Can not create the list,possible reason a list with the same name already exists.", toast());
        assertEquals("[ROCK]", Play_Lists.arrayList.toString());
    }

    @Test
    public void a_played_list_is_renamed_and_deleted() {
        MainActivity main = Host.start();
        make_list("rockabilly", "Morning Light.wav"); // its name begins with the renamed one's
        make_list("rock", "Open Road.wav");
        Host.click(main, R.id.play_lists);
        // Playing from each list puts both in the history, newest first, so ROCK's entry is at
        // index 0 before the rename.
        tap_row("ROCKABILLY", R.id.textView);
        play("Morning Light.wav");
        Host.click(main, R.id.play_lists);
        tap_row("ROCK", R.id.textView);
        play("Open Road.wav");
        Host.click(main, R.id.play_lists);
        tap_row("ROCK", R.id.play_list_item_menu);
        Host.click(R.id.rename);
        type("jazz");
        Host.click(R.id.okay_and_close);
        assertEquals("[JAZZ, ROCKABILLY]", Play_Lists.arrayList.toString());
        // Renaming the list being played also renames the current list.
        assertEquals("JAZZ", MusicService.current_list);
        // History entries start with the list name and a newline; only the renamed list's entry
        // changes, not ROCKABILLY's, whose name begins with "ROCK".
        assertTrue(MusicService.history.get(0).startsWith("JAZZ\n"));
        assertTrue(MusicService.history.get(1).startsWith("ROCKABILLY\n"));
        tap_row("JAZZ", R.id.play_list_item_menu);
        Host.click(R.id.delete);
        assertEquals("[ROCKABILLY]", Play_Lists.arrayList.toString());
        assertFalse(MusicService.history.get(0).startsWith("JAZZ"));
    }

    @Test
    public void a_folder_is_renamed() {
        MainActivity main = Host.start();
        // "Road Trip 2" starts with "Road Trip", so a rename that matched by prefix would also
        // touch this song.
        File sibling = new File(Environment.getExternalStorageDirectory(), "Music/Road Trip 2/Detour.wav"); // its folder's name begins with the renamed one's
        Host.write_wav(sibling, null, null, null, 2, 500);
        Host.click(R.id.show_folder_list);
        tap_row("Road Trip 2", R.id.textView);
        // The song plays from the Road Trip 2 folder list, so ROCK and the history both record its
        // full path.
        make_list("rock", "Detour.wav"); // played from its folder list
        Host.click(main, R.id.show_folder_list);
        // tap_row matches "Road Trip" exactly or followed by a newline, so the "Road Trip 2" row
        // is skipped.
        tap_row("Road Trip", R.id.play_list_item_menu);
        Host.click(R.id.rename);
        type("Trip");
        Host.click(R.id.okay_and_close);
        // The rename moves the folder on disk.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "Music/Trip/Open Road.wav").exists());
        tap_row("Trip", R.id.textView);
        assertEquals("[demo take 2.wav, Open Road.wav]", sorted_names());
        // The sibling's path is still found in ROCK and in the history, so paths under "Road Trip
        // 2" were not rewritten.
        assertTrue(SongActionsTest.listed("ROCK", sibling.getPath()));
        assertTrue(MusicService.history.get(0).contains("\n" + sibling.getPath() + "\n"));
    }

    @Test
    public void a_folder_is_deleted_with_its_own_songs() {
        Host.start();
        // The two folder names differ only by "_" versus a space; a match that treated "_" as any
        // single character would delete both.
        File storage = Environment.getExternalStorageDirectory(), doomed = new File(storage, "Old_Songs/a.wav"), kept = new File(storage, "Old Songs/b.wav");
        for (File f : new File[]{doomed, kept}) Host.write_wav(f, null, null, null, 2, 500);
        Host.click(R.id.show_folder_list);
        tap_row("Old_Songs", R.id.play_list_item_menu);
        Host.click(R.id.delete);
        assertFalse(doomed.exists());
        assertTrue(kept.exists()); // "_" is no wildcard
    }

    @Test
    public void each_list_comes_back_to_its_last_song() {
        // The song is played on all_songs and a ringtone is played after it; returning to
        // all_songs must select the first song's row again without replacing the current song.
        MainActivity main = Host.start();
        play("Morning Light.wav");
        Host.click(main, R.id.ringtones);
        play("Chime.wav");
        Host.click(main, R.id.all_songs);
        int row = names().indexOf("Morning Light.wav");
        assertEquals(row, grid().getCheckedItemPosition());
        // song_index is 1-based: if Morning Light is row 2, it shows "3".
        assertEquals("" + (row + 1), ((TextView) main.findViewById(R.id.song_index)).getText().toString());
        assertEquals("Chime.wav", MusicService.current_song_item.filename);
    }

    @Test
    public void search_brings_matches_up_and_keeps_recent_searches() {
        MainActivity main = Host.start();
        List<String> natural = names();
        EditText search = main.findViewById(R.id.search);
        // The field is focused before text is set, and pump lets the queued work run before the
        // grid is read.
        search.requestFocus();
        search.setText("ROAD");
        Host.pump();
        // Matches move to the top of the list.
        assertEquals("Open Road.wav", names().get(0));
        Host.click(main, R.id.find_current_song);
        // Refocusing the empty field shows recent searches as chips, newest first, with ROAD as
        // the first chip.
        search.requestFocus();
        Host.pump();
        TextView chip = (TextView) ((android.view.ViewGroup) main.findViewById(R.id.suggestion)).getChildAt(0);
        assertEquals("ROAD", chip.getText().toString());
        Host.click(main, R.id.clear_search);
        assertEquals("", search.getText().toString());
        assertEquals(natural, names());
        // Tapping the chip puts its text back in the field and searches again.
        chip.performClick();
        Host.pump();
        assertEquals("ROAD", search.getText().toString());
        assertEquals("Open Road.wav", names().get(0));
        chip.performLongClick();
        // Recent searches are stored joined by " ||| "; padding both ends makes the check match
        // only a whole entry at the start, middle or end, not ROAD inside "ROADS".
        assertFalse((" ||| " + Settings.get("searches", "") + " ||| ").contains(" ||| ROAD ||| "));
    }

    @Test
    public void a_chosen_sort_is_applied_kept_and_reset() throws Exception {
        MainActivity main = Host.start();
        List<String> natural = names();
        Host.click(R.id.options_for_all);
        Host.click(R.id.sort_songs);
        assertEquals("Down", ((TextView) Host.top_activity().findViewById(R.id.up)).getText().toString()); // it scrolls toward the end
        // With sorting by size, largest first, the names come in by_size order.
        Host.click(R.id.size_dsc);
        String by_size = "[Open Road.wav, Evening Walk.wav, Morning Light.wav, demo take 2.wav]";
        assertEquals(by_size, names().toString());
        // Switching tabs and coming back keeps the chosen sort.
        Host.click(main, R.id.ringtones);
        Host.click(main, R.id.all_songs);
        assertEquals(by_size, names().toString());
        Host.click(main, R.id.reset_list);
        assertEquals(natural, names());
        // A file written after start appears only after refresh_list.
        Host.write_wav(new File(Environment.getExternalStorageDirectory(), "Music/Night.wav"), "Night", "Vella Tones", "First Light", 1, 440);
        Host.click(main, R.id.refresh_list);
        assertTrue(names().contains("Night.wav"));
    }

    @Test
    public void columns_and_their_number_follow_adjust_column() {
        MainActivity main = Host.start();
        Host.click(R.id.options_for_all);
        Host.click(R.id.adjust_column);
        // After these choices, rows show the album column instead of size, and the grid has two
        // columns.
        Host.click(R.id.add1);
        Host.click(R.id.two);
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.album).getVisibility());
        assertEquals(View.GONE, grid().getChildAt(0).findViewById(R.id.size).getVisibility());
        assertEquals(2, grid().getNumColumns());
        Host.click(R.id.okay_and_close);
        // The column choice also applies to another list.
        Host.click(main, R.id.ringtones);
        assertEquals(View.VISIBLE, grid().getChildAt(0).findViewById(R.id.album).getVisibility());
    }

    @Test
    public void the_list_properties_show_its_totals() {
        Host.start();
        Host.click(R.id.options_for_all);
        Host.click(R.id.properties);
        Activity screen = Host.top_activity();
        // The expected properties of all_songs: four songs, three artists, and three album names,
        // including one shown as <unknown>.
        String[] expected = {"Song List Name:  all_songs", "Total number of songs:  4", "Total playback time:  " + GetTimeSize.getTime(18000),
                "Total number of artists:  3", "Total number of albums:  3", "Albums:  <unknown>, First Light, Road Trip"};
        int[] ids = {R.id.list_name, R.id.all_songs, R.id.duration, R.id.artist, R.id.album, R.id.all_albums};
        // ids and expected pair up by index.
        for (int i = 0; i < ids.length; i++) assertEquals(expected[i], ((TextView) screen.findViewById(ids[i])).getText().toString());
    }

    @Test
    public void the_history_lists_what_was_played_and_plays_it_again() {
        MainActivity main = Host.start();
        play("Evening Walk.wav");
        Host.click(main, R.id.ringtones);
        Host.click(main, R.id.user_action_history);
        GridView history = Host.top_activity().findViewById(R.id.grid_view);
        // Each history entry is the list name, the file name and a time, separated by newlines.
        assertEquals("all_songs\nEvening Walk.wav\n" + GetTimeSize.getTime(0), history.getItemAtPosition(0));
        // Tapping an entry switches back to its list, selects its song and starts playback.
        history.performItemClick(history.getChildAt(0), 0, 0);
        Host.pump();
        assertEquals("all_songs", MusicService.current_list);
        assertEquals("Evening Walk.wav", MusicService.current_song_item.filename);
        assertTrue(Host.service().isPlaying());
        Host.click(main, R.id.user_action_history);
        // Clearing empties both the screen and the stored "history" list.
        Host.click(R.id.clear_history);
        assertEquals(0, ((GridView) Host.top_activity().findViewById(R.id.grid_view)).getCount());
        assertEquals("[]", File_Operations.getArrayList("history").toString());
    }

    @Test
    public void the_history_shows_a_folder_list_by_the_folders_name() {
        MainActivity main = Host.start();
        Host.click(R.id.show_folder_list);
        tap_row("Road Trip", R.id.textView);
        // The current list of a folder is kept as whatever string the app uses, which the history
        // must restore exactly, even though it shows the folder's name.
        String folder_list = MusicService.current_list;
        play("Open Road.wav");
        Host.click(main, R.id.user_action_history);
        GridView history = Host.top_activity().findViewById(R.id.grid_view);
        assertEquals("Road Trip\nOpen Road.wav\n" + GetTimeSize.getTime(0), history.getItemAtPosition(0));
        history.performItemClick(history.getChildAt(0), 0, 0);
        Host.pump();
        assertEquals(folder_list, MusicService.current_list);
    }

    // ---- a user's steps ----

    /** Makes a play list from the add-to-lists screen of the now-playing screen, with the song playing, and adds the song. */
    static void make_list(String name, String song) {
        // Creating a list from the add-to-lists screen needs a song playing and the now-playing
        // screen open.
        open_add_to_lists(song);
        create(name);
        // The new row's checkbox marks it as a target before add_to_lists adds the song.
        tap_row(name.toUpperCase(), R.id.checkbox);
        Host.click(R.id.add_to_lists);
        // Finishing the screen and pumping returns to the main screen for the next steps.
        Host.top_activity().finish();
        Host.pump();
    }

    static void open_add_to_lists(String song) {
        play(song);
        Host.click(R.id.now_playing);
        Host.click(R.id.add_to_lists);
    }

    static void create(String name) {
        Host.click(R.id.create_new);
        type(name);
        Host.click(R.id.okay_and_close);
    }

    static void play(String song) {
        int i = names().indexOf(song);
        // getChildAt counts only the laid-out children, so the adapter position is offset by the
        // first visible one; the song must be listed and on screen.
        grid().performItemClick(grid().getChildAt(i - grid().getFirstVisiblePosition()), i, grid().getItemIdAtPosition(i));
        Host.pump();
    }

    static void type(String text) {
        ((EditText) Host.top_activity().findViewById(R.id.edit_text)).setText(text);
    }

    /** Taps a view in the row of the screen's list whose name is the one given. */
    static void tap_row(String name, int view_id) {
        // Only laid-out rows are searched; a label may be the name alone or the name followed by a
        // newline and more text.
        AbsListView list = Host.top_activity().findViewById(R.id.grid_view);
        for (int i = 0; i < list.getChildCount(); i++) {
            String text = ((TextView) list.getChildAt(i).findViewById(R.id.textView)).getText().toString();
            if (text.equals(name) || text.startsWith(name + "\n")) {
                list.getChildAt(i).findViewById(view_id).performClick();
                Host.pump();
                return;
            }
        }
        // No matching row fails the test.
        throw new AssertionError("no row " + name);
    }

    static GridView grid() {
        // Always the main screen's grid, even while another screen is on top.
        return MainActivity.mainActivity.findViewById(R.id.grid_view);
    }

    static List<String> names() {
        List<String> names = new ArrayList<>();
        // Each adapter item is a SongItem, and its file name is read.
        for (int i = 0; i < grid().getCount(); i++) names.add(((SongItem) grid().getItemAtPosition(i)).filename);
        return names;
    }

    static String sorted_names() {
        List<String> names = names();
        // Case-insensitive order keeps results stable whatever the grid's current sort.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        return names.toString();
    }

    static boolean lit(View view) {
        // A view counts as highlighted when its background is a plain colour equal to
        // R.color.background.
        return view.getBackground() instanceof ColorDrawable && ((ColorDrawable) view.getBackground()).getColor() == App.getColorFromResource(R.color.background);
    }

    static String toast() {
        // The clock moves ahead before the latest toast's text is read from its custom layout's
        // toast_text view.
        Host.advance(Duration.ofMillis(600));
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_text)).getText().toString();
    }
}
