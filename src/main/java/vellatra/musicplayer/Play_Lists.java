/*
 * Shows the saved play lists, sorted, in a grid with the current list checked. Tapping a list's
 * text tells MusicService to show that list and closes the screen. The create button opens
 * CreateNew, and a successful result makes a new list and rebuilds the grid. The list, adapter and
 * the play_lists instance reference are static: the instance reference is cleared on every
 * destroy, while the data is dropped only when the activity really finishes.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Arrays;

public class Play_Lists extends General_Activity {
    /**
     * Static so rotations reuse the sorted list and the adapter's check state.
     */
    static SimpleAdapter simpleAdapter;
    private float scrollStep = 0f;
    private GridView gv = null;
    static ArrayList<String> arrayList;
    static Play_Lists play_lists;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.play_lists_activity);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        scrollStep = 31 * displayMetrics.density;
        View up_button = findViewById(R.id.up);
        View down_button = findViewById(R.id.down);
        play_lists = this;

        gv = findViewById(R.id.grid_view);

        up_button.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The grid scrolls by one view height less the 31 dp overlap, animated over 200
                // ms.
                gv.smoothScrollBy(gv.getHeight() - (int) scrollStep, 200);
            }
        }));

        down_button.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gv.smoothScrollBy(-gv.getHeight() + (int) scrollStep, 200);
            }
        }));

        setAdapter();
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    void setAdapter() {
        // The lists are loaded and sorted only when the static list is null, that is on first open
        // or after a new list is created.
        if (arrayList == null) {
            arrayList = File_Operations.getPlayLists();
            String[] strings = arrayList.toArray(new String[0]);
            Arrays.sort(strings);
            arrayList.clear();
            arrayList.addAll(Arrays.asList(strings));
            simpleAdapter = new SimpleAdapter(this, R.layout.play_list_item, arrayList);
        }

        // The first visible row is saved and restored, so resetting the adapter keeps the scroll
        // position.
        int firstVisible = gv.getFirstVisiblePosition();
        gv.setAdapter(simpleAdapter);
        gv.setSelection(firstVisible);
        for (int i = 0; i < arrayList.size(); i++) {
            // The current list is matched without regard to case, and only the first match is
            // checked.
            if (arrayList.get(i).equalsIgnoreCase(MusicService.current_list)) {
                gv.setItemChecked(i, true);
                break;
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;

            case R.id.checkbox:
                if (((CheckBox) view).isChecked()) {
                    simpleAdapter.setChecked((int) view.getTag());
                } else {
                    simpleAdapter.setUnchecked((int) view.getTag());
                }
                break;

            case R.id.textView:
                String item_name = ((TextView) view).getText().toString();
                // The row's visible text is sent to MusicService as the name of the list to show.
                startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", item_name));
                finish();
                break;

            case R.id.play_list_item_menu:
                startActivity(new Intent(this, Play_list_item_menu.class).putExtra("caller", "").putExtra("position", (int) view.getTag()).putExtra("hide2", true));
                break;

            case R.id.create_new:
                // Request code 1. In onActivityResult, result code 1 means a name came back in the
                // "name" extra.
                startActivityForResult(new Intent(this, CreateNew.class), 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 1) {
            if (resultCode == 1) {
                boolean success = File_Operations.createPlayList(data.getStringExtra("name"));
                if (success) {
                    // Nulling the list forces a reload from File_Operations, so the new list shows
                    // in its sorted place.
                    arrayList = null;
                    setAdapter();
                } else {
                    ShowToast.showToast(this, "Can not create the list,possible reason a list with the same name already exists.");
                }
            }
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The instance reference is cleared on every destroy; the list data only on a real finish.
        play_lists = null;
        if (!isChangingConfigurations() && isFinishing()) {
            simpleAdapter = null;
            arrayList = null;
        }
    }
}
