/*
 * Robolectric tests for the per-song menu, the options for all, and the checkboxes in the main
 * screen's grid, with the assertions expecting four songs in the started list. Before each test
 * the static list names and the now-playing list are reset and the main screen started again,
 * since statics outlive a test in this process. Helpers scroll the grid to a row before touching
 * it, because only a row or two is laid out at a time. They open a row's menu or the options
 * screen and click through, and read back names, checked states, stored lists and toasts. Tests
 * then check the files on disk, the stored records and the intents Host recorded going outside the
 * app.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Vibrator;
import android.provider.ContactsContract;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Song actions and selection: the per-song menu, the options for all, and what they do to the songs. */
@RunWith(RobolectricTestRunner.class)
public class SongActionsTest {
    /**
     * The main screen started in start(); the helpers read the grid from it.
     */
    MainActivity main;

    @Before
    public void start() {
        // a new process: the statics a test changed outlive it here
        MusicService.current_list = MusicService.current_list2 = "all_songs";
        NowPlaying.songItemArrayList.clear();
        main = Host.start();
    }

    GridView grid() {
        return main.findViewById(R.id.grid_view);
    }

    /** The row of a song, scrolled to as the user does: the grid shows a row or two. */
    View row(int i) {
        // When i is outside the visible range, setSelection scrolls to it and pump lets the grid
        // lay it out; the child index is then i minus the first visible position, so row 3 with
        // row 2 first visible is child 1.
        GridView grid = grid();
        if (i < grid.getFirstVisiblePosition() || i > grid.getLastVisiblePosition()) {
            grid.setSelection(i);
            Host.pump();
        }
        return grid.getChildAt(i - grid.getFirstVisiblePosition());
    }

    SongItem song(int i) {
        // The adapter item for position i, whether or not its row is laid out.
        return (SongItem) grid().getItemAtPosition(i);
    }

    CheckBox checkbox(int i) {
        return row(i).findViewById(R.id.checkbox);
    }

    void check(int... rows) {
        // A single pump after all the clicks lets the grid redraw the ticks.
        for (int i : rows) checkbox(i).performClick();
        Host.pump();
    }

    void play(int i) {
        // The row view, position and id are passed as a tap on the row would pass them; pump lets
        // the playback that follows start.
        grid().performItemClick(row(i), i, grid().getItemIdAtPosition(i));
        Host.pump();
    }

    /** Opens the row's menu and taps one of its actions. */
    void menu(int i, int action) {
        row(i).findViewById(R.id.menu_for_each_song).performClick();
        Host.pump();
        Host.click(action);
    }

    void options(int action) {
        // The main screen is named explicitly because another screen may be on top; the action is
        // then clicked on the options screen.
        Host.click(main, R.id.options_for_all);
        Host.click(action);
    }

    static String text(int id) {
        // Reads from whatever screen is on top, not from the main screen.
        return ((TextView) Host.top_activity().findViewById(id)).getText().toString();
    }

    List<String> names() {
        List<String> names = new ArrayList<>();
        // Filenames in grid order, read through the adapter, so no scrolling is needed.
        for (int i = 0; i < grid().getCount(); i++) names.add(song(i).filename);
        return names;
    }

    static boolean listed(String list, String path) {
        // Checks the first element of the stored list by SongItem.equals against an item that
        // carries only the path.
        return File_Operations.get_as(list)[0].contains(new SongItem(path, 0, null, 0, null, null, 0, 0, null, null, null));
    }

    static String toast() {
        // A second of simulated time lets pending work post its toast before the latest one is
        // read.
        Host.advance(Duration.ofSeconds(1));
        return ShadowToast.getTextOfLatestToast();
    }

    // ---- one test a job ----

    @Test
    public void checkboxes_and_the_selection_screens_check_songs() {
        check(0);
        assertTrue(checkbox(0).isChecked());
        menu(2, R.id.select);
        // Selecting all next songs from row 2 ticks rows 2 and 3, and with row 0 from before that
        // gives [true, false, true, true].
        Host.click(R.id.select_all_next_songs);
        assertEquals("[true, false, true, true]", checked().toString());
        // Deselecting row 3 is not checked on its own; select all then ticks every row.
        menu(3, R.id.deselect);
        Host.click(R.id.deselect_this);
        options(R.id.select_all);
        assertEquals("[true, true, true, true]", checked().toString());
        options(R.id.deselect_all);
        assertEquals("[false, false, false, false]", checked().toString());
    }

    List<Boolean> checked() {
        List<Boolean> checked = new ArrayList<>();
        // Reading each checkbox scrolls to its row, so rows off screen are read too.
        for (int i = 0; i < grid().getCount(); i++) checked.add(checkbox(i).isChecked());
        return checked;
    }

    @Test
    public void a_rows_menu_is_for_that_song_and_now_playing_acts_on_the_playing_song() {
        menu(2, R.id.properties);
        // The position is shown counting from one, so row 2 shows " (3)".
        assertEquals(" (3)", text(R.id.position));
        Host.click(R.id.close);
        // The path is kept before playing because hiding takes the song off the grid, dropping the
        // count from four to three.
        String playing = song(1).path_to_the_file;
        play(1);
        Host.click(main, R.id.now_playing);
        assertEquals(View.VISIBLE, Host.top_activity().findViewById(R.id.hide_song).getVisibility());
        Host.click(R.id.hide_song);
        assertTrue(listed("HIDDEN_SONGS", playing));
        assertEquals(3, grid().getCount());
    }

    @Test
    public void delete_runs_behind_the_wait_screen_remove_takes_the_song_off_and_share_sends_the_selected() {
        // The file is kept before its row goes, so its removal from disk and from the names can be
        // checked after the delete.
        File file = new File(song(0).path_to_the_file);
        menu(0, R.id.delete);
        assertFalse(file.exists());
        assertFalse(names().contains(file.getName()));
        // The delete must have opened the Wait screen and finished it again.
        assertTrue(Host.screens.stream().anyMatch(s -> s.controller.get() instanceof Wait && s.gone));
        menu(2, R.id.remove);
        // After the delete three songs remain, and remove takes row 2 off the list, leaving two.
        assertEquals(2, grid().getCount());
        check(0, 1);
        options(R.id.share_selected);
        // The inner ACTION_SEND_MULTIPLE intent carries one stream for each ticked song, two here.
        Intent send = Host.outside.get(Host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, send.getAction());
        assertEquals(2, send.getParcelableArrayListExtra(Intent.EXTRA_STREAM).size());
    }

    @Test
    public void rename_renames_the_file_and_its_records_follow() {
        // Playing song 0 first gives it recently played and last-position records, which must
        // follow the rename.
        play(0);
        File old = new File(song(0).path_to_the_file), renamed = new File(old.getParentFile(), "Renamed.wav");
        menu(0, R.id.rename);
        // The rename field shows the filename without ".wav".
        assertEquals(old.getName().replace(".wav", ""), text(R.id.edit_text));
        ((TextView) Host.top_activity().findViewById(R.id.edit_text)).setText("Renamed");
        Host.click(R.id.okay_and_close);
        assertTrue(renamed.exists() && !old.exists());
        assertTrue(listed("RECENTLY_PLAYED", renamed.getPath()));
        assertEquals(renamed.getPath(), File_Operations.get_value_for_a_key("last_position_for_all_songs", ""));
        check(1, 2);
        options(R.id.rename_selected);
        ((TextView) Host.top_activity().findViewById(R.id.edit_text3)).setText("New ");
        Host.click(R.id.okay_and_close2);
        // Renaming the ticked rows 1 and 2 with the prefix "New " puts it at the start of both
        // names.
        assertTrue(names().get(1).startsWith("New ") && names().get(2).startsWith("New "));
    }

    @Test
    public void copy_and_move_put_the_songs_in_the_folder_chosen() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Saved");
        folder.mkdirs();
        // The folder is saved as a recent folder so the chooser lists it, and choose_recent_folder
        // taps it.
        Settings.save("recent_folders", folder.getPath()); // a folder the user chose before
        String name = song(0).filename;
        menu(0, R.id.copy);
        choose_recent_folder();
        // A copy leaves the original in place, while a move takes it away.
        assertTrue(new File(folder, name).exists() && new File(song(0).path_to_the_file).exists());
        File moving = new File(song(1).path_to_the_file);
        check(1);
        options(R.id.move_selected);
        choose_recent_folder();
        assertTrue(new File(folder, moving.getName()).exists() && !moving.exists());
        // After the move the grid's item points to the file's new path.
        assertEquals(new File(folder, moving.getName()).getPath(), song(1).path_to_the_file);
        // The length is kept to show that moving a song into its own folder leaves the file whole.
        long length = new File(song(1).path_to_the_file).length();
        menu(1, R.id.move); // into the folder it is in: the song stays whole
        choose_recent_folder();
        assertEquals(length, new File(song(1).path_to_the_file).length());
    }

    @Test
    public void copy_puts_the_song_in_the_document_tree_the_user_picks() {
        File folder = new File(Environment.getExternalStorageDirectory(), "Saved"), song = new File(song(0).path_to_the_file);
        folder.mkdirs();
        menu(0, R.id.copy);
        Host.click(R.id.use_document_provider);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT_TREE, Host.outside.get(Host.outside.size() - 1).getAction());
        // The picked tree is the Saved folder under the stub's authority, answered as request code
        // 2 with read and write grants.
        Uri tree = android.provider.DocumentsContract.buildTreeDocumentUri(StorageDocumentsStub.AUTHORITY, "primary:Saved");
        shadowOf(Host.top_activity()).callOnActivityResult(2, Activity.RESULT_OK, new Intent().setData(tree) // "Saved" is picked
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Host.pump();
        assertEquals(song.length(), new File(folder, song.getName()).length());
        // With access granted the copy completes, and the toast counts one copy of one song.
        assertEquals("Copied: 1 of 1 songs.", toast());
        // a copy whose write needs access the app has not got: Document_File asks through AccessSdCard, which re-sends it
        File other = new File(song(1).path_to_the_file);
        MusicService.refresh = true;
        // The intent describes a copy of position 1 into the tree; it is what gets sent again once
        // access is given.
        new Document_File().getDocumentFile(new File(folder, other.getName()), new Intent(Host.app, MusicService.class)
                .putExtra("action", "copy").putExtra("position", 1).putExtra("target_uri", tree.toString()));
        Host.pump();
        // The button on the access screen leads to a tree pick, answered here as request code 1
        // with the same tree.
        Host.click(R.id.choose_sd_usb);
        shadowOf(Host.top_activity()).callOnActivityResult(1, Activity.RESULT_OK, new Intent().setData(tree)
                .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION));
        Host.pump();
        assertEquals(other.length(), new File(folder, other.getName()).length());
    }

    void choose_recent_folder() {
        ((ViewGroup) Host.top_activity().findViewById(R.id.recent_folders)).getChildAt(0).performClick();
        Host.pump();
    }

    @Test
    public void properties_show_the_songs_details() {
        SongItem song = song(1);
        menu(1, R.id.properties);
        // Each label is followed by two spaces before its value.
        assertEquals("Full path:  " + song.path_to_the_file, text(R.id.full_path));
        // The duration is formatted by GetTimeSize.getTime, so the text is checked against the
        // app's own conversion.
        assertEquals("Duration:  " + GetTimeSize.getTime(song.duration), text(R.id.duration));
        assertEquals("Artist:  " + song.artist, text(R.id.artist));
    }

    @Test
    public void set_as_sets_the_ringtone_and_a_contacts_ringtone() {
        long id = song(0).id;
        menu(0, R.id.set_as);
        Host.click(R.id.ringtones);
        assertEquals("content://media/external/audio/media/" + id, RingtoneManager.getActualDefaultRingtoneUri(Host.app, RingtoneManager.TYPE_RINGTONE).toString());
        ContentValues ann = new ContentValues();
        ann.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann");
        // A contact row is inserted so the pick result has one to point to.
        Uri contact = Host.app.getContentResolver().insert(ContactsContract.Contacts.CONTENT_URI, ann);
        menu(0, R.id.set_as);
        Host.click(R.id.contact_ringtone);
        assertEquals(Intent.ACTION_PICK, Host.outside.get(Host.outside.size() - 1).getAction());
        // The picked contact comes back as request code 500.
        shadowOf(Host.top_activity()).callOnActivityResult(500, Activity.RESULT_OK, new Intent().setData(contact)); // Ann is picked
        Host.pump();
        // The contact's custom_ringtone column must hold the same media URI; try-with-resources
        // closes the cursor.
        try (Cursor c = Host.app.getContentResolver().query(contact, new String[]{"custom_ringtone"}, null, null, null)) {
            c.moveToFirst();
            assertEquals("content://media/external/audio/media/" + id, c.getString(0));
        }
    }

    @Test
    public void play_after_puts_the_song_next() {
        play(0);
        String later = song(3).path_to_the_file;
        menu(3, R.id.play_after);
        Host.click(R.id.play_next);
        // After song 0, next must jump to song 3, not to song 1 as it does in list order.
        Host.click(main, R.id.next);
        assertEquals(later, MusicService.current_song_item.path_to_the_file);
    }

    @Test
    public void play_at_the_same_time_plays_the_song_beside_the_main_player() {
        play(0);
        menu(1, R.id.play_at_the_same_time);
        assertTrue(Host.top_activity() instanceof NowPlaying);
        // The second song plays on NowPlaying's mediaPlayer1 while the service keeps the first one
        // playing.
        assertTrue(NowPlaying.mediaPlayer1.isPlaying() && Host.service().isPlaying());
        assertEquals("Playing (1)", text(R.id.songs_count));
    }

    @Test
    public void bookmarks_show_as_chips_a_long_press_removes_one() {
        play(0);
        // Two seconds of playback make the bookmark time "2S".
        Host.advance(Duration.ofSeconds(2));
        menu(0, R.id.bookmark);
        Host.click(R.id.okay_and_close);
        // The second chip is empty, so the joined text is "2S,".
        assertEquals("2S,", chips(0));
        Host.click(main, R.id.bookmarked_songs);
        // The bookmarked list holds only the one song.
        assertEquals(1, grid().getCount());
        ((ViewGroup) row(0).findViewById(R.id.bookmark_container)).getChildAt(0).performLongClick();
        Host.pump();
        // After the long press the first chip is empty too, leaving ",".
        assertEquals(",", chips(0));
    }

    String chips(int i) {
        ViewGroup chips = row(i).findViewById(R.id.bookmark_container);
        // Joins the texts of the first two chips with a comma, so an empty chip shows as nothing
        // beside it.
        return ((TextView) chips.getChildAt(0)).getText() + "," + ((TextView) chips.getChildAt(1)).getText();
    }

    @Test
    public void an_operation_that_finishes_vibrates_as_led_vibrator_flash_says() {
        options(R.id.led_vibrator_flash);
        // This option turns on vibration for the end of an operation.
        Host.click(R.id.yes2); // vibrate when an operation finishes
        Host.click(R.id.close);
        check(0, 1);
        options(R.id.delete_selected);
        assertEquals("Deleted: 2 of 2 songs.", toast());
        // The pattern starts with a zero delay, then alternates 1000 ms steps five times.
        assertArrayEquals(new long[]{0, 1000, 1000, 1000, 1000, 1000}, shadowOf(Host.app.getSystemService(Vibrator.class)).getPattern());
        assertTrue(Host.top_activity() instanceof MainActivity);
    }

    // ---- faults in the rules the jobs rest on ----

    @Test
    public void ticks_stay_on_their_songs_when_a_song_above_them_leaves_the_list() {
        // subList(1, 2) holds only the second song, the one that neither the remove nor the hide
        // touches.
        List<String> kept = names().subList(1, 2);
        check(2, 3);
        // Removing row 0 moves the ticked songs up to rows 1 and 2, and their ticks must move with
        // them, so hide selected leaves just the kept song.
        menu(0, R.id.remove);
        options(R.id.hide_selected);
        assertEquals(kept, names());
    }

    @Test
    public void selecting_by_counts_reads_the_next_count_first() {
        menu(1, R.id.select);
        // From row 1, ticks on rows 1 and 2 show that the count read was one, taken from the
        // next-count pad.
        Host.click(R.id.one); // the next count pad comes first
        Host.click(R.id.okay_and_close);
        assertEquals("[false, true, true, false]", checked().toString());
    }

    @Test
    public void a_copy_into_the_songs_own_folder_or_a_rename_onto_another_song_leaves_both_whole() {
        File first = new File(song(0).path_to_the_file), second = new File(song(1).path_to_the_file);
        long length = first.length();
        // The recent folder is the song's own folder, so the copy targets the file itself and must
        // not shrink it.
        Settings.save("recent_folders", first.getParent());
        menu(0, R.id.copy);
        choose_recent_folder();
        assertEquals(length, first.length());
        menu(0, R.id.rename);
        ((TextView) Host.top_activity().findViewById(R.id.edit_text)).setText(second.getName().replace(".wav", ""));
        Host.click(R.id.okay_and_close);
        assertTrue(first.exists() && second.exists());
        assertEquals("Could not rename the song.", toast());
    }
}
