/*
 * Lets the user tick one or more playlists and sends their names back to whoever opened it.
 * onCreate stores the "reply" intent and builds the grid through setAdapter; clicking add_to_lists
 * puts the ticked names into that intent under "lists" and dispatches it by its "type" extra. The
 * sorted name list and its adapter are static, so they survive recreation of the activity and are
 * dropped only when it finishes for good or when a new playlist forces a reload.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.GridView;

import java.util.ArrayList;
import java.util.Arrays;

public class AddToPlayLists extends General_Activity {
    private float scrollStep = 0;
    private GridView gridView = null;
    /**
     * Shared cache with arrayList as the adapter's backing list; both are null until setAdapter
     * first runs and again after a finishing instance is destroyed.
     */
    static SimpleAdapter simpleAdapter;
    static ArrayList<String> arrayList;
    /**
     * Points at the live instance between onCreate and onDestroy and is null otherwise.
     */
    static AddToPlayLists addToPlayLists;
    private Intent reply;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.add_to_play_lists_activity);
        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        scrollStep = 31 * displayMetrics.density;
        addToPlayLists = this;
        reply = getIntent().getParcelableExtra("reply");
        View up, down;
        up = findViewById(R.id.up);
        down = findViewById(R.id.down);
        gridView = findViewById(R.id.grid_view);
        RepeatedAction upRepeatedAction = new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // GridView's smoothScrollBy takes a distance and a 200 ms duration; the step is
                // the grid height minus scrollStep, so successive pages overlap.
                gridView.smoothScrollBy(gridView.getHeight() - (int) scrollStep, 200);
            }
        });
        RepeatedAction downRepeatedAction = new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.smoothScrollBy(-gridView.getHeight() + (int) scrollStep, 200);
            }
        });
        up.setOnTouchListener(upRepeatedAction);
        down.setOnTouchListener(downRepeatedAction);
        setAdapter();
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    void setAdapter() {
        // Loading only when the cache is empty keeps the existing adapter, with the items ticked
        // in it, across recreation.
        if (arrayList==null) {
            arrayList = File_Operations.getPlayLists();
            // Sorts through an array copy and refills the same list object, so the adapter built
            // next reads the sorted names.
            String[] array = arrayList.toArray(new String[0]);
            Arrays.sort(array);
            arrayList.clear();
            arrayList.addAll(Arrays.asList(array));
            simpleAdapter = new SimpleAdapter(this, R.layout.add_to_play_list_item, arrayList);
        }
        // Reattaching the adapter resets the grid, so the first visible position is saved and
        // restored.
        int position = gridView.getFirstVisiblePosition();
        gridView.setAdapter(simpleAdapter);
        gridView.setSelection(position);
        // With no playlists there is nothing to add to, so the add button and its border are
        // hidden.
        if (arrayList.size() == 0) {
            findViewById(R.id.add_to_lists).setVisibility(View.GONE);
            findViewById(R.id.border).setVisibility(View.GONE);
        } else {
            findViewById(R.id.add_to_lists).setVisibility(View.VISIBLE);
            findViewById(R.id.border).setVisibility(View.VISIBLE);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.close:
                finish();
                break;
            case R.id.checkbox:
                // Each checkbox carries its item position as its tag.
                if (((CheckBox) view).isChecked()) {
                    simpleAdapter.setChecked((Integer) view.getTag());
                } else {
                    simpleAdapter.setUnchecked((Integer) view.getTag());
                }
                break;
            case R.id.create_new:
                startActivityForResult(new Intent(this, CreateNew.class), 1);
                break;
            case R.id.play_list_item_menu:
                startActivity(new Intent(this, Play_list_item_menu.class).putExtra("caller", "AddToPlayLists").putExtra("position", (Integer) view.getTag()));
                break;
            case R.id.add_to_lists:
                ArrayList<Integer> array = simpleAdapter.get_checked_items();
                // With nothing ticked, a toast asks for a choice and the screen stays open.
                if (array.size() == 0) {
                    ShowToast.showToast(this, "Select a list to add to");
                } else {
                    ArrayList<String> listNames = new ArrayList<>();
                    for (int position : array)
                        listNames.add(simpleAdapter.getItem(position));
                    reply.putStringArrayListExtra("lists", listNames);
                    String type = reply.getStringExtra("type");
                    if (type != null) {
                        switch (type) {
                            case "s":
                                startService(reply);
                                break;
                            case "a":
                                startActivity(reply);
                                break;
                            case "b":
                                sendBroadcast(reply);
                                break;
                            default:
                                startService(reply);
                                break;
                        }
                    } else {
                        startService(reply);
                    }
                    finish();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            // CreateNew reports success with result code 1 rather than RESULT_OK, and the new name
            // arrives in the "name" extra.
            if (resultCode == 1) {
                if (File_Operations.createPlayList(intent.getStringExtra("name"))) {
                    // Nulling the cache makes setAdapter reload and re-sort, so the new list
                    // appears in order.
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
        addToPlayLists=null;
        // On a configuration change the cache is kept for the next instance; it is cleared only
        // when the activity is really finishing.
        if (!isChangingConfigurations() && isFinishing()) {
            simpleAdapter = null;
            arrayList=null;
        }
    }
}
