/*
 * Shows a dialog of deselect choices for one song and turns each choice into a MusicService start
 * request before closing. The song's position comes from the launching intent and is kept in a
 * field, because every service request in onClick reuses it. Two keypads fill a previous count and
 * a next count; they are told apart by the id of the clicked digit's parent layout. The okay
 * button reads both counts back as integers and sends them with the position. The up and down
 * buttons page the scroll view by its height less a density-scaled overlap.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public class DeSelectOptionsForSingleSong extends General_Activity {

    /**
     * Zero-based song position from the "position" extra, or -1 when the intent has no such extra.
     */
    private int pos;
    private ScrollView scrollView;
    /**
     * Overlap kept between pages, in pixels: 31 dp times the screen density, so 46.5 at density
     * 1.5, truncated to 46 where it is used.
     */
    private float scrollOverlap=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // This needs only the resources, not the layout, so it can run before super.onCreate and
        // setContentView.
        scrollOverlap = getResources().getDisplayMetrics().density * 31f;

        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.deselect_options_for_single_song);
        scrollView=findViewById(R.id.scrollView);
        Intent intent = getIntent();
        // The label shows the position plus one, so position 4 reads " (5)" and a missing extra
        // (-1) reads " (0)".
        pos = intent.getIntExtra("position", -1);
        ((TextView)findViewById(R.id.position)).setText(" ("+(1 + pos) + ")");

        View up=findViewById(R.id.up);
        View down=findViewById(R.id.down);

        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Scrolls one viewport minus the overlap: with an 800px view and a 46px overlap,
                // the content moves 754px. A positive dy moves toward the end of the content.
                scrollView.smoothScrollBy(0,scrollView.getHeight() - (int)scrollOverlap);
            }
        }));

        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Mirror of the up handler: the same distance with a negative dy, toward the start
                // of the content, so repeated presses step back through the pages the other button
                // went forward through.
                scrollView.smoothScrollBy(0,-scrollView.getHeight() + (int)scrollOverlap);
            }
        }));

        // The window takes the full screen width, while its height follows the content.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Dispatches on the clicked view's id. The same digit and delete ids exist in both keypads, so
     * those cases check the parent CustomLayout's id to choose the target count field. A key whose
     * parent is neither keypad changes nothing.
     */
    public void onClick(View view) {


        switch(view.getId()){

            // The ten digit cases differ only in the digit string passed to SetText.setText,
            // together with the chosen count field and 2000.
            case R.id.two:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"2");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"2");
                }
                break;

            case R.id.seven:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"7");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"7");
                }
                break;

            case R.id.zero:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"0");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"0");
                }
                break;

            case R.id.six:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"6");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"6");
                }
                break;

            case R.id.five:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"5");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"5");
                }
                break;

            case R.id.eight:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"8");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"8");
                }
                break;

            case R.id.three:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"3");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"3");
                }
                break;

            case R.id.four:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"4");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"4");
                }
                break;

            case R.id.one:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"1");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"1");
                }
                break;

            case R.id.nine:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.setText(findViewById(R.id.deselect_previous_count),2000,"9");
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.setText(findViewById(R.id.deselect_next_count),2000,"9");
                }
                break;

            // Closes without sending anything to the service.
            case R.id.close:
                finish();
                break;

            // This case and the other service cases put pos under a key that names the action,
            // start MusicService, then finish, so the dialog closes as soon as the request is
            // sent.
            case R.id.deselect_all_previous_songs:
                startService(new Intent(this, MusicService.class).putExtra("deselect_all_previous_songs",pos));
                finish();
                break;

            case R.id.deselect_all_next_songs:
                startService(new Intent(this, MusicService.class).putExtra("deselect_all_next_songs",pos));
                finish();
                break;

            // Unlike the other cases, which send the bare int, this one wraps the position in a
            // one-element int array under "deselect".
            case R.id.deselect_this:
                startService(new Intent(this, MusicService.class).putExtra("deselect",new int[]{pos}));
                finish();
                break;

            case R.id.okay_and_close:
                // Both count fields must hold integer text here, because Integer.valueOf throws
                // NumberFormatException on anything else, such as an empty field.
                final int next = Integer.valueOf(((TextView)findViewById(R.id.deselect_next_count)).getText().toString());
                final int prev = Integer.valueOf(((TextView)findViewById(R.id.deselect_previous_count)).getText().toString());
                // The array order is {next, prev}, the order the fields are read above. Keep it in
                // step with whatever reads next_and_previous_count.
                startService(new Intent(this, MusicService.class).putExtra("deselect_next_and_previous_songs_by_count",pos).putExtra("next_and_previous_count",new int[]{next,prev}));
                finish();
                break;

            // Like the all-previous and all-next cases, the two consecutive variants send only
            // pos. Their keys begin with a capital D, and the reading side must use exactly that
            // spelling.
            case R.id.Deselect_all_next_consecutively_selected_songs:
                startService(new Intent(this, MusicService.class).putExtra("Deselect_all_next_consecutively_selected_songs", pos));
                finish();
                break;

            case R.id.Deselect_all_previous_consecutively_selected_songs:
                startService(new Intent(this, MusicService.class).putExtra("Deselect_all_previous_consecutively_selected_songs",pos));
                finish();
                break;

            // Delete key of whichever keypad holds it; SetText.deleteText acts on that keypad's
            // count field only.
            case R.id.delete:
                if(((CustomLayout)view.getParent()).getId()==R.id.deselect_previous_numbers){
                    SetText.deleteText(findViewById(R.id.deselect_previous_count));
                }else if(((CustomLayout)view.getParent()).getId()==R.id.deselect_next_numbers){
                    SetText.deleteText(findViewById(R.id.deselect_next_count));
                }
                break;

        }

    }

}
