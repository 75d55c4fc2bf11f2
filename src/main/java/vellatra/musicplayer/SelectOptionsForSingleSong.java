/*
 * Shows a dialog of selection options for one song, whose list position arrives as the "position"
 * intent extra and is kept for every request. Two number pads edit a 'next' count field and a
 * 'previous' count field. Each digit or delete key finds its target field from the id of the
 * CustomLayout that holds it. The other buttons start MusicService with an extra naming the chosen
 * selection and carrying the position, then finish the dialog; the confirm button also sends the
 * two parsed counts. Two scroll controls page the ScrollView by its height less a fixed overlap.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class SelectOptionsForSingleSong extends General_Activity
{
    /**
     * List position of the song the options apply to; it is -1 when the intent has no "position"
     * extra, and it is sent to MusicService unchanged in that case.
     */
    private int pos;
    private ScrollView scrollView;
    /**
     * Pixels of the previous page left in view after a page scroll; set in onCreate from 31 dp.
     */
    private float scrollOverlap = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Converts 31 dp to pixels: at density 2.0 this is 62, so an 800 px tall ScrollView moves
        // by 738 px per step.
        scrollOverlap=31 *getResources().getDisplayMetrics().density;
        super.onCreate(savedInstanceState);
        setContentView(R.layout.select_options_for_single_song);
        scrollView = findViewById(R.id.scrollView);
        
        Intent intent = getIntent();
        // A missing extra gives -1; the title below shows the position 1-based, so position 4
        // reads " (5)" and -1 reads " (0)".
        pos = intent.getIntExtra("position", -1);
        ((TextView) findViewById(R.id.position)).setText(" (" + (pos + 1) + ")");
        
        View upView = findViewById(R.id.up);
        View downView = findViewById(R.id.down);
        // Each scroll control wraps its page step in RepeatedAction, which is installed as the
        // view's touch listener rather than as a click listener.
        upView.setOnTouchListener(new RepeatedAction(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // A positive dy moves toward the bottom of the content, by one view height minus
                // the overlap.
                scrollView.smoothScrollBy(0, scrollView.getHeight()-(int) scrollOverlap);
            }
        }));
        downView.setOnTouchListener(new RepeatedAction(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The mirror step: a negative dy of the same size moves toward the top of the
                // content.
                scrollView.smoothScrollBy(0, -scrollView.getHeight()+(int) scrollOverlap);
            }
        }));
        // The dialog spans the screen but is only as tall as its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }
    
    /**
     * One click handler serves every button in the layout and dispatches on the view id; ids not
     * listed here do nothing.
     */
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.zero:
            {
                // Both pads reuse the same digit ids, so the parent layout's id decides which
                // count field receives the digit, and a key under any other parent is ignored. The
                // cast requires each key's direct parent to be a CustomLayout.
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        // SetText receives the target field, the value 2000 and the digit text;
                        // how the digit is combined with the field's existing text is decided
                        // inside SetText.
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "0");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "0");
                        break;
                }
                break;
            }
            case R.id.one:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "1");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "1");
                        break;
                }
                break;
            }
            case R.id.two:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "2");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "2");
                        break;
                }
                break;
            }
            case R.id.three:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "3");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "3");
                        break;
                }
                break;
            }
            case R.id.four:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "4");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "4");
                        break;
                }
                break;
            }
            case R.id.five:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "5");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "5");
                        break;
                }
                break;
            }
            case R.id.six:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "6");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "6");
                        break;
                }
                break;
            }
            case R.id.seven:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "7");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "7");
                        break;
                }
                break;
            }
            case R.id.eight:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "8");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "8");
                        break;
                }
                break;
            }
            case R.id.nine:
            {
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.setText(findViewById(R.id.select_next_count), 2000, "9");
                        break;
                    case R.id.select_previous_numbers:
                        SetText.setText(findViewById(R.id.select_previous_count), 2000, "9");
                        break;
                }
                break;
            }
            case R.id.delete:
            {
                // Delete uses the same parent lookup as the digits and hands the chosen field to
                // SetText.deleteText.
                switch (((CustomLayout) view.getParent()).getId())
                {
                    case R.id.select_next_numbers:
                        SetText.deleteText(findViewById(R.id.select_next_count));
                        break;
                    case R.id.select_previous_numbers:
                        SetText.deleteText(findViewById(R.id.select_previous_count));
                        break;
                }
                break;
            }
            // Each selection button sends MusicService an extra whose key names the selection and
            // whose value is the song position. It then closes the dialog at once, without waiting
            // for the service.
            case R.id.select_all_next_songs:
            {
                startService(new Intent(this, MusicService.class).putExtra("select_all_next_songs", pos));
                finish();
                break;
            }
            case R.id.select_all_previous_songs:
            {
                startService(new Intent(this, MusicService.class).putExtra("select_all_previous_songs", pos));
                finish();
                break;
            }
            case R.id.select_all_between_this_and_next:
            {
                startService(new Intent(this, MusicService.class).putExtra("select_all_between_this_and_next", pos));
                finish();
                break;
            }
            case R.id.select_all_between_this_and_previous:
            {
                startService(new Intent(this, MusicService.class).putExtra("select_all_between_this_and_previous", pos));
                finish();
                break;
            }
            case R.id.select_this:
            {
                // Selecting only this song sends the position wrapped in a one-element int array,
                // so position 4 becomes {4}.
                startService(new Intent(this, MusicService.class).putExtra("select", new int[]{pos}));
                finish();
                break;
            }
            case R.id.okay_and_close:
            {
                // Both count fields must hold text that parses as an int at this point, since
                // Integer.valueOf throws otherwise.
                int next = Integer.valueOf(((TextView) findViewById(R.id.select_next_count)).getText().toString());
                int previous = Integer.valueOf(((TextView) findViewById(R.id.select_previous_count)).getText().toString());
                // The counts travel as one array in the order {next, previous}, beside the
                // position under its own key; for example, next 3 and previous 1 at position 9
                // send 9 and {3, 1}.
                startService(new Intent(this, MusicService.class).putExtra("select_next_and_previous_songs_by_count", pos).putExtra("next_and_previous_count", new int[]{next, previous}));
                finish();
                break;
            }
            case R.id.close:
            {
                // Close only dismisses the dialog and sends nothing to MusicService.
                finish();
                break;
            }
        }
    }
}
