/*
 * Screen for choosing whether playback continues into other lists once the current one ends, and
 * which lists in what order. set_adapter builds a static list from MediaStore folders, fixed list
 * names and the non-empty lists, moving lists already chosen in MusicService.playLists to the top.
 * Each row is formatted as "name\nsecond line". Checkbox clicks reorder rows through
 * SimpleAdapter. onDestroy turns the checked rows back into Song_List objects in
 * MusicService.playLists. The static list and adapter survive configuration changes and are
 * dropped only when the activity really finishes.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.ScrollView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class PlayFromAlternativeList extends General_Activity {
    /**
     * Static, together with arrayList, so a recreated activity reuses the built rows and their
     * check state instead of rescanning.
     */
    static SimpleAdapter simpleAdapter;
    private float scrollStep = 0f;
    private ScrollView scrollView;
    private ListView gv;
    private boolean adapter_set = false;
    /**
     * Rows have the form "display\nsecond line"; onDestroy splits on the newline to rebuild each
     * Song_List.
     */
    private static ArrayList<String> arrayList;
    private boolean listSelected = false;
    /**
     * Second-line marker for named lists. Folder rows carry their path there instead, and code
     * tells the two apart by the "/" a path contains.
     */
    private final String play_list = "<-- PlayList -->";

    /**
     * Starts at -1 and goes up once for each chosen list moved to the top, so it ends as the index
     * of the last such row. Two lists found gives 1, none gives -1.
     */
    private int placedListCount = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        scrollStep = 31 * displayMetrics.density;

        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_from_alternative_lists);
        scrollView = findViewById(R.id.scrollView);

        View up_button = findViewById(R.id.up);
        View down_button = findViewById(R.id.down);

        up_button.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollStep);
            }
        }));

        down_button.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollStep);
            }
        }));

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        // If the current list is already among the chosen follow-on lists, the Yes state is
        // restored and the list is shown without another tap.
        if (MusicService.playLists!= null && MusicService.playLists.contains(new Song_List(MusicService.current_list))) {
            listSelected = true;
            findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
            SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
            scrollView.setVisibility(View.VISIBLE);
            // The "play from the beginning" option defaults to true when it has not been saved.
            if ((boolean) Settings.get_as("alternative_play_from_the_beginning", "b", true)) {
                SetText.yes_no_set_text(findViewById(R.id.info2), "Yes");
                findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
            }
            set_adapter();
        }
    }

    private void set_adapter() {
        // Guards against a rebuild when Yes is pressed after onCreate has already built the list.
        if (adapter_set)
            return;

        gv = findViewById(R.id.grid_view);

        // Only a null static list triggers the MediaStore scan, so it runs once per finishing
        // lifecycle.
        if (arrayList == null) {
            String[] projection = new String[]{
                    MediaStore.Audio.Media._ID,
                    MediaStore.Audio.Media.DATA
            };

            // Only the id and file path are fetched, sorted by path.
            final Cursor cursor = getContentResolver().query(
                    MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    projection, null, null,
                    MediaStore.Audio.Media.DATA + " asc");


            // Without a cursor (no storage permission) the list holds the fixed names alone.
            arrayList = new ArrayList<>();
            if (cursor!=null)
            {
                final int path_to_the_file_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

                final List<String> list = Collections.synchronizedList(new ArrayList<String>());

                int count = cursor.getCount();

                // The rows are split into four ranges for four threads, and the last range takes
                // the remainder. With count 10 the chunk is 2, giving [0,2), [2,4), [4,6) and
                // [6,10).
                int chunk_size = count / 4;
                int[] end_indices = new int[4];
                int[] start_indices = new int[4];

                end_indices[0] = chunk_size;
                end_indices[1] = end_indices[0] + chunk_size;
                end_indices[2] = end_indices[1] + chunk_size;
                end_indices[3] = count;

                start_indices[0] = 0;
                start_indices[1] = end_indices[0];
                start_indices[2] = end_indices[1];
                start_indices[3] = end_indices[2];

                // One flag per thread. Each thread passes its index to set_boolean when done, and
                // the results are read only after start_waiting returns.
                Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);


                for (int i = 0; i < 4; i++) {
                    final int finalI = i;

                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            for (int i = start_indices[finalI]; i < end_indices[finalI]; i++) {
                                try {
                                    // The cursor is shared by all four threads, so moving it and
                                    // reading the row must happen under one lock. Otherwise
                                    // another thread could move it between moveToPosition and
                                    // getString.
                                    synchronized (cursor) {
                                        cursor.moveToPosition(i);
                                        String path_to_file = cursor.getString(path_to_the_file_index);
                                        if (!TextUtils.isEmpty(path_to_file)) {
                                            File file = new File(path_to_file);
                                            if (file.exists()) {
                                                String path_to_folder = file.getParent();
                                                // The contains-then-add must be atomic so two
                                                // threads cannot add the same parent folder twice.
                                                // Only files that still exist contribute a folder.
                                                synchronized (list) {
                                                    if (!list.contains(path_to_folder))
                                                        list.add(path_to_folder);
                                                }
                                            }
                                        }
                                    }
                                } catch (Throwable throwable) {
                                    // A failure is logged and the loop goes on with the next row.
                                    File_Operations.error_writing(throwable);
                                }
                            }
                            // Reached even when rows failed, because the catch is inside the loop,
                            // so the wait always completes.
                            wait_helper.set_boolean(finalI);
                        }
                    };
                    new Thread(runnable).start();
                }
                wait_helper.start_waiting();

                // The folder order depends on how the threads interleave; the list is sorted below
                // only when no lists are chosen.
                arrayList.addAll(list);
                cursor.close();
            }

            // These fixed names contain no "/", so they are formatted below as named lists.
            arrayList.add("all_songs");
            arrayList.add("VIDEO_SONGS");
            arrayList.add("bookmarked songs");
            arrayList.add("RECENTLY_PLAYED");
            arrayList.add("COMPLETELY_PLAYED");
            arrayList.add("HIDDEN_SONGS");
            arrayList.add("ringtones");


            ArrayList<String> non_empty = File_Operations.getNonEmptyLists();
            arrayList.addAll(non_empty);

            if (MusicService.playLists != null && MusicService.playLists.size() != 0) {
                // Walking backward and inserting at 0 puts the chosen lists at the top in their
                // original order. With playLists [A, B], B moves to index 0 and then A does,
                // giving [A, B, ...]. The folder path is tried first, then the list name.
                for (int i = MusicService.playLists.size() - 1; i >= 0; i--) {
                    Song_List song_list = MusicService.playLists.get(i);
                    int position = arrayList.indexOf(song_list.getPath_to_the_folder());
                    if (position != -1) {
                        placedListCount++;
                        arrayList.remove(position);
                        arrayList.add(0, song_list.getPath_to_the_folder());
                        continue;
                    }
                    position = arrayList.indexOf(song_list.getName());
                    if (position != -1) {
                        placedListCount++;
                        arrayList.remove(position);
                        arrayList.add(0, song_list.getName());
                    }
                }
            } else {
                //if no currently selected list ,sort all lists
                String[] strings = arrayList.toArray(new String[0]);
                Arrays.sort(strings);
                arrayList.clear();
                arrayList.addAll(Arrays.asList(strings));
            }

            ArrayList<String> arrayList2 = new ArrayList<>();
            // Folder rows become the folder's own name over its full path, so "/x/Rock" becomes
            // "Rock\n/x/Rock". Other rows become the name over the play_list marker.
            for (String folder : arrayList) {
                if (folder.contains("/"))
                    arrayList2.add(new File(folder).getName() + "\n" + folder);
                else
                    arrayList2.add(folder + "\n" + play_list);
            }
            arrayList = arrayList2;

            simpleAdapter = new SimpleAdapter(this, R.layout.list_finishes_item, arrayList);
            // Rows that were already chosen start out checked.
            simpleAdapter.check_all_previous_songs(placedListCount);
        }

        gv.setAdapter(simpleAdapter);
        // Removing the callback first leaves a single pending copy of MusicService.runnable on the
        // secondary thread.
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
        adapter_set = true;
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox:
                // The checkbox tag holds its row index.
                int position = (int) view.getTag();
                if (((CheckBox) view).isChecked()) {
                    // Checking moves the row to just after the last checked row; the returned
                    // index is the row's new place, and that is the one marked.
                    position = simpleAdapter.place_after_the_last_checked_list(position);
                    simpleAdapter.setChecked(position);

                } else {
                    // Unchecking moves the row to before the last unchecked item, and its new
                    // index is unmarked.
                    position = simpleAdapter.place_before_the_last_unchecked_item(position);
                    simpleAdapter.setUnchecked(position);
                }
                simpleAdapter.notifyDataSetChanged();
                break;

            case R.id.okay_and_close:
                finish();
                break;

            case R.id.yes:
                // Pressing Yes again while already selected does nothing.
                if (listSelected)
                    return;
                listSelected = true;
                SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                if ((boolean) Settings.get_as("alternative_play_from_the_beginning", "b", true)) {
                    SetText.yes_no_set_text(findViewById(R.id.info2), "Yes");
                    findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
                }
                // Must run before indexOf below, because arrayList can still be null until the
                // list is built.
                set_adapter();
                Song_List asong_list = new Song_List(MusicService.current_list);
                scrollView.setVisibility(View.VISIBLE);
                // Built in the same format as set_adapter's rows, so indexOf can find the current
                // list and check it.
                String name = asong_list.isFolderList() ? (new File(asong_list.getPath_to_the_folder()).getName() + "\n" + asong_list.getPath_to_the_folder()) : (asong_list.getName() + "\n" + play_list);
                int index = arrayList.indexOf(name);
                if (index != -1) {
                    int position_a = simpleAdapter.place_after_the_last_checked_list(index);
                    simpleAdapter.setChecked(position_a);
                    simpleAdapter.notifyDataSetChanged();
                }
                break;

            case R.id.no:
                if (!listSelected)
                    return;
                // Nothing checked means no follow-on lists at all.
                if (simpleAdapter.get_checked_items().size() == 0)
                    MusicService.playLists = null;
                listSelected = false;
                SetText.yes_no_set_text(findViewById(R.id.info), "No");
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                scrollView.setVisibility(View.GONE);
                Song_List song_list = new Song_List(MusicService.current_list);
                if (MusicService.playLists != null) {
                    // The current list is taken out of the chosen set, and its row is unchecked
                    // below.
                    MusicService.playLists.remove(song_list);
                }
                String name2 = song_list.isFolderList() ? (new File(song_list.getPath_to_the_folder()).getName() + "\n" + song_list.getPath_to_the_folder()) : (song_list.getName() + "\n" + play_list);
                int index2 = arrayList.indexOf(name2);
                if (index2 != -1) {
                    int position_a = simpleAdapter.place_before_the_last_unchecked_item(index2);
                    simpleAdapter.setUnchecked(position_a);
                }
                break;

            case R.id.yes2:
                SetText.yes_no_set_text(findViewById(R.id.info2), "Yes");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                // Stored under the same key that onCreate and the Yes case read.
                Settings.save_as("alternative_play_from_the_beginning", true, "b");
                break;

            case R.id.no2:
                SetText.yes_no_set_text(findViewById(R.id.info2), "No");
                (findViewById(R.id.yes2)).setBackgroundColor(Color.WHITE);
                Settings.save_as("alternative_play_from_the_beginning", false, "b");
                break;

            case R.id.play_list_item_menu:
                // The row index from the tag is passed as "position" to the item menu.
                startActivity(new Intent(this, Play_list_item_menu.class).putExtra("caller", "PlayFromAlternativeList").putExtra("position", (int) view.getTag()).putExtra("hide", true));
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (listSelected) {
            ArrayList<Integer> checkedItems = simpleAdapter.get_checked_items();
            if (checkedItems.size() == 0) {
                MusicService.playLists = null;
            } else {
                // Sorting the checked positions makes the saved lists follow the on-screen order.
                Collections.sort(checkedItems);
                MusicService.playLists = new ArrayList<>();

                for (int position : checkedItems) {
                    String[] strings = arrayList.get(position).split("\n");
                    Song_List song_list;
                    // A second line with "/" is a folder path and becomes a "show_folder" list;
                    // otherwise the first line is the list's name. Duplicate lists are skipped.
                    if (strings[1].contains("/")) {
                        song_list = new Song_List("show_folder", strings[1]);
                    } else {
                        song_list = new Song_List(strings[0]);
                    }
                    if (!MusicService.playLists.contains(song_list))
                        MusicService.playLists.add(song_list);
                }
            }
        }
        // A rotation keeps the static data; a real finish clears it, so the next opening rescans.
        if (!isChangingConfigurations() && isFinishing()) {
            arrayList = null;
            simpleAdapter = null;
        }
    }
}
