/*
 * Pop-up menu of actions for one song, identified by the list index passed in the "position"
 * extra. Each entry either sends MusicService an action Intent carrying that index, or opens a
 * further screen with the index. Some screens also get a prebuilt service Intent under "reply".
 * For the hidden-songs and ringtones lists, onCreate hides the entries that don't apply. onPause
 * closes the menu whenever it leaves the foreground, except on configuration changes, so opening a
 * further screen also dismisses it.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class MenuForEachSong extends General_Activity {

    /**
     * Index into the current list as sent by the caller; -1 if the extra is missing.
     */
    private int pos;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_for_single_list_item);

        // 31 dp in pixels (e.g. 62 at density 2.0), kept as overlap so each page step leaves that
        // strip of the old page visible.
        scrollOverlapPx = 31 * getResources().getDisplayMetrics().density;

        scrollView = findViewById(R.id.scrollView);

        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);

        // Scrolls toward the bottom by the visible height minus the truncated overlap; the down
        // button below uses the opposite sign.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v){
                scrollView.smoothScrollBy(0, scrollView.getHeight()-(int)scrollOverlapPx);
            }}));

        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0, -scrollView.getHeight()+(int)scrollOverlapPx);
            }}));

        // Only these two lists drop entries; every other name keeps the layout's visibility. A
        // null current_list throws here, since a string switch calls hashCode.
        switch (MusicService.current_list)
        {
            case "HIDDEN_SONGS":
                findViewById(R.id.hide).setVisibility(View.GONE);
                findViewById(R.id.delete).setVisibility(View.GONE);
                findViewById(R.id.move).setVisibility(View.GONE);
                break;
            case "ringtones":
                findViewById(R.id.rename).setVisibility(View.GONE);
                findViewById(R.id.delete).setVisibility(View.GONE);
                findViewById(R.id.move).setVisibility(View.GONE);
                break;

                default:
                    break;
        }

        Intent i = getIntent();
        // Shown one-based, so index 0 appears as "(1)"; a missing extra gives -1 and shows "(0)".
        pos = i.getIntExtra("position", -1);

        ((TextView) findViewById(R.id.position)).setText(" ("+(pos+1)+")");
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    private ScrollView scrollView;
    private float scrollOverlapPx = 0.0f;

    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.close:
                finish();
                break;

            // The service Intent is built here but handed to AddToPlayLists under "reply" instead
            // of being started. The menu does not call finish(), because onPause closes it once
            // the new screen takes the foreground.
            case R.id.add_to_lists: {
                Intent intent = new Intent(MenuForEachSong.this, MusicService.class)
                        .putExtra("action", "add_to_play_lists")
                        .putExtra("position", pos);
                startActivity(new Intent(MenuForEachSong.this, AddToPlayLists.class)
                .putExtra("reply", intent));
            }
            break;

            // finish() only marks the activity to close, so the startService call after it still
            // runs in the same handler; delete and remove use this order, share and hide finish
            // last.
            case R.id.delete: {
                finish();
                startService(new Intent(MenuForEachSong.this, MusicService.class)
                        .putExtra("position", pos)
                        .putExtra("action", "delete"));
            }
            break;

            case R.id.share: {
                startService(new Intent(this, MusicService.class)
                        .putExtra("position", pos)
                        .putExtra("action", "share"));

                finish();
            }
            break;

            case R.id.hide: {
                startService(new Intent(MenuForEachSong.this, MusicService.class)
                        .putExtra("action", "hide")
                        .putExtra("position", pos));
                finish();
            }
            break;

            case R.id.remove: {
                finish();
                startService(new Intent(MenuForEachSong.this, MusicService.class)
                        .putExtra("position", pos)
                        .putExtra("action", "remove"));
            }
            break;

            // The index goes both to Copy_Song directly and inside the "reply" service Intent with
            // action "move"; the copy entry below differs only in the action string.
            case R.id.move: {
                finish();
                Intent i = new Intent(MenuForEachSong.this, MusicService.class)
                        .putExtra("position", pos)
                        .putExtra("action", "move");

                startActivity(new Intent(this, Copy_Song.class)
                .putExtra("position", pos)
                .putExtra("reply", i));
            }
            break;

            case R.id.copy: {
                finish();
                Intent i = new Intent(MenuForEachSong.this, MusicService.class)
                        .putExtra("position", pos)
                        .putExtra("action", "copy");

                startActivity(new Intent(this, Copy_Song.class)
                .putExtra("position", pos)
                .putExtra("reply", i));
            }
            break;

            // These entries pass only the index to a new screen and leave closing this menu to
            // onPause.
            case R.id.properties:
                startActivity(new Intent(this, Properties_for_single_song.class)
                .putExtra("position", pos));
                break;

            case R.id.rename:
                startActivity(new Intent(this, Rename.class)
                .putExtra("position", pos));
                break;

            // As with add_to_lists, the "place_after_the_current_song" Intent is carried under
            // "reply" to PlayAfter rather than sent here.
            case R.id.play_after: {
                Intent reply = new Intent(MenuForEachSong.this, MusicService.class)
                        .putExtra("action", "place_after_the_current_song")
                        .putExtra("position", pos);

                startActivity(new Intent(this, PlayAfter.class)
                        .putExtra("reply", reply));
            }
            break;

            case R.id.play_at_the_same_time: {
                startService(new Intent(this, MusicService.class)
                        .putExtra("action", "play_at_the_same_time")
                        .putExtra("position", pos));
                finish();
            }
            break;

            case R.id.set_as:
                startActivity(new Intent(this, SetAs.class)
                .putExtra("position", pos));
                break;

            case R.id.select:
                startActivity(new Intent(this, SelectOptionsForSingleSong.class)
                .putExtra("position", pos));
                break;

            case R.id.deselect:
                startActivity(new Intent(this, DeSelectOptionsForSingleSong.class)
                        .putExtra("position", pos));
                break;

            case R.id.bookmark:
                startActivity(new Intent(this, BookmarkThisSong.class)
                .putExtra("position", pos));
                break;
        }
    }

    /**
     * Closes the menu when it loses the foreground, so it doesn't linger under the screens it
     * opens. isChangingConfigurations() is true during rotation, when the activity is recreated
     * and must not be closed.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (!isChangingConfigurations())
            finish();
    }
}
