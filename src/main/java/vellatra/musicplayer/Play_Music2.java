/*
 * Plays one audio file, given as the opening intent's data URI, on a looping MediaPlayer held in
 * static fields, so playback and its settings outlive a screen recreated on rotation. onCreate
 * reads the file's metadata and descriptor and wires the step, volume and scroll controls. It then
 * calls initialize to create the shared player, handler and updater and fill the labels,
 * play_simultaneously to hook the seek bar, update_UI for album art, and play1, but only on the
 * first creation. A Handler-posted runnable moves the seek bar once a second while the file plays
 * and the screen is started, and the lifecycle methods stop and restart it. The static play_music2
 * marks the current screen: a newer one finishes the old one, and only the current one clears
 * shared state. onClick dispatches by view id to a digit keypad for the position and step fields,
 * and to toggles for rotation, keep-screen-on and the visualizer, plus copy, save-art and share
 * actions.
 */
package vellatra.musicplayer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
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

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class Play_Music2 extends General_Activity{

    /**
     * Microphone permission, asked for by the show action before the visualizer is made visible.
     */
    private final String[] permission={Manifest.permission.RECORD_AUDIO};
    /**
     * Shared by every instance of this screen. Created in initialize only when absent, and
     * released in onDestroy only when the current screen really finishes.
     */
    private static MediaPlayer mediaPlayer1;
    private static SeekBar seekBar1;
    /**
     * Set by pause1 to whether the player was running when pause was pressed.
     */
    private static boolean was_playing1;
    /**
     * The screen now on display. onStop and onDestroy compare it with this to tell whether this
     * instance was replaced by a newer one.
     */
    static Play_Music2 play_music2;
    /**
     * True from onCreate or onRestart until onStop. The updater runnable stops rescheduling itself
     * once this is false.
     */
    static boolean play_music2_is_in_started_state;
    /**
     * Reset to 1 together with the player in onDestroy.
     */
    private static float volume1=1;
    /**
     * True means the next onCreate should start playback. It is cleared after the first play1, so
     * a screen recreated on rotation does not restart the file. It is set again when a new file
     * replaces the screen or the screen finally closes.
     */
    private static boolean play=true;
    /**
     * Static so that a recreated screen reapplies the keep-screen-on choice in onCreate.
     */
    private static boolean screen_on;
    private static boolean auto_rotate;
    /**
     * When set, the orientation was already requested, so onCreate only restores the yes label and
     * highlight instead of clicking yes again.
     */
    private static boolean auto_rotate_requested;
    /**
     * Position in milliseconds to start from when the player is not running. play1, the step
     * buttons and the seek bar read or write it.
     */
    private static int play_back_position1;
    /**
     * Created once in initialize. The runnable reschedules itself through it.
     */
    private static Handler handler_for_simultaneous_playback;
    private static Runnable runnable1;
    private TextView time_,reverse_time_,forward_time_,timeText;
    /**
     * Which of the three fields receives keypad digits. At most one is set at a time, and all are
     * cleared by close.
     */
    private static boolean time,forward_time,reverse_time;
    /**
     * Keypad panel, visible only while one of the three fields is being edited.
     */
    private View time_numbers;
    private View up,down;
    /**
     * Formatted duration text. It bounds the digits typed into the position field.
     */
    private String duration2;
    /**
     * Duration in milliseconds. It is the seek bar maximum and the upper clamp for the forward
     * step.
     */
    private int duration;
    private ScrollView scrollView;
    // Amount kept visible when scrolling by one page (31dp)
    private float scrollStep=0;
    private String song_name,title,artist,album,size;
    private Uri uri;
    /**
     * Given the URI in onCreate and released in onDestroy. If setting the source fails,
     * mediaMetadataRetriever_error is set and every later read is skipped.
     */
    private final MediaMetadataRetriever mediaMetadataRetriever=new MediaMetadataRetriever();
    /**
     * Record which of the two readers failed to open the URI, so that later code falls back to
     * empty text or a "could not copy" toast instead of throwing.
     */
    private boolean mediaMetadataRetriever_error,assetFileDescriptor_error;
    /**
     * Open read-only descriptor for the file. It gives the size and the bytes for copy_song, and
     * is closed in onDestroy.
     */
    private AssetFileDescriptor assetFileDescriptor;
    private DanceOfColors danceOfColors;
    /**
     * Refreshes volume_level on system volume changes. It is registered in onCreate and onRestart
     * and unregistered in onStop.
     */
    private BroadcastReceiver volume_change_receiver;
    TextView volume_level;

    /**
     * Decodes the file's embedded picture fresh on each call. It returns null when the retriever
     * failed or the file has no picture. update_UI and copy_album_art both call it.
     */
    private Bitmap getAlbumImage(){
        if(mediaMetadataRetriever_error)return null;
        byte[] album_art;
        album_art=mediaMetadataRetriever.getEmbeddedPicture();
        if(album_art!=null){
            return BitmapFactory.decodeByteArray(album_art,0,album_art.length);
        }
        return null;
    }

    /**
     * Fills the text fields shown by initialize. The size comes from the descriptor length, and
     * song_name is the last segment of the URI path. A URI without a path makes the File
     * constructor throw, which leaves song_name empty. If the retriever failed, every metadata
     * field and the size become empty and duration becomes 0.
     */
    private void save_data(){
        if(!assetFileDescriptor_error)size=GetTimeSize.getSize(assetFileDescriptor.getLength());
        else size="";
        try{
            song_name=new File(uri.getPath()).getName();
        }catch(Throwable e){
            song_name="";
        }
        if(mediaMetadataRetriever_error){
            title=artist=album=duration2=size="";
            duration=0;
            return;
        }
        title=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
        artist=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
        album=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ALBUM);
        // METADATA_KEY_DURATION is in milliseconds. It is kept as a number for the seek bar and
        // reformatted as text for display.
        // A source without a duration entry counts as 0, as an unreadable one does.
        duration2=mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
        // For example, "215000" becomes 215000. The next line replaces the raw text with its
        // formatted time, so duration2 never holds the raw number after this method.
        duration=duration2==null?0:Integer.valueOf(duration2);
        duration2=GetTimeSize.getTime(duration);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Converts 31dp to pixels. At density 2.0 this is 62 px.
        scrollStep=31 * getResources().getDisplayMetrics().density;
        setContentView(R.layout.play_music_layout);
        uri=getIntent().getData();
        // Full width, with height wrapping the content, so the screen sizes like a dialog.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        // Failures here are only recorded, so the screen still opens with blank fields when the
        // URI cannot be read.
        try{mediaMetadataRetriever.setDataSource(this,uri);
        }catch(Throwable e){
            mediaMetadataRetriever_error=true;
        }
        try{assetFileDescriptor=getContentResolver().openAssetFileDescriptor(uri,"r");
        }catch(Throwable e){
            assetFileDescriptor_error=true;
        }
        time_=findViewById(R.id.time);
        forward_time_=findViewById(R.id.forward_time);
        reverse_time_=findViewById(R.id.reverse_time);
        time_numbers=findViewById(R.id.time_numbers);
        danceOfColors=findViewById(R.id.visualizer_dance_of_colors);
        scrollView=findViewById(R.id.scrollView);
        seekBar1=findViewById(R.id.seekBar);
        // A second file opened from another app takes the place of the first one's screen and
        // plays from its start.
        if(play_music2!=null){play_music2.finish();play=true;play_back_position1=0;}
        // Registered as the current screen before the controls below run, so onStop and onDestroy
        // of a finished predecessor see that they were replaced.
        play_music2_is_in_started_state=true;
        play_music2=this;
        timeText=findViewById(R.id.time3);
        volume_level=findViewById(R.id.volume_level);
        up=findViewById(R.id.up);
        down=findViewById(R.id.down);
        // Scrolls by the view height minus scrollStep, so a strip of the old content stays
        // visible. With an 800 px view at density 2.0 the scroll is 738 px.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0,scrollView.getHeight()-(int)scrollStep);
            }
        }));

        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int)scrollStep);
            }
        }));
        // Steps from the live position when playing, otherwise from the saved position, by the
        // "forward" setting (default 2000 ms), clamped to the duration. For example, 9000 + 2000
        // on a 10000 ms file gives 10000. When paused, only the saved position changes, and play1
        // seeks to it later.
        findViewById(R.id.forward).setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int position=mediaPlayer1.isPlaying()? mediaPlayer1.getCurrentPosition():play_back_position1;
                position+=(Integer) Settings.get_as("forward","i",2000);
                if(position>duration)position=duration;
                play_back_position1=position;
                seekBar1.setProgress(play_back_position1);
                try{if(mediaPlayer1.isPlaying())MusicService.seekTo(mediaPlayer1,play_back_position1);
                }catch (Throwable ignored){}
            }
        },450));
        // Same as forward but subtracts the "reverse" setting and clamps at 0. For example, 1500 -
        // 2000 gives 0.
        findViewById(R.id.reverse).setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                int position=mediaPlayer1.isPlaying()? mediaPlayer1.getCurrentPosition():play_back_position1;
                position-=(Integer) Settings.get_as("reverse","i",2000);
                if(position<0)position=0;
                play_back_position1=position;
                seekBar1.setProgress(play_back_position1);
                try{if(mediaPlayer1.isPlaying())MusicService.seekTo(mediaPlayer1,play_back_position1);
                }catch (Throwable ignored){}
            }
        },450));
        // A saved "show" reopens the visualizer by simulating its click, which goes through the
        // permission check. Any other value leaves it hidden.
        String danceOfColors_setting=Settings.get("danceOfColors","");
        switch (danceOfColors_setting){
            case "show":
                findViewById(R.id.show).performClick();
        }
        // Restores the vibrate label and highlight from the visualizer's own state.
        if(danceOfColors.isVibrating()){
            SetText.yes_no_set_text(findViewById(R.id.vibrate),"yes");
            findViewById(R.id.yes3).setBackgroundColor(App.getColorFromResource(R.color.background));
        }
        // Clicking yes2 sets the keep-screen-on flag on this new window.
        if(screen_on){
            findViewById(R.id.yes2).performClick();
        }
        // If the orientation was not requested yet, the click on yes requests full-sensor rotation
        // and sets both flags.
        if(auto_rotate){
            if(auto_rotate_requested){
                SetText.yes_no_set_text(findViewById(R.id.auto_rotate),"yes");
                findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
            }
            else findViewById(R.id.yes).performClick();
        }
        // Reads the current music-stream volume into the label whenever the system reports a
        // volume change. A failure to register is ignored.
        volume_change_receiver=new BroadcastReceiver(){
            @Override
            public void onReceive(Context context, Intent intent) {
                volume_level.setText(" ("+MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+")");
            }
        };
        try{registerReceiver(volume_change_receiver,new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }catch(Throwable ignored){}
        // On API 21 and later, a device with fixed volume only gets a toast. Otherwise the music
        // stream goes up one step, and the label is refreshed right away rather than waiting for
        // the broadcast.
        findViewById(R.id.volume_up).setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)if(MusicService.audioManager.isVolumeFixed()){
                    ShowToast.showToast(Play_Music2.this,"Can't change the volume of your device,change yourself");
                    return;
                }
                MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_RAISE,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                volume_level.setText(" ("+MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+")");
            }
        },100));
        // Mirror of volume_up, lowering the music stream by one step.
        findViewById(R.id.volume_down).setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP)if(MusicService.audioManager.isVolumeFixed()){
                    ShowToast.showToast(Play_Music2.this,"Can't change the volume of your device,change yourself");
                    return;
                }
                MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC,AudioManager.ADJUST_LOWER,AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
                volume_level.setText(" ("+MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+")");
            }
        },100));
        // Order matters: initialize creates the player, handler and runnable and sets the seek bar
        // maximum. play_simultaneously and play1 then use them.
        initialize();
        play_simultaneously();
        update_UI(getAlbumImage());
        // Starts playback only on the first creation for this file. A screen recreated on rotation
        // keeps the player that is already running.
        if(play){
            play1();
            play=false;
        }
    }

    /**
     * Request code 1 comes from the show action. On a grant, the visualizer and its settings
     * appear, "show" is saved so later screens reopen it, and the saved line count (default 28) is
     * applied. The show action also calls this directly with a made-up grant when the permission
     * is already held. A denial leaves everything hidden and unsaved.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(requestCode==1){
            if(grantResults.length != 0&&grantResults[0]==PackageManager.PERMISSION_GRANTED){
                DanceOfColors danceOfColors=findViewById(R.id.visualizer_dance_of_colors);
                danceOfColors.setVisibility(View.VISIBLE);
                findViewById(R.id.visualizer_settings).setVisibility(View.VISIBLE);
                Settings.save("danceOfColors","show");
                danceOfColors.set_line_count(Integer.valueOf(Settings.get("line_count","28")));
                update_danceOf_colors();
                ((TextView)findViewById(R.id.total_value)).setText("/"+danceOfColors.get_total_line_count()+"):");
            }
        }
    }

    /**
     * Click handler dispatched by view id. The first tap on one of the three time fields selects
     * it and opens the keypad. Tapping the selected field again acts as close. Tapping another
     * field moves the selection while the keypad stays open.
     */
    public void onClick(View v){
        switch(v.getId()){
            case R.id.time:
                if(time_numbers.getVisibility()==View.GONE){
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    forward_time_.setBackgroundColor(Color.WHITE);
                    reverse_time_.setBackgroundColor(Color.WHITE);
                    time_numbers.setVisibility(View.VISIBLE);
                    time=true;
                    forward_time=false;
                    reverse_time=false;
                    return;
                }
                // Re-tapping the field that is already selected closes the keypad through close,
                // which also saves the step values.
                if(time){
                    findViewById(R.id.close).performClick();
                    return;
                }
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                forward_time_.setBackgroundColor(Color.WHITE);
                reverse_time_.setBackgroundColor(Color.WHITE);
                time=true;
                forward_time=false;
                reverse_time=false;
                break;
            case R.id.close2:
                finish();
                break;
            case R.id.forward_time:
                if(time_numbers.getVisibility()==View.GONE){
                    time_.setBackgroundColor(Color.WHITE);
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    reverse_time_.setBackgroundColor(Color.WHITE);
                    time_numbers.setVisibility(View.VISIBLE);
                    forward_time=true;
                    time=false;
                    reverse_time=false;
                    return;
                }
                if(forward_time){
                    findViewById(R.id.close).performClick();
                    return;
                }
                time_.setBackgroundColor(Color.WHITE);
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                reverse_time_.setBackgroundColor(Color.WHITE);
                time=false;
                forward_time=true;
                reverse_time=false;
                break;
            case R.id.reverse_time:
                if(time_numbers.getVisibility()==View.GONE){
                    time_.setBackgroundColor(Color.WHITE);
                    forward_time_.setBackgroundColor(Color.WHITE);
                    v.setBackgroundColor(App.getColorFromResource(R.color.background));
                    time_numbers.setVisibility(View.VISIBLE);
                    reverse_time=true;
                    time=false;
                    forward_time=false;
                    return;
                }
                if(reverse_time){
                    findViewById(R.id.close).performClick();
                    return;
                }
                time_.setBackgroundColor(Color.WHITE);
                forward_time_.setBackgroundColor(Color.WHITE);
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                time=false;
                forward_time=false;
                reverse_time=true;
                break;
            // With the position field selected, set_dynamic_time_text adds the digit to time_
            // within a bound taken from duration2. Its returned text is parsed, turned into
            // milliseconds and sought to at once. The step fields are only edited here and are
            // saved when close runs.
            case R.id.zero:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"0"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"0");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"0");
                    return;
                }
                break;
            case R.id.one:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"1"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"1");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"1");
                    return;
                }
                break;
            case R.id.two:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"2"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"2");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"2");
                    return;
                }
                break;
            case R.id.three:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"3"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"3");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"3");
                    return;
                }
                break;
            case R.id.four:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"4"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"4");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"4");
                    return;
                }
                break;
            case R.id.five:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"5"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"5");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"5");
                    return;
                }
                break;
            case R.id.six:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"6"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"6");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"6");
                    return;
                }
                break;
            case R.id.seven:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"7"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"7");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"7");
                    return;
                }
                break;
            case R.id.eight:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"8"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"8");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"8");
                    return;
                }
                break;
            case R.id.nine:
                if(time){
                    int t=GetTimeSize.get_time_value_from_time_text(duration2);
                    seek(GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(time_,t,"9"))));
                    return;
                }
                if(forward_time){
                    SetText.set_dynamic_time_text(forward_time_,1000,"9");
                    return;
                }
                if(reverse_time){
                    SetText.set_dynamic_time_text(reverse_time_,1000,"9");
                    return;
                }
                break;
            // Removes the last digit. For the position field, the shortened value is sought to at
            // once.
            case R.id.delete:
                if(time){
                    int value=Integer.valueOf(SetText.delete_dynamic_time_text(time_));
                    int t=GetTimeSize.getMilliSeconds(value);
                    seek(t);
                    return;
                }
                if(forward_time){
                    SetText.delete_dynamic_time_text(forward_time_);
                    return;
                }
                if(reverse_time){
                    SetText.delete_dynamic_time_text(reverse_time_);
                    return;
                }
                break;
            case R.id.copy:
                copy_song();
                break;
            // Leaves edit mode. The seek bar is set from the typed position, which is not a user
            // change, so its listener only updates the label. The forward and reverse steps are
            // saved in milliseconds, reformatted, and copied to the MainActivity and NowPlaying
            // screens when those exist. A missing screen throws, and the exception is swallowed.
            case R.id.close:
                time_.setBackgroundColor(Color.WHITE);
                forward_time_.setBackgroundColor(Color.WHITE);
                reverse_time_.setBackgroundColor(Color.WHITE);
                int value;
                value=GetTimeSize.get_time_value_from_time_text(time_.getText().toString());
                value=GetTimeSize.getMilliSeconds(value);
                seekBar1.setProgress(value);
                time=false;
                forward_time=false;
                value=GetTimeSize.get_time_value_from_time_text(forward_time_.getText().toString());
                value=GetTimeSize.getMilliSeconds(value);
                Settings.save_as("forward",value,"i");
                String text=GetTimeSize.getTime(value);
                forward_time_.setText(text);
                try{
                    MainActivity.mainActivity.forward_time_.setText(text);
                }catch(Throwable e){}
                try{
                    NowPlaying.nowPlaying.forward_time_.setText(text);
                }catch(Throwable e){}
                time_numbers.setVisibility(View.GONE);
                reverse_time=false;
                value=GetTimeSize.get_time_value_from_time_text(reverse_time_.getText().toString());
                value=GetTimeSize.getMilliSeconds(value);
                Settings.save_as("reverse",value,"i");
                text=GetTimeSize.getTime(value);
                reverse_time_.setText(text);
                try{
                    MainActivity.mainActivity.reverse_time_.setText(text);
                }catch(Throwable e){}
                try{
                    NowPlaying.nowPlaying.reverse_time_.setText(text);
                }catch(Throwable e){}
                break;
            // Allows rotation in all four directions and records it in the static flags, so
            // recreated screens keep the choice.
            case R.id.yes:
                SetText.yes_no_set_text(findViewById(R.id.auto_rotate),"yes");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_FULL_SENSOR);
                auto_rotate=true;
                auto_rotate_requested=true;
                break;
            // Returns to the configured orientation. A shared day/night setting uses
            // custom_orientation. Otherwise the day or night key is picked by MusicService.day. A
            // negative value, the -1 default, means unspecified.
            case R.id.no:
                SetText.yes_no_set_text(findViewById(R.id.auto_rotate),"no");
                findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
                if((Boolean)Settings.get_as("day_night_same","b",true)){
                    int orientation=(Integer)Settings.get_as("custom_orientation","i",-1);
                    if(orientation>=0)setRequestedOrientation(orientation);
                    else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                }
                else {
                    if(MusicService.day){
                        int orientation=(Integer) Settings.get_as("custom_day_orientation","i",-1);
                        if(orientation>=0)setRequestedOrientation(orientation);
                        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                    else{
                        int orientation=(Integer) Settings.get_as("custom_night_orientation","i",-1);
                        if(orientation>=0)setRequestedOrientation(orientation);
                        else setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
                    }
                }
                auto_rotate_requested=false;
                auto_rotate=false;
                break;
            // Keeps the screen on for this window and records it in the static flag.
            case R.id.yes2:
                SetText.yes_no_set_text(findViewById(R.id.screen_on),"yes");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                screen_on=true;
                break;
            // Clears the keep-on flag only when the matching "always stays on" setting (shared,
            // day or night) is false. Otherwise the screen stays on by that setting.
            case R.id.no2:
                SetText.yes_no_set_text(findViewById(R.id.screen_on),"no");
                findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
                if((Boolean) Settings.get_as("day_night_same","b",true)){
                    if(!(Boolean) Settings.get_as("screen_always_stays_on","b",false))
                        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
                else {
                    if(MusicService.day){
                        if(!(Boolean) Settings.get_as("screen_day_always_stays_on","b",false))
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                    else {
                        if(!(Boolean) Settings.get_as("screen_night_always_stays_on","b",false))
                            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                    }
                }
                screen_on=false;
                break;
            // Turns on vibration in the visualizer.
            case R.id.yes3:
                SetText.yes_no_set_text(findViewById(R.id.vibrate),"yes");
                v.setBackgroundColor(App.getColorFromResource(R.color.background));
                danceOfColors.vibrate(true);
                break;
            case R.id.no3:
                SetText.yes_no_set_text(findViewById(R.id.vibrate),"No");
                findViewById(R.id.yes3).setBackgroundColor(Color.WHITE);
                danceOfColors.vibrate(false);
                break;
            // Both line buttons persist and display the new count through update_danceOf_colors.
            case R.id.add_more_lines:
                danceOfColors.increase_line_count();
                update_danceOf_colors();
                break;
            case R.id.reduce_lines:
                danceOfColors.decrease_line_count();
                update_danceOf_colors();
                break;
            // Hides the visualizer and clears the saved preference so later screens start without
            // it. It also resets rotation, keep-screen-on and vibration by clicking their no
            // buttons.
            case R.id.hide:
                DanceOfColors danceOfColors=findViewById(R.id.visualizer_dance_of_colors);
                danceOfColors.setVisibility(View.GONE);
                Settings.save("danceOfColors","");
                findViewById(R.id.no).performClick();
                findViewById(R.id.no2).performClick();
                findViewById(R.id.no3).performClick();
                findViewById(R.id.visualizer_settings).setVisibility(View.GONE);
                break;
            // Asks for the microphone permission, or goes straight to the grant handler when it is
            // already held.
            case R.id.show:
                if(ContextCompat.checkSelfPermission(this,permission[0])== PackageManager.PERMISSION_DENIED)
                    ActivityCompat.requestPermissions(this,permission,1);
                else onRequestPermissionsResult(1,permission,new int[]{PackageManager.PERMISSION_GRANTED});
                break;
            case R.id.save_album_art:
                copy_album_art();
                break;
            case R.id.share:
                try{
                    // Shares the opening URI through a chooser. Failures such as no matching app
                    // are ignored.
                    startActivity(Intent.createChooser(new Intent(Intent.ACTION_SEND).setType("audio/*").putExtra(Intent.EXTRA_STREAM,getIntent().getData()),"Share this music with"));
                }catch(Throwable e){}
                break;
        }
    }
    /**
     * Saves the line count as text. onRequestPermissionsResult reads it back with a default of 28,
     * so the count survives across screens.
     */
    private void update_danceOf_colors(){
        TextView value=findViewById(R.id.value);
        int line_count=danceOfColors.get_line_count();
        Settings.save("line_count",line_count+"");
        value.setText(line_count+"");
    }
    /**
     * Restarts the updater, removing any pending post first so only one chain runs. It refreshes
     * the volume label, which could not follow changes while stopped, and re-registers the
     * receiver that onStop removed.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        play_music2_is_in_started_state=true;
        handler_for_simultaneous_playback.removeCallbacks(runnable1);
        handler_for_simultaneous_playback.post(runnable1);
        try{volume_level.setText(" ("+MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+")");
        }catch(Throwable ignored){}
        try{
            registerReceiver(volume_change_receiver,new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
        }catch(Throwable ignored){}
    }

    @Override
    protected void onStop() {
        super.onStop();
        try{
            unregisterReceiver(volume_change_receiver);
        }catch(Throwable ignored){}
        // A screen closed for a newer one leaves the shared player and its updates to it.
        if(play_music2!=this) return;
        handler_for_simultaneous_playback.removeCallbacks(runnable1);
        play_music2_is_in_started_state=false;
    }

    /**
     * Each instance closes its own descriptor and retriever.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        try{assetFileDescriptor.close();}catch(Throwable ignored){}
        try{mediaMetadataRetriever.release();}catch(Throwable ignored){}
        if(play_music2!=this) return; // closed for a newer screen: onStop unregistered its receiver
        play_music2=null;
        play_music2_is_in_started_state=false;
        // Shared state is released only when the screen truly finishes. On a configuration change
        // it is kept, so a recreated screen continues the same playback.
        if(!isChangingConfigurations() && isFinishing()){
            danceOfColors.release();
            handler_for_simultaneous_playback.removeCallbacks(runnable1);
            handler_for_simultaneous_playback=null;
            runnable1=null;
            seekBar1=null;
            auto_rotate_requested=false;
            if(mediaPlayer1!=null){mediaPlayer1.release();mediaPlayer1=null;
                play_back_position1=0;volume1=1;}
            play=true;
        }
        try{
            unregisterReceiver(volume_change_receiver);
        }catch(Throwable ignored){}
    }

    /**
     * The art container and save button are shown only when a picture was decoded. The step labels
     * come from settings (default 2000 ms each), and the volume label from the music stream.
     */
    private void update_UI(Bitmap bitmap){
        ImageView album_art=findViewById(R.id.album_art);
        if(bitmap!=null){
            findViewById(R.id.save_album_art).setVisibility(View.VISIBLE);
            findViewById(R.id.container).setVisibility(View.VISIBLE);
            album_art.setImageBitmap(bitmap);
        }
        else{
            findViewById(R.id.container).setVisibility(View.GONE);
            findViewById(R.id.save_album_art).setVisibility(View.GONE);
        }
        forward_time_.setText(GetTimeSize.getTime((Integer)Settings.get_as("forward","i",2000)));
        reverse_time_.setText(GetTimeSize.getTime((Integer)Settings.get_as("reverse","i",2000)));
        volume_level.setText(" ("+MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)+")");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * The handler, runnable and player are created only when absent, so a recreated screen reuses
     * the running ones. It then fills the text views and sets the seek bar maximum to the
     * duration.
     */
    private void initialize(){
        if(handler_for_simultaneous_playback==null){
            handler_for_simultaneous_playback=new Handler();
        }
        if(runnable1==null){
            // Updates the seek bar every second while playing and this screen is started
            runnable1=new Runnable(){

                @Override
                public void run() {
                    try{
                        // Stops rescheduling when the player is paused or the screen is stopped.
                        // play1 and onRestart post it again. Exceptions, for example after the
                        // player was released, are swallowed, and the chain ends.
                        if(mediaPlayer1.isPlaying() && play_music2_is_in_started_state) {
                            int pos=mediaPlayer1.getCurrentPosition();
                            seekBar1.setProgress(pos);
                            handler_for_simultaneous_playback.postDelayed(this, 1000);
                        }
                        else handler_for_simultaneous_playback.removeCallbacks(this);
                    }catch(Throwable ignored){}
                }
            };
        }
        if(mediaPlayer1==null){
            mediaPlayer1=new MediaPlayer();
            // Audio only, so the player gets no video surface.
            mediaPlayer1.setSurface(null);
        }
        save_data();
        TextView song_name=findViewById(R.id.song_name);
        TextView title=findViewById(R.id.title);
        TextView artist=findViewById(R.id.artist);
        TextView album=findViewById(R.id.album);
        TextView size=findViewById(R.id.size);
        song_name.setText(this.song_name);
        title.setText(this.title);
        artist.setText(this.artist);
        album.setText(this.album);
        size.setText(this.size);
        timeText.setText(duration2);
        seekBar1.setMax(this.duration);
    }

    /**
     * Every progress change rewrites the time label. Only a user drag moves playback: it seeks the
     * live player, or stores the position when paused. The final setProgress restores the saved
     * position on a new or recreated screen.
     */
    private void play_simultaneously(){
        seekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                time_.setText(GetTimeSize.getTime(progress));
                if(fromUser){
                    if(mediaPlayer1.isPlaying())MusicService.seekTo(mediaPlayer1,progress);
                    else play_back_position1=progress;
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
        seekBar1.setProgress(play_back_position1);
    }
    /**
     * Click handler for the play and pause buttons.
     */
    public void onClick2(View view){
        switch (view.getId()){
            case R.id.play:
                play1();
                break;
            case R.id.pause:
                pause1();
                break;
        }
    }
    /**
     * The player is always reset and rebuilt from the URI. When it was already playing, no seek is
     * made, so pressing play restarts the file from 0. Otherwise it resumes at
     * play_back_position1. Audio focus is requested through MusicService. If the volume had been
     * lowered on an earlier focus loss and focus is granted, the listener is told of the gain. Any
     * failure is shown as a toast, and the updater is restarted in every case.
     */
    private void play1(){
        boolean play_from_current=mediaPlayer1.isPlaying();
        mediaPlayer1.reset();
        int result=MusicService.audioManager.requestAudioFocus(MusicService.audioFocusChangeListener,AudioManager.STREAM_MUSIC,AudioManager.AUDIOFOCUS_GAIN);
        if(MusicService.volume_reduced_due_to_focus_change && result==AudioManager.AUDIOFOCUS_REQUEST_GRANTED)MusicService.audioFocusChangeListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        try{
            mediaPlayer1.setDataSource(this,uri);
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.M) {
                mediaPlayer1.setPlaybackParams(MusicService.playbackParams);
            }
            mediaPlayer1.prepare();
            if(!play_from_current)MusicService.seekTo(mediaPlayer1,play_back_position1);
            mediaPlayer1.start();
            mediaPlayer1.setLooping(true);
        }catch (Throwable t){
            // The toast is shown only when a screen is current.
            if(play_music2!=null)ShowToast.showToast(play_music2,t);
        }
        handler_for_simultaneous_playback.removeCallbacks(runnable1);
        handler_for_simultaneous_playback.post(runnable1);
    }
    /**
     * Uses reset rather than pause, saving the position first, so play1 always starts from a
     * freshly prepared player.
     */
    private void pause1(){
        if(mediaPlayer1.isPlaying()){
            was_playing1=true;
            play_back_position1=mediaPlayer1.getCurrentPosition();
            mediaPlayer1.reset();
        }
        else was_playing1=false;
    }
    /**
     * Always stores the position. The live player is sought only while it plays, and otherwise
     * play1 uses the stored position.
     */
    private void seek(int milliSeconds){
        play_back_position1=milliSeconds;
        try{
            if(mediaPlayer1.isPlaying())MusicService.seekTo(mediaPlayer1,milliSeconds);
        }catch(Throwable ignored){}
    }
    /**
     * Copies the file into "Copied Songs" under the media folder. The name is the title with
     * separators replaced, else the URI file name, else a timestamp, always with ".mp3" added. An
     * existing file with that name stops the copy with a toast. The bytes are streamed in
     * 1024-byte chunks. On success the file is media-scanned and a toast and notification name the
     * folder.
     */
    private void copy_song(){
        if(assetFileDescriptor_error){
            ShowToast.showToast(this, "Could not copy the song.");
            return;
        }
        InputStream inputStream=null;OutputStream outputStream=null;
        File copied_songs,file;
        String fileName;
        try{
            copied_songs=new File(File_Operations.getMediaPathFile(),"Copied Songs");
            if(!TextUtils.isEmpty(title))fileName=to_file_name(title)+".mp3";
            else if(!TextUtils.isEmpty(song_name))fileName=song_name+".mp3";
            else fileName="Music File "+new SimpleDateFormat("EEEE, hh:mm:ss a, d MMMM yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()))+
                    ".mp3";
            file=new File(copied_songs,fileName);
            if(file.exists()){
                ShowToast.showToast(this, "A file with the same name already exists in the folder.");
                return;
            }
            inputStream=assetFileDescriptor.createInputStream();
            // createInputStream can return null, which counts as a failed copy.
            if(inputStream==null){ShowToast.showToast(this, "Could not copy the song.");return;}
            outputStream=File_Operations.getOutputStream(file);
        }catch (Throwable t){
            try{
                if (inputStream != null) {
                    inputStream.close();
                }
            }catch (Throwable ignored){}
            try{
                if (outputStream != null) {
                    outputStream.close();
                }
            }catch (Throwable ignored){}
            ShowToast.showToast(this, "Could not copy the song.");
            return;
        }
        boolean error=false;
        try {
            byte buffer[] = new byte[1024];
            int r;
            // read returns -1 at the end of the data, and the loop also stops on 0.
            while((r=inputStream.read(buffer))>0){
                outputStream.write(buffer, 0, r);
            }
        }catch (Throwable t){
            error=true;
            // Remove the partially written copy
            try{
                // A copy whose length already equals the source length is kept. Only a shorter or
                // longer partial file is deleted.
                if(file.exists() && file.length()!=assetFileDescriptor.getLength()){
                    file.delete();
                }
            }catch (Throwable ignored){}
        }
        try {
            inputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        try {
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if(!error){
            try{
                // Scanning makes the new file visible to media apps.
                MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null ,null);
            } catch (Throwable ignored) {
            }
            // Names only the parent folder, "Copied Songs", not the full path.
            String s="Successfully copied the song to\n"+file.getParentFile().getName();
            ShowToast.showToast(this,s);
            if(MusicService.musicService!=null)MusicService.musicService.handle_notification_posting(s,"operation");
        }
        else ShowToast.showToast(this, "Could not copy the song.");
    }
    /**
     * Replaces '/' and the platform separator with '_' so a title cannot create subfolders. For
     * example, "AC/DC" becomes "AC_DC".
     */
    private static String to_file_name(String name){
        return name.replace('/','_').replace(File.separatorChar,'_');
    }
    /**
     * Names the picture like copy_song does, with ".png", inside "Album Arts". It passes the
     * freshly decoded picture and the target folder to File_Operations.save_bitmap. A true result
     * triggers a media scan, a toast and a notification, and a false result shows a failure toast.
     */
    private void copy_album_art() {
        File albumArts,file;
        String fileName;
        albumArts=new File(File_Operations.getMediaPathFile(),"Album Arts");
        if(!TextUtils.isEmpty(title))fileName=to_file_name(title)+".png";
        else if(!TextUtils.isEmpty(song_name))fileName=song_name+".png";
        else fileName="Music File "+new SimpleDateFormat("EEEE, hh:mm:ss a, d MMMM yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()))+
                ".png";
        file=new File(albumArts,fileName);
        if(File_Operations.save_bitmap(this,getAlbumImage(),fileName,file.getParent(),getIntent())){
            try{
                MediaScannerConnection.scanFile(this, new String[] { file.getAbsolutePath() }, null ,null);
            } catch (Throwable ignored){}
            String s;
            s="Successfully saved the album art to\n"+file.getParentFile().getName();
            ShowToast.showToast(this,s);
            if(MusicService.musicService!=null)MusicService.musicService.handle_notification_posting(s,"operation");
        }
        else{
            ShowToast.showToast(this,"Could not save the album art to the folder.");
        }
    }
}
