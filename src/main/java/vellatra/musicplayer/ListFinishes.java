/*
 * Chooses the lists that play on after the current list ends. The rows are the folders holding the
 * device's audio files, the fixed lists and the non-empty play lists, sorted together. Lists
 * already in MusicService.playLists2 are moved to the top and checked, in that order. The rows and
 * adapter are static, so a rotation reuses them with their checks. onDestroy turns the checked
 * rows back into Song_List objects for playLists2, and only a real finish drops the statics so the
 * next visit rebuilds the rows.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

/**
 * "When this list finishes": the lists checked here, in their order, become
 * MusicService.playLists2, which plays on when the current list finishes. The twin of
 * PlayFromAlternativeList, with the same "display\nkey" rows.
 */
public class ListFinishes extends General_Activity {
    static SimpleAdapter simpleAdapter;
    private static ArrayList<String> arrayList;
    private ListView gv;
    /**
     * This is the second line of every non-folder row; it holds no "/", which is how onDestroy
     * tells these rows from folder rows.
     */
    private final String play_list = "<-- PlayList -->";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        final float scrollStep = 31 * getResources().getDisplayMetrics().density;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.list_finishes);
        gv = findViewById(R.id.grid_view);

        findViewById(R.id.up).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls on by one grid height less 31 dp, so part of the old view stays visible:
                // at density 2 with an 800 px grid, it moves 800 - 62 = 738 px.
                gv.smoothScrollBy(gv.getHeight() - (int) scrollStep, 300);
            }
        }));
        findViewById(R.id.down).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.smoothScrollBy(-gv.getHeight() + (int) scrollStep, 300);
            }
        }));
        getWindow().setLayout(-1, -2);

        // The static rows survive rotation; they are built again only after a real finish.
        if (arrayList == null) {
            ArrayList<String> lists = new ArrayList<>();
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Audio.Media.DATA}, null, null, MediaStore.Audio.Media.DATA + " asc");
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    String path_to_file = cursor.getString(0);
                    // Each folder that holds an existing audio file is added once; entries with no
                    // path or a missing file add nothing.
                    if (!TextUtils.isEmpty(path_to_file) && new File(path_to_file).exists() && !lists.contains(new File(path_to_file).getParent()))
                        lists.add(new File(path_to_file).getParent());
                }
                cursor.close();
            }
            Collections.addAll(lists, "all_songs", "VIDEO_SONGS", "bookmarked songs", "RECENTLY_PLAYED", "COMPLETELY_PLAYED", "HIDDEN_SONGS", "ringtones");
            lists.addAll(File_Operations.getNonEmptyLists());
            // String order is case-sensitive, so paths starting with "/" come first, then
            // upper-case names such as "HIDDEN_SONGS", then lower-case ones such as "all_songs".
            Collections.sort(lists);

            // The lists already chosen come first, checked, in playLists2 order.
            int placedListCount = -1;
            if (MusicService.playLists2 != null) {
                // Walking backwards and inserting each found key at the front leaves the front
                // rows in playLists2 order: [X, Y] puts X then Y first, with placedListCount 1,
                // the index of the last placed row. A chosen list that is no longer among the rows
                // is not placed.
                for (int i = MusicService.playLists2.size() - 1; i >= 0; i--) {
                    Song_List song_list = MusicService.playLists2.get(i);
                    String key = song_list.isFolderList() ? song_list.getPath_to_the_folder() : song_list.getName();
                    if (lists.remove(key)) {
                        lists.add(0, key);
                        placedListCount++;
                    }
                }
            }

            arrayList = new ArrayList<>();
            for (String list : lists)
                arrayList.add(list.contains("/") ? new File(list).getName() + "\n" + list : list + "\n" + play_list);
            simpleAdapter = new SimpleAdapter(this, R.layout.list_finishes_item, arrayList);
            simpleAdapter.check_all_previous_songs(placedListCount);
        }
        gv.setAdapter(simpleAdapter);
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.checkbox:
                int position = (int) view.getTag();
                // The checked rows are kept together at the top, in the order they will play.
                if (((CheckBox) view).isChecked()) {
                    // The adapter moves the row and returns where it went; that new position, not
                    // the tapped one, is the one checked or unchecked.
                    position = simpleAdapter.place_after_the_last_checked_list(position);
                    simpleAdapter.setChecked(position);
                } else {
                    position = simpleAdapter.place_before_the_last_unchecked_item(position);
                    simpleAdapter.setUnchecked(position);
                }
                simpleAdapter.notifyDataSetChanged();
                break;
            case R.id.play_list_item_menu:
                startActivity(new Intent(this, Play_list_item_menu.class).putExtra("caller", "ListFinishes").putExtra("position", (int) view.getTag()).putExtra("hide", true));
                break;
            case R.id.okay_and_close:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nothing checked: nothing plays on when the list finishes.
        ArrayList<Integer> checkedItems = simpleAdapter.get_checked_items();
        if (checkedItems.size() == 0) {
            MusicService.playLists2 = null;
        } else {
            MusicService.playLists2 = new ArrayList<>();
            for (int position : checkedItems) {
                // strings[1] is either the folder path or the marker, and only a path holds "/".
                // So "Music\n/sdcard/Music" gives a show_folder list, and "all_songs\n<-- PlayList
                // -->" gives the list named all_songs.
                String[] strings = arrayList.get(position).split("\n");
                MusicService.playLists2.add(strings[1].contains("/") ? new Song_List("show_folder", strings[1]) : new Song_List(strings[0]));
            }
        }
        // onDestroy also runs on rotation; the statics are kept then, so the new instance shows
        // the same checks.
        if (!isChangingConfigurations() && isFinishing()) {
            arrayList = null;
            simpleAdapter = null;
        }
    }
}
