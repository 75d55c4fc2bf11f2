/*
 * Runs the now-playing screen and a small mixer that plays several songs at once. Most buttons
 * send Intents to MusicService carrying an "action", a "seek" time in milliseconds or a list
 * "position", and update_UI, update_a_b and update_playback_counter redraw the screen from
 * MusicService's static fields. The mixer plays up to six entries of songItemArrayList at the same
 * time. Each slot is tied by index across parallel statics: its song, list position, player, seek
 * bar, ticker, volume and resume position. initialize maps slots to the list, initialize2 builds
 * one slot, playN starts it, and the choose and remove methods move slots to other songs.
 */
package vellatra.musicplayer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;

/**
 * Overrides General_Activity's startActivity(Class) and startService(String, String) hooks. The
 * static nowPlaying field lets the static slot methods reach this instance's views whenever a
 * screen exists.
 */
public class NowPlaying extends General_Activity
{
    /**
     * Set in onCreate and cleared only when a finishing activity is destroyed. Static slot methods
     * such as initialize2, play1 and remove1 test it for null before touching views, so they keep
     * running while no screen is shown.
     */
    static NowPlaying nowPlaying;
    /**
     * time, forward_time and reverse_time say which of the three time fields the digit keypad
     * edits; each click handler sets exactly one of them true, and close clears all three.
     * auto_rotate, auto_rotate_requested and screen_on are static so that onCreate can restore
     * those toggles on a new instance.
     */
    private static boolean time,forward_time,reverse_time,auto_rotate,auto_rotate_requested,screen_on;

    /**
     * Progress bars of the six mixer slots. They are static because the tickers and the static
     * playN and removeN methods set their progress, and a finishing onDestroy nulls them.
     */
    private static SeekBar seekBar1,seekBar2,seekBar3,seekBar4,seekBar5,seekBar6;

    /**
     * One Handler shared by all six progress tickers. It is bound to the looper of the thread that
     * first runs initialize2 while the screen is started. remove_all, a removeN call that empties
     * the list, and a finishing onDestroy drop it.
     */
    private static Handler handler_for_simultaneous_playback;
    /**
     * runnableN refreshes seekBarN once a second while mediaPlayerN plays. initialize2 builds each
     * one once and then reuses it, so every caller removes it before posting it; otherwise two
     * chains would tick the same bar.
     */
    private static Runnable runnable1,runnable2,runnable3,runnable4,runnable5,runnable6;
    /**
     * True from onCreate or onRestart until onStop or onDestroy. While it is false the tickers
     * stop rescheduling themselves and initialize2 creates neither the handler nor new tickers.
     */
    static boolean now_playing_is_in_started_state;

    /**
     * Millisecond position where slot N resumes. pauseN saves it, the slot's seek bar listener
     * writes it while the player is stopped, and playN seeks to it unless the player was already
     * playing. choose_next_or_previous_song and handle_playback reset it to 0 for a new song.
     */
    private static int play_back_position1=0,play_back_position2=0,play_back_position3=0,play_back_position4=0,play_back_position5=0,play_back_position6=0;
    /**
     * Per-slot volume applied equally to both channels. The slot buttons move it in steps of 0.1
     * and clamp it to the range 0 to 1, and it goes back to 1 whenever the slot's player is
     * released.
     */
    static float volume1 =1.0f,volume2 =1.0f,volume3=1.0f,volume4=1.0f,volume5 =1.0f,volume6=1.0f;
    /**
     * pauseN records here whether the slot was playing at the moment pause was pressed.
     */
    static boolean was_playing1 =false,was_playing2=false,was_playing3=false,was_playing4=false,was_playing5=false,was_playing6=false;

    /**
     * A null player means the slot is empty. initialize2 creates a player on first use, and
     * remove_all or a removeN call that finds no replacement releases it.
     */
    static MediaPlayer mediaPlayer1,mediaPlayer2, mediaPlayer3, mediaPlayer4,mediaPlayer5, mediaPlayer6;
    /**
     * List the mixer slots choose their songs from. The positions in indices point into it, so
     * after any removal build_indices must run before those positions are used again.
     */
    final static ArrayList<SongItem> songItemArrayList=new ArrayList<>();
    /**
     * Song held by each slot. It is kept so that build_indices can find the song again with equals
     * after the list has shifted.
     */
    private final static SongItem[] songItems=new SongItem[6];
    /**
     * For each slot, the position of its song in songItemArrayList, or -1 when unmapped. The
     * choose methods treat every position listed here as taken.
     */
    private static int[] indices=new int[]{-1,-1,-1,-1,-1,-1};
    /**
     * Last list position handed to a slot. choose_next_or_previous_song starts its search just
     * after it; -1 means no position has been handed out since the list was last cleared.
     */
    private static int current_position=-1;
    private DanceOfColors danceOfColors;
    private BroadcastReceiver volume_change_receiver;
    private ScrollView scrollView;
    /**
     * Overlap in pixels kept when the scroll view is paged. onCreate sets it from 31
     * density-independent pixels.
     */
    private float scrollStep=0f;
    private TextView timeText,bkm,share,pro,hide,rename,delete,remove,copy,set_as,move,add_to_lists,play_same_time,save_art,songs_count,total_songs_count,time_, playback_time;
    TextView sleep_text_view,forward_time_,reverse_time_,volume_level;
    /**
     * Main seek bar. Its progress is in milliseconds of the current song, and its dots mark the A
     * and B repeat points drawn by update_a_b.
     */
    DottedSeekBar dottedSeekBar;
    /**
     * The single runtime permission checked before the visualizer is shown. It is requested with
     * code 1.
     */
    private final String[] permission = new String[]{Manifest.permission.RECORD_AUDIO};
    /**
     * Container of the digit keypad. Its visibility decides whether a click on a time field opens
     * the keypad or only moves the selection.
     */
    private View time_numbers;

    /**
     * Binds the views and restores, by replaying clicks, the toggles kept in static fields. Then
     * wires the repeating buttons and the main seek bar, registers the volume receiver and tells
     * MusicService that this screen is up. When the mixer list still holds songs, it also rebuilds
     * the slot rows.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // With density 2.0 this gives 62 px. The paging buttons scroll by the view height minus
        // this amount, so a 1000 px tall view moves 938 px and a strip of the old page stays on
        // screen.
        scrollStep = 31f * getResources().getDisplayMetrics().density;
        setContentView(R.layout.now_playing);

        // A non-null ad handler in App hides the donate-or-ads entry.
        final View donate_or_see_ads = findViewById(R.id.donate_or_see_ads);
        if (App.handler_for_ad_service != null) {
            donate_or_see_ads.setVisibility(View.GONE);
        }
        // PlaybackParams, which carry speed and pitch, exist only from API 23 (M), so that entry
        // stays hidden on older devices.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            findViewById(R.id.speed_and_voice).setVisibility(View.VISIBLE);
        }

        time_=findViewById(R.id.time);
        forward_time_=findViewById(R.id.forward_time);
        reverse_time_=findViewById(R.id.reverse_time);
        time_numbers= findViewById(R.id.time_numbers);
        danceOfColors= findViewById(R.id.visualizer_dance_of_colors);

        songs_count=findViewById(R.id.songs_count);
        total_songs_count=findViewById(R.id.total_songs_count);
        bkm=findViewById(R.id.bookmark);
        share=findViewById(R.id.share);
        pro=findViewById(R.id.properties);
        hide=findViewById(R.id.hide_song);
        rename=findViewById(R.id.rename);
        delete=findViewById(R.id.delete2);
        remove=findViewById(R.id.remove);
        copy=findViewById(R.id.copy);
        set_as=findViewById(R.id.set_as);
        move=findViewById(R.id.move);
        add_to_lists=findViewById(R.id.add_to_lists);
        save_art=findViewById(R.id.save_album_arts);
        play_same_time=findViewById(R.id.play_at_the_same_time);
        // The forward and reverse skip lengths are stored in Settings as ints under "forward" and
        // "reverse", default 2000. GetTimeSize.getTime formats them for display.
        forward_time_.setText(GetTimeSize.getTime((int)Settings.get_as("forward", "i", 2000)));
        reverse_time_.setText(GetTimeSize.getTime((int)Settings.get_as("reverse", "i", 2000)));
        scrollView=findViewById(R.id.scrollView);
        seekBar1=findViewById(R.id.seekBar1);
         seekBar2=findViewById(R.id.seekBar2);
         seekBar3=findViewById(R.id.seekBar3);
         seekBar4=findViewById(R.id.seekBar4);
         seekBar5=findViewById(R.id.seekBar5);
         seekBar6=findViewById(R.id.seekBar6);
         sleep_text_view=findViewById(R.id.sleep_indicator_text_view);
         timeText=findViewById(R.id.time3);
        dottedSeekBar=findViewById(R.id.seekBar);
        // playback_time is the same view as time_, so the main seek bar listener writes the
        // current position into the field the keypad edits.
        playback_time=time_;
        volume_level=findViewById(R.id.volume_level);
        // Must be set before initialize runs at the end of onCreate, because initialize writes to
        // nowPlaying's count fields without a null check.
        nowPlaying=this;
        now_playing_is_in_started_state=true;
        final View up=findViewById(R.id.up);
        final View down=findViewById(R.id.down);
        // RepeatedAction keeps firing the wrapped click while the button is held. This button
        // scrolls by a positive page (one view height minus scrollStep), and the next one scrolls
        // by the same amount in the opposite direction.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NowPlaying.this.scrollView.smoothScrollBy(0, NowPlaying.this.scrollView.getHeight()-(int) scrollStep);
            }
        }));
        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NowPlaying.this.scrollView.smoothScrollBy(0,-NowPlaying.this.scrollView.getHeight()+(int) scrollStep);
            }
        }));
        // Holding either skip button keeps sending the service's "forward" or "reverse" action
        // through RepeatedAction. The second argument, 450 here, is passed to RepeatedAction's
        // constructor.
        findViewById(R.id.forward).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NowPlaying.this.startService(new Intent(NowPlaying.this, MusicService.class).putExtra("action", "forward"));
            }
        },450));
        findViewById(R.id.reverse).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NowPlaying.this.startService(new Intent(NowPlaying.this, MusicService.class).putExtra("action", "reverse"));
            }
        },450));
        // A saved "show" replays the show click. That click checks the record-audio permission
        // again before the visualizer appears, because the permission may have been revoked since.
        if ("show".equals(Settings.get("danceOfColors", ""))) {
            findViewById(R.id.show).performClick();
        }
        // DanceOfColors keeps its own vibrate state, so here only the yes/no label and the
        // highlight are brought back in line with it.
        if(danceOfColors.isVibrating()){
            SetText.yes_no_set_text(findViewById(R.id.vibrate), "yes");
          findViewById(R.id.yes3).setBackgroundColor(App.getColorFromResource(R.color.background));
        }
        // FLAG_KEEP_SCREEN_ON belongs to a window, and a new activity instance has a new window.
        // Replaying the yes2 click adds the flag again.
        if(screen_on){
            findViewById(R.id.yes2).performClick();
        }
        // If auto_rotate_requested is still true (only a finishing onDestroy clears it), only the
        // label and the highlight are restored. Otherwise the yes click runs again, which calls
        // setRequestedOrientation on this instance.
        if(auto_rotate) {
            if(auto_rotate_requested) {
                SetText.yes_no_set_text(findViewById(R.id.auto_rotate), "yes");
                findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
            } else {
                findViewById(R.id.yes).performClick();
            }
        }
        //---------registering receiver
        volume_change_receiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                ((TextView) findViewById(R.id.volume_level)).setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
            }

        };
        // Registration is wrapped in a try because onRestart registers the same receiver again.
        // The receiver writes the STREAM_MUSIC level read from MusicService.audioManager.
        try {
            registerReceiver(volume_change_receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }catch (Throwable ignore){}
        // Programmatic setProgress calls, such as the one in the close case, only refresh the time
        // text. A "seek" Intent goes to the service only when the user drags the bar.
        dottedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                playback_time.setText(GetTimeSize.getTime(progress));
                if(fromUser) {
                    startService(new Intent(NowPlaying.this, MusicService.class).putExtra("seek", progress));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // On API 21 and later a fixed-volume device gets a toast instead of a change. Otherwise
        // both branches raise STREAM_MUSIC one step with FLAG_REMOVE_SOUND_AND_VIBRATE and show
        // the new level in brackets, for example " (7)".
        findViewById(R.id.volume_up).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
                    if (MusicService.audioManager.isVolumeFixed()) {
                        ShowToast.showToast(NowPlaying.this, "Can't change the volume of your device,change yourself");
                    } else {
                        MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
                    }
                } else {
                    MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
                }
            }
        },100));
        // Mirrors volume_up with ADJUST_LOWER, including the same fixed-volume check on API 21 and
        // later.
        findViewById(R.id.volume_down).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    if (MusicService.audioManager.isVolumeFixed()) {
                        ShowToast.showToast(NowPlaying.this, "Can't change the volume of your device,change yourself");
                    } else {
                        MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                        volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
                    }
                } else {
                    MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                    volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
                }
            }
        },100));

        // The "caller" extra names this screen to MusicService. It is sent before the slot rows
        // are rebuilt.
        startService(new Intent(NowPlaying.this, MusicService.class).putExtra("caller", "Now Playing"));
        // The mixer rows are rebuilt only while the static list still holds songs, for example
        // when the screen is created again while slots are loaded.
        if(songItemArrayList.size()!=0) {
            initialize();
            play_simultaneously();
        }
        // Sizes the window to the full width and to the height of its content.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    /**
     * Request code 1 belongs to the visualizer permission. On a grant it shows the visualizer and
     * its settings, saves "show" so that the next onCreate replays it, applies the saved line
     * count (28 when none is saved) and shows the total line count.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
       if(requestCode==1) {
           if(grantResults.length!=0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
               final DanceOfColors dc=findViewById(R.id.visualizer_dance_of_colors);
               dc.setVisibility(View.VISIBLE);
               findViewById(R.id.visualizer_settings).setVisibility(View.VISIBLE);
               Settings.save("danceOfColors", "show");
               // Integer.valueOf parses the saved text, so the value stored under "line_count" has
               // to be a plain integer string. update_danceOf_colors writes it that way.
               dc.set_line_count(Integer.valueOf(Settings.get("line_count", "28")));
               update_danceOf_colors();
               ((TextView) findViewById(R.id.total_value)).setText("/" + dc.get_total_line_count() + "):");
           }
       }
    }

    /**
     * Opens the given activity class from this screen. The menu entries below use it.
     */
    @Override
    void startActivity(Class activity) {
        startActivity(new Intent(this, activity));
    }

    /**
     * Sends one string extra to MusicService. This is how plain actions such as "play", "next" or
     * "notification_update" are issued.
     */
    @Override
    void startService(String key, String value) {
       startService(new Intent(NowPlaying.this, MusicService.class).putExtra(key, value));
    }

    /**
     * Handles the main screen's buttons. Song actions read MusicService.list_position and refuse
     * with a toast when it is negative. Other cases toggle settings, open helper screens, edit the
     * A-B points or drive the time keypad.
     */
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.play:
                startService("action","play");
                break;
            case R.id.pause:
                startService("action","stop");
                break;
            // Each song action below has the same shape: read the service's list position, act
            // only when it is 0 or more, and swallow any error so that a click cannot crash the
            // screen.
            case R.id.bookmark:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                        startActivity(new Intent(this, BookmarkThisSong.class).putExtra("position", list_position));
                    } else {
                        ShowToast.showToast(this, "Play a song first.");
                    }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.rename:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                        startActivity(new Intent(this, Rename.class).putExtra("position", list_position));
                    } else {
                        ShowToast.showToast(this, "Play a song first.");
                    }
                } catch (Throwable ignore) {
                }
                break;
            // Delete, remove, share, hide and play-at-the-same-time run inside MusicService. Each
            // one sends the position together with an action string.
            case R.id.delete2:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                        startService(new Intent(NowPlaying.this, MusicService.class).putExtra("position", list_position).putExtra("action", "delete"));
                    } else {
                        ShowToast.showToast(this, "Play a song first.");
                    }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.remove:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                    startService(new Intent(NowPlaying.this, MusicService.class).putExtra("position", list_position).putExtra("action", "remove"));
                } else {
                    ShowToast.showToast(this, "Play a song first.");
                }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.share:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                         startService(new Intent(NowPlaying.this, MusicService.class).putExtra("position", list_position).putExtra("action", "share"));
                } else {
                    ShowToast.showToast(this, "Play a song first.");
                }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.properties:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                        startActivity(new Intent(this, Properties_for_single_song.class).putExtra("position", list_position));
                    } else {
                        ShowToast.showToast(this, "Play a song first.");
                    }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.set_as:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                        startActivity(new Intent(this, SetAs.class).putExtra("position", list_position));
                    } else {
                        ShowToast.showToast(this, "Play a song first.");
                    }
                } catch (Throwable ignore) {
                }
                break;
            // Copy and move open Copy_Song with the position. They also pass a ready-made
            // MusicService Intent as "reply", which carries the position and the "copy" or "move"
            // action.
            case R.id.copy:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                         Intent reply = new Intent(this, MusicService.class).putExtra("position", list_position).putExtra("action", "copy");
                    startActivity(new Intent(this, Copy_Song.class).putExtra("position", list_position).putExtra("reply", reply));
                } else {
                    ShowToast.showToast(this, "Play a song first.");
                }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.move:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                        Intent reply = new Intent(this, MusicService.class).putExtra("position", list_position).putExtra("action", "move");
                        startActivity(new Intent(this, Copy_Song.class).putExtra("position", list_position).putExtra("reply", reply));
                    } else {
                        ShowToast.showToast(this, "Play a song first.");
                    }
                } catch (Throwable ignore) {
                }
                break;
            // Only the reply Intent carries the position for saving album art. Copy_Song gets no
            // separate position extra in this case.
            case R.id.save_album_arts:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                         Intent reply = new Intent(this, MusicService.class).putExtra("position", list_position).putExtra("action", "save_album_art");
                    startActivity(new Intent(this, Copy_Song.class).putExtra("reply", reply));
                } else {
                    ShowToast.showToast(this, "Play a song first.");
                }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.hide_song:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                         startService(new Intent(NowPlaying.this, MusicService.class).putExtra("action", "hide").putExtra("position", list_position));
                } else {
                    ShowToast.showToast(this, "Play a song first.");
                }
                } catch (Throwable ignore) {
                }
                break;
            // Sends the play_at_the_same_time action with the current list position to
            // MusicService.
            case R.id.play_at_the_same_time:
                try {
                    int list_position = MusicService.list_position;
                    if (list_position >= 0) {
                        startService(new Intent(NowPlaying.this, MusicService.class).putExtra("action", "play_at_the_same_time").putExtra("position", list_position));
                    } else {
                        ShowToast.showToast(this, "Play a song first.");
                    }
                } catch (Throwable ignore) {
                }
                break;
            // AddToPlayLists receives a reply Intent that carries the add_to_play_lists action and
            // the position.
            case R.id.add_to_lists:
                try {
                    int list_position = MusicService.list_position;
                if (list_position >= 0) {
                    Intent reply = new Intent(this, MusicService.class).putExtra("action", "add_to_play_lists").putExtra("position", list_position);
                    startActivity(new Intent(this, AddToPlayLists.class).putExtra("reply", reply));
                } else {
                    ShowToast.showToast(this, "Play a song first.");
                }
                } catch (Throwable ignore) {
                }
                break;
            case R.id.previous:
                startService("action","previous");
                break;
            case R.id.next:
                startService("action","next");
                break;
            // If the list screen still exists, finishing is enough to return to it. Otherwise
            // MainActivity is started first and this screen then finishes.
            case R.id.listMode:
                if (MainActivity.mainActivity != null) {
                    finish();
                }else
                {
                    startActivity(MainActivity.class);
                    finish();
                }
                break;
            case R.id.donate_or_see_ads:
                startActivity(Donate_The_Developer_And_Or_See_Ads.class);
                break;
            // Code 1 here matches the request code that onRequestPermissionsResult checks.
            case R.id.show:
                // When the permission is already held, the result handler runs directly.
                if (ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_DENIED) {
                    ActivityCompat.requestPermissions(this, permission, 1);
                } else {
                    onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
                }
                break;
            // Hiding the visualizer also replays the no, no2 and no3 clicks. This switches off
            // auto-rotate, keep-screen-on and vibration together with it and clears the saved
            // "show".
            case R.id.hide:
                findViewById(R.id.visualizer_dance_of_colors).setVisibility(View.GONE);
                Settings.save("danceOfColors", "");
                findViewById(R.id.no).performClick();
                findViewById(R.id.no2).performClick();
                findViewById(R.id.no3).performClick();
                findViewById(R.id.visualizer_settings).setVisibility(View.GONE);
                break;
            // DanceOfColors changes its own line count. update_danceOf_colors then saves the
            // result and shows it.
            case R.id.add_more_lines:
                danceOfColors.increase_line_count();
                update_danceOf_colors();
                break;
            case R.id.reduce_lines:
                danceOfColors.decrease_line_count();
                update_danceOf_colors();
                break;
            // FULL_SENSOR lets the orientation follow the device in every direction. Both flags
            // are static so that the next onCreate can restore the choice.
            case R.id.yes:
                SetText.yes_no_set_text(findViewById(R.id.auto_rotate), "yes");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                auto_rotate = true;
                auto_rotate_requested = true;
                break;
            // UNSPECIFIED hands the orientation choice back to the system.
            case R.id.no:
                SetText.yes_no_set_text(findViewById(R.id.auto_rotate), "no");
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                auto_rotate_requested = false;
                auto_rotate = false;
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                break;
            case R.id.repeat:
                startActivity(RepeatSongs.class);
                break;
            case R.id.sleep_timer:
                startActivity(Sleep_Timer.class);
                break;
            // Clears both sleep modes, the target time and the playback count, together with their
            // progress and caption. update_playback_counter then hides the sleep banner.
            case R.id.cancel:
                MusicService.target_time_millis = 0;
                MusicService.stop_for_time=false;
            MusicService.sleep_for_playback_count=false;
                MusicService.playback_count = 0;
                MusicService.playback_count_elapsed = 0;
                MusicService.playback_count_story=null;
                update_playback_counter();
                break;
            // In manual mode point_a == 0 means A is unset, and point_b == duration means only A
            // is set (see update_a_b). A first press asks the service to set A, or to set A with
            // the configured gap when auto-complete is on. A press on an existing point clears it.
            case R.id.point_a:
                try {
                if (MusicService.musicService.simpleAdapter3.getPosition_for_selection() == -1) {
                    ShowToast.showToast(this, "Play a song first.");
                } else if ((MusicService.point_a == 0 && MusicService.point_b != MusicService.duration) && (!MainActivity.auto_complete_a_to_b_repeat || !MusicService.a_to_b_repeat)) {
                    // No A point is set while the bar is at its very end, where no range could
                    // follow it.
                    if (dottedSeekBar.getProgress() != dottedSeekBar.getMax()) {
                        if (MainActivity.auto_complete_a_to_b_repeat) {
                            startService(new Intent(this, MusicService.class).putExtra("auto_complete_a_to_b_repeat_point_a", MainActivity.auto_complete_a_to_b_repeat_gap));
                        } else {
                            startService("action", "point_a");
                        }
                    }
                } else {
                        // An auto-complete range is always cleared as a whole, dots included. The
                        // repeat flag survives when the user created the repeat.
                        if (MainActivity.auto_complete_a_to_b_repeat) {
                            MusicService.point_a = 0;
                            MusicService.point_b = 0;
                            MusicService.a_to_b_repeat = false;
                            dottedSeekBar.setDotPositions(null);
                            if (!MusicService.repeat_created_by_the_user) {//or else user-defined repeat will be turned off too
                                MusicService.repeat = false;
                                MusicService.Repeat_Story=null;
                            }
                        } else {
                            // Manual mode clears only A. With duration 200000, A=30000 and
                            // B=200000 (B open) become 0/0 and the range ends. A=30000 and B=90000
                            // become A=0, B=90000, which update_a_b draws as B set and A open.
                            MusicService.point_a = 0;
                            if (MusicService.point_b == MusicService.duration || MusicService.point_b == 0) {
                                MusicService.point_b = 0;
                                MusicService.a_to_b_repeat = false;
                                if (!MusicService.repeat_created_by_the_user) {//or else user-defined repeat will be turned off too
                                    MusicService.repeat = false;
                                    MusicService.Repeat_Story=null;
                                }
                            }
                        }
                        // The changed points live in MusicService's static fields; this action is
                        // sent to the service after every clear.
                        startService("action", "notification_update");
                }
                } catch (Throwable ignore) {
                }
            break;
            // Point B mirrors point A. B counts as unset when point_b is 0 or equal to duration, a
            // bar at position 0 is refused, and a manual clear puts point_b back to duration so
            // that A remains as an open range.
            case R.id.point_b:
                try {
                    if (MusicService.musicService.simpleAdapter3.getPosition_for_selection() == -1) {
                        ShowToast.showToast(this, "Play a song first.");
                    } else if ((MusicService.point_b == 0 || MusicService.point_b == MusicService.duration) && !(MusicService.point_a == 0 && MusicService.point_b == MusicService.duration) && (!MainActivity.auto_complete_a_to_b_repeat || !MusicService.a_to_b_repeat)) {
                        // No B point is set at the very start of the song, where no range could
                        // come before it.
                        if (dottedSeekBar.getProgress() != 0) {
                            if (MainActivity.auto_complete_a_to_b_repeat) {
                                startService(new Intent(this, MusicService.class).putExtra("auto_complete_a_to_b_repeat_point_b", MainActivity.auto_complete_a_to_b_repeat_gap));
                            } else {
                                startService("action", "point_b");
                            }
                        }
                    } else {
                        // Auto-complete clears the whole range here as well, keeping the repeat
                        // flag when the user created the repeat.
                        if (MainActivity.auto_complete_a_to_b_repeat) {
                            MusicService.point_a = 0;
                            MusicService.point_b = 0;
                            MusicService.a_to_b_repeat = false;
                            if (!MusicService.repeat_created_by_the_user) {//or else user-defined repeat will be turned off too
                                MusicService.repeat = false;
                                MusicService.Repeat_Story=null;
                            }
                        } else {
                            // With duration 200000, A=30000 and B=90000 become B=200000, which
                            // keeps A as an open range. With A=0 the pair falls to 0/0 and the
                            // range ends.
                            MusicService.point_b = MusicService.duration;
                            if (MusicService.point_a == 0) {
                                MusicService.point_b = 0;
                                MusicService.a_to_b_repeat = false;
                                if (!MusicService.repeat_created_by_the_user) {//or else user-defined repeat will be turned off too
                                    MusicService.repeat = false;
                                    MusicService.Repeat_Story=null;
                                }
                            }
                        }
                        startService("action", "notification_update");
                    }
                } catch (Throwable ignore) {
                }
                break;
            // Clears every repeat mode with its counts, the A-B range and the user-created marker,
            // then asks the service to update.
            case R.id.cancel_repeat:
                MusicService.Repeat_Story=null;
                MusicService.repeat_count_elapsed=0;
                MusicService.repeat_count=0;
                MusicService.repeat_each_song_for_count=false;
                MusicService.repeat = false;
                MusicService.repeat_each_song = false;
                MusicService.a_to_b_repeat = false;
                MusicService.point_a = 0;
                MusicService.point_b = 0;
                MusicService.repeat_created_by_the_user = false;
                startService("action", "notification_update");
                break;
            case R.id.led_vibrator_flash:
               startActivity(Led_Vibrator_Flash.class);
                break;
            // Keep-screen-on is a flag on the window. screen_on lets onCreate add it again on a
            // later window.
            case R.id.yes2:
                SetText.yes_no_set_text(findViewById(R.id.screen_on), "yes");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                screen_on = true;
                break;
            // Clears the flag and the highlight. The static screen_on stops the next onCreate from
            // re-adding the flag.
            case R.id.no2:
                SetText.yes_no_set_text(findViewById(R.id.screen_on), "no");
                findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
                screen_on = false;
                getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                break;
            // The visualizer's vibration is switched through DanceOfColors, and onCreate reads it
            // back with isVibrating.
            case R.id.yes3:
                SetText.yes_no_set_text(findViewById(R.id.vibrate), "yes");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                danceOfColors.vibrate(true);
                break;
            case R.id.no3:
                SetText.yes_no_set_text(findViewById(R.id.vibrate), "No");
                findViewById(R.id.yes3).setBackgroundColor(Color.WHITE);
                danceOfColors.vibrate(false);
                break;
            // The three time fields share one keypad. Clicking a field while the keypad is hidden
            // opens it and selects that field. Clicking the selected field again runs close, and
            // clicking another field only moves the selection and the highlight.
            case R.id.time:
                if (time_numbers.getVisibility()==View.GONE){
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    forward_time_.setBackgroundColor(Color.WHITE);
                    reverse_time_.setBackgroundColor(Color.WHITE);
                    time_numbers.setVisibility(View.VISIBLE);
                    time=true;
                    forward_time=false;
                    reverse_time=false;
                }
                else if (time){
                    // A second click on the selected field commits all three fields through close.
                    findViewById(R.id.close).performClick();
                }
                else {
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    forward_time_.setBackgroundColor(Color.WHITE);
                    reverse_time_.setBackgroundColor(Color.WHITE);
                    time=true;
                    forward_time=false;
                    reverse_time=false;
                }
                break;
            // Same three-way behavior for the forward skip field.
            case R.id.forward_time:
                if (time_numbers.getVisibility()==View.GONE){
                    time_.setBackgroundColor(Color.WHITE);
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    reverse_time_.setBackgroundColor(Color.WHITE);
                    time_numbers.setVisibility(View.VISIBLE);
                    forward_time=true;
                    time=false;
                    reverse_time=false;
                }
                else if (forward_time){
                    findViewById(R.id.close).performClick();
                }
                else {
                    time_.setBackgroundColor(Color.WHITE);
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    reverse_time_.setBackgroundColor(Color.WHITE);
                    time=false;
                    forward_time=true;
                    reverse_time=false;
                }
                break;
            // Same three-way behavior for the reverse skip field.
            case R.id.reverse_time:
                if (time_numbers.getVisibility()==View.GONE){
                    time_.setBackgroundColor(Color.WHITE);
                    forward_time_.setBackgroundColor(Color.WHITE);
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    time_numbers.setVisibility(View.VISIBLE);
                    reverse_time=true;
                    time=false;
                    forward_time=false;
                }
                else if (reverse_time){
                    findViewById(R.id.close).performClick();
                }
                else {
                    time_.setBackgroundColor(Color.WHITE);
                    forward_time_.setBackgroundColor(Color.WHITE);
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    time=false;
                    forward_time=false;
                    reverse_time=true;
                }
                break;
            // Closing commits all three fields. The main seek bar jumps to the time_ value, which
            // only redraws its text because the change does not come from the user. The forward
            // and reverse texts are parsed to milliseconds, saved to Settings, reformatted and
            // copied to MainActivity's fields when that screen exists.
            case R.id.close:
                time_.setBackgroundColor(Color.WHITE);
                forward_time_.setBackgroundColor(Color.WHITE);
                reverse_time_.setBackgroundColor(Color.WHITE);
                dottedSeekBar.setProgress(GetTimeSize.getMilliSeconds(GetTimeSize.get_time_value_from_time_text(time_.getText().toString())));
                time=false;
                forward_time=false;
                // Parsing and then reformatting normalizes whatever was typed. The stored int is
                // what onCreate shows next time.
                int forward_time_1=GetTimeSize.getMilliSeconds(GetTimeSize.get_time_value_from_time_text(forward_time_.getText().toString()));
                Settings.save_as("forward",forward_time_1,"i");
                String forward_time_text=GetTimeSize.getTime(forward_time_1);
                forward_time_.setText(forward_time_text);
                // MainActivity.mainActivity may be null, and the try lets close finish without it.
                try {
                    MainActivity.mainActivity.forward_time_.setText(forward_time_text);
                } catch (Throwable ignore){}
                // Hiding the keypad here means the next click on any time field opens it again.
                time_numbers.setVisibility(View.GONE);
                reverse_time=false;
                int reverse_time_1=GetTimeSize.getMilliSeconds(GetTimeSize.get_time_value_from_time_text(reverse_time_.getText().toString()));
                Settings.save_as("reverse",reverse_time_1,"i");
                String reverse_time_text=GetTimeSize.getTime(reverse_time_1);
                reverse_time_.setText(reverse_time_text);
                try {
                    MainActivity.mainActivity.reverse_time_.setText(reverse_time_text);
                } catch (Throwable ignore){}
                break;
            // The keypad edits whichever field is selected. For time_ each edit takes effect at
            // once: SetText returns the new digit value, GetTimeSize turns it into milliseconds
            // and a seek goes to MusicService. The skip fields only change their text until close
            // saves them.
            case R.id.delete:
                if(time){
                    // Integer.valueOf requires SetText to return a string of digits. The result is
                    // what getMilliSeconds converts.
                    int delete_time_value= Integer.valueOf(SetText.delete_dynamic_time_text(time_));
                    int time_value=GetTimeSize.getMilliSeconds(delete_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.delete_dynamic_time_text(forward_time_);
                }
                else if (reverse_time){
                    SetText.delete_dynamic_time_text(reverse_time_);
                }
                break;
            // For time_, the digit is limited by the song length parsed from timeText, which
            // update_UI fills with the duration. The skip fields pass 1000 as that argument
            // instead.
            case R.id.zero:
                if(time){
                    // timeText holds the song's length, so the value typed into time_ is checked
                    // against it before the seek is sent.
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"0"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"0");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"0");
                }
                break;
            // Same handling for digit 1. The digit cases from zero to nine differ only in the
            // character they append.
            case R.id.one:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"1"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"1");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"1");
                }
                break;
            case R.id.two:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"2"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"2");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"2");
                }
                break;
            case R.id.three:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"3"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"3");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"3");
                }
                break;
            case R.id.four:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"4"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"4");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"4");
                }
                break;
            case R.id.five:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"5"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"5");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"5");
                }
                break;
            case R.id.six:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"6"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"6");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"6");
                }
                break;
            case R.id.seven:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"7"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"7");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"7");
                }
                break;
            case R.id.eight:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"8"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"8");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"8");
                }
                break;
            case R.id.nine:
                if(time){
                    int set_time_value= Integer.valueOf(SetText.set_dynamic_time_text(time_,GetTimeSize.get_time_value_from_time_text(timeText.getText().toString()),"9"));
                    int time_value=GetTimeSize.getMilliSeconds(set_time_value);
                    startService(new Intent(this, MusicService.class).putExtra("seek",time_value));
                }
                else if (forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"9");
                }
                else if (reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"9");
                }
                break;
            // The remaining cases open setting screens for A-B auto-complete, skipping short or
            // long songs, playing only the middle part, speed and voice, and the action history.
            case R.id.auto_complete_a_to_b:
                startActivity(AutoCompleteAToB.class);
                break;
            case R.id.skip_small_or_big_ones:
                startActivity(Skip_Small_and_Big_one.class);
                break;
            case R.id.play_middle_part_only:
                startActivity(Play_Middle_Part.class);
                break;
            case R.id.speed_and_voice:
                startActivity(SpeedVoice.class);
                break;
            case R.id.user_action_history:
                startActivity(History.class);
                break;
        }
    }
    /**
     * Saves the visualizer's current line count under "line_count" as a string, which
     * onRequestPermissionsResult parses back, and shows it.
     */
    private void update_danceOf_colors() {
        TextView value = findViewById(R.id.value);
        int line_count = danceOfColors.get_line_count();
        Settings.save("line_count", "" + line_count);
        value.setText("" + line_count);
    }
    /**
     * Shows or hides the repeat banner. container2 also holds the sleep banner of
     * update_playback_counter, so it is hidden only when neither a playback count nor a timed stop
     * is active. A null or empty description keeps the previous text.
     */
    void repeat_indicator(String description, boolean indicate) {
        ViewGroup repeat_indicator = findViewById(R.id.repeat_indicator);
        ViewGroup container2 = findViewById(R.id.container2);
        if (indicate) {
            if (!TextUtils.isEmpty(description)) {
                TextView repeat_indicator_text_view = findViewById(R.id.repeat_indicator_text_view);
                repeat_indicator_text_view.setText(description);
            }
            repeat_indicator.setVisibility(View.VISIBLE);
            container2.setVisibility(View.VISIBLE);
        } else {
            repeat_indicator.setVisibility(View.GONE);
            // Leaves container2 visible while the sleep banner still needs it.
            if ((MusicService.playback_count_story == null) && !MusicService.stop_for_time) {
                container2.setVisibility(View.GONE);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Back on screen after onStop. Restarts the tickers of the filled slots, tells the service
     * "restart" = "now_playing", and registers the volume receiver that onStop removed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        now_playing_is_in_started_state=true;
        if(handler_for_simultaneous_playback!=null){
            // Only slots that hold a song get their ticker back. Each ticker is removed before it
            // is posted so that a leftover chain cannot run twice, and a ticker whose player is
            // not playing stops itself.
            for (int i=0;i<songItems.length;i++){
                if (songItems[i]!=null) {
                    switch (i) {
                        case 0: {
                            handler_for_simultaneous_playback.removeCallbacks(runnable1);
                            handler_for_simultaneous_playback.post(runnable1);
                        }
                        break;
                        case 1: {
                            handler_for_simultaneous_playback.removeCallbacks(runnable2);
                            handler_for_simultaneous_playback.post(runnable2);
                        }
                        break;
                        case 2: {
                            handler_for_simultaneous_playback.removeCallbacks(runnable3);
                            handler_for_simultaneous_playback.post(runnable3);
                        }
                        break;
                        case 3: {
                            handler_for_simultaneous_playback.removeCallbacks(runnable4);
                            handler_for_simultaneous_playback.post(runnable4);
                        }
                        break;
                        case 4: {
                            handler_for_simultaneous_playback.removeCallbacks(runnable5);
                            handler_for_simultaneous_playback.post(runnable5);
                        }
                        break;
                        case 5: {
                            handler_for_simultaneous_playback.removeCallbacks(runnable6);
                            handler_for_simultaneous_playback.post(runnable6);
                        }
                        break;
                    }
                }
            }
        }
        // Sent after the tickers are back, with the same restart extra every time the screen
        // returns.
        startService("restart","now_playing");
        try {
            registerReceiver(volume_change_receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        } catch (Throwable ignore) {}

    }

    /**
     * Leaving the screen: the receiver is unregistered, the started flag drops so that tickers
     * stop rescheduling, and all pending ticker posts are removed. The mixer players themselves
     * are not touched here.
     */
    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(volume_change_receiver);
        } catch (Throwable ignore){}
        // The flag is cleared before the callbacks are removed, so a ticker that runs in between
        // also stops.
        now_playing_is_in_started_state=false;
        if(handler_for_simultaneous_playback!=null) {
            handler_for_simultaneous_playback.removeCallbacks(runnable1);
            handler_for_simultaneous_playback.removeCallbacks(runnable2);
            handler_for_simultaneous_playback.removeCallbacks(runnable3);
            handler_for_simultaneous_playback.removeCallbacks(runnable4);
            handler_for_simultaneous_playback.removeCallbacks(runnable5);
            handler_for_simultaneous_playback.removeCallbacks(runnable6);
        }
    }

    /**
     * Over a configuration change the static slot state is kept, and the new instance rebuilds its
     * rows from it. Only a finishing destroy releases the visualizer and the static references to
     * this screen, its seek bars, the handler and the tickers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        now_playing_is_in_started_state=false;
        try {
            // The receiver may already have been removed in onStop, which makes unregisterReceiver
            // throw, so the error is swallowed.
            unregisterReceiver(volume_change_receiver);
        } catch (Throwable ignore){}
        // Returning here keeps nowPlaying and the slot views for the instance that replaces this
        // one.
        if (isChangingConfigurations()) {
            return;
        }
        // The mixer players and the song list are not released in this branch, so the slots and
        // their state stay in the statics.
        if (isFinishing()) {
            nowPlaying = null;
            danceOfColors.release();
            if (handler_for_simultaneous_playback != null) {
                handler_for_simultaneous_playback.removeCallbacks(runnable1);
                handler_for_simultaneous_playback.removeCallbacks(runnable2);
                handler_for_simultaneous_playback.removeCallbacks(runnable3);
                handler_for_simultaneous_playback.removeCallbacks(runnable4);
                handler_for_simultaneous_playback.removeCallbacks(runnable5);
                handler_for_simultaneous_playback.removeCallbacks(runnable6);
            }
            handler_for_simultaneous_playback = null;
            runnable1 = null;
            runnable2 = null;
            runnable3 = null;
            runnable4 = null;
            runnable5 = null;
            runnable6 = null;
            seekBar1 = null;
            seekBar2 = null;
            seekBar3 = null;
            seekBar4 = null;
            seekBar5 = null;
            seekBar6 = null;
            // Cleared so that a later onCreate, finding auto_rotate still set, replays the yes
            // click and requests the orientation again.
            auto_rotate_requested = false;
        }
    }

    /**
     * Shows a song's details: art (the app icon when null), title, artist, album, size, the
     * duration text that also caps keypad input, and millis as the seek bar maximum. Then
     * refreshes volume, A-B and sleep indicators. The per-song actions appear only when
     * current_list equals current_list2 and a current song exists.
     */
    void update_UI(Bitmap icon, String title, String artist, String album, String song_size, String duration, int millis) {
        ImageView album_art = findViewById(R.id.album_art);
        TextView song_name = findViewById(R.id.song_name);
        TextView artiste = findViewById(R.id.artist);
        TextView albumname = findViewById(R.id.album);
        TextView size = findViewById(R.id.size);

        album_art.setImageBitmap(icon);
        if (icon != null) {
            album_art.setImageBitmap(icon);
        } else {
            album_art.setImageResource(R.drawable.app_icon);
        }
        song_name.setText(title);
        artiste.setText(artist);
        albumname.setText(album);
        size.setText(song_size);
        timeText.setText(duration);
        dottedSeekBar.setMax(millis);
        volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
        update_a_b();
        update_playback_counter();
        // Both conditions must hold. Otherwise every per-song action, save art included, is
        // hidden.
        if(MusicService.current_list.equals(MusicService.current_list2)&&(MusicService.current_song_item!=null)){
            bkm.setVisibility(View.VISIBLE);
            share.setVisibility(View.VISIBLE);
            pro.setVisibility(View.VISIBLE);
            hide.setVisibility(View.VISIBLE);
            rename.setVisibility(View.VISIBLE);
            delete.setVisibility(View.VISIBLE);
            remove.setVisibility(View.VISIBLE);
            copy.setVisibility(View.VISIBLE);
            set_as.setVisibility(View.VISIBLE);
            move.setVisibility(View.VISIBLE);
            add_to_lists.setVisibility(View.VISIBLE);
            play_same_time.setVisibility(View.VISIBLE);
            // Saving album art additionally needs an embedded picture, so it follows icon being
            // non-null.
            if(icon!=null) {
                save_art.setVisibility(View.VISIBLE);
            } else save_art.setVisibility(View.GONE);
        }
        else {
            bkm.setVisibility(View.GONE);
            share.setVisibility(View.GONE);
            pro.setVisibility(View.GONE);
            hide.setVisibility(View.GONE);
            rename.setVisibility(View.GONE);
            delete.setVisibility(View.GONE);
            remove.setVisibility(View.GONE);
            copy.setVisibility(View.GONE);
            set_as.setVisibility(View.GONE);
            move.setVisibility(View.GONE);
            add_to_lists.setVisibility(View.GONE);
            play_same_time.setVisibility(View.GONE);
            save_art.setVisibility(View.GONE);
        }
    }
    /**
     * Draws the sleep banner. playback_count_story {2, 5} gives "Stopping after (2/5)". A timed
     * stop shows the banner with its text left as it is. Otherwise the banner hides, and
     * container2 hides too unless a repeat banner needs it.
     */
    void update_playback_counter() {
        ViewGroup viewGroup = findViewById(R.id.sleep_indicator);
        ViewGroup container2 = findViewById(R.id.container2);
        // A playback count takes precedence over a timed stop for the banner text.
        if (MusicService.playback_count_story != null) {
            sleep_text_view.setText("Stopping after (" + MusicService.playback_count_story[0] + "/" + MusicService.playback_count_story[1] + ")");
            viewGroup.setVisibility(View.VISIBLE);
            container2.setVisibility(View.VISIBLE);
        } else if (MusicService.stop_for_time) {
            viewGroup.setVisibility(View.VISIBLE);
            container2.setVisibility(View.VISIBLE);
        } else {
            viewGroup.setVisibility(View.GONE);
            if (MusicService.Repeat_Story == null) {
                container2.setVisibility(View.GONE);
            }
        }
    }
    /**
     * Reads Repeat_Story as flags and counts: [1] each song, [0] this song, [2] each song for [3]
     * of [4] times, [4] > 0 this song for [3] of [4]. The first match wins, so {0,0,1,2,5} shows
     * "Repeating each (2/5)". A non-null story matching none leaves the banner as it was.
     */
    void update_a_b() {
        //---------repeat indicator
        if (MusicService.Repeat_Story != null) {
            if (MusicService.Repeat_Story[1] == 1) {
                repeat_indicator("Repeating each song", true);
            } else if (MusicService.Repeat_Story[0] == 1) {
                repeat_indicator("Repeating this song", true);
            } else if (MusicService.Repeat_Story[2] == 1) {
                repeat_indicator("Repeating each (" + MusicService.Repeat_Story[3] + "/" + MusicService.Repeat_Story[4] + ")", true);
            } else if (MusicService.Repeat_Story[4] > 0) {
                repeat_indicator("Repeating this (" + MusicService.Repeat_Story[3] + "/" + MusicService.Repeat_Story[4] + ")", true);
            }
        } else {
            repeat_indicator(null, false);
        }

        //---------applying a-b
        if (MusicService.a_to_b_repeat) {//only if we are on A-B Repeat
            // A label drawn in the background color marks a point that is set, and white marks an
            // open one. In every A-B state the dots sit at point_a and point_b.
            if( MainActivity.auto_complete_a_to_b_repeat){
                dottedSeekBar.setDotPositions(new float[]{MusicService.point_a,MusicService.point_b});
                TextView textView=findViewById(R.id.point_b);
                textView.setText(""+ MusicService.b);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                textView=findViewById(R.id.point_a);
                textView.setText(""+ MusicService.a);
                textView.setBackgroundColor(App.getColorFromResource(R.color.background));
            }
            else {
                // point_a at 0 with B short of duration: B is set and A is open.
                if ((MusicService.point_a == 0) && MusicService.point_b != MusicService.duration) {
                    TextView textView = findViewById(R.id.point_a);
                    textView.setText(""+ MusicService.a);
                    textView.setBackgroundColor(Color.WHITE);
                    dottedSeekBar.setDotPositions(new float[]{MusicService.point_a,MusicService.point_b});
                    textView=findViewById(R.id.point_b);
                    textView.setText(""+ MusicService.b);
                    textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                } else if ((MusicService.point_a != 0) && MusicService.point_b == MusicService.duration) {
                    dottedSeekBar.setDotPositions(new float[]{MusicService.point_a,MusicService.point_b});
                    TextView textView=findViewById(R.id.point_a);
                    textView.setText(""+ MusicService.a);
                    textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                     textView=findViewById(R.id.point_b);
                    textView.setText(""+ MusicService.b);
                    textView.setBackgroundColor(Color.WHITE);

                } else {//both points are selected
                    // Any other active state counts as both points set, so both labels are
                    // highlighted.
                    dottedSeekBar.setDotPositions(new float[]{MusicService.point_a,MusicService.point_b});

                    TextView textView=findViewById(R.id.point_b);
                    textView.setText(""+ MusicService.b);
                    textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                    textView=findViewById(R.id.point_a);
                    textView.setText(""+ MusicService.a);
                    textView.setBackgroundColor(App.getColorFromResource(R.color.background));
                }
            }
        } else {//nothing is selected
            // With no range, the dots are removed and both labels shown white.
            dottedSeekBar.setDotPositions(null);
            TextView textView=findViewById(R.id.point_a);
            textView.setText(""+ MusicService.a);
            textView.setBackgroundColor(Color.WHITE);
            textView=findViewById(R.id.point_b);
            textView.setText(""+ MusicService.b);
            textView.setBackgroundColor(Color.WHITE);
        }
    }
    /**
     * Re-aligns indices with songItemArrayList after the list changed. First, a slot whose stored
     * position no longer holds an equal song becomes -1. Then each unmapped slot that holds a song
     * takes the first equal entry no other slot claims. Example: slot 0 holds the song at 3 and
     * position 1 is removed; 3 now holds another song, so slot 0 drops to -1, then finds its song
     * at 2.
     */
    private static void build_indices() {
       //---------------------mark an index as -1 if the song at it is removed or replaced with another one
        for (int i=0;i < indices.length;i++){
            SongItem songItem=songItems[i];
            SongItem actual_songItem_at_indices=null;
            try {
                // get(-1), or a stale position past the end, throws. The catch leaves the song
                // null so that the slot counts as unmapped.
                actual_songItem_at_indices=songItemArrayList.get(indices[i]);
            }catch (Throwable ignore){}

            if (!((songItem!=null)&&(actual_songItem_at_indices!=null)&&songItem.equals(actual_songItem_at_indices))){
                indices[i]=-1;
            }
        }
        // Second pass: only slots marked -1 that still hold a song search the list again.
        for (int i=0;i<songItems.length;i++) {
            if (indices[i] == -1) {//index is not mapped, look for the same song at another position in the list
                SongItem songItem = songItems[i];
                 if (songItem != null) {
                    for (int position = 0; position < songItemArrayList.size(); position++) {
                         boolean already_mapped = false;
                         // Skipping claimed positions keeps two slots that hold equal songs on
                         // different list positions.
                         for (int claimed:indices){
                             if(claimed==position){
                                 already_mapped = true;
                                 break;
                             }
                         }
                         if (already_mapped) {
                             continue;
                         }
                        // The first free equal entry wins, and break stops the search for this
                        // slot.
                        if (songItemArrayList.get(position).equals(songItem)) {
                            indices[i] = position;
                            break;
                        }
                    }
                }
            }
        }
    }
    /**
     * Prepares slot player_number (0 to 5). Lazily makes the shared handler and the slot's ticker,
     * creates its MediaPlayer on first use, restarts the ticker if the player already plays, and
     * fills the slot row. When a screen exists, songItems[player_number] must be set, because its
     * duration and filename are read.
     */
    private static void initialize2(int player_number) {
        // The handler is created only while the screen is started. Otherwise playN's later post
        // finds no handler and its try skips the ticker.
        if(handler_for_simultaneous_playback==null){
            if(now_playing_is_in_started_state) {
                handler_for_simultaneous_playback = new Handler();
            }
        }
        // container7 is the section that holds all slot rows. Any prepared slot makes it visible.
        if(nowPlaying!=null){
            nowPlaying.findViewById(R.id.container7).setVisibility(View.VISIBLE);
        }
        switch (player_number){
            case 0:
                // The ticker posts itself every 1000 ms while the player plays and the screen is
                // started, and otherwise stops. Errors, for example from a released player, end it
                // quietly.
                if((runnable1==null)&&now_playing_is_in_started_state){
                    runnable1=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mediaPlayer1.isPlaying()&&now_playing_is_in_started_state) {
                                    int play_back_position= mediaPlayer1.getCurrentPosition();
                                    seekBar1.setProgress(play_back_position);
                                    handler_for_simultaneous_playback.postDelayed(this,1000);
                                }else {
                                    // Ending the chain here means a restarted player needs its
                                    // ticker posted again, which playN and onRestart do.
                                    handler_for_simultaneous_playback.removeCallbacks(this);
                                }
                            } catch (Throwable ignore){}
                        }
                    };
                }
                // A new player gets its completion listener once. Later calls only reuse it.
                if(mediaPlayer1==null){
                    mediaPlayer1=new MediaPlayer();
                    // No video surface is attached; the slot only plays audio.
                    mediaPlayer1.setSurface(null);
                    // When a song ends, the slot moves to the next free list position and plays
                    // it. The resume position is reset to 0 first. If no free position is found,
                    // the slot keeps its song, so play1 starts that same song again from 0.
                    mediaPlayer1.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            choose_next_or_previous_song(0);
                            initialize2(0);
                            play1();
                        }
                    });
                }
                else if(mediaPlayer1.isPlaying()&&now_playing_is_in_started_state){
                    handler_for_simultaneous_playback.removeCallbacks(runnable1);
                    handler_for_simultaneous_playback.post(runnable1);
                }
                // The row is filled only when a screen exists. The bar's maximum is the song's
                // duration cast to int, and the ticker's getCurrentPosition values fill that
                // range.
                if(nowPlaying!=null) {
                    final View view=nowPlaying.findViewById(R.id.container1);
                    view.setVisibility(View.VISIBLE);
                    SongItem songItem = songItems[0];
                    TextView dur= nowPlaying.findViewById(R.id.time31);
                    seekBar1.setMax((int) songItem.duration);
                    dur.setText(songItem.duration2);
                    TextView title= nowPlaying.findViewById(R.id.textView1);
                    title.setText(songItem.filename);
                }
                break;
            // Slot 1 repeats the steps of slot 0 with mediaPlayer2, runnable2, seekBar2 and the
            // container02 row.
            case 1:
                if((runnable2==null)&&now_playing_is_in_started_state){
                    runnable2=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mediaPlayer2.isPlaying()&&now_playing_is_in_started_state) {
                                    final int play_back_position= mediaPlayer2.getCurrentPosition();
                                    seekBar2.setProgress(play_back_position);
                                    handler_for_simultaneous_playback.postDelayed(this,1000);
                                }else {
                                    handler_for_simultaneous_playback.removeCallbacks(this);
                                }
                            } catch (Throwable ignore){}
                        }
                    };
                }
                if(mediaPlayer2==null){
                    mediaPlayer2=new MediaPlayer();
                    mediaPlayer2.setSurface(null);
                    mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            choose_next_or_previous_song(1);
                            initialize2(1);
                            play2();
                        }
                    });
                }
                else if(mediaPlayer2.isPlaying()&&now_playing_is_in_started_state){
                    handler_for_simultaneous_playback.removeCallbacks(runnable2);
                    handler_for_simultaneous_playback.post(runnable2);
                }
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container02).setVisibility(View.VISIBLE);
                    SongItem songItem = songItems[1];
                    TextView dur= nowPlaying.findViewById(R.id.time32);
                    seekBar2.setMax((int)songItem.duration);
                    dur.setText(songItem.duration2);
                    TextView title= nowPlaying.findViewById(R.id.textView2);
                    title.setText(songItem.filename);
                }
                break;
            // Slot 2 repeats the same steps with mediaPlayer3, runnable3, seekBar3 and the
            // container3 row.
            case 2:
                if((runnable3==null)&&now_playing_is_in_started_state){
                    runnable3=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mediaPlayer3.isPlaying()&&now_playing_is_in_started_state) {
                                    int play_back_position= mediaPlayer3.getCurrentPosition();
                                    seekBar3.setProgress(play_back_position);
                                    handler_for_simultaneous_playback.postDelayed(this,1000);
                                }else {
                                    handler_for_simultaneous_playback.removeCallbacks(this);
                                }
                            } catch (Throwable ignore){}
                        }
                    };
                }
                if(mediaPlayer3==null){
                    mediaPlayer3 =new MediaPlayer();
                    mediaPlayer3.setSurface(null);
                    mediaPlayer3.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            choose_next_or_previous_song(2);
                            initialize2(2);
                            play3();
                        }
                    });
                }
                else if(mediaPlayer3.isPlaying()&&now_playing_is_in_started_state){
                    handler_for_simultaneous_playback.removeCallbacks(runnable3);
                    handler_for_simultaneous_playback.post(runnable3);
                }
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container3).setVisibility(View.VISIBLE);
                    SongItem songItem = songItems[2];
                    TextView dur= nowPlaying.findViewById(R.id.time33);
                    seekBar3.setMax((int)songItem.duration);
                    dur.setText(songItem.duration2);
                    TextView title= nowPlaying.findViewById(R.id.textView3);
                    title.setText(songItem.filename);
                }
                break;
            // Slot 3 repeats the same steps with mediaPlayer4, runnable4, seekBar4 and the
            // container4 row.
            case 3:
                if((runnable4==null)&&now_playing_is_in_started_state){
                    runnable4=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mediaPlayer4.isPlaying()&&now_playing_is_in_started_state) {
                                    int play_back_position=mediaPlayer4.getCurrentPosition();
                                    seekBar4.setProgress(play_back_position);
                                    handler_for_simultaneous_playback.postDelayed(this,1000);
                                }else {
                                    handler_for_simultaneous_playback.removeCallbacks(this);
                                }
                            } catch (Throwable ignore){}
                        }
                    };
                }
                if(mediaPlayer4==null){
                    mediaPlayer4 =new MediaPlayer();
                    mediaPlayer4.setSurface(null);
                    mediaPlayer4.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            choose_next_or_previous_song(3);
                            initialize2(3);
                            play4();
                        }
                    });
                }
                else if(mediaPlayer4.isPlaying()&&now_playing_is_in_started_state){
                    handler_for_simultaneous_playback.removeCallbacks(runnable4);
                    handler_for_simultaneous_playback.post(runnable4);
                }
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container4).setVisibility(View.VISIBLE);
                    SongItem songItem = songItems[3];
                    TextView dur= nowPlaying.findViewById(R.id.time34);
                    seekBar4.setMax((int)songItem.duration);
                    dur.setText(songItem.duration2);
                    TextView title= nowPlaying.findViewById(R.id.textView4);
                    title.setText(songItem.filename);
                }
                break;
            // Slot 4 repeats the same steps with mediaPlayer5, runnable5, seekBar5 and the
            // container5 row.
            case 4:
                if((runnable5==null)&&now_playing_is_in_started_state){
                    runnable5=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mediaPlayer5.isPlaying()&&now_playing_is_in_started_state) {
                                    int play_back_position= mediaPlayer5.getCurrentPosition();
                                    seekBar5.setProgress(play_back_position);
                                    handler_for_simultaneous_playback.postDelayed(this,1000);
                                }else {
                                    handler_for_simultaneous_playback.removeCallbacks(this);
                                }
                            } catch (Throwable ignore){}
                        }
                    };
                }
                if(mediaPlayer5==null){
                    mediaPlayer5 =new MediaPlayer();
                    mediaPlayer5.setSurface(null);
                    mediaPlayer5.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            choose_next_or_previous_song(4);
                            initialize2(4);
                            play5();
                        }
                    });
                }
                else if(mediaPlayer5.isPlaying()&&now_playing_is_in_started_state){
                    handler_for_simultaneous_playback.removeCallbacks(runnable5);
                    handler_for_simultaneous_playback.post(runnable5);
                }
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container5).setVisibility(View.VISIBLE);
                    SongItem songItem = songItems[4];
                    TextView dur= nowPlaying.findViewById(R.id.time35);
                    seekBar5.setMax((int)songItem.duration);
                    dur.setText(songItem.duration2);
                    TextView title= nowPlaying.findViewById(R.id.textView5);
                    title.setText(songItem.filename);
                }
                break;
            // Slot 5 repeats the same steps with mediaPlayer6, runnable6, seekBar6 and the
            // container6 row.
            case 5:
                if((runnable6==null)&&now_playing_is_in_started_state){
                    runnable6=new Runnable() {
                        @Override
                        public void run() {
                            try {
                                if(mediaPlayer6.isPlaying()&&now_playing_is_in_started_state) {
                                    int play_back_position= mediaPlayer6.getCurrentPosition();
                                    seekBar6.setProgress(play_back_position);
                                    handler_for_simultaneous_playback.postDelayed(this,1000);
                                }else {
                                    handler_for_simultaneous_playback.removeCallbacks(this);
                                }
                            } catch (Throwable ignore){}
                        }
                    };
                }
                if(mediaPlayer6==null){
                    mediaPlayer6 =new MediaPlayer();
                    mediaPlayer6.setSurface(null);
                    mediaPlayer6.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                        @Override
                        public void onCompletion(MediaPlayer mp) {
                            choose_next_or_previous_song(5);
                            initialize2(5);
                            play6();
                        }
                    });
                }
                else if(mediaPlayer6.isPlaying()&&now_playing_is_in_started_state){
                    handler_for_simultaneous_playback.removeCallbacks(runnable6);
                    handler_for_simultaneous_playback.post(runnable6);
                }
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container6).setVisibility(View.VISIBLE);
                    SongItem songItem = songItems[5];
                    TextView dur= nowPlaying.findViewById(R.id.time36);
                    seekBar6.setMax((int)songItem.duration);
                    dur.setText(songItem.duration2);
                    TextView title= nowPlaying.findViewById(R.id.textView6);
                    title.setText(songItem.filename);
                }
                break;
        }
    }
    /**
     * Maps slots to list positions and prepares them. If all six slots are mapped after
     * build_indices, each slot reloads its song. Otherwise, and always when the list has fewer
     * than six songs, slots are reset to the first six entries in order. The caption lists 1-based
     * positions: indices {0,1,2,-1,-1,-1} give "Playing (1,2,3)".
     */
    void initialize() {
        // The positions are re-aligned first, so slots survive removals or reordering made since
        // the last call.
        build_indices();
        boolean we_can_play_all=true;
        for (int i:indices){
            if(i==-1){
                we_can_play_all=false;
                break;
            }
        }
        // True only when none of the six indices is -1.
        if(we_can_play_all){
            try {
                // Walks slots 0 to 5. Any exception, such as a position past the end, falls back
                // to the same reset that an unmapped slot causes.
                int slot=0,i;
                while(true){
                    if (slot < indices.length) {
                        i=indices[slot];
                    }else {
                        break;
                    }

                    // The song is read from the list again rather than kept, so the slot holds the
                    // list's current object for that position.
                    SongItem songItem = songItemArrayList.get(i);
                    songItems[slot] = songItem;
                    initialize2(slot);
                    slot++;
                }
            } catch (Throwable ignore){
                //regenerate indices
                for (int i=0;i<songItemArrayList.size();i++) {
                    // Reset: slot i takes list position i for the first up to six entries. Slots
                    // past the list's size keep whatever they held before.
                    if (i<6) {
                        SongItem songItem = songItemArrayList.get(i);
                        songItems[i] = songItem;
                        indices[i]=i;
                        initialize2(i);
                    }
                    else {
                        break;
                    }
                    }
            }
        }else {
            //regenerate indices
            for (int i=0;i<songItemArrayList.size();i++) {
                // Same reset used when build_indices left a slot unmapped.
                if (i<6) {
                    SongItem songItem = songItemArrayList.get(i);
                    songItems[i] = songItem;
                    indices[i]=i;
                    initialize2(i);
                }
                else {
                    break;
                }
            }
        }
        // The caption uses 1-based positions, followed by the total number of songs in the list.
        StringBuilder songs=new StringBuilder("Playing (");
        for (int i:indices){
            if (i!=-1) {
                songs.append(i + 1).append(",");
            }
       }
       // Removes the trailing comma before the closing bracket is added.
       songs=new StringBuilder(songs.substring(0,songs.length()-1)).append(")");
        // nowPlaying is read without a check, so this method runs only while a screen exists, as
        // in onCreate.
        nowPlaying.songs_count.setText(songs);
        nowPlaying.total_songs_count.setText(""+songItemArrayList.size());
    }



    /**
     * Wires the six slot rows. A drag on bar N seeks a playing player through MusicService.seekTo,
     * or else stores the position for the next playN. The volume buttons move the slot volume by
     * 0.1 within 0 to 1. Each bar starts at its saved resume position and each label at its saved
     * volume.
     */
    void play_simultaneously() {
        //-------track controls
        final TextView time_text1=findViewById(R.id.time1);
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                time_text1.setText(GetTimeSize.getTime(progress));
                // Only user drags act. The ticker's own setProgress calls just redraw the time
                // text.
                if (fromUser) {
                    if (mediaPlayer1.isPlaying()) {
                        MusicService.seekTo(mediaPlayer1,progress);
                    }else {
                        // A stopped slot keeps the dragged position, and play1 seeks to it when it
                        // starts.
                        play_back_position1=progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        // Restores the bar from the static resume position, for example one saved by pause1 before
        // the screen was recreated.
        seekBar1.setProgress(play_back_position1);
        final TextView volume_text1 =findViewById(R.id.volume_level1);
        // Shows the saved volume as a whole percentage, for example 1.0 as " (100)".
        volume_text1.setText(" ("+(int)(volume1 *100)+")");
        findViewById(R.id.volume_up1).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 1 so that a held button stays in range. The label shows
                // (int)(volume*100), and the cast truncates rather than rounds.
                volume1 +=0.1f;
                if(volume1 >1f){
                    volume1 =1f;
                }
                mediaPlayer1.setVolume(volume1, volume1);
                volume_text1.setText(" (" + (int) (volume1 *100) + ")");
            }
        },100));
        findViewById(R.id.volume_down1).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clamped at 0 so that a held button cannot go negative.
                volume1 -=0.1f;
                if(volume1 <0){
                    volume1 =0;
                }
                mediaPlayer1.setVolume(volume1, volume1);
                volume_text1.setText(" (" + (int) (volume1 *100) + ")");
            }
        },100));
        // Slot 1's row: the same seek and volume wiring with mediaPlayer2, seekBar2 and volume2.
        final TextView time_text2=findViewById(R.id.time2);
        seekBar2.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                time_text2.setText(GetTimeSize.getTime(progress));
                if (fromUser) {
                    if (mediaPlayer2.isPlaying()) {
                        MusicService.seekTo(mediaPlayer2,progress);
                    }else {
                        play_back_position2=progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar2.setProgress(play_back_position2);
        final TextView volume_text2=findViewById(R.id.volume_level2);
        volume_text2.setText(" ("+(int)(volume2 *100)+")");
        findViewById(R.id.volume_up2).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume2 +=0.1f;
                if(volume2 >1f){
                    volume2 =1f;
                }
                mediaPlayer2.setVolume(volume2, volume2);
                volume_text2.setText(" (" + (int) (volume2 *100) + ")");
            }
        },100));
        findViewById(R.id.volume_down2).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume2 -=0.1f;
                if(volume2 <0){
                    volume2 =0;
                }
                mediaPlayer2.setVolume(volume2, volume2);
                volume_text2.setText(" (" + (int) (volume2 *100) + ")");
            }
        },100));
        // Slot 2's row: the same wiring with mediaPlayer3, seekBar3 and volume3.
        final TextView time_text3=findViewById(R.id.time03);
        seekBar3.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                time_text3.setText(GetTimeSize.getTime(progress));
                if (fromUser) {
                    if (mediaPlayer3.isPlaying()) {
                        MusicService.seekTo(mediaPlayer3,progress);
                    }else {
                        play_back_position3=progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar3.setProgress(play_back_position3);
        final TextView volume_text3=findViewById(R.id.volume_level3);
        volume_text3.setText(" ("+(int)(volume3 *100)+")");
        findViewById(R.id.volume_up3).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume3 +=0.1f;
                if(volume3 >1f){
                   volume3 =1f;
                }
                mediaPlayer3.setVolume(volume3, volume3);
                volume_text3.setText(" (" + (int) (volume3 *100) + ")");
            }
        },100));
        findViewById(R.id.volume_down3).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume3 -=0.1f;
                if(volume3 <0){
                    volume3 =0;
                }
                mediaPlayer3.setVolume(volume3, volume3);
                volume_text3.setText(" (" + (int) (volume3 *100) + ")");
            }
        },100));
        // Slot 3's row: the same wiring with mediaPlayer4, seekBar4 and volume4.
        final TextView time_text4=findViewById(R.id.time4);
        seekBar4.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                time_text4.setText(GetTimeSize.getTime(progress));
                if (fromUser) {
                    if (mediaPlayer4.isPlaying()) {
                        MusicService.seekTo(mediaPlayer4,progress);
                    }else {
                        play_back_position4=progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar4.setProgress(play_back_position4);
        final TextView volume_text4=findViewById(R.id.volume_level4);
        volume_text4.setText(" ("+(int)(volume4 *100)+")");
        findViewById(R.id.volume_up4).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume4 +=0.1f;
                if(volume4 >1f){
                    volume4 =1f;
                }
                mediaPlayer4.setVolume(volume4, volume4);
                volume_text4.setText(" (" + (int) (volume4 *100) + ")");
            }
        },100));
        findViewById(R.id.volume_down4).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume4 -=0.1f;
                if(volume4 <0){
                    volume4 =0;
                }
                mediaPlayer4.setVolume(volume4, volume4);
                volume_text4.setText(" (" + (int) (volume4 *100) + ")");
            }
        },100));
        // Slot 4's row: the same wiring with mediaPlayer5, seekBar5 and volume5.
        final TextView time_text5=findViewById(R.id.time5);
        seekBar5.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                time_text5.setText(GetTimeSize.getTime(progress));
                if (fromUser) {
                    if (mediaPlayer5.isPlaying()) {
                        MusicService.seekTo(mediaPlayer5,progress);
                    }else {
                        play_back_position5=progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar5.setProgress(play_back_position5);
        final TextView volume_text5=findViewById(R.id.volume_level5);
        volume_text5.setText(" ("+(int)(volume5*100)+")");
        findViewById(R.id.volume_up5).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume5 +=0.1f;
                if(volume5>1f){
                    volume5=1f;
                }
                mediaPlayer5.setVolume(volume5, volume5);
                volume_text5.setText(" (" + (int) (volume5*100) + ")");
            }
        },100));
        findViewById(R.id.volume_down5).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume5 -=0.1f;
                if(volume5 <0){
                    volume5 =0;
                }
                mediaPlayer5.setVolume(volume5, volume5);
                volume_text5.setText(" (" + (int) (volume5*100) + ")");
            }
        },100));
        // Slot 5's row: the same wiring with mediaPlayer6, seekBar6 and volume6.
        final TextView time_text6=findViewById(R.id.time6);
        seekBar6.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                time_text6.setText(GetTimeSize.getTime(progress));
                if (fromUser) {
                    if (mediaPlayer6.isPlaying()) {
                        MusicService.seekTo(mediaPlayer6,progress);
                    }else {
                        play_back_position6=progress;
                    }
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekBar6.setProgress(play_back_position6);
        final TextView volume_text6=findViewById(R.id.volume_level6);
        volume_text6.setText(" ("+(int)(volume6 *100)+")");
        findViewById(R.id.volume_up6).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume6 +=0.1f;
                if(volume6 >1f){
                    volume6=1f;
                }
                mediaPlayer6.setVolume(volume6, volume6);
                volume_text6.setText(" (" + (int) (volume6 *100) + ")");
            }
        },100));
        findViewById(R.id.volume_down6).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                volume6 -=0.1f;
                if(volume6 <0){
                    volume6=0;
                }
                mediaPlayer6.setVolume(volume6, volume6);
                volume_text6.setText(" (" + (int) (volume6 *100) + ")");
            }
        },100));
    }
    /**
     * Handles the slot controls: pause, play and remove per slot, paging all slots forward or
     * back, pausing or playing all, and emptying the mixer. After any click it reposts
     * MusicService.runnable on the service's secondary thread handler, removing it first so that
     * only one post stays pending.
     */
    public void onClick2(View view) {
        switch (view.getId()) {
            case R.id.pause1:
                pause1();
                break;
            case R.id.pause2:
                pause2();
                break;
            case R.id.pause3:
                pause3();
                break;
            case R.id.pause4:
                pause4();
                break;
            case R.id.pause5:
                pause5();
                break;
            case R.id.pause6:
                pause6();
                break;
            case R.id.choose_previous:
                choose_previous_songs();
                break;
            case R.id.play1:
                play1();
                break;
            case R.id.play2:
                play2();
                break;
            case R.id.play3:
                play3();
                break;
            case R.id.play4:
                play4();
                break;
            case R.id.play5:
                play5();
                break;
            case R.id.play6:
                play6();
                break;
            case R.id.choose_next:
                choose_next_songs();
                break;
            case R.id.pause_all:
                pause_all();
                break;
            // Empties the mixer. List, current position, slot songs, positions and tickers are
            // cleared. Each existing player is released, its row hidden, and its volume and resume
            // position reset. The handler is dropped too, so initialize2 makes a new one next
            // time.
            case R.id.remove_all:
                songItemArrayList.clear();
                current_position=-1;
                for (int i=0;i<songItems.length;i++){
                    songItems[i]=null;
                }
                // A new array of -1 values marks every slot unmapped for build_indices and the
                // choose methods.
                indices=new int[]{-1,-1,-1,-1,-1,-1};
                // The ticker references are dropped rather than removed from the handler.
                handler_for_simultaneous_playback=null;
                runnable1=null;
                runnable2=null;
                runnable3=null;
                runnable4=null;
                runnable5=null;
                runnable6=null;
                // release frees the native player. Setting the field to null then marks the slot
                // empty for play_all and pause_all.
                if(mediaPlayer1!=null){
                    mediaPlayer1.release();
                    mediaPlayer1=null;
                    findViewById(R.id.container1).setVisibility(View.GONE);
                    volume1 =1f;
                    play_back_position1=0;
                }
                if(mediaPlayer2!=null){
                    mediaPlayer2.release();
                    mediaPlayer2=null;
                    findViewById(R.id.container02).setVisibility(View.GONE);
                    volume2 =1f;
                    play_back_position2=0;
                }
                if(mediaPlayer3!=null){
                    mediaPlayer3.release();
                    mediaPlayer3 =null;
                    findViewById(R.id.container3).setVisibility(View.GONE);
                    volume3 =1f;
                    play_back_position3=0;
                }
                if(mediaPlayer4!=null){
                    mediaPlayer4.release();
                    mediaPlayer4 =null;
                    findViewById(R.id.container4).setVisibility(View.GONE);
                    volume4 =1f;
                    play_back_position4=0;
                }
                if(mediaPlayer5!=null){
                    mediaPlayer5.release();
                    mediaPlayer5 =null;
                    findViewById(R.id.container5).setVisibility(View.GONE);
                    volume5 =1f;
                    play_back_position5=0;
                }
                if(mediaPlayer6!=null){
                    mediaPlayer6.release();
                    mediaPlayer6 =null;
                    findViewById(R.id.container6).setVisibility(View.GONE);
                    volume6 =1f;
                    play_back_position6=0;
                }
                // With every slot gone, the whole mixer section is hidden.
                findViewById(R.id.container7).setVisibility(View.GONE);
                break;
            case R.id.remove1:
                remove1();
                break;
            case R.id.remove2:
                remove2();
                break;
            case R.id.remove3:
                remove3();
                break;
            case R.id.remove4:
                remove4();
                break;
            case R.id.remove5:
                remove5();
                break;
            case R.id.remove6:
                remove6();
                break;
            // Only existing players that are not playing are started, so slots that already play
            // do not restart from the beginning.
            case R.id.play_all:
                if((mediaPlayer1!=null)&&!mediaPlayer1.isPlaying()) {
                    play1();
                }
                if((mediaPlayer2!=null)&&!mediaPlayer2.isPlaying()) {
                    play2();
                }
                if((mediaPlayer3!=null)&&!mediaPlayer3.isPlaying()) {
                    play3();
                }
                if((mediaPlayer4!=null)&&!mediaPlayer4.isPlaying()) {
                    play4();
                }
                if((mediaPlayer5!=null)&&!mediaPlayer5.isPlaying()) {
                    play5();
                }
                if((mediaPlayer6!=null)&&!mediaPlayer6.isPlaying()) {
                    play6();
                }
                break;
        }
        // Removing before posting keeps at most one pending copy of the service's runnable.
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }
    /**
     * Gives slot player_no the next free list position. The slot's resume position is reset to 0,
     * and the search runs from current_position+1 to the end without wrapping, skipping positions
     * any slot holds. On success the slot's song and index are set and current_position moves
     * there. Returns whether a position was found. When a screen exists, the caption is refreshed
     * either way.
     */
    private static boolean choose_next_or_previous_song(int player_no){
        switch (player_no) {
            case 0:
                play_back_position1 = 0;
                break;
            case 1:
                play_back_position2 = 0;
                break;
            case 2:
                play_back_position3 = 0;
                break;
            case 3:
                play_back_position4 = 0;
                break;
            case 4:
                play_back_position5 = 0;
                break;
            case 5:
                play_back_position6 = 0;
                break;
        }
        int i;
        // Example: list of 8, current_position 5, slots holding {0,1,2,3,4,6}; the search starts
        // at 6, which is taken, so the slot gets 7. With current_position -1 or 7 (the last
        // entry), the search restarts at 0.
        if ((current_position < songItemArrayList.size()-1) && (current_position >= 0)) {
            i=current_position+1;//to try next song
        } else {
            // current_position is reset together with the start, so a failed search leaves it at
            // 0.
            i=0;//to try initial song
            current_position = 0;
        }
        boolean found_a_song_to_play=false;
        // Scans forward only. If all later positions are taken, free ones before the start stay
        // unused and the method returns false.
        for (;i<songItemArrayList.size();i++) {
            boolean song_mayble_play_able = true;
            // A position already held by any slot, including this one, is skipped.
            for (int indice: indices) {
                if (indice == i) {
                    song_mayble_play_able = false;
                    break;
                }
            }
            if (song_mayble_play_able) {
                SongItem songItem=songItemArrayList.get(i);
                found_a_song_to_play=true;
                // The slot's song, index and the shared cursor move together, so the next search
                // continues after this position.
                songItems[player_no]=songItem;
                indices[player_no]=i;
                current_position=i;
                if(nowPlaying!=null){
                    StringBuilder songs=new StringBuilder("Playing (");
                    for (int position:indices){
                        if (position!=-1) {
                            songs.append(position + 1).append(",");
                        }
                   }
                   songs=new StringBuilder(songs.substring(0,songs.length()-1)).append(")");
                    nowPlaying.songs_count.setText(songs);
                    nowPlaying.total_songs_count.setText(""+songItemArrayList.size());
                }
                break;
            }
        }
        // No free position was found. The caption is still redrawn so that it matches the
        // unchanged indices.
        if(!found_a_song_to_play&&(nowPlaying!=null)){//after last element no element found
            StringBuilder songs=new StringBuilder("Playing (");
            for (int position:indices){
                if (position!=-1) {
                    songs.append(position + 1).append(",");
                }
            }
            songs=new StringBuilder(songs.substring(0,songs.length()-1)).append(")");
            nowPlaying.songs_count.setText(songs);
            nowPlaying.total_songs_count.setText(""+songItemArrayList.size());
        }
        return found_a_song_to_play;
    }

    /**
     * Pages every mapped slot forward. For slots in order, up to the first unmapped one, the slot
     * takes the nearest higher position held neither before the press nor by a slot already moved,
     * then is reloaded and, if playing, restarted. Example with 6 songs and {0,1,2}: slot 0 takes
     * 3, slot 1 takes 4, slot 2 takes 5. A slot with no candidate keeps its song.
     */
    private void choose_next_songs() {
        //check if we are actually replacing a song
        int[] previous_indices=new int[indices.length];
        // Snapshot of the positions before the press. Without it, a slot could take a song that a
        // slot earlier in the order had just left.
        System.arraycopy(indices, 0, previous_indices, 0, indices.length);
        for (int i = 0; i < indices.length; i++) {
            int index=indices[i];
            // Slots are filled in order, so the first -1 ends the walk; the break below relies on
            // this.
            if (index != -1) {
                for (int indice=index+1;indice<songItemArrayList.size();indice++){
                    boolean song_mayble_play_able = true;
                    // The do-while(false) only serves as a block that break can leave as soon as
                    // the first check fails.
                    do {
                        for (int claimed : previous_indices) {
                            if (claimed == indice) {
                                song_mayble_play_able = false;
                                break;
                            }
                        }
                        if (!song_mayble_play_able) {
                            break;
                        }
                        // Also avoids positions taken by slots already moved in this same pass.
                        for (int claimed : indices) {
                            if (claimed == indice) {
                                song_mayble_play_able = false;
                                break;
                            }
                        }
                    }while (false);
                    // The first free position wins. Its slot is rebuilt by initialize2 and
                    // restarted or reset by handle_playback.
                    if (song_mayble_play_able) {
                        SongItem songItem = songItemArrayList.get(indice);
                        songItems[i] = songItem;
                        indices[i] = indice;
                        current_position = indice;
                        // initialize2 redraws the slot's row with the new song's length and name
                        // before playback is handled.
                        initialize2(i);
                        handle_playback(i);
                        break;
                    }
                }
            }
            else {
                // Stops at the first unmapped slot, matching how initialize and the remove methods
                // fill slots in order.
                break;
            }
        }
        // The caption is rebuilt from the new positions, 1-based, like in initialize.
        StringBuilder songs=new StringBuilder("Playing (");
        for (int i:indices){
            if (i!=-1){
                songs.append(i + 1).append(",");
        }
        }
        songs=new StringBuilder(songs.substring(0,songs.length()-1)).append(")");
        nowPlaying.songs_count.setText(songs);
        nowPlaying.total_songs_count.setText(""+songItemArrayList.size());
    }
    /**
     * Mirror of choose_next_songs that searches downward. From {3,4,5}: slot 0 takes 2; slot 1
     * skips 3 and 2 and takes 1; slot 2 skips 4, 3, 2 and 1 and takes 0. The result, {2,1,0},
     * lists the songs in reversed order.
     */
    private void choose_previous_songs() {
        //check if we are actually replacing a song
        int[] previous_indices=new int[indices.length];
        System.arraycopy(indices, 0, previous_indices, 0, indices.length);
        for (int i = 0; i < indices.length; i++) {
            int index=indices[i];
            if (index != -1) {
                // Searches from just below the slot's current position down to 0.
                for (int indice=index-1;indice>=0;indice--){
                    boolean song_mayble_play_able = true;
                    do {
                        for (int claimed : previous_indices) {
                            if (claimed == indice) {
                                song_mayble_play_able = false;
                                break;
                            }
                        }
                        if (!song_mayble_play_able) {
                            break;
                        }
                        for (int claimed : indices) {
                            if (claimed == indice) {
                                song_mayble_play_able = false;
                                break;
                            }
                        }
                    }while (false);
                    // Takes the first position that is free in both arrays, exactly as in
                    // choose_next_songs.
                    if (song_mayble_play_able) {
                        SongItem songItem = songItemArrayList.get(indice);
                        songItems[i] = songItem;
                        indices[i] = indice;
                        current_position = indice;
                        initialize2(i);
                        handle_playback(i);
                        break;
                    }
                }
            }
            else {
                // The first unmapped slot ends the pass.
                break;
            }
        }
        StringBuilder songs=new StringBuilder("Playing (");
        for (int i:indices){
            if (i!=-1){
                songs.append(i + 1).append(",");
        }
        }
        songs=new StringBuilder(songs.substring(0,songs.length()-1)).append(")");
        nowPlaying.songs_count.setText(songs);
        nowPlaying.total_songs_count.setText(""+songItemArrayList.size());
    }
    /**
     * Runs after a slot received a new song. The resume position goes to 0, a playing slot starts
     * the new song at once, and a stopped slot just shows 0 on its bar.
     */
    private void handle_playback(int player_no) {
        switch (player_no){
            case 0:
                play_back_position1 =0;
                // A slot that is playing is restarted through playN. Because the player is already
                // playing, playN starts the new song from the beginning.
                if(mediaPlayer1.isPlaying()) {
                    play1();
                }
                else {
                    seekBar1.setProgress(0);
                }
                break;
            case 1:
                play_back_position2=0;
                if(mediaPlayer2.isPlaying()) {
                    play2();
                }
                else {
                    seekBar2.setProgress(0);
                }
                break;
            case 2:
                play_back_position3 =0;
                if(mediaPlayer3.isPlaying()) {
                    play3();
                }
                else {
                    seekBar3.setProgress(0);
                }
                break;
            case 3:
                play_back_position4=0;
                if(mediaPlayer4.isPlaying()) {
                    play4();
                }
                else {
                    seekBar4.setProgress(0);
                }
                break;
            case 4:
                play_back_position5=0;
                if(mediaPlayer5.isPlaying()) {
                    play5();
                }
                else {
                    seekBar5.setProgress(0);
                }
                break;
            case 5:
                play_back_position6=0;
                if(mediaPlayer6.isPlaying()) {
                    play6();
                }
                else {
                    seekBar6.setProgress(0);
                }
                break;
        }
    }

    /**
     * Loads slot 0's song and starts it. Requests audio focus and, when focus had lowered the
     * volume and is granted, tells the service's listener about a gain. The file path is tried
     * first; on failure an existing file is retried through a DocumentFile URI. A slot that was
     * playing starts from the beginning, otherwise it seeks to play_back_position1.
     */
    static void play1() {
        SongItem songItem=songItems[0];
        // Read before reset, because reset stops the player and forgets the loaded song.
        boolean play_from_current=mediaPlayer1.isPlaying();
        mediaPlayer1.reset();
        // The three-argument requestAudioFocus asks for lasting focus on STREAM_MUSIC for the
        // service's shared listener.
        int focus_request =  MusicService.audioManager.requestAudioFocus(MusicService.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        // A granted request while the volume is lowered replays a gain on the listener so that it
        // can restore the volume.
        if (MusicService.volume_reduced_due_to_focus_change) {
            if(focus_request==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MusicService.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        boolean prepared=true;
        try {
            // First attempt: open the file directly by its path.
            mediaPlayer1.setDataSource(songItem.path_to_the_file);
            // Speed and pitch from MusicService apply only on API 23 and later, and are set before
            // prepare.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                mediaPlayer1.setPlaybackParams(MusicService.playbackParams);
            }
            // prepare is synchronous, so the player is ready to start when it returns.
            mediaPlayer1.prepare();
        } catch (Throwable error2) {
            //----try to get the file through the documents provider
            try {
              // Fallback for a file that exists but cannot be opened by path: it is reached
              // through the documents provider instead.
              File file=new File(songItem.path_to_the_file);
                if(file.exists()) {
                    MusicService.refresh=true;//the file is reached through the documents provider, so things need a refresh later
                    // Document_File looks up a DocumentFile for the file. A null result, or a null
                    // URI, rethrows the first error.
                    DocumentFile documentFile=new Document_File().getDocumentFile(file,null) ;
                    Uri uri=documentFile==null?null:documentFile.getUri();
                    if(uri!=null) {
                        // reset is needed again because the failed attempt may have left the
                        // player in an error state.
                        mediaPlayer1.reset();
                        mediaPlayer1.setDataSource(MusicService.musicService, uri);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            mediaPlayer1.setPlaybackParams(MusicService.playbackParams);
                        }
                        mediaPlayer1.prepare();
                    }
                    else {
                        // Rethrowing the original error means the toast shows why the direct path
                        // failed.
                        throw error2;
                    }
                }
                else {
                    throw error2;
                }
            } catch (Throwable error3){
                // A failed load is toasted when a screen exists, and the bar goes back to the
                // resume position so that it shows where play would start.
                prepared=false;
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error3);
                }
                // The bar may be null once a finishing onDestroy cleared it, so this call is
                // guarded.
                try{
                    seekBar1.setProgress(play_back_position1);
                }catch (Throwable ignore2){}
            }
        }
        // Start is attempted only when one of the two loads succeeded.
        if (prepared) {
            try {
                // After reset the position is 0 anyway, so a slot that was playing restarts from
                // the beginning. handle_playback and the completion path rely on this to begin a
                // new song.
                if (play_from_current) {
                    mediaPlayer1.start();
                } else {
                    // A stopped slot resumes where pause1 or a drag of its bar left it.
                    MusicService.seekTo(mediaPlayer1,play_back_position1);
                    mediaPlayer1.start();
                }
            }catch (Throwable error2){
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error2);
                }
                try{
                    seekBar1.setProgress(play_back_position1);
                } catch (Throwable ignore2){}
            }
        }
        // The handler or ticker may be null when no screen has been started. The try then skips
        // the ticker.
        try {
            handler_for_simultaneous_playback.removeCallbacks(runnable1);
            handler_for_simultaneous_playback.post(runnable1);
        }catch (Throwable ignore){}
    }

    /**
     * Same steps as play1 for slot 1, with mediaPlayer2, seekBar2, play_back_position2 and
     * runnable2.
     */
    static void play2() {
        SongItem songItem=songItems[1];
        boolean play_from_current=mediaPlayer2.isPlaying();
        mediaPlayer2.reset();
        int focus_request =  MusicService.audioManager.requestAudioFocus(MusicService.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (MusicService.volume_reduced_due_to_focus_change) {
            if(focus_request==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MusicService.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        boolean prepared=true;
        try {
            mediaPlayer2.setDataSource(songItem.path_to_the_file);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                mediaPlayer2.setPlaybackParams(MusicService.playbackParams);
            }
            mediaPlayer2.prepare();
        } catch (Throwable error2) {
            //----try to get the file through the documents provider
            try {
              File file=new File(songItem.path_to_the_file);
                if(file.exists()) {
                    MusicService.refresh=true;//the file is reached through the documents provider, so things need a refresh later
                    DocumentFile documentFile=new Document_File().getDocumentFile(file,null) ;
                    Uri uri=documentFile==null?null:documentFile.getUri();
                    if(uri!=null) {
                        mediaPlayer2.reset();
                        mediaPlayer2.setDataSource(MusicService.musicService, uri);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            mediaPlayer2.setPlaybackParams(MusicService.playbackParams);
                        }
                        mediaPlayer2.prepare();
                    }
                    else {
                        throw error2;
                    }
                }
                else {
                    throw error2;
                }
            } catch (Throwable error3){
                prepared=false;
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error3);
                }
                try{
                    seekBar2.setProgress(play_back_position2);
                }catch (Throwable ignore2){}
            }
        }
        if (prepared) {
            try {
                if (play_from_current) {
                    mediaPlayer2.start();
                } else {
                    MusicService.seekTo(mediaPlayer2,play_back_position2);
                    mediaPlayer2.start();
                }
            }catch (Throwable error2){
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error2);
                }
                try{
                    seekBar2.setProgress(play_back_position2);
                } catch (Throwable ignore2){}
            }
        }
        try {
            handler_for_simultaneous_playback.removeCallbacks(runnable2);
            handler_for_simultaneous_playback.post(runnable2);
        }catch (Throwable ignore){}
    }

    /**
     * Same steps as play1 for slot 2, with mediaPlayer3, seekBar3, play_back_position3 and
     * runnable3.
     */
    static void play3() {
        SongItem songItem=songItems[2];
        boolean play_from_current= mediaPlayer3.isPlaying();
        mediaPlayer3.reset();
        int focus_request =  MusicService.audioManager.requestAudioFocus(MusicService.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (MusicService.volume_reduced_due_to_focus_change) {
            if(focus_request==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MusicService.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        boolean prepared=true;
        try {
            mediaPlayer3.setDataSource(songItem.path_to_the_file);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                mediaPlayer3.setPlaybackParams(MusicService.playbackParams);
            }
            mediaPlayer3.prepare();
        } catch (Throwable error2) {
            //----try to get the file through the documents provider
            try {
              File file=new File(songItem.path_to_the_file);
                if(file.exists()) {
                    MusicService.refresh=true;//the file is reached through the documents provider, so things need a refresh later
                    DocumentFile documentFile=new Document_File().getDocumentFile(file,null) ;
                    Uri uri=documentFile==null?null:documentFile.getUri();
                    if(uri!=null) {
                        mediaPlayer3.reset();
                        mediaPlayer3.setDataSource(MusicService.musicService, uri);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            mediaPlayer3.setPlaybackParams(MusicService.playbackParams);
                        }
                        mediaPlayer3.prepare();
                    }
                    else {
                        throw error2;
                    }
                }
                else {
                    throw error2;
                }
            } catch (Throwable error3){
                prepared=false;
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error3);
                }
                try{
                    seekBar3.setProgress(play_back_position3);
                }catch (Throwable ignore2){}
            }
        }
        if (prepared) {
            try {
                if (play_from_current) {
                    mediaPlayer3.start();
                } else {
                    MusicService.seekTo(mediaPlayer3,play_back_position3);
                    mediaPlayer3.start();
                }
            }catch (Throwable error2){
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error2);
                }
                try{
                    seekBar3.setProgress(play_back_position3);
                } catch (Throwable ignore2){}
            }
        }
        try {
            handler_for_simultaneous_playback.removeCallbacks(runnable3);
            handler_for_simultaneous_playback.post(runnable3);
        }catch (Throwable ignore){}
    }

    /**
     * Same steps as play1 for slot 3, with mediaPlayer4, seekBar4, play_back_position4 and
     * runnable4.
     */
    static void play4() {
        SongItem songItem=songItems[3];
        boolean play_from_current= mediaPlayer4.isPlaying();
        mediaPlayer4.reset();
        int focus_request =  MusicService.audioManager.requestAudioFocus(MusicService.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (MusicService.volume_reduced_due_to_focus_change) {
            if(focus_request==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MusicService.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        boolean prepared=true;
        try {
            mediaPlayer4.setDataSource(songItem.path_to_the_file);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                mediaPlayer4.setPlaybackParams(MusicService.playbackParams);
            }
            mediaPlayer4.prepare();
        } catch (Throwable error2) {
            //----try to get the file through the documents provider
            try {
              File file=new File(songItem.path_to_the_file);
                if(file.exists()) {
                    MusicService.refresh=true;//the file is reached through the documents provider, so things need a refresh later
                    DocumentFile documentFile=new Document_File().getDocumentFile(file,null) ;
                    Uri uri=documentFile==null?null:documentFile.getUri();
                    if(uri!=null) {
                        mediaPlayer4.reset();
                        mediaPlayer4.setDataSource(MusicService.musicService, uri);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            mediaPlayer4.setPlaybackParams(MusicService.playbackParams);
                        }
                        mediaPlayer4.prepare();
                    }
                    else {
                        throw error2;
                    }
                }
                else {
                    throw error2;
                }
            } catch (Throwable error3){
                prepared=false;
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error3);
                }
                try{
                    seekBar4.setProgress(play_back_position4);
                }catch (Throwable ignore2){}
            }
        }
        if (prepared) {
            try {
                if (play_from_current) {
                    mediaPlayer4.start();
                } else {
                    MusicService.seekTo(mediaPlayer4,play_back_position4);
                    mediaPlayer4.start();
                }
            }catch (Throwable error2){
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error2);
                }
                try{
                    seekBar4.setProgress(play_back_position4);
                } catch (Throwable ignore2){}
            }
        }
        try {
            handler_for_simultaneous_playback.removeCallbacks(runnable4);
            handler_for_simultaneous_playback.post(runnable4);
        }catch (Throwable ignore){}
    }

    /**
     * Same steps as play1 for slot 4, with mediaPlayer5, seekBar5, play_back_position5 and
     * runnable5.
     */
    static void play5() {
        SongItem songItem=songItems[4];
        boolean play_from_current= mediaPlayer5.isPlaying();
        mediaPlayer5.reset();
        int focus_request =  MusicService.audioManager.requestAudioFocus(MusicService.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (MusicService.volume_reduced_due_to_focus_change) {
            if(focus_request==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MusicService.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        boolean prepared=true;
        try {
            mediaPlayer5.setDataSource(songItem.path_to_the_file);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                mediaPlayer5.setPlaybackParams(MusicService.playbackParams);
            }
            mediaPlayer5.prepare();
        } catch (Throwable error2) {
            //----try to get the file through the documents provider
            try {
              File file=new File(songItem.path_to_the_file);
                if(file.exists()) {
                    MusicService.refresh=true;//the file is reached through the documents provider, so things need a refresh later
                    DocumentFile documentFile=new Document_File().getDocumentFile(file,null) ;
                    Uri uri=documentFile==null?null:documentFile.getUri();
                    if(uri!=null) {
                        mediaPlayer5.reset();
                        mediaPlayer5.setDataSource(MusicService.musicService, uri);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            mediaPlayer5.setPlaybackParams(MusicService.playbackParams);
                        }
                        mediaPlayer5.prepare();
                    }
                    else {
                        throw error2;
                    }
                }
                else {
                    throw error2;
                }
            } catch (Throwable error3){
                prepared=false;
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error3);
                }
                try{
                    seekBar5.setProgress(play_back_position5);
                }catch (Throwable ignore2){}
            }
        }
        if (prepared) {
            try {
                if (play_from_current) {
                    mediaPlayer5.start();
                } else {
                    MusicService.seekTo(mediaPlayer5,play_back_position5);
                    mediaPlayer5.start();
                }
            }catch (Throwable error2){
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error2);
                }
                try{
                    seekBar5.setProgress(play_back_position5);
                } catch (Throwable ignore2){}
            }
        }
        try {
            handler_for_simultaneous_playback.removeCallbacks(runnable5);
            handler_for_simultaneous_playback.post(runnable5);
        }catch (Throwable ignore){}
    }

    /**
     * Same steps as play1 for slot 5, with mediaPlayer6, seekBar6, play_back_position6 and
     * runnable6.
     */
    static void play6() {
        SongItem songItem=songItems[5];
        boolean play_from_current= mediaPlayer6.isPlaying();
        mediaPlayer6.reset();
        int focus_request =  MusicService.audioManager.requestAudioFocus(MusicService.audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        if (MusicService.volume_reduced_due_to_focus_change) {
            if(focus_request==AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                MusicService.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
            }
        }
        boolean prepared=true;
        try {
            mediaPlayer6.setDataSource(songItem.path_to_the_file);
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                mediaPlayer6.setPlaybackParams(MusicService.playbackParams);
            }
            mediaPlayer6.prepare();
        } catch (Throwable error2) {
            //----try to get the file through the documents provider
            try {
              File file=new File(songItem.path_to_the_file);
                if(file.exists()) {
                    MusicService.refresh=true;//the file is reached through the documents provider, so things need a refresh later
                    DocumentFile documentFile=new Document_File().getDocumentFile(file,null) ;
                    Uri uri=documentFile==null?null:documentFile.getUri();
                    if(uri!=null) {
                        mediaPlayer6.reset();
                        mediaPlayer6.setDataSource(MusicService.musicService, uri);
                        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                            mediaPlayer6.setPlaybackParams(MusicService.playbackParams);
                        }
                        mediaPlayer6.prepare();
                    }
                    else {
                        throw error2;
                    }
                }
                else {
                    throw error2;
                }
            } catch (Throwable error3){
                prepared=false;
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error3);
                }
                try{
                    seekBar6.setProgress(play_back_position6);
                }catch (Throwable ignore2){}
            }
        }
        if (prepared) {
            try {
                if (play_from_current) {
                    mediaPlayer6.start();
                } else {
                    MusicService.seekTo(mediaPlayer6,play_back_position6);
                    mediaPlayer6.start();
                }
            }catch (Throwable error2){
                if(nowPlaying!=null){
                    ShowToast.showToast(nowPlaying, error2);
                }
                try{
                    seekBar6.setProgress(play_back_position6);
                } catch (Throwable ignore2){}
            }
        }
        try {
            handler_for_simultaneous_playback.removeCallbacks(runnable6);
            handler_for_simultaneous_playback.post(runnable6);
        }catch (Throwable ignore){}
    }

    /**
     * Stops slot 0 by saving its position and resetting the player, not by pausing it. The next
     * play1 therefore loads the file again and seeks to the saved position. A player that is not
     * playing only clears was_playing1.
     */
    private static void pause1() {
        if(mediaPlayer1.isPlaying()) {
             was_playing1 = true;
            play_back_position1 = mediaPlayer1.getCurrentPosition();
            // After reset, isPlaying is false, so the ticker stops on its next run and play1 takes
            // the seek-to-resume branch.
            mediaPlayer1.reset();
        }
        else {
            was_playing1 = false;
        }
    }

    /**
     * Same as pause1 for slot 1.
     */
    private static void pause2() {
        if(mediaPlayer2.isPlaying()) {
            was_playing2 = true;
            play_back_position2 = mediaPlayer2.getCurrentPosition();
            mediaPlayer2.reset();
        }
        else {
            was_playing2 = false;
        }
    }

    /**
     * Same as pause1 for slot 2.
     */
    private static void pause3() {
        if(mediaPlayer3.isPlaying()) {
            was_playing3 = true;
            play_back_position3 = mediaPlayer3.getCurrentPosition();
            mediaPlayer3.reset();
        }
        else {
            was_playing3 = false;
        }
    }

    /**
     * Same as pause1 for slot 3.
     */
    private static void pause4() {
        if(mediaPlayer4.isPlaying()) {
            was_playing4 = true;
            play_back_position4 = mediaPlayer4.getCurrentPosition();
            mediaPlayer4.reset();
        }
        else {
            was_playing4 = false;
        }
    }

    /**
     * Same as pause1 for slot 4.
     */
    private static void pause5() {
        if(mediaPlayer5.isPlaying()) {
            was_playing5 = true;
            play_back_position5 = mediaPlayer5.getCurrentPosition();
            mediaPlayer5.reset();
        }
        else {
            was_playing5 = false;
        }
    }

    /**
     * Same as pause1 for slot 5.
     */
    private static void pause6() {
        if(mediaPlayer6.isPlaying()) {
            was_playing6 = true;
            play_back_position6 = mediaPlayer6.getCurrentPosition();
            mediaPlayer6.reset();
        }
        else {
            was_playing6 = false;
        }
    }

    /**
     * Removes slot 0's song from the list and refills the slot. After build_indices re-aligns the
     * other slots, a replacement is searched. Without one, the player is released and the row
     * hidden; an empty list also hides the mixer and drops the handler and tickers. indices[0]
     * must be a valid position, since remove(int) removes by index.
     */
    private static void remove1() {
        // Keeps current_position aligned after the shift. Removing 4 with current_position 7 gives
        // 6, the same song. With current_position 4 it becomes 3, so the search then starts at the
        // song that followed the removed one.
        if (current_position >= indices[0]) {
            current_position--;
        }
        // indices[0] is an int, so this is the by-position remove and not a removal by object.
        songItemArrayList.remove(indices[0]);
        songItems[0]=null;
        // Positions above the removed one moved down by one, and build_indices finds the other
        // slots' songs again.
        build_indices();
        // The slot's song was set to null, so its index is -1 now and the search does not skip a
        // position on its account.
        boolean success=choose_next_or_previous_song(0);
        // With a replacement, a slot that was still playing starts the new song at once and a
        // stopped one resets its bar to 0.
        if(success){
            initialize2(0);
            if(mediaPlayer1.isPlaying()){
                play1();
            }
            else {
                seekBar1.setProgress(0);
            }
        }
        else {
            // No free position remains, so the slot is emptied and its volume and resume position
            // go back to defaults.
            if(mediaPlayer1!=null){
                mediaPlayer1.release();
                mediaPlayer1=null;
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container1).setVisibility(View.GONE);
                }
                volume1 =1f;
                play_back_position1=0;
                // Once the list is empty the whole mixer section is hidden and the shared handler
                // and all tickers are dropped.
                if(songItemArrayList.size()==0){
                    if(nowPlaying!=null) {
                        nowPlaying.findViewById(R.id.container7).setVisibility(View.GONE);
                    }
                        handler_for_simultaneous_playback=null;
                        runnable1=null;
                        runnable2=null;
                        runnable3=null;
                        runnable4=null;
                        runnable5=null;
                        runnable6=null;
                    }
                }
            }
    }

    /**
     * Same as remove1 for slot 1, using indices[1], mediaPlayer2 and the container02 row.
     */
    private static void remove2() {
        if (current_position >= indices[1]) {
            current_position--;
        }
        songItemArrayList.remove(indices[1]);
        songItems[1]=null;
        build_indices();
        boolean success=choose_next_or_previous_song(1);
        if(success){
            initialize2(1);
            if(mediaPlayer2.isPlaying()){
                play2();
            }
            else {
                seekBar2.setProgress(0);
            }
        }
        else {
            if(mediaPlayer2!=null){
                mediaPlayer2.release();
                mediaPlayer2=null;
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container02).setVisibility(View.GONE);
                }
                volume2 =1f;
                play_back_position2=0;
                if(songItemArrayList.size()==0){
                    if(nowPlaying!=null) {
                        nowPlaying.findViewById(R.id.container7).setVisibility(View.GONE);
                    }
                    handler_for_simultaneous_playback=null;
                    runnable1=null;
                    runnable2=null;
                    runnable3=null;
                    runnable4=null;
                    runnable5=null;
                    runnable6=null;
                }
            }
        }
    }

    /**
     * Same as remove1 for slot 2, using indices[2], mediaPlayer3 and the container3 row.
     */
    private static void remove3() {
        if (current_position >= indices[2]) {
            current_position--;
        }
        songItemArrayList.remove(indices[2]);
        songItems[2]=null;
        build_indices();
        boolean success=choose_next_or_previous_song(2);
        if(success){
            initialize2(2);
            if(mediaPlayer3.isPlaying()){
                play3();
            }
            else {
                seekBar3.setProgress(0);
            }
        }
        else {
            if(mediaPlayer3!=null){
                mediaPlayer3.release();
                mediaPlayer3 =null;
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container3).setVisibility(View.GONE);
                }
                volume3 =1f;
                play_back_position3=0;
                if(songItemArrayList.size()==0){
                    if(nowPlaying!=null) {
                        nowPlaying.findViewById(R.id.container7).setVisibility(View.GONE);
                    }
                    handler_for_simultaneous_playback=null;
                    runnable1=null;
                    runnable2=null;
                    runnable3=null;
                    runnable4=null;
                    runnable5=null;
                    runnable6=null;
                }
            }
        }
    }

    /**
     * Same as remove1 for slot 3, using indices[3], mediaPlayer4 and the container4 row.
     */
    private static void remove4() {
        if (current_position >= indices[3]) {
            current_position--;
        }
        songItemArrayList.remove(indices[3]);
        songItems[3]=null;
        build_indices();
        boolean success=choose_next_or_previous_song(3);
        if(success){
            initialize2(3);
            if(mediaPlayer4.isPlaying()){
                play4();
            }
            else {
                seekBar4.setProgress(0);
            }
        }
        else {
            if(mediaPlayer4!=null){
                mediaPlayer4.release();
                mediaPlayer4 =null;
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container4).setVisibility(View.GONE);
                }
                volume4 =1f;
                play_back_position4=0;
                if(songItemArrayList.size()==0){
                    if(nowPlaying!=null) {
                        nowPlaying.findViewById(R.id.container7).setVisibility(View.GONE);
                    }
                    handler_for_simultaneous_playback=null;
                    runnable1=null;
                    runnable2=null;
                    runnable3=null;
                    runnable4=null;
                    runnable5=null;
                    runnable6=null;
                }
            }
        }
    }

    /**
     * Same as remove1 for slot 4, using indices[4], mediaPlayer5 and the container5 row.
     */
    private static void remove5() {
        if (current_position >= indices[4]) {
            current_position--;
        }
        songItemArrayList.remove(indices[4]);
        songItems[4]=null;
        build_indices();
        boolean success=choose_next_or_previous_song(4);
        if(success){
            initialize2(4);
            if(mediaPlayer5.isPlaying()){
                play5();
            }
            else {
                seekBar5.setProgress(0);
            }
        }
        else {
            if(mediaPlayer5!=null){
                mediaPlayer5.release();
                mediaPlayer5 =null;
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container5).setVisibility(View.GONE);
                }
                volume5 =1f;
                play_back_position5=0;
                if(songItemArrayList.size()==0){
                    if(nowPlaying!=null) {
                        nowPlaying.findViewById(R.id.container7).setVisibility(View.GONE);
                    }
                    handler_for_simultaneous_playback=null;
                    runnable1=null;
                    runnable2=null;
                    runnable3=null;
                    runnable4=null;
                    runnable5=null;
                    runnable6=null;
                }
            }
        }
    }

    /**
     * Same as remove1 for slot 5, using indices[5], mediaPlayer6 and the container6 row.
     */
    private static void remove6() {
        if (current_position >= indices[5]) {
          current_position--;
        }
        songItemArrayList.remove(indices[5]);
        songItems[5]=null;
        build_indices();
        boolean success=choose_next_or_previous_song(5);
        if(success){
            initialize2(5);
            if(mediaPlayer6.isPlaying()){
                play6();
            }
            else {
                seekBar6.setProgress(0);
            }
        }
        else {
            if(mediaPlayer6!=null){
                mediaPlayer6.release();
                mediaPlayer6 =null;
                if(nowPlaying!=null) {
                    nowPlaying.findViewById(R.id.container6).setVisibility(View.GONE);
                }
                volume6 =1f;
                play_back_position6=0;
                if(songItemArrayList.size()==0){
                    if(nowPlaying!=null) {
                        nowPlaying.findViewById(R.id.container7).setVisibility(View.GONE);
                    }
                    handler_for_simultaneous_playback=null;
                    runnable1=null;
                    runnable2=null;
                    runnable3=null;
                    runnable4=null;
                    runnable5=null;
                    runnable6=null;
                }
            }
        }
    }

   /**
    * Stops every existing slot through its pause method, which saves each resume position for the
    * next play. Empty slots are skipped because pauseN reads the player without a null check.
    */
   static void pause_all() {
        if (mediaPlayer1!=null) {
                pause1();
        }
        if (mediaPlayer2 != null) {
                pause2();
        }
        if (mediaPlayer3 != null) {
                pause3();
        }
        if (mediaPlayer4 != null) {
                pause4();
        }
        if (mediaPlayer5 != null) {
                pause5();
        }
        if (mediaPlayer6 != null) {
                pause6();
            }
        }
    }
