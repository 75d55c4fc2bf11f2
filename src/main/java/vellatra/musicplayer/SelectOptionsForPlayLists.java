/*
 * Options panel that marks songs in another screen's list relative to the tapped row pos, by
 * calling the matching check method on that screen's static SimpleAdapter. The "caller" extra
 * picks which adapter is changed, and the "position" extra gives pos. After each choice the
 * adapter is notified so the calling list redraws. On the ListFinishes and PlayFromAlternativeList
 * screens, checked rows are also moved up. Digit pads only edit the two count fields until
 * okay_and_close reads them.
 */
package vellatra.musicplayer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class SelectOptionsForPlayLists extends General_Activity {
    /**
     * Pixels held back from a full page when the arrows scroll; it is 31 dp, set in onCreate.
     */
    private float scrollOverlap = 0;
    private ScrollView scrollView;
    private int pos;
    /**
     * True when opened from ListFinishes or PlayFromAlternativeList; it hides the container view
     * and makes every selection also move checked items up.
     */
    private boolean fromPlaylistScreen = false;
    private SimpleAdapter simpleAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        scrollOverlap = (getResources().getDisplayMetrics().density * 31);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_options_for_play_lists);
        scrollView = findViewById(R.id.scrollView);
        // A switch on a null String throws NullPointerException, so the caller extra must be
        // present. The first switch falls through from ListFinishes into PlayFromAlternativeList,
        // setting the flag for both. The second picks the adapter; any other caller value leaves
        // simpleAdapter null, so the selection buttons need one of the three listed callers.
        String caller = getIntent().getStringExtra("caller");
        switch (caller) {
            case "ListFinishes":
            case "PlayFromAlternativeList":
                fromPlaylistScreen = true;
        }
        switch (caller) {
            case "AddToPlayLists":
                simpleAdapter = AddToPlayLists.simpleAdapter;
                break;
            case "PlayFromAlternativeList":
                simpleAdapter = PlayFromAlternativeList.simpleAdapter;
                break;
            case "ListFinishes":
                simpleAdapter = ListFinishes.simpleAdapter;
                break;
        }
        if (fromPlaylistScreen)
            findViewById(R.id.container).setVisibility(View.GONE);
        // Defaults to -1 when no position extra was sent, and is passed unchanged to the adapter
        // methods.
        pos = getIntent().getIntExtra("position", -1);
        View up = findViewById(R.id.up), down = findViewById(R.id.down);
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same paging as RepeatSongs: the height minus 31 dp, positive for up and negated
                // for down, repeated while held through RepeatedAction.
                scrollView.smoothScrollBy(0,
                        scrollView.getHeight() - (int) scrollOverlap);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0,
                        -scrollView.getHeight() + (int) scrollOverlap);
            }
        }));
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

    }

    /**
     * Every selection runs in the same order: change the checks, reorder on playlist screens,
     * notify the adapter so the list redraws with the new state, then finish.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.select_all_next_songs:
                simpleAdapter.check_all_next_songs(pos);
                if (fromPlaylistScreen)
                    simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();
                break;
            case R.id.select_all_previous_songs:
                simpleAdapter.check_all_previous_songs(pos);
                if (fromPlaylistScreen)
                    simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();
                break;
            case R.id.select_this:
                simpleAdapter.setChecked(pos);
                if (fromPlaylistScreen)
                    simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();
                break;
            case R.id.select_all_between_this_and_next:
                simpleAdapter.check_all_between_this_and_next(pos);
                if (fromPlaylistScreen)
                    simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();
                break;
            case R.id.select_all_between_this_and_previous:
                simpleAdapter.check_all_between_this_and_previous(pos);
                if (fromPlaylistScreen)
                    simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();
                break;
            case R.id.close:
                finish();
                break;
            case R.id.four:
                // Both number pads share digit ids, so the parent CustomLayout's id decides
                // whether the digit goes to the previous or the next count field. A pad with any
                // other id is ignored.
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "4");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "4");
                        break;
                }
                break;
            case R.id.two:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "2");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "2");
                        break;
                }
                break;

            case R.id.six:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "6");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "6");
                        break;
                }
                break;
            case R.id.eight:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "8");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "8");
                        break;
                }
                break;
            case R.id.zero:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "0");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "0");
                        break;
                }
                break;
            case R.id.three:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "3");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "3");
                        break;
                }
                break;
            case R.id.nine:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "9");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "9");
                        break;
                }
                break;
            case R.id.delete:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.deleteText(findViewById(R.id.select_previous_count));
                        break;
                    case R.id.select_next_numbers:
                        SetText.deleteText(findViewById(R.id.select_next_count));
                        break;
                }
                break;

            case R.id.one:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "1");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "1");
                        break;
                }
                break;
            case R.id.five:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "5");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "5");
                        break;
                }
                break;
            case R.id.seven:
                switch (((CustomLayout) v.getParent()).getId()) {
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "7");
                        break;
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "7");
                        break;
                }
                break;
            case R.id.okay_and_close:
                // Both fields are parsed with Integer.valueOf, so an empty or non-numeric field
                // throws NumberFormatException before any check changes. Next songs are handled
                // before previous ones, both counted from pos; e.g. next 3 and previous 2 call
                // check_next_songs_by_count(pos, 3) and then check_previous_songs_by_count(pos,
                // 2).
                int next = Integer.valueOf(((TextView) findViewById(R.id.select_next_count)).getText().toString());
                int previous = Integer.valueOf(((TextView) findViewById(R.id.select_previous_count)).getText().toString());
                simpleAdapter.check_next_songs_by_count(pos, next);
                simpleAdapter.check_previous_songs_by_count(pos, previous);
                // Reordering comes after both count passes, so it sees every newly checked item.
                if (fromPlaylistScreen)
                    simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();

                break;

        }

    }
}
