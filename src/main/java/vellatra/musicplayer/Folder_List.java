/*
 * Shows, in a window sized to its content height, every folder that holds at least one existing
 * audio file known to MediaStore. The first opening queries the file paths once and lets four
 * threads each collect the distinct parent folders of a quarter of the rows. It then waits for
 * them, sorts the result and builds rows of folder name and path; the sorted paths and the adapter
 * sit in static fields and are reused until the activity truly finishes. Tapping a row asks
 * MusicService to show that folder and closes the window, and the folder the service is showing is
 * checked on opening.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.ListView;

import java.io.File;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class Folder_List extends General_Activity {

    /**
     * Overlap kept between pages when scrolling: 31 density-independent pixels turned into pixels,
     * e.g. 62 px at density 2.
     */
    private float scrollMargin = 0;
    private ListView listView = null;
    /**
     * Sorted folder paths and the adapter built from them; both are static so a recreated activity
     * reuses them instead of scanning again, and adapter positions index this list.
     */
    static ArrayList<String>arrayList;
    static SimpleAdapter simpleAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.folder_list_activity);
        scrollMargin = 31 * getResources().getDisplayMetrics().density;
        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);
        listView = (ListView)findViewById(R.id.grid_view);
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Scrolls by one visible height less the overlap over 200 ms: a 1000 px list with
                // a 62 px overlap moves 938 px, so the edge rows of the old page stay in view. The
                // other view's listener moves the same distance the other way.
                listView.smoothScrollBy(listView.getHeight() - (int) scrollMargin , 200);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listView.smoothScrollBy(-listView.getHeight() + (int) scrollMargin, 200);
            }
        }));
        setAdapter();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    private void setAdapter() {
        // Scans only when no cached list exists; otherwise the cached adapter is just attached
        // below.
        if (arrayList == null) {
            String[] proj = {MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};
            final Cursor cursor = this.getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, proj, null, null, MediaStore.Audio.Media.DATA + " " + "asc");
            // Without a cursor the method returns before attaching an adapter, so the list stays
            // empty and arrayList stays null for the next attempt.
            if (cursor == null)return;
            final int path_to_the_file_index = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);
            arrayList = new ArrayList<>();
            final List<String> folder_paths = Collections.synchronizedList(new ArrayList<String>());
            int total = cursor.getCount();
            // Splits the rows into four ranges, one per thread, and the last range takes the
            // remainder. With 10 rows, length is 2 and the ranges are 0–2, 2–4, 4–6 and 6–10; with
            // fewer than 4 rows the first three ranges are empty.
            int length = total / 4;
            int[] end_indices = new int[4];
            int[] start_indices = new int[4];
            end_indices[0] = length;
            end_indices[1] = end_indices[0] + length;
            end_indices[2] = end_indices[1] + length;
            end_indices[3] = total;
            start_indices[0] = 0;
            start_indices[1] = end_indices[0];
            start_indices[2] = end_indices[1];
            start_indices[3] = end_indices[2];
            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int i = 0; i < 4; i++) {
                final int finalI = i;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (int row = start_indices[finalI]; row < end_indices[finalI]; row++) {
                            try {
                                // A cursor has one current position, so moving and reading must
                                // happen together under its lock; as the whole row body is inside
                                // it, the four threads do their row work one at a time.
                                synchronized (cursor) {
                                    cursor.moveToPosition(row);
                                    String temp = cursor.getString(path_to_the_file_index);
                                    if (!TextUtils.isEmpty(temp)) {
                                        File file = new File(temp);
                                        // Rows whose file no longer exists on disk add no folder.
                                        if (file.exists()){
                                            String parent = file.getParent();
                                            // contains and add run under one lock so two threads
                                            // cannot both add the same parent.
                                            synchronized (folder_paths) {
                                                if (!folder_paths.contains(parent)) {
                                                    folder_paths.add(parent);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                            catch (Throwable e) {
                                // A failing row is logged and skipped; the thread goes on with the
                                // next row.
                                File_Operations.error_writing(e);
                            }
                        }
                        // Reported after the whole range, even when rows failed, so each of the
                        // four threads reports once.
                        wait_helper.set_boolean(finalI);
                    }
                };
                new Thread(runnable).start();
            }
            // folder_paths is read only after start_waiting returns.
            wait_helper.start_waiting();
            arrayList.addAll(folder_paths);
            cursor.close();
            // Threads finish in any order, so the query's ordering is lost; sorting again gives
            // String's natural, case-sensitive order, so '/B' comes before '/a'.
            final String[] strings = arrayList.toArray(new String[0]);
            Arrays.sort(strings);
            arrayList.clear();
            arrayList.addAll(Arrays.asList(strings));
            final ArrayList<String> arrayList_for_adapter = new ArrayList<>();
            for (String path_to_the_folder : arrayList) {
                File file = new File(path_to_the_folder);
                // Each row is the folder name, a line break, then the full path, e.g. Music over
                // /sdcard/Music.
                arrayList_for_adapter.add(file.getName() + "\n" + path_to_the_folder);
            }
            simpleAdapter = new SimpleAdapter(this, R.layout.folder_list_item, arrayList_for_adapter);
        }
        listView.setAdapter(simpleAdapter);
        // When the service's current list is a folder, the part after the separator is URL-decoded
        // and the first row equal to it, ignoring case, is checked; any failure, such as a missing
        // separator, leaves nothing checked.
        if (MusicService.current_list.startsWith("show_folder")) {
            try {
                String encoded_folder_path = MusicService.current_list.split("%123456%")[1];
                String decoded_folder_path = URLDecoder.decode(encoded_folder_path, "UTF-8");
                for (int i = 0; i < arrayList.size(); i++) {
                    if (arrayList.get(i).equalsIgnoreCase(decoded_folder_path)) {
                        listView.setItemChecked(i, true);
                        break;
                    }
                }
            }
            catch (Throwable e) {}
        }
        post_on_secondary_thread(MusicService.runnable);
    }
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close: {
                finish();
            }
            break;
            case R.id.checkbox: {
                CheckBox checkBox = (CheckBox) v;
                // The tag holds the row position, which the adapter uses to record the check
                // state.
                if (checkBox.isChecked()) {
                    simpleAdapter.setChecked((int) v.getTag());
                }
                else {
                    simpleAdapter.setUnchecked((int) v.getTag());
                }
            }
            break;
            case R.id.textView: {
                int position = (int) v.getTag();
                // The tag position indexes arrayList directly, which holds because the adapter
                // rows were built from it in the same order.
                String path_to_folder = arrayList.get(position);
                startService(new Intent(Folder_List.this, MusicService.class).
                        putExtra("action", "show_list").
                        putExtra("name", "show_folder").
                        putExtra("path_to_the_folder", path_to_folder));
                finish();
            }
            break;
            case R.id.play_list_item_menu: {
                startActivity(new Intent(Folder_List.this, Play_list_item_menu.class).
                        putExtra("caller", "Folder_list"). putExtra("position", (int)v.getTag()).putExtra("hide2", true));
            }
            break;
        }
    }
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The cache is dropped only on a real finish, so a rotation keeps the scan while the next
        // opening scans again.
        if (!isChangingConfigurations() && isFinishing()) {
            arrayList = null;
            simpleAdapter = null;
        }
    }
}
