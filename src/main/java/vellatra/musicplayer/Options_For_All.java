/*
 * Pop-up menu of actions on the selected songs or the current list as a whole, plus app-wide
 * entries such as settings screens and sharing. onCreate hides entries that don't apply, using
 * App.handler_for_ad_service, MusicService.adapter_list and MusicService.current_list. onClick
 * sends MusicService an action string, or opens a settings or follow-up screen. For some screens
 * it hands over a prebuilt service Intent under "reply". onPause closes the menu whenever it loses
 * the foreground, except on configuration changes.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

public class Options_For_All extends General_Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) 
    {
        // 31 dp in pixels (62 at density 2.0), the overlap kept between page steps of the scroll
        // view.
        scrollOverlapPx = 31 * getResources().getDisplayMetrics().density;

        super.onCreate(savedInstanceState);

        setContentView(R.layout.menu_for_all_list_items);

        // These are the entries whose visibility depends on the list; they are looked up once and
        // set below.
        TextView
                delete_selected = findViewById(R.id.delete_selected),
                move_selected = findViewById(R.id.move_selected),
                rename_selected = findViewById(R.id.rename_selected),
                remove_selected = findViewById(R.id.remove_selected),
                hide_selected = findViewById(R.id.hide_selected),
                bookmark_selected = findViewById(R.id.bookmark_selected),
                sort_songs = findViewById(R.id.sort_songs);

        // Exactly one of these two entries stays: a non-null handler hides the donate entry, null
        // hides the buy entry.
        if (App.handler_for_ad_service != null)
            findViewById(R.id.donate_or_see_ads).setVisibility(View.GONE);

        else 
            findViewById(R.id.buy_the_paid_version).setVisibility(View.GONE);

        scrollView = findViewById(R.id.scrollView);

        View up = findViewById(R.id.up);
        View down = findViewById(R.id.down);

        // Scrolls toward the bottom by the visible height less the truncated overlap; the down
        // listener uses the opposite sign.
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

        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // Set both ways, so the entry follows the flag each time the menu is created.
        if (MusicService.adapter_list)
            remove_selected.setVisibility(View.GONE);

        else
            remove_selected.setVisibility(View.VISIBLE);

        // Every branch sets all six list-dependent entries explicitly; remove_selected is handled
        // above. A null current_list throws, since a string switch calls hashCode.
        switch (MusicService.current_list)
        {
            case "HIDDEN_SONGS":
                hide_selected.setVisibility(View.GONE);
                delete_selected.setVisibility(View.GONE);
                move_selected.setVisibility(View.GONE);
                rename_selected.setVisibility(View.VISIBLE);
                bookmark_selected.setVisibility(View.VISIBLE);
                sort_songs.setVisibility(View.VISIBLE);
                break;

            case "ringtones":
                rename_selected.setVisibility(View.GONE);
                delete_selected.setVisibility(View.GONE);
                move_selected.setVisibility(View.GONE);
                hide_selected.setVisibility(View.VISIBLE);
                bookmark_selected.setVisibility(View.VISIBLE);
                sort_songs.setVisibility(View.VISIBLE);
                break;

            // Both played-history lists show everything except sort_songs.
            case "RECENTLY_PLAYED":
            case "COMPLETELY_PLAYED":
                hide_selected.setVisibility(View.VISIBLE);
                delete_selected.setVisibility(View.VISIBLE);
                move_selected.setVisibility(View.VISIBLE);
                rename_selected.setVisibility(View.VISIBLE);
                bookmark_selected.setVisibility(View.VISIBLE);
                sort_songs.setVisibility(View.GONE);
                break;

            // Only the bookmark entry is hidden for this list.
            case "bookmarked songs":
                hide_selected.setVisibility(View.VISIBLE);
                delete_selected.setVisibility(View.VISIBLE);
                move_selected.setVisibility(View.VISIBLE);
                bookmark_selected.setVisibility(View.GONE);
                rename_selected.setVisibility(View.VISIBLE);
                sort_songs.setVisibility(View.VISIBLE);
                break;

            // Any other name, including those starting with show_folder, shows every entry.
            default:
                hide_selected.setVisibility(View.VISIBLE);
                delete_selected.setVisibility(View.VISIBLE);
                move_selected.setVisibility(View.VISIBLE);
                rename_selected.setVisibility(View.VISIBLE);
                bookmark_selected.setVisibility(View.VISIBLE);
                sort_songs.setVisibility(View.VISIBLE);
                break;
        }
    }

    private ScrollView scrollView;
    private float scrollOverlapPx = 0.0f;

    public void onClick(View view) 
    {
        switch (view.getId()) {

            // The "add_selected_to_play_lists" Intent is not started here; AddToPlayLists receives
            // it under "reply", and onPause closes this menu once that screen opens.
            case R.id.add_to_lists: {
                Intent i = new Intent(Options_For_All.this, MusicService.class)
                        .putExtra("action", "add_selected_to_play_lists");

                startActivity(new Intent(Options_For_All.this, AddToPlayLists.class)
                        .putExtra("reply", i));
            }
            break;

            // Same "reply" hand-off to Copy_Song as the copy and move entries, with the
            // "save_album_arts" action.
            case R.id.save_album_arts: {
                Intent reply = new Intent(Options_For_All.this, MusicService.class)
                        .putExtra("action", "save_album_arts");

                startActivity(new Intent(Options_For_All.this, Copy_Song.class)
                        .putExtra("reply", reply));
                
                finish();
            }
            break;

            // Opens the store page for the fixed package name given here, not for
            // getPackageName().
            case R.id.buy_the_paid_version:
                MusicService.open_play_store_to_show_app(this, "com.example.musicplayer");
                break;

            case R.id.donate_or_see_ads:
                // startActivity with a Class and startService with two strings are overloads
                // declared outside this class, not the Intent forms.
                startActivity(Donate_The_Developer_And_Or_See_Ads.class);
                break;

            case R.id.properties:
                startActivity(Properties_of_the_list.class);
                break;

            case R.id.when_this_list_finishes:
                startActivity(ListFinishes.class);
                break;

            case R.id.skip_small_or_big_ones:
                startActivity(Skip_Small_and_Big_one.class);
                break;

            case R.id.sort_songs:
                startActivity(Sort_Songs.class);
                break;

            case R.id.when_devices_connected:
                startActivity(Devices_Connected.class);
                break;

            case R.id.battery_falls_below:
                startActivity(BatteryFallsBelow.class);
                break;

            case R.id.alternative_list_playback:
                startActivity(PlayFromAlternativeList.class);
                break;

            case R.id.play_middle_part_only:
                startActivity(Play_Middle_Part.class);
                break;

            case R.id.when_other_apps_playing:
                startActivity(When_other_apps_playing.class);
                break;

            case R.id.adjust_column:
                startActivity(AdjustColumn.class);
                break;

            case R.id.shake_the_phone:
                startActivity(Shake_Phone.class);
                break;

            case R.id.led_vibrator_flash:
                startActivity(Led_Vibrator_Flash.class);
                break;

            case R.id.brightness:
                startActivity(Screen_Settings.class);
                break;

            // Selection changes go straight to the service and the menu closes at once.
            case R.id.select_all:
                startService("action", "select_all");
                finish();
                break;

            case R.id.deselect_all:
                startService("action", "deselect_all");
                finish();
                break;

            // Copy and move hand Copy_Song a service Intent under "reply" that carries only the
            // action and no position.
            case R.id.copy_selected: {
                Intent i = new Intent(Options_For_All.this, MusicService.class)
                        .putExtra("action", "copy_selected");

                startActivity(new Intent(Options_For_All.this, Copy_Song.class)
                        .putExtra("reply", i));

                finish();
            }
            break;

            case R.id.move_selected: {
                Intent i = new Intent(Options_For_All.this, MusicService.class)
                        .putExtra("action", "move_selected");

                startActivity(new Intent(Options_For_All.this, Copy_Song.class)
                        .putExtra("reply", i));

                finish();
            }
            break;

            // PlayAfter receives the Intent under "reply"; there is no finish() here, so onPause
            // closes the menu when PlayAfter comes up.
            case R.id.play_after: {
                Intent i = new Intent(Options_For_All.this, MusicService.class)
                        .putExtra("action", "place_selected_after_current_song");

                startActivity(new Intent(Options_For_All.this, PlayAfter.class)
                        .putExtra("reply", i));
            }
            break;

            case R.id.play_at_the_same_time: {
                startService(new Intent(this, MusicService.class)
                        .putExtra("action", "play_selected_at_the_same_time"));
                finish();
            }
            break;

            case R.id.bookmark_selected:
                startService("action", "bookmark_selected");
                finish();
                break;

            case R.id.share_this_app: {
                // The shared text is a store address built from this app's getPackageName().
                String shareText = "https://play.google.com/store/apps/details?id=" + getPackageName();

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");

                sendIntent.putExtra(Intent.EXTRA_SUBJECT, "Geet");
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareText);
                // createChooser shows the system app picker rather than sending straight to a
                // default target.
                startActivity(Intent.createChooser(sendIntent, "Share MP with"));
            }
            break;

            case R.id.about_the_app_developer:
                startActivity(AboutTheDeveloper.class);
                break;

            case R.id.close:
                finish();
                break;

            case R.id.share_selected: {
                startService("action", "share_selected");
                finish();
            }
            break;

            case R.id.hide_selected: {
                startService("action", "hide_selected");
                finish();
            }
            break;

            case R.id.delete_selected: {
                // The action value is capitalised as "Delete_Selected" and is sent exactly as
                // written.
                startService("action", "Delete_Selected");
                finish();
            }
            break;

            case R.id.rename_selected:
                // Multi_Rename collects the rename mode and texts and sends the service action
                // itself.
                startActivity(Multi_Rename.class);
                break;

            case R.id.remove_selected:
                // Only reachable when onCreate left the entry visible, that is when adapter_list
                // was false.
                startService("action", "remove_selected");
                break;
        }
    }

    /**
     * Closes the menu whenever another screen takes the foreground, which is why the entries that
     * open settings screens don't call finish(). Skipped on configuration changes, so rotation
     * recreates the menu instead of closing it.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if (!isChangingConfigurations())
            finish();
    }
}
