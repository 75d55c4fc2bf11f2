/*
 * Shows deselection options for one row of a list owned by the calling screen: onCreate takes that
 * screen's static SimpleAdapter, chosen by the "caller" extra, and the row index from "position",
 * and onClick applies the chosen unchecking call, notifies the adapter and finishes. Two digit
 * pads fill a next-count and a previous-count field, which okay_and_close reads to uncheck that
 * many rows after and before the row. For the two playback-list callers, two option containers are
 * hidden and checked rows are moved up after the single, all-previous and all-next deselections.
 */
package vellatra.musicplayer;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class DeSelectOptionsForPlayLists extends General_Activity {

    /**
     * Same object as the caller's static adapter, so unchecking here changes the caller's data
     * directly.
     */
    private SimpleAdapter simpleAdapter;
    private int pos;
    private ScrollView scrollView;
    /**
     * Pixels of the previous page kept visible when scrolling: 31 dp times the display density,
     * computed before super.onCreate since it needs only resources.
     */
    private float scrollOverlap = 0;
    /**
     * Set for the PlayFromAlternativeList and ListFinishes callers; it hides two containers and
     * adds place_all_checked_items_up after some deselections.
     */
    private boolean fromPlaybackList = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        scrollOverlap = (getResources().getDisplayMetrics().density * 31);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.deselect_options_for_play_lists);

        scrollView=(ScrollView)findViewById(R.id.scrollView);
        String caller = getIntent().getStringExtra("caller");
        // The extra must be one of the three names: any other value leaves simpleAdapter null, and
        // a missing extra makes the switch on a null string throw NullPointerException.
        switch (caller) {
            case "AddToPlayLists":
                simpleAdapter=AddToPlayLists.simpleAdapter;
                break;
            case "PlayFromAlternativeList":
                simpleAdapter=PlayFromAlternativeList.simpleAdapter;
                fromPlaybackList=true;
                break;
            case"ListFinishes":
                simpleAdapter=ListFinishes.simpleAdapter;
                fromPlaybackList=true;
                break;
        }

        if(fromPlaybackList){
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.container1).setVisibility(View.GONE);
        }
        // -1 when the extra is missing; it is passed as is to every adapter call.
        pos = getIntent().getIntExtra("position", -1);

        View up=findViewById(R.id.up);
        View down=findViewById(R.id.down);

        // Each repeat scrolls by the visible height minus scrollOverlap. An 800 px view at
        // density 2 moves 738 px, so 62 px of the previous page stays visible.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollView.smoothScrollBy(0,scrollView.getHeight()-(int)scrollOverlap);
                    }
                })
        );

        // Moves by the same page size as up, in the opposite direction.
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int)scrollOverlap);
                    }
                })
        );

        // The window spans the full width while its height follows the content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Dispatches on the tapped view's id; every deselect branch calls notifyDataSetChanged so the
     * shared adapter's views refresh, then finishes back to the caller.
     */
    public void onClick(View view){

        switch (view.getId()){
            // For playback-list callers, checked rows are moved up before notifyDataSetChanged, so
            // the refresh already shows the new order.
            case R.id.deselect_this:
                simpleAdapter.setUnchecked(pos);
                if(fromPlaybackList)
                simpleAdapter.place_all_checked_items_up();

                simpleAdapter.notifyDataSetChanged();
                finish();
                break;

            // The consecutive variants never reorder rows, even for playback-list callers.
            case R.id.Deselect_all_next_consecutively_selected_songs:
                    simpleAdapter.uncheck_all_next_consecutively_selected_songs(pos);
                    simpleAdapter.notifyDataSetChanged();
                    finish();
                break;

            case R.id.Deselect_all_previous_consecutively_selected_songs:
                    simpleAdapter.uncheck_all_previous_consecutively_selected_songs(pos);
                    simpleAdapter.notifyDataSetChanged();
                    finish();
                break;

            // Leaves the adapter untouched.
            case R.id.close:
                finish();
                break;

            case R.id.deselect_all_previous_songs:
                simpleAdapter.uncheck_all_previous_songs(pos);
                if(fromPlaybackList)
                simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();
                break;

            case R.id.deselect_all_next_songs:
                simpleAdapter.uncheck_all_next_songs(pos);
                if(fromPlaybackList)
                simpleAdapter.place_all_checked_items_up();
                simpleAdapter.notifyDataSetChanged();
                finish();
                break;

            // All digit keys use the same routing: the parent CustomLayout's id decides whether
            // the digit goes to the next-count or the previous-count field, and a parent with any
            // other id is ignored.
            case R.id.zero:
                CustomLayout customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()){
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView) findViewById(R.id.deselect_next_count),2000,"0");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView) findViewById(R.id.deselect_previous_count),2000,"0");
                        break;
                }
                break;

            case R.id.one:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()){
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"1");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"1");
                        break;
                }
                break;

            case R.id.two:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()){
                    case  R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"2");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"2");
                        break;
                }
                break;

            case R.id.three:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"3");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"3");
                        break;
                }
                break;

            case R.id.four:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"4");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"4");
                        break;
                }
                break;

            case R.id.five:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"5");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"5");
                        break;
                }
                break;

            case R.id.six:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"6");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"6");
                    break;
                }
                break;

            case R.id.seven:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"7");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"7");
                    break;
                }
                break;

            case R.id.eight:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"8");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"8");
                    break;
                }
                break;

            case R.id.nine:
                customLayout=(CustomLayout)view.getParent();
                switch(customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_next_count),2000,"9");
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.setText((TextView)findViewById(R.id.deselect_previous_count),2000,"9");
                        break;
                }
                break;

            // Routed the same way as the digits, to SetText.deleteText on the selected field.
            case R.id.delete:

                customLayout = (CustomLayout) view.getParent();
                switch (customLayout.getId()) {
                    case R.id.deselect_next_numbers:
                        SetText.deleteText((TextView)findViewById(R.id.deselect_next_count));
                        break;
                    case R.id.deselect_previous_numbers:
                        SetText.deleteText((TextView)findViewById(R.id.deselect_previous_count));
                        break;
                }
                break;

            // Both count fields must hold integer text; Integer.valueOf throws
            // NumberFormatException on empty or non-numeric text before any row changes. Rows
            // after pos are unchecked before rows before it, and no reordering follows.
            case R.id.okay_and_close:
                int next_count=Integer.valueOf(((TextView)findViewById(R.id.deselect_next_count)).getText().toString());
                int previous_count=Integer.valueOf(((TextView)findViewById(R.id.deselect_previous_count)).getText().toString());
                    simpleAdapter.uncheck_next_songs_by_count(pos,next_count);
                    simpleAdapter.uncheck_previous_songs_by_count(pos,previous_count);
                    simpleAdapter.notifyDataSetChanged();
                    finish();
                break;

        }
    }

}
