package vellatra.musicplayer;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothA2dp;
import android.bluetooth.BluetoothProfile;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.media.AudioManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.media.PlaybackParams;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.TreeSet;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The player and the keeper of the shared state. Screens send their commands as Intent extras
 * ("action", "caller", "restart", "seek", "MusicService.this" and the selection keys), and
 * onStartCommand hands each to one method.
 */
public class MusicService extends Service {

    static MusicService musicService;
    static Handler secondary_thread_handler;
    static AudioManager audioManager;
    static PlaybackParams playbackParams;

    static {
        if (Build.VERSION.SDK_INT >= 23) playbackParams = new PlaybackParams();
    }

    /**
     * Saves the shown list, the playing list, the song and its position; posted after list and
     * file changes. Does nothing while the service is not running.
     */
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (musicService != null) musicService.save();
        }
    };
    static Runnable brightness = new Runnable() {
        @Override
        public void run() {
            if (musicService != null) musicService.apply_brightness();
        }
    };
    static AudioManager.OnAudioFocusChangeListener audioFocusChangeListener = new AudioManager.OnAudioFocusChangeListener() {
        @Override
        public void onAudioFocusChange(int focusChange) {
            if (musicService != null) musicService.audio_focus_changed(focusChange);
        }
    };

    // current_list: the list shown in the grid; current_list2: the list the current song plays from.
    // current_save and current_save2 are the saved states, each starting with its list's name.
    static String current_list = "all_songs", current_list2 = "all_songs", current_save = "all_songs", current_save2 = "all_songs";
    static SongItem current_song_item;
    static int list_position = -1, total_songs, duration;
    static ArrayList<Song_List> playLists, playLists2;
    static ArrayList<String> history = new ArrayList<>();
    static boolean refresh, adapter_list, day = true, finish;
    static int default_screen_timeout = -10;
    static int listColor = Color.BLACK;

    // views of the main screen, handed over by MainActivity
    static TextView song_index;
    static EditText editText;
    static GridView gridView;
    static DottedSeekBar dottedSeekBar1;

    // repeat and A-B repeat
    static String a = "A", b = "B";
    static int point_a, point_b, repeat_count, repeat_count_elapsed;
    static int[] Repeat_Story;
    static boolean a_to_b_repeat, repeat, repeat_created_by_the_user, repeat_each_song, repeat_each_song_for_count;

    // play only the middle part, as Play_Middle_Part sets it
    private boolean middle_part;
    private int start_percentage, end_percentage = 100, start_after_time, end_before_time;

    // sleep timer
    static boolean stop_for_time, sleep_for_playback_count, sleep_after_current_song_finishes;
    static long target_time_millis;
    static int playback_count, playback_count_elapsed;
    static int[] playback_count_story;
    static boolean volume_reduced_due_to_focus_change;

    SimpleAdapter3 simpleAdapter3;
    // the adapter of current_list2: the shown one while the two lists are the same
    SimpleAdapter3 playing;
    // the order of each list shown (SimpleAdapter3.getArrayLists()), kept by save() for the next start
    final java.util.HashMap<String, ArrayList<Integer>[]> orders = new java.util.HashMap<>();
    MediaPlayer mediaPlayer;
    final Handler handler = new Handler(Looper.getMainLooper());
    final Runnable sleep_runnable = new Runnable() {
        @Override
        public void run() {
            sleep_time_reached();
        }
    };
    final Runnable updateNotification = new Runnable() {
        @Override
        public void run() {
            notification_update();
        }
    };

    private int position;
    private int ticks;
    private boolean recorded;
    private String restore_path;
    private int restore_position;
    private String saved_state = "", saved_last_position = "";
    private ArrayList<String> saved_orders = new ArrayList<>();
    private static final String[] from = {MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.ALBUM,
            MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.ARTIST};

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        musicService = this;
        if (audioManager == null) audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        if (Build.VERSION.SDK_INT >= 26)
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("MusicService", "Playback", NotificationManager.IMPORTANCE_LOW));
        mediaPlayer = new MediaPlayer();
        current_song_item = null; // the new player holds no song yet
        duration = 0;
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                song_finished();
            }
        });
        File_Operations.moveBackUp();
        synchronized (history) { // the history kept by the last run
            history.clear();
            history.addAll(File_Operations.getArrayList("history"));
        }
        for (String kept : File_Operations.getArrayList("orders")) { // "list\narrayList\narrayList2", as save() keeps them
            String[] order = kept.split("\n", -1);
            if (order.length == 3) orders.put(order[0], new ArrayList[]{positions(order[1]), positions(order[2])});
        }
        // the playing list, song and position saved by the last run: "list\npath\nposition"
        String[] saved = Settings.get("current_save2", "").split("\n");
        if (saved.length == 3) {
            current_list = current_list2 = saved[0];
            restore_path = saved[1];
            try {
                restore_position = Integer.parseInt(saved[2]);
            } catch (Throwable e) {
                log(e);
            }
        }
        play_middle_part_only();
        restore_repeat();
        start_services();
        show_list(current_list, null); // also for a start from a widget or the notification, with no main screen
        restore();
        General_Activity.post_on_secondary_thread(brightness); // day or night, and the screen profile
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Every start comes through startForegroundService from API 26.
        startForeground(1, build_notification());
        if (intent != null) {
            try {
                handle(intent);
            } catch (Throwable e) {
                log(e);
            }
        }
        return START_NOT_STICKY;
    }

    void handle(Intent intent) {
        String caller = intent.getStringExtra("caller");
        if (caller != null) {
            switch (caller) {
                case "main":
                    start_main(intent.getData());
                    break;
                case "Now Playing":
                    update_now_playing();
                    start_together();
                    break;
                case "Rename":
                    rename_caller(intent.getIntExtra("position", -1));
                    break;
                case "Properties_for_single_song":
                    properties_for_single_song(intent.getIntExtra("position", -1));
                    break;
                case "Properties_of_the_list":
                    properties_of_the_list();
                    break;
            }
        }
        String restart = intent.getStringExtra("restart");
        if ("main".equals(restart)) update_main();
        else if ("now_playing".equals(restart)) update_now_playing();
        if (intent.hasExtra("seek")) seek(intent.getIntExtra("seek", 0));
        if (intent.hasExtra("auto_complete_a_to_b_repeat_point_a"))
            auto_complete_point_a(intent.getIntExtra("auto_complete_a_to_b_repeat_point_a", 0));
        if (intent.hasExtra("auto_complete_a_to_b_repeat_point_b"))
            auto_complete_point_b(intent.getIntExtra("auto_complete_a_to_b_repeat_point_b", 0));
        String that = intent.getStringExtra("MusicService.this");
        if (that != null) {
            switch (that) {
                case "point_a":
                    point_a();
                    break;
                case "point_b":
                    point_b();
                    break;
                case "bring_app_to_front":
                    bring_app_to_front();
                    break;
            }
        }
        selection(intent);
        String action = intent.getStringExtra("action");
        if (action != null) action(action, intent);
    }

    void action(String action, Intent intent) {
        int position = intent.getIntExtra("position", -1);
        switch (action) {
            case "play":
                play();
                break;
            case "stop":
                pause();
                break;
            case "next":
                next(false);
                break;
            case "previous":
                previous();
                break;
            case "forward":
                seek(current_position() + (Integer) Settings.get_as("forward", "i", 2000));
                break;
            case "reverse":
                seek(current_position() - (Integer) Settings.get_as("reverse", "i", 2000));
                break;
            case "shuffle":
                shuffle();
                break;
            case "reset_list":
                reset_list();
                break;
            case "refresh":
                refresh();
                break;
            case "reload":
                reload();
                break;
            case "find_current_song":
                go_to_position(simpleAdapter3 == null ? -1 : simpleAdapter3.getPosition_for_selection());
                break;
            case "go_to_position":
                go_to_position(position);
                break;
            case "show_list":
                show_list(intent.getStringExtra("name"), intent.getStringExtra("path_to_the_folder"));
                break;
            case "show_list_at_given_position_and_play":
                show_list_at_given_position_and_play(intent.getStringExtra("name"), intent.getStringExtra("path"), intent.getSerializableExtra("playback_pos"));
                break;
            case "notification_update":
                notification_update();
                break;
            case "point_a":
                point_a();
                break;
            case "point_b":
                point_b();
                break;
            case "play_middle_part_only":
                play_middle_part_only();
                break;
            case "speed":
                speed(intent.getFloatExtra("speed", 1f));
                break;
            case "voice":
                voice(intent.getFloatExtra("voice", 1f));
                break;
            case "voice_speed":
                voice_speed(intent.getFloatExtra("amount", 1f));
                break;
            case "adjust_columns":
                adjust_columns(intent.getBooleanExtra("add", false), intent.getStringExtra("type"));
                break;
            case "set_number_of_columns":
                set_number_of_columns(intent.getIntExtra("number", -1));
                break;
            case "add_to_play_lists":
                add_to_play_lists(position, intent.getStringArrayListExtra("lists"));
                break;
            case "add_selected_to_play_lists":
                add_selected_to_play_lists(intent.getStringArrayListExtra("lists"));
                break;
            case "stop_for_time":
                stop_for_time(intent.getLongExtra("time", 0));
                break;
            case "shake_the_phone":
                shake_the_phone();
                break;
            case "battery_falls_below":
                battery_level = 100; // the next level below the set one counts as a fall
                break;
            case "Donate_The_Developer_And_Or_See_Ads":
                donate();
                break;
            case "bookmark":
                bookmark(intent.getStringExtra("option"), position, intent.getStringExtra("time"));
                break;
            case "delete":
            case "share":
            case "hide":
            case "remove":
            case "play_at_the_same_time":
                song_action(action, position, intent);
                break;
            case "rename":
                rename(position, intent.getStringExtra("new_name"), intent);
                break;
            case "rename_selected_with_preAdd_postAdd":
            case "rename_selected_with_matching":
            case "rename_selected_with_complete_replacement":
            case "rename_selected_remove_dots_numbers_spaces":
                rename_selected(action, intent);
                break;
            case "copy":
            case "move":
            case "save_album_art":
            case "copy_selected":
            case "move_selected":
            case "save_album_arts":
                copy_move(action, position, intent);
                break;
            case "place_after_the_current_song":
                place_after(position, intent.getIntExtra("place_after", 0));
                break;
            case "place_selected_after_current_song":
                place_selected_after(intent.getIntExtra("place_after", 0));
                break;
            case "select_all":
            case "deselect_all":
            case "play_selected_at_the_same_time":
            case "bookmark_selected":
            case "share_selected":
            case "hide_selected":
            case "Delete_Selected":
            case "remove_selected":
                selected_action(action, intent);
                break;
        }
    }

    // ---------------------------------------------------------------- start and the main screen

    /**
     * "caller"="main": the main screen (new, or after a rotation) hands its views over. The list
     * was read when the service started; the grid is only attached again, so the song goes on.
     */
    void start_main(Uri data) {
        attach_views();
        update_main();
        if (data != null) handle_action_view(data);
        // What PlayMusic passed on to a new main screen (a file, or a voice search: all songs, then the query
        // typed in), taken once, so a rotation does not repeat it.
        Intent launch = MainActivity.mainActivity == null ? null : MainActivity.mainActivity.getIntent();
        if (launch == null) return;
        launch.setData(null);
        String query = launch.getStringExtra("query");
        launch.removeExtra("query");
        if (query != null && editText != null) {
            show_list("all_songs", null);
            editText.setText(query);
        }
    }

    /**
     * Loads the song saved by the last run at its position, without playing it.
     */
    private void restore() {
        if (restore_path == null || simpleAdapter3 == null) return;
        int actual = simpleAdapter3.get_actual_position_from_file_path(restore_path);
        restore_path = null;
        if (actual == -1) return;
        simpleAdapter3.setPosition_for_selection_directly(actual);
        load(simpleAdapter3.getItemDirectly(actual), restore_position, false);
    }

    /**
     * Reads the list and shows it in the grid. A folder list is "show_folder" with its path, or
     * its full name alone.
     */
    void show_list(String name, String path_to_the_folder) {
        Song_List song_list = new Song_List(name, path_to_the_folder);
        ArrayList<SongItem> songs = read_list(song_list);
        current_list = song_list.getFull_name();
        ArrayList<Integer>[] order = orders.get(current_list); // the order it had, repaired for songs added or removed since
        if (order == null) order = new ArrayList[]{new ArrayList<Integer>(), new ArrayList<Integer>()};
        simpleAdapter3 = new SimpleAdapter3(songs, this, R.layout.layout_for_list_view, from, order[0], order[1]) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View view = super.getView(position, convertView, parent);
                if (convertView == null) {
                    view.findViewById(R.id.checkbox).setOnClickListener(row_click);
                    view.findViewById(R.id.menu_for_each_song).setOnClickListener(row_click);
                }
                return view;
            }
        };
        orders.put(current_list, simpleAdapter3.getArrayLists());
        if (current_list.equals(current_list2)) playing = simpleAdapter3;
        total_songs = songs.size();
        if (current_song_item != null)
            simpleAdapter3.setPosition_for_selection_directly(simpleAdapter3.get_actual_position_from_file_path(current_song_item.path_to_the_file));
        list_loaded();
        show_bookmarks();
        attach_views();
        update_main();
        General_Activity.post_on_secondary_thread(runnable);
    }

    ArrayList<SongItem> read_list(Song_List song_list) {
        switch (song_list.getName()) {
            case "all_songs":
                ArrayList<SongItem> songs = query_songs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.IS_MUSIC + " != 0", null);
                songs.removeAll(File_Operations.get_as_only_for_comparison("HIDDEN_SONGS")[0]);
                return songs;
            case "show_folder":
            case "VIDEO_SONGS":
            case "ringtones":
                return read_other_list(song_list);
            default:
                return File_Operations.get_as(song_list.getName())[0];
        }
    }

    /**
     * Songs from the media store, in the SongItem form File_Operations records.
     */
    ArrayList<SongItem> query_songs(Uri uri, String selection, String[] selectionArgs) {
        ArrayList<SongItem> songs = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = getContentResolver().query(uri, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                    MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DATE_ADDED,
                    MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST},
                    selection, selectionArgs, MediaStore.Audio.Media.DISPLAY_NAME + " asc");
            while (cursor != null && cursor.moveToNext()) {
                String path = cursor.getString(1);
                long size = cursor.getLong(3), duration = cursor.getLong(5);
                songs.add(new SongItem(path, cursor.getLong(0), cursor.getString(2), size, GetTimeSize.getSize(size),
                        new File(path).getName(), cursor.getLong(4), duration, GetTimeSize.getTime(duration),
                        cursor.getString(6), cursor.getString(7)));
            }
        } catch (Throwable e) {
            log(e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return songs;
    }

    /**
     * Puts the adapter on the grid MainActivity handed over and wires the grid and the search.
     */
    void attach_views() {
        if (gridView == null || simpleAdapter3 == null) return;
        apply_columns();
        gridView.setChoiceMode(AbsListView.CHOICE_MODE_SINGLE);
        gridView.setAdapter(simpleAdapter3);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                play_song(position);
            }
        });
        if (editText != null) {
            editText.removeTextChangedListener(textWatcher);
            editText.addTextChangedListener(textWatcher);
        }
    }

    final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            search(s.toString());
        }
    };

    void search(String query) {
        if (simpleAdapter3 == null) return;
        simpleAdapter3.search(query);
        update_main();
        if (gridView != null) gridView.setSelection(0);
    }

    final View.OnClickListener row_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            row_clicked(view, (int) view.getTag());
        }
    };

    /**
     * Brings the main screen up to date: list tab, times, index, seek bar and the checked row.
     */
    void update_main() {
        list_position = simpleAdapter3 == null ? -1 : simpleAdapter3.getPosition_for_selection();
        MainActivity mainActivity = MainActivity.mainActivity;
        if (mainActivity == null) return;
        try {
            mainActivity.update_list();
            mainActivity.update_ui(GetTimeSize.getTime(duration), duration);
            if (song_index != null) song_index.setText("" + (list_position + 1));
            if (dottedSeekBar1 != null) dottedSeekBar1.setProgress(position);
            if (gridView != null && simpleAdapter3 != null) {
                if (list_position == -1) gridView.clearChoices();
                else gridView.setItemChecked(list_position, true);
                simpleAdapter3.notifyDataSetChanged();
            }
        } catch (Throwable e) {
            log(e);
        }
    }

    void update_now_playing() {
        NowPlaying nowPlaying = NowPlaying.nowPlaying;
        if (nowPlaying == null) return;
        SongItem item = current_song_item;
        try {
            if (item == null) nowPlaying.update_UI(null, "", "", "", "", GetTimeSize.getTime(0), 0);
            else
                nowPlaying.update_UI(getAlbumImage(item.path_to_the_file), item.title, item.artist, item.album, item.size2,
                        GetTimeSize.getTime(duration), duration);
            nowPlaying.dottedSeekBar.setProgress(position);
        } catch (Throwable e) {
            log(e);
        }
    }

    // ---------------------------------------------------------------- playback

    /**
     * Plays the song at a display position of the grid and makes the shown list the playing one.
     */
    void play_song(int display_position) {
        if (simpleAdapter3 == null || display_position < 0 || display_position >= simpleAdapter3.getCount()) return;
        current_list2 = current_list;
        playing = simpleAdapter3;
        play_from_playing_list(display_position);
    }

    /**
     * Plays the song at a display position of the playing list, whatever list the grid shows; the
     * shown list marks the song when it holds it.
     */
    void play_from_playing_list(int display_position) {
        if (display_position < 0 || display_position >= playing.getCount()) return;
        SongItem item = playing.getItem(display_position);
        playing.setPosition_for_selection_directly(playing.get_actual_cursor_position(display_position));
        simpleAdapter3.setPosition_for_selection_directly(simpleAdapter3.get_actual_position_from_file_path(item.path_to_the_file));
        load(item, 0, true);
    }

    /**
     * Prepares the song at a position; plays it when asked. A file the path cannot open is tried
     * through the documents provider.
     */
    boolean load(SongItem item, int position, boolean play) {
        handler.removeCallbacks(ticker);
        try {
            mediaPlayer.reset();
            mediaPlayer.setDataSource(item.path_to_the_file);
            mediaPlayer.prepare();
        } catch (Throwable e) {
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(this, new Document_File().getDocumentFile(new File(item.path_to_the_file), null).getUri());
                mediaPlayer.prepare();
                refresh = true;
            } catch (Throwable e2) {
                log(e2);
                current_song_item = null;
                duration = this.position = 0;
                ShowToast.showToast(this, "Can not play " + item.filename);
                update_main();
                update_now_playing();
                return false;
            }
        }
        current_song_item = item;
        recorded = false;
        duration = mediaPlayer.getDuration();
        this.position = Math.max(0, Math.min(position, duration));
        if (this.position > 0) seekTo(mediaPlayer, this.position);
        song_loaded();
        if (play) play();
        notification_update();
        General_Activity.post_on_secondary_thread(runnable);
        return true;
    }

    void play() {
        if (current_song_item == null) {
            if (simpleAdapter3 != null) play_song(Math.max(0, simpleAdapter3.getPosition_for_selection()));
            return;
        }
        if (mediaPlayer.isPlaying() || !request_audio_focus()) return;
        mediaPlayer.start();
        apply_playback_params();
        if (!recorded) {
            recorded = true;
            record(current_song_item, "RECENTLY_PLAYED");
            add_to_history();
        }
        handler.removeCallbacks(ticker);
        handler.post(ticker);
        notification_update();
    }

    void pause() {
        handler.removeCallbacks(ticker);
        if (current_song_item == null) return;
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            position = mediaPlayer.getCurrentPosition();
        }
        notification_update();
        General_Activity.post_on_secondary_thread(runnable);
    }

    int current_position() {
        if (isPlaying()) position = mediaPlayer.getCurrentPosition();
        return position;
    }

    boolean isPlaying() {
        try {
            return mediaPlayer.isPlaying();
        } catch (Throwable e) {
            return false;
        }
    }

    /**
     * The next song in the playing list's order, the first one after the last.
     */
    void next(boolean song_finished) {
        if (playing == null || playing.getCount() == 0) return;
        int next = not_skipped(playing.getPosition_for_selection() + 1, 1);
        if (next >= playing.getCount()) {
            if (song_finished && list_finished()) return;
            next = not_skipped(0, 1);
        }
        play_from_playing_list(next);
    }

    void previous() {
        if (playing == null || playing.getCount() == 0) return;
        int previous = not_skipped(playing.getPosition_for_selection() - 1, -1);
        play_from_playing_list(previous < 0 ? not_skipped(playing.getCount() - 1, -1) : previous);
    }

    void song_finished() {
        handler.removeCallbacks(ticker);
        position = duration;
        record(current_song_item, "COMPLETELY_PLAYED");
        if (stop_on_completion()) return;
        if (repeat_on_completion()) return;
        next(true);
    }

    void seek(int position) {
        if (current_song_item == null) return;
        this.position = Math.max(0, Math.min(position, duration));
        seekTo(mediaPlayer, this.position);
        show_position();
        General_Activity.post_on_secondary_thread(runnable);
    }

    static void seekTo(MediaPlayer mediaPlayer, int position) {
        if (Build.VERSION.SDK_INT >= 26) mediaPlayer.seekTo(position, MediaPlayer.SEEK_CLOSEST);
        else mediaPlayer.seekTo(position);
    }

    /**
     * Moves the seek bars along while a song plays.
     */
    final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            if (!isPlaying()) return;
            position = mediaPlayer.getCurrentPosition();
            check_position(position);
            show_position();
            update_sleep_text();
            if (++ticks % 20 == 0) General_Activity.post_on_secondary_thread(runnable);
            handler.postDelayed(this, 500);
        }
    };

    void show_position() {
        if (dottedSeekBar1 != null) dottedSeekBar1.setProgress(position);
        NowPlaying nowPlaying = NowPlaying.nowPlaying;
        if (nowPlaying != null && nowPlaying.dottedSeekBar != null) nowPlaying.dottedSeekBar.setProgress(position);
    }

    void shuffle() {
        if (simpleAdapter3 == null) return;
        simpleAdapter3.shuffle();
        update_main();
        General_Activity.post_on_secondary_thread(runnable);
    }

    void reset_list() {
        if (simpleAdapter3 == null) return;
        simpleAdapter3.reset_list();
        update_main();
        General_Activity.post_on_secondary_thread(runnable);
    }

    void refresh() {
        show_list(current_list, null);
    }

    void go_to_position(int position) {
        if (position < 0 || gridView == null || simpleAdapter3 == null || position >= simpleAdapter3.getCount()) return;
        gridView.setSelection(position);
    }

    /**
     * Records the song in a list, away from the main thread.
     */
    void record(final SongItem item, final String list) {
        if (item == null) return;
        secondary_thread_handler.post(new Runnable() {
            @Override
            public void run() {
                File_Operations.save_to_list(item, list, null);
            }
        });
    }

    // ---------------------------------------------------------------- saving and the end

    /**
     * Keeps the state for the next start: the lists in Settings and the song of the playing list
     * in its last_position_for_ file. Writes only what changed, so it may run any number of times.
     */
    void save() {
        try {
            SongItem item = current_song_item;
            current_save = current_list;
            current_save2 = current_list2 + "\n" + (item == null ? "" : item.path_to_the_file) + "\n" + position;
            ArrayList<String> kept = new ArrayList<>();
            for (String list : orders.keySet())
                kept.add(list + "\n" + TextUtils.join(",", orders.get(list)[0]) + "\n" + TextUtils.join(",", orders.get(list)[1]));
            if (!kept.equals(saved_orders)) {
                saved_orders = kept;
                File_Operations.saveArrayList("orders", kept);
            }
            String state = current_save + "\n" + current_save2;
            if (state.equals(saved_state)) return;
            saved_state = state;
            Settings.save("current_save", current_save, "current_save2", current_save2);
            if (item != null && !saved_last_position.equals(current_list2 + "\n" + item.path_to_the_file)) {
                saved_last_position = current_list2 + "\n" + item.path_to_the_file;
                File_Operations.save_key_value_to_file("last_position_for_" + current_list2, item.path_to_the_file);
            }
        } catch (Throwable e) {
            log(e);
        }
    }

    /**
     * Runs once however often it is called (ShutDown calls it directly before the system does).
     */
    @Override
    public void onDestroy() {
        if (mediaPlayer == null) return;
        handler.removeCallbacks(ticker);
        if (isPlaying()) position = mediaPlayer.getCurrentPosition();
        save();
        stop_services();
        mediaPlayer.release();
        mediaPlayer = null;
        musicService = null;
        super.onDestroy();
    }

    Notification build_notification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= 26 ? new Notification.Builder(this, "MusicService") : new Notification.Builder(this);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent(this, MainActivity.class),
                PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0));
        return builder.setSmallIcon(R.drawable.app_icon).setContentIntent(pendingIntent).setOngoing(true)
                .setContentTitle(current_song_item == null ? getApplicationInfo().loadLabel(getPackageManager()) : current_song_item.filename)
                .addAction(android.R.drawable.ic_media_previous, "Previous", command(6, "previous"))
                .addAction(android.R.drawable.ic_media_play, "Play", command(3, "play"))
                .addAction(android.R.drawable.ic_media_pause, "Pause", command(4, "stop"))
                .addAction(android.R.drawable.ic_media_next, "Next", command(5, "next"))
                .build();
    }

    /**
     * A button's command to this service, with the widgets' request code for the same action.
     */
    PendingIntent command(int request_code, String action) {
        Intent intent = new Intent(this, MusicService.class).putExtra("action", action);
        if (Build.VERSION.SDK_INT >= 26) return PendingIntent.getForegroundService(this, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        return PendingIntent.getService(this, request_code, intent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    static void log(Object o) {
        if (o instanceof Throwable) Log.e("MusicService", "", (Throwable) o);
        else Log.d("MusicService", "" + o);
    }

    // ---------------------------------------------------------------- files from other apps, album art, the notification, bringing the app to front

    /**
     * A file opened from another app plays in Play_Music2, over whatever screen is shown.
     */
    void handle_action_view(Uri uri) {
        if (uri != null) startActivity(new Intent(this, Play_Music2.class).setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    /**
     * The picture embedded in the song file, or null.
     */
    Bitmap getAlbumImage(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            byte[] picture = retriever.getEmbeddedPicture();
            return picture == null ? null : BitmapFactory.decodeByteArray(picture, 0, picture.length);
        } catch (Throwable e) {
            return null;
        } finally {
            try {
                retriever.release();
            } catch (Throwable ignored) {
            }
        }
    }

    /**
     * The screens, the notification and the home-screen widgets show the song, the A-B points and
     * the repeat state anew. Also the answer to "notification_update".
     */
    void notification_update() {
        a_b_labels();
        update_main();
        update_now_playing();
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).notify(1, build_notification());
        AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
        for (AppWidgetProvider widget : new AppWidgetProvider[]{new Widget(), new Widget2(), new Widget3(), new Widget4(), new Widget5(), new Widget6()}) {
            int[] ids = appWidgetManager.getAppWidgetIds(new ComponentName(this, widget.getClass()));
            if (ids.length > 0) widget.onUpdate(this, appWidgetManager, ids);
        }
    }

    /**
     * Moves the app's task to the front as it was left, or opens the main screen when there is none.
     */
    void bring_app_to_front() {
        ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        for (ActivityManager.RunningTaskInfo task : activityManager.getRunningTasks(Integer.MAX_VALUE))
            if (task.baseActivity != null && task.baseActivity.getClassName().equals(MainActivity.class.getName())) {
                activityManager.moveTaskToFront(task.id, 0);
                return;
            }
        startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    // ---------------------------------------------------------------- the device: other apps' audio, headset, Bluetooth, shaking, battery

    private boolean headset_connected, resume_main, resume_slots;
    private int battery_level = 100;
    private long last_shake = -1000;

    /**
     * Headset plugged in or out, Bluetooth audio connected or disconnected, the battery level; each
     * acted on as Devices_Connected and BatteryFallsBelow set them. A sticky broadcast's state at
     * registration is only noted.
     */
    final BroadcastReceiver device_receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            device_event(intent, !isInitialStickyBroadcast());
        }
    };

    final SensorEventListener shake_listener = new SensorEventListener() {
        @Override
        public void onSensorChanged(SensorEvent event) {
            float x = event.values[0], y = event.values[1], z = event.values[2];
            shaken(x * x + y * y + z * z);
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
    };

    void start_services() {
        IntentFilter filter = new IntentFilter(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED);
        filter.addAction(Intent.ACTION_BATTERY_CHANGED);
        registerReceiver(device_receiver, filter);
        shake_the_phone();
    }

    void stop_services() {
        unregisterReceiver(device_receiver);
        ((SensorManager) getSystemService(SENSOR_SERVICE)).unregisterListener(shake_listener);
    }

    void device_event(Intent intent, boolean act) {
        switch (intent.getAction()) {
            case Intent.ACTION_HEADSET_PLUG:
                headset_connected = intent.getIntExtra("state", 0) == 1;
                if (act && headset_connected && (boolean) Settings.get_as("headset_plug_in", "b", false)) play();
                if (act && !headset_connected && (boolean) Settings.get_as("headset_plug_out", "b", false)) pause();
                break;
            case BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED:
                int state = intent.getIntExtra(BluetoothProfile.EXTRA_STATE, -1);
                if (state == BluetoothProfile.STATE_CONNECTED && (boolean) Settings.get_as("bluetooth_connected", "b", false)) play();
                if (state == BluetoothProfile.STATE_DISCONNECTED && (boolean) Settings.get_as("bluetooth_disconnected", "b", false)
                        && !(headset_connected && (boolean) Settings.get_as("don't_pause_if_headset_connected", "b", true))) pause();
                break;
            case Intent.ACTION_BATTERY_CHANGED:
                int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
                int limit = (Integer) Settings.get_as("battery_falls_below_level", "i", 15);
                if (act && (boolean) Settings.get_as("battery_falls_below", "b", false) && level < limit && battery_level >= limit) pause();
                battery_level = level;
                break;
        }
    }

    boolean request_audio_focus() {
        if (audioManager.requestAudioFocus(audioFocusChangeListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN)
                != AudioManager.AUDIOFOCUS_REQUEST_GRANTED) return false;
        if (volume_reduced_due_to_focus_change) audio_focus_changed(AudioManager.AUDIOFOCUS_GAIN);
        return true;
    }

    /**
     * Serves the main player and NowPlaying's players. On a loss: keep playing, lower the volume,
     * or pause (for good, or until the focus comes back), as When_other_apps_playing set it; in a
     * call, only play_within_call decides, and a paused song comes back after the call.
     */
    void audio_focus_changed(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            if (volume_reduced_due_to_focus_change) set_volumes(1f);
            volume_reduced_due_to_focus_change = false;
            if (resume_main) play();
            if (resume_slots) {
                if (NowPlaying.mediaPlayer1 != null && NowPlaying.was_playing1) NowPlaying.play1();
                if (NowPlaying.mediaPlayer2 != null && NowPlaying.was_playing2) NowPlaying.play2();
                if (NowPlaying.mediaPlayer3 != null && NowPlaying.was_playing3) NowPlaying.play3();
                if (NowPlaying.mediaPlayer4 != null && NowPlaying.was_playing4) NowPlaying.play4();
                if (NowPlaying.mediaPlayer5 != null && NowPlaying.was_playing5) NowPlaying.play5();
                if (NowPlaying.mediaPlayer6 != null && NowPlaying.was_playing6) NowPlaying.play6();
            }
            resume_main = resume_slots = false;
            return;
        }
        boolean call = audioManager.getMode() != AudioManager.MODE_NORMAL;
        if ((boolean) Settings.get_as(call ? "play_within_call" : "continue_playing", "b", false)) return;
        if (!call && (boolean) Settings.get_as("reduce_volume_only", "b", false)) {
            volume_reduced_due_to_focus_change = true;
            set_volumes((Float) Settings.get_as("reduced_volume", "f", 0.4f));
            return;
        }
        boolean resume = call || !(boolean) Settings.get_as("pause_permanently", "b", false);
        resume_main = resume && isPlaying();
        resume_slots = resume;
        pause();
        NowPlaying.pause_all();
    }

    void set_volumes(float volume) {
        mediaPlayer.setVolume(volume, volume);
        MediaPlayer[] players = {NowPlaying.mediaPlayer1, NowPlaying.mediaPlayer2, NowPlaying.mediaPlayer3,
                NowPlaying.mediaPlayer4, NowPlaying.mediaPlayer5, NowPlaying.mediaPlayer6};
        float[] volumes = {NowPlaying.volume1, NowPlaying.volume2, NowPlaying.volume3, NowPlaying.volume4, NowPlaying.volume5, NowPlaying.volume6};
        for (int i = 0; i < players.length; i++)
            if (players[i] != null) players[i].setVolume(volume * volumes[i], volume * volumes[i]);
    }

    /**
     * Listens to the accelerometer while "shake_the_phone" is on.
     */
    void shake_the_phone() {
        SensorManager sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        sensorManager.unregisterListener(shake_listener);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (sensor != null && (boolean) Settings.get_as("shake_the_phone", "b", false))
            sensorManager.registerListener(shake_listener, sensor, 150000);
    }

    /**
     * A shake stronger than shake_force (read each time: Shake_Phone measures it without telling the
     * service) does the shake_type action, once for the burst of readings one shake gives.
     */
    void shaken(float force) {
        long now = SystemClock.elapsedRealtime();
        if (force <= (Float) Settings.get_as("shake_force", "f", 275f) || now - last_shake < 1000) return;
        last_shake = now;
        String type = Settings.get("shake_type", "");
        action("play_pause".equals(type) ? (isPlaying() ? "stop" : "play") : type, new Intent());
    }

    /**
     * The lists that are no records: a folder's own songs (not those of its subfolders), the
     * device's videos, and its ringtones (the system's and those on the storage).
     */
    ArrayList<SongItem> read_other_list(Song_List song_list) {
        switch (song_list.getName()) {
            case "show_folder":
                String folder = song_list.getPath_to_the_folder();
                return query_songs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, MediaStore.Audio.Media.DATA + " like ? and "
                        + MediaStore.Audio.Media.DATA + " not like ?", new String[]{folder + "/%", folder + "/%/%"});
            case "VIDEO_SONGS":
                return query_songs(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null);
            default:
                String ringtone = MediaStore.Audio.Media.IS_RINGTONE + " != 0";
                ArrayList<SongItem> songs = query_songs(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, ringtone, null);
                songs.addAll(query_songs(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, ringtone, null));
                return songs;
        }
    }

    /**
     * A list just read keeps the chosen sort (the played lists show the latest first) and, when
     * the song in hand is not in it, comes back to the song it last played; the grid goes there.
     */
    void list_loaded() {
        if (current_list.equals("RECENTLY_PLAYED") || current_list.equals("COMPLETELY_PLAYED"))
            simpleAdapter3.sort_by_date_added("");
        else if (Settings.get("sort_by", null) != null) sort();
        if (simpleAdapter3.Position_for_selection == -1)
            simpleAdapter3.setPosition_for_selection_directly(simpleAdapter3.get_actual_position_from_file_path(
                    File_Operations.get_value_for_a_key("last_position_for_" + current_list, "")));
        handler.post(new Runnable() {
            @Override
            public void run() {
                go_to_position(simpleAdapter3 == null ? -1 : simpleAdapter3.getPosition_for_selection());
            }
        });
    }

    /**
     * Sorts the grid by the Settings "sort_by" and "sort_order" that Sort_Songs keeps.
     */
    void sort() {
        String order = Settings.get("sort_order", "asc");
        switch (Settings.get("sort_by", "name")) {
            case "album":
                simpleAdapter3.sort_by_album(order);
                break;
            case "artist":
                simpleAdapter3.sort_by_artist(order);
                break;
            case "date":
                simpleAdapter3.sort_by_date_added(order);
                break;
            case "duration":
                simpleAdapter3.sort_by_duration(order);
                break;
            case "size":
                simpleAdapter3.sort_by_size(order);
                break;
            case "title":
                simpleAdapter3.sort_by_title(order);
                break;
            case "uri_of_the_file":
                simpleAdapter3.sort_by_path_to_the_file(order);
                break;
            default:
                simpleAdapter3.sort_by_name(order);
        }
    }

    /**
     * Shows the optional columns AdjustColumn keeps for the orientation of the main screen.
     */
    void apply_columns() {
        String orientation = MainActivity.portrait ? "_visible_for_portrait" : "_visible_for_landscape";
        for (String type : new String[]{"album", "artist", "duration", "size"})
            show_column(type, (Boolean) Settings.get_as(type + orientation, "b", false));
    }

    void show_column(String type, boolean show) {
        int id = type.equals("album") ? R.id.album : type.equals("artist") ? R.id.artist : type.equals("duration") ? R.id.duration : R.id.size;
        if (show) simpleAdapter3.makeVisible(id);
        else simpleAdapter3.makeInvisible(id);
    }

    void reload() {
        if (simpleAdapter3 == null) return;
        sort();
        update_main();
    }

    /**
     * History: shows the list and plays the song there from the position kept.
     */
    void show_list_at_given_position_and_play(String name, String path, Object playback_pos) {
        if (name == null) return;
        show_list(name, null);
        int actual = simpleAdapter3.get_actual_position_from_file_path(path);
        if (actual == -1) return;
        current_list2 = current_list;
        playing = simpleAdapter3;
        simpleAdapter3.setPosition_for_selection_directly(actual);
        load(simpleAdapter3.getItemDirectly(actual), playback_pos instanceof Integer ? (Integer) playback_pos : 0, true);
    }

    void adjust_columns(boolean add, String type) {
        if (simpleAdapter3 == null || gridView == null || type == null) return;
        show_column(type, add);
        // rows made before keep their columns, so the grid makes them anew where it was
        int first = gridView.getFirstVisiblePosition();
        gridView.setAdapter(simpleAdapter3);
        gridView.setSelection(first);
        update_main();
    }

    void set_number_of_columns(int number) {
        if (gridView != null) gridView.setNumColumns(number);
    }

    void add_to_play_lists(int position, ArrayList<String> lists) {
        if (simpleAdapter3 == null || position < 0 || position >= simpleAdapter3.getCount()) return;
        ArrayList<SongItem> items = new ArrayList<>();
        items.add(simpleAdapter3.getItem(position));
        save_to_play_lists(items, lists);
    }

    void add_selected_to_play_lists(ArrayList<String> lists) {
        if (simpleAdapter3 == null) return;
        ArrayList<SongItem> items = new ArrayList<>();
        for (int actual : simpleAdapter3.get_selected_items()) items.add(simpleAdapter3.getItemDirectly(actual));
        save_to_play_lists(items, lists);
    }

    /**
     * Records the songs in the lists, away from the main thread.
     */
    void save_to_play_lists(final ArrayList<SongItem> items, final ArrayList<String> lists) {
        if (lists == null || lists.isEmpty()) return;
        secondary_thread_handler.post(new Runnable() {
            @Override
            public void run() {
                for (SongItem item : items) File_Operations.save_to_multiple_lists(item, lists.toArray(new String[0]));
            }
        });
    }

    /**
     * The song that starts playing goes to the top of the history as "list\npath\ndescription\nposition".
     */
    void add_to_history() {
        SongItem item = current_song_item;
        if (item == null) return;
        synchronized (history) {
            history.add(0, current_list2 + "\n" + item.path_to_the_file + "\n" + item.filename + "\n" + position);
        }
        General_Activity.post_on_secondary_thread(save_history);
    }

    static final Runnable save_history = new Runnable() {
        @Override
        public void run() {
            synchronized (history) {
                File_Operations.saveArrayList("history", history);
            }
        }
    };

    /**
     * Answers Properties_of_the_list with the totals of the shown list.
     */
    void properties_of_the_list() {
        Properties_of_the_list screen = Properties_of_the_list.properties_of_the_list;
        if (screen == null || simpleAdapter3 == null) return;
        ArrayList<SongItem> songs = simpleAdapter3.getList();
        long time = 0, size = 0;
        TreeSet<String> albums = new TreeSet<>(String.CASE_INSENSITIVE_ORDER), artists = new TreeSet<>(String.CASE_INSENSITIVE_ORDER);
        for (SongItem song : songs) {
            time += song.duration;
            size += song.size;
            if (song.album != null) albums.add(song.album);
            if (song.artist != null) artists.add(song.artist);
        }
        Song_List list = new Song_List(current_list);
        screen.set(list.isFolderList() ? list.getPath_to_the_folder() : current_list, "" + songs.size(), GetTimeSize.getTime(time),
                "" + artists.size(), "" + albums.size(), GetTimeSize.getSize(size), TextUtils.join(", ", albums), TextUtils.join(", ", artists));
    }

    // ---------------------------------------------------------------- song actions and selection

    /**
     * A row's checkbox checks or unchecks its song; its menu button opens MenuForEachSong for it.
     */
    void row_clicked(View view, int position) {
        if (simpleAdapter3 == null) return;
        if (view.getId() == R.id.checkbox) {
            if (((CheckBox) view).isChecked()) simpleAdapter3.setChecked(position);
            else simpleAdapter3.setUnchecked(position);
        } else if (MainActivity.mainActivity != null)
            MainActivity.mainActivity.startActivity(new Intent(MainActivity.mainActivity, MenuForEachSong.class).putExtra("position", position));
    }

    /**
     * The keys of SelectOptionsForSingleSong and DeSelectOptionsForSingleSong: each names what to
     * check or uncheck and carries the display position ("select" and "deselect" an int[]).
     */
    void selection(Intent intent) {
        Bundle extras = intent.getExtras();
        if (simpleAdapter3 == null || extras == null) return;
        int[] count = intent.getIntArrayExtra("next_and_previous_count");
        for (String key : extras.keySet()) {
            Object value = extras.get(key);
            switch (key) {
                case "select":
                    simpleAdapter3.setChecked((int[]) value);
                    break;
                case "deselect":
                    simpleAdapter3.setUnchecked((int[]) value);
                    break;
                case "select_all_next_songs":
                    simpleAdapter3.check_all_next_songs((Integer) value);
                    break;
                case "select_all_previous_songs":
                    simpleAdapter3.check_all_previous_songs((Integer) value);
                    break;
                case "select_all_between_this_and_next":
                    simpleAdapter3.check_all_between_this_and_next((Integer) value);
                    break;
                case "select_all_between_this_and_previous":
                    simpleAdapter3.check_all_between_this_and_previous((Integer) value);
                    break;
                case "select_next_and_previous_songs_by_count":
                    simpleAdapter3.check_next_songs_by_count((Integer) value, count[0]);
                    simpleAdapter3.check_previous_songs_by_count((Integer) value, count[1]);
                    break;
                case "deselect_all_next_songs":
                    simpleAdapter3.uncheck_all_next_songs((Integer) value);
                    break;
                case "deselect_all_previous_songs":
                    simpleAdapter3.uncheck_all_previous_songs((Integer) value);
                    break;
                case "Deselect_all_next_consecutively_selected_songs":
                    simpleAdapter3.uncheck_all_next_consecutively_selected_songs((Integer) value);
                    break;
                case "Deselect_all_previous_consecutively_selected_songs":
                    simpleAdapter3.uncheck_all_previous_consecutively_selected_songs((Integer) value);
                    break;
                case "deselect_next_and_previous_songs_by_count":
                    simpleAdapter3.uncheck_next_songs_by_count((Integer) value, count[0]);
                    simpleAdapter3.uncheck_previous_songs_by_count((Integer) value, count[1]);
                    break;
                default:
                    continue;
            }
            simpleAdapter3.notifyDataSetChanged();
        }
    }

    SongItem song_at(int position) {
        return simpleAdapter3 == null || position < 0 || position >= simpleAdapter3.getCount() ? null : simpleAdapter3.getItem(position);
    }

    /**
     * The checked songs, in the order they were checked.
     */
    ArrayList<SongItem> selected_songs() {
        ArrayList<SongItem> songs = new ArrayList<>();
        if (simpleAdapter3 != null)
            for (int actual : simpleAdapter3.get_selected_items()) songs.add(simpleAdapter3.getItemDirectly(actual));
        if (songs.isEmpty()) ShowToast.showToast(this, "Select songs first.");
        return songs;
    }

    /**
     * Options_For_All's actions on all the songs of the grid or on the checked ones.
     */
    void selected_action(String action, Intent intent) {
        if (simpleAdapter3 == null) return;
        if (action.equals("select_all") || action.equals("deselect_all")) {
            if (action.equals("select_all")) simpleAdapter3.setChecked(-1);
            else simpleAdapter3.setUnchecked(-1);
            simpleAdapter3.notifyDataSetChanged();
            return;
        }
        ArrayList<SongItem> songs = selected_songs();
        if (!songs.isEmpty())
            songs_action(action.equals("Delete_Selected") ? "delete" : action.equals("play_selected_at_the_same_time") ? "play_at_the_same_time"
                    : action.replace("_selected", ""), songs, intent);
    }

    /**
     * MenuForEachSong's and NowPlaying's actions on the song at a display position of the grid.
     */
    void song_action(String action, int position, Intent intent) {
        SongItem item = song_at(position);
        if (item == null) return;
        ArrayList<SongItem> songs = new ArrayList<>();
        songs.add(item);
        songs_action(action, songs, intent);
    }

    void songs_action(String action, final ArrayList<SongItem> songs, final Intent intent) {
        switch (action) {
            case "delete":
                operation(new Callable<String>() {
                    @Override
                    public String call() {
                        int deleted = 0;
                        for (SongItem item : songs) if (delete(item, intent, true)) deleted++;
                        return "Deleted: " + deleted + " of " + songs.size() + " songs.";
                    }
                });
                return;
            case "remove":
                final String list = current_list;
                for (SongItem item : songs) remove_from_list(item);
                secondary_thread_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (SongItem item : songs) File_Operations.remove_item_from_a_list(item, list);
                    }
                });
                break;
            case "hide":
                secondary_thread_handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (SongItem item : songs) File_Operations.save_to_list(item, "HIDDEN_SONGS", null);
                    }
                });
                // all songs are the device's songs less the hidden ones
                if (current_list.equals("all_songs")) for (SongItem item : songs) remove_from_list(item);
                break;
            case "share":
                boolean video = current_list.equals("VIDEO_SONGS");
                ArrayList<Uri> uris = new ArrayList<>();
                for (SongItem item : songs)
                    uris.add(ContentUris.withAppendedId(video ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, item.id));
                Intent send = uris.size() == 1 ? new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uris.get(0))
                        : new Intent(Intent.ACTION_SEND_MULTIPLE).putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
                send.setType(video ? "video/*" : "audio/*").addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                startActivity(Intent.createChooser(send, "Share with").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
                return;
            case "play_at_the_same_time":
                play_together(songs);
                return;
            case "bookmark":
                for (SongItem item : songs)
                    if (File_Operations.setBookmark(item, GetTimeSize.getTime(current_song_item != null && item.equals(current_song_item) ? current_position() : 0)))
                        simpleAdapter3.set_bookmarked(item);
                break;
        }
        update_main();
        General_Activity.post_on_secondary_thread(runnable);
    }

    void remove_from_list(SongItem item) {
        if (simpleAdapter3 == null) return;
        simpleAdapter3.remove(item);
        total_songs = simpleAdapter3.getCount();
    }

    /**
     * Runs a file operation on the secondary thread behind the Wait screen. The work returns the
     * message the user gets when it ends; finish is set then, which closes the Wait screen.
     */
    void operation(final Callable<String> work) {
        finish = false;
        startActivity(new Intent(this, Wait.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        General_Activity.post_on_secondary_thread(new Runnable() {
            @Override
            public void run() {
                String message;
                try {
                    message = work.call();
                } catch (Throwable e) {
                    log(e);
                    message = "The operation could not be completed.";
                }
                final String text = message;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        finish = true;
                        if (Wait.wait != null) Wait.wait.finish();
                        update_main();
                        update_now_playing();
                        General_Activity.post_on_secondary_thread(runnable);
                        ShowToast.showToast(MusicService.this, text);
                        handle_notification_posting(text, "operation");
                    }
                });
            }
        });
    }

    /**
     * Deletes the song's file (through the document tree when the path cannot, which asks for
     * access and then re-sends the reply) and its records; flag: take it out of the grid too.
     */
    boolean delete(final SongItem item, Intent reply, boolean flag) {
        File file = new File(item.path_to_the_file);
        refresh = true;
        boolean deleted = File_Operations.deleteFile(file);
        if (!deleted && file.exists()) {
            DocumentFile document = new Document_File().getDocumentFile(file, reply);
            deleted = document != null && document.delete();
        }
        if (!deleted) return false;
        File_Operations.remove_item_from_all_lists(item);
        MediaScannerConnection.scanFile(this, new String[]{item.path_to_the_file}, null, null);
        if (flag) handler.post(new Runnable() {
            @Override
            public void run() {
                remove_from_list(item);
            }
        });
        return true;
    }

    /**
     * Rename asks for the song's full name ("caller"="Rename").
     */
    void rename_caller(int position) {
        SongItem item = song_at(position);
        Rename rename = Rename.rename;
        if (item == null || rename == null) return;
        rename.NAME = item.filename;
        rename.setText();
    }

    void rename(int position, final String new_name, final Intent intent) {
        final SongItem item = song_at(position);
        if (item == null || TextUtils.isEmpty(new_name) || new_name.equals(item.filename)) return;
        operation(new Callable<String>() {
            @Override
            public String call() {
                return rename_file(item, new_name, intent) ? "Renamed the song to\n" + new_name : "Could not rename the song.";
            }
        });
    }

    /**
     * Multi_Rename: each checked song gets a new name made from its name less the extension, which
     * it keeps. A song whose new name is empty, the same or taken keeps its name.
     */
    void rename_selected(final String action, final Intent intent) {
        final ArrayList<SongItem> songs = selected_songs();
        if (songs.isEmpty()) return;
        operation(new Callable<String>() {
            @Override
            public String call() {
                int renamed = 0;
                for (int i = 0; i < songs.size(); i++) {
                    SongItem item = songs.get(i);
                    int dot = item.filename.lastIndexOf('.');
                    String name = dot == -1 ? item.filename : item.filename.substring(0, dot), extension = item.filename.substring(name.length());
                    switch (action) {
                        case "rename_selected_with_preAdd_postAdd":
                            name = intent.getStringExtra("preAdd") + name + intent.getStringExtra("postAdd");
                            break;
                        case "rename_selected_with_matching":
                            name = name.replaceAll("(?i)" + Pattern.quote(intent.getStringExtra("match")), Matcher.quoteReplacement(intent.getStringExtra("replace_with")));
                            break;
                        case "rename_selected_with_complete_replacement":
                            name = intent.getStringExtra("replacement") + (songs.size() > 1 ? " " + (i + 1) : "");
                            break;
                        default:
                            name = name.replaceAll("[.0-9 ]", "");
                    }
                    if (!name.trim().isEmpty() && rename_file(item, name + extension, intent)) renamed++;
                }
                return "Renamed: " + renamed + " of " + songs.size() + " songs.";
            }
        });
    }

    /**
     * Renames the song's file in its folder, never over another file.
     */
    boolean rename_file(SongItem item, String new_name, Intent reply) {
        File file = new File(item.path_to_the_file), to = new File(file.getParentFile(), new_name);
        if (to.exists()) return false;
        boolean renamed = File_Operations.renameFile(file, new_name);
        if (!renamed && file.exists()) {
            refresh = true;
            DocumentFile document = new Document_File().getDocumentFile(file, reply);
            renamed = document != null && document.renameTo(new_name);
        }
        if (renamed) moved(item, to.getPath());
        return renamed;
    }

    /**
     * The song is now at another path: its records, the last positions and the media store follow.
     */
    void moved(SongItem item, String new_path) {
        String old_path = item.path_to_the_file;
        item.path_to_the_file = new_path;
        item.filename = new File(new_path).getName();
        File_Operations.update_item(item, old_path);
        MediaScannerConnection.scanFile(this, new String[]{old_path, new_path}, null, null);
    }

    /**
     * Copy_Song's reply: copies or moves the song at "position" (or the checked songs), or saves
     * their album art, into the folder "target" or the document tree "target_uri".
     */
    void copy_move(String action, int position, final Intent intent) {
        final ArrayList<SongItem> songs;
        if (action.endsWith("_selected") || action.equals("save_album_arts")) songs = selected_songs();
        else {
            songs = new ArrayList<>();
            if (song_at(position) != null) songs.add(song_at(position));
        }
        if (songs.isEmpty()) return;
        final String kind = action.startsWith("copy") ? "copy" : action.startsWith("move") ? "move" : "art";
        final String target = intent.getStringExtra("target"), target_uri = intent.getStringExtra("target_uri");
        final String folder = target != null ? target : folder_of(target_uri, intent.getStringArrayListExtra("roots"));
        operation(new Callable<String>() {
            @Override
            public String call() {
                int done = 0;
                for (SongItem item : songs) if (copy_move(kind, item, target, target_uri, folder, intent)) done++;
                return (kind.equals("copy") ? "Copied" : kind.equals("move") ? "Moved" : "Saved the album art of") + ": " + done + " of " + songs.size() + " songs.";
            }
        });
    }

    boolean copy_move(String kind, SongItem item, String target, String target_uri, String folder, Intent reply) {
        String path = item.path_to_the_file;
        if (kind.equals("art")) {
            String name = (TextUtils.isEmpty(item.title) ? item.filename : item.title).replace('/', '_') + ".png";
            return target != null ? File_Operations.save_bitmap(this, getAlbumImage(path), name, target, reply)
                    : File_Operations.save_bitmap_to_the_target_uri_location(this, name, getAlbumImage(path), target_uri);
        }
        boolean done = kind.equals("copy")
                ? (target != null ? File_Operations.copyFile(this, path, target, reply) : File_Operations.copyFile_with_uri(this, path, target_uri))
                : (target != null ? File_Operations.moveFile(this, path, target, reply) : File_Operations.moveFile_with_uri(this, path, target_uri, reply));
        if (!done || folder == null) return done;
        String new_path = new File(folder, new File(path).getName()).getPath();
        if (kind.equals("move")) moved(item, new_path);
        else MediaScannerConnection.scanFile(this, new String[]{new_path}, null, null);
        return true;
    }

    /**
     * The folder of a document tree: "primary" is the device's storage, another volume is the
     * storage root of its name that Copy_Song found. Null when not known.
     */
    static String folder_of(String target_uri, ArrayList<String> roots) {
        try {
            String[] id = DocumentsContract.getTreeDocumentId(Uri.parse(target_uri)).split(":", 2);
            if (id[0].equalsIgnoreCase("primary")) return new File(Environment.getExternalStorageDirectory(), id[1]).getPath();
            for (String root : roots) if (new File(root).getName().equalsIgnoreCase(id[0])) return new File(root, id[1]).getPath();
        } catch (Throwable e) {
            log(e);
        }
        return null;
    }

    /**
     * PlayAfter: the song, or the checked songs, go that many songs after the playing one.
     */
    void place_after(int position, int place_after) {
        if (simpleAdapter3 != null) placed(song_at(position) != null && simpleAdapter3.place_after(position, place_after));
    }

    void place_selected_after(int place_after) {
        if (simpleAdapter3 != null) placed(simpleAdapter3.place_checked_songs_after_current_song(place_after));
    }

    void placed(boolean placed) {
        if (!placed) ShowToast.showToast(this, simpleAdapter3.getPosition_for_selection() == -1 ? "Play a song first." : "Could not place the songs there.");
        update_main();
        General_Activity.post_on_secondary_thread(runnable);
    }

    /**
     * A long press on a bookmark chip ("option"="remove_by_time") removes that bookmark.
     */
    void bookmark(String option, int position, String time) {
        SongItem item = song_at(position);
        if (item == null || !"remove_by_time".equals(option)) return;
        if (File_Operations.removeBookmark(item, time) && TextUtils.isEmpty(item.extra)) simpleAdapter3.remove_bookmarked(item);
        simpleAdapter3.notifyDataSetChanged();
    }

    /**
     * The grid shows the bookmarks of each song (the bookmarked songs' records) as chips.
     */
    void show_bookmarks() {
        ArrayList<SongItem> bookmarked = File_Operations.get_as("BOOKMARKED SONGS")[0];
        for (SongItem item : simpleAdapter3.getList()) {
            int i = bookmarked.indexOf(item);
            if (i != -1) item.extra = bookmarked.get(i).extra;
        }
        simpleAdapter3.set_bookmarked(bookmarked);
    }

    /**
     * Answers Properties_for_single_song with the details of the song at "position".
     */
    void properties_for_single_song(int position) {
        Properties_for_single_song screen = Properties_for_single_song.properties_for_single_song;
        SongItem item = song_at(position);
        if (screen == null || item == null) return;
        screen.set(getAlbumImage(item.path_to_the_file), item.filename, item.path_to_the_file, item.title, item.artist, item.album, item.size2,
                item.duration2, new SimpleDateFormat("EEEE, hh:mm:ss a, d MMMM yyyy", Locale.getDefault()).format(new Date(item.date_added * 1000)));
    }

    final ArrayList<SongItem> to_play_together = new ArrayList<>();

    /**
     * The songs join NowPlaying's simultaneous players and play beside the main player, once
     * NowPlaying shows them.
     */
    void play_together(ArrayList<SongItem> songs) {
        NowPlaying.songItemArrayList.addAll(songs);
        to_play_together.addAll(songs);
        if (NowPlaying.nowPlaying == null) startActivity(new Intent(this, NowPlaying.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        else start_together();
    }

    /**
     * NowPlaying is up ("caller"="Now Playing"): the songs put beside the main player start in
     * their slots (a song past the sixth waits for a free slot).
     */
    void start_together() {
        NowPlaying nowPlaying = NowPlaying.nowPlaying;
        if (nowPlaying == null || to_play_together.isEmpty()) return;
        nowPlaying.initialize();
        nowPlaying.play_simultaneously();
        for (SongItem item : to_play_together) {
            switch (NowPlaying.songItemArrayList.lastIndexOf(item)) {
                case 0:
                    NowPlaying.play1();
                    break;
                case 1:
                    NowPlaying.play2();
                    break;
                case 2:
                    NowPlaying.play3();
                    break;
                case 3:
                    NowPlaying.play4();
                    break;
                case 4:
                    NowPlaying.play5();
                    break;
                case 5:
                    NowPlaying.play6();
                    break;
            }
        }
        to_play_together.clear();
    }

    /**
     * A new song: the A-B points of the last one go, a count of repeats for each song starts
     * again, and the song starts where the part to play starts.
     */
    void song_loaded() {
        if (a_to_b_repeat) {
            point_a = point_b = 0;
            a_to_b_repeat = false;
            if (!repeat_created_by_the_user) repeat = false;
            a_b_labels();
        }
        if (repeat_each_song_for_count && Repeat_Story != null) Repeat_Story[3] = repeat_count_elapsed = 0;
        if (position < part_to_play()[0]) seek(part_to_play()[0]);
    }

    /**
     * While playing: back to A on reaching B, and the end of the part to play ends the song.
     */
    void check_position(int position) {
        int end = part_to_play()[1];
        if (a_to_b_repeat && point_a < point_b && position >= point_b) seek(point_a);
        else if (end < duration && position >= end) {
            mediaPlayer.pause();
            handler.post(new Runnable() {
                @Override
                public void run() {
                    song_finished();
                }
            });
        }
    }

    /**
     * At the end of a song: A-B repeat plays from A again; a repeat plays the song again, and a
     * counted one only until its count is done. False lets playback move on.
     */
    boolean repeat_on_completion() {
        if (!a_to_b_repeat) {
            if (!repeat) return false;
            if (repeat_count > 0 && repeat_count_elapsed >= repeat_count) {
                if (!repeat_each_song_for_count) {
                    repeat = repeat_created_by_the_user = false;
                    repeat_count = repeat_count_elapsed = 0;
                    Repeat_Story = null;
                    notification_update();
                }
                return false;
            }
            if (repeat_count > 0) {
                repeat_count_elapsed++;
                if (Repeat_Story != null) Repeat_Story[3] = repeat_count_elapsed;
                notification_update();
            }
        }
        seek(a_to_b_repeat ? point_a : part_to_play()[0]);
        play();
        return true;
    }

    /**
     * The part of the song that plays, {start, end} in ms: the whole song, or the middle part
     * Play_Middle_Part sets (the later of its two starts, the earlier of its two ends).
     */
    int[] part_to_play() {
        int start = Math.max((int) ((long) duration * start_percentage / 100), start_after_time);
        int end = Math.min((int) ((long) duration * end_percentage / 100), duration - end_before_time);
        return middle_part && start < end ? new int[]{start, end} : new int[]{0, duration};
    }

    /**
     * The speed and pitch SpeedVoice set go to the playing song (a paused player would start).
     */
    void apply_playback_params() {
        if (Build.VERSION.SDK_INT < 23 || !isPlaying()) return;
        try {
            mediaPlayer.setPlaybackParams(playbackParams);
        } catch (Throwable e) {
            log(e);
        }
    }

    /**
     * A at the playing position; B stays where it is, or is the end of the song.
     */
    void point_a() {
        if (current_song_item == null) return;
        point_a = current_position();
        if (point_b == 0) point_b = duration;
        a_to_b_repeat = repeat = true;
        notification_update();
    }

    /**
     * B at the playing position; playback goes back to A (the start if A is not set).
     */
    void point_b() {
        if (current_song_item == null) return;
        point_b = current_position();
        a_to_b_repeat = repeat = true;
        notification_update();
    }

    /**
     * AutoCompleteAToB's gap: A at the playing position, B gap ms later.
     */
    void auto_complete_point_a(int gap) {
        if (current_song_item == null) return;
        point_a = current_position();
        point_b = Math.min(point_a + gap, duration);
        a_to_b_repeat = repeat = true;
        notification_update();
    }

    /**
     * AutoCompleteAToB's gap: B at the playing position, A gap ms before.
     */
    void auto_complete_point_b(int gap) {
        if (current_song_item == null) return;
        point_b = current_position();
        point_a = Math.max(point_b - gap, 0);
        a_to_b_repeat = repeat = true;
        notification_update();
    }

    /**
     * The A and B buttons' labels: the time of each point that is set.
     */
    void a_b_labels() {
        a = point_a != 0 ? "A " + GetTimeSize.getTime(point_a) : "A";
        b = point_b != 0 && point_b != duration ? "B " + GetTimeSize.getTime(point_b) : "B";
    }

    /**
     * Reads Play_Middle_Part's settings (at the start and when the screen closes).
     */
    void play_middle_part_only() {
        middle_part = (boolean) Settings.get_as("play_middle_part_only", "b", false);
        start_percentage = (int) Settings.get_as("play_middle_part_only_start_percentage", "i", 0);
        end_percentage = (int) Settings.get_as("play_middle_part_only_end_percentage", "i", 100);
        start_after_time = (int) Settings.get_as("play_middle_part_only_start_after_time", "i", 0);
        end_before_time = (int) Settings.get_as("play_middle_part_only_end_before_time", "i", 0);
    }

    /**
     * The repeat of each song (plain or counted) RepeatSongs saved comes back at the start.
     */
    void restore_repeat() {
        if ((boolean) Settings.get_as("repeat_each_song", "b", false)) Repeat_Story = new int[]{0, 1, 0, 0, 0};
        else if ((boolean) Settings.get_as("repeat_each_song_for_count", "b", false))
            Repeat_Story = new int[]{0, 0, 1, 0, (int) Settings.get_as("repeat_count", "i", 0)};
        else return;
        repeat_count = Repeat_Story[4];
        repeat_each_song = Repeat_Story[1] == 1;
        repeat_each_song_for_count = Repeat_Story[2] == 1;
        repeat = repeat_created_by_the_user = (boolean) Settings.get_as("repeat", "b", false);
    }

    /**
     * The positions save() joined with commas.
     */
    static ArrayList<Integer> positions(String text) {
        ArrayList<Integer> positions = new ArrayList<>();
        if (!text.isEmpty()) for (String position : text.split(",")) positions.add(Integer.valueOf(position));
        return positions;
    }

    /**
     * From a display position of the playing list on, going by step, the first song
     * Skip_Small_and_Big_one's rule lets play (a longest duration of 0 sets no limit); -1 or the
     * count when there is none.
     */
    int not_skipped(int position, int step) {
        if (!(boolean) Settings.get_as("skip_small_and_big_one", "b", false)) return position;
        int shortest = (int) Settings.get_as("skip_shorter_than", "i", 0), longest = (int) Settings.get_as("skip_longer_than", "i", 0);
        for (; position >= 0 && position < playing.getCount(); position += step) {
            long duration = playing.getItem(position).duration;
            if (duration >= shortest && (longest == 0 || duration <= longest)) break;
        }
        return position;
    }

    void speed(float speed) {
        playbackParams.setSpeed(speed);
        apply_playback_params();
    }

    void voice(float voice) {
        playbackParams.setPitch(voice);
        apply_playback_params();
    }

    void voice_speed(float amount) {
        playbackParams.setSpeed(amount).setPitch(amount);
        apply_playback_params();
    }

    /**
     * At the end of a song: a timed stop that waited for it stops now; Sleep_Timer's count of songs
     * goes on, and stops playback when it is reached. True stops playback.
     */
    boolean stop_on_completion() {
        if (stop_for_time && System.currentTimeMillis() >= target_time_millis) {
            sleep_time_reached();
            return true;
        }
        if (!sleep_for_playback_count) return false;
        playback_count_elapsed++;
        if (playback_count_story != null) playback_count_story[0] = playback_count_elapsed;
        boolean stop = playback_count_elapsed >= playback_count;
        if (stop) {
            sleep_for_playback_count = false;
            playback_count = playback_count_elapsed = 0;
            playback_count_story = null;
            pause();
        }
        update_playback_counter();
        return stop;
    }

    /**
     * The end of the playing list: the alerts Led_Vibrator_Flash turned on run; playback goes on with
     * the next alternative list (PlayFromAlternativeList) when this list is one of them, or else with
     * the lists chosen in ListFinishes, one after another, shown in the grid. False starts this list again.
     */
    boolean list_finished() {
        Song_List list = new Song_List(current_list2);
        handle_notification_posting((list.isFolderList() ? list.getPath_to_the_folder() : current_list2) + " has finished", "list");
        boolean alternative = playLists != null && playLists.contains(list);
        ArrayList<Song_List> lists = alternative ? playLists : playLists2;
        if (lists == null || lists.isEmpty()) return false;
        int next = lists.indexOf(list) + 1;
        if (alternative) next %= lists.size();
        else if (next >= lists.size()) return false;
        show_list(lists.get(next).getFull_name(), null);
        playing = simpleAdapter3;
        int position = 0;
        if (alternative && !(boolean) Settings.get_as("alternative_play_from_the_beginning", "b", true)) {
            position = simpleAdapter3.findListPosition(simpleAdapter3.get_actual_position_from_file_path(
                    File_Operations.get_value_for_a_key("last_position_for_" + current_list, "")));
            if (position == simpleAdapter3.getCount() - 1) position = 0; // a list left at its last song had finished
        }
        play_song(not_skipped(Math.max(position, 0), 1));
        return true;
    }

    /**
     * The time left to a timed stop, in the sleep text of the main and now-playing screens.
     */
    void update_sleep_text() {
        if (!stop_for_time) return;
        long left = target_time_millis - System.currentTimeMillis();
        String text = left > 0 ? "Stopping in " + GetTimeSize.getTime(left + 999) : "Stopping after this song";
        if (MainActivity.mainActivity != null) MainActivity.mainActivity.sleep_text_view.setText(text);
        if (NowPlaying.nowPlaying != null) NowPlaying.nowPlaying.sleep_text_view.setText(text);
    }

    /**
     * The sleep indicators of the started screens, as Sleep_Timer refreshes them.
     */
    void update_playback_counter() {
        if (MainActivity.is_in_started_state) MainActivity.mainActivity.update_playback_counter();
        if (NowPlaying.now_playing_is_in_started_state) NowPlaying.nowPlaying.update_playback_counter();
        update_sleep_text();
    }

    /**
     * Sleep_Timer's count-down or clock time: playback stops at "time" (epoch ms).
     */
    void stop_for_time(long time) {
        stop_for_time = true;
        target_time_millis = time;
        handler.removeCallbacks(sleep_runnable);
        handler.postDelayed(sleep_runnable, Math.max(0, time - System.currentTimeMillis()));
        update_playback_counter();
    }

    /**
     * The time has come: playback stops, or, to finish the current song first, stops at its end
     * (stop_on_completion). A cancel on a screen clears only the flags, so nothing happens then.
     */
    void sleep_time_reached() {
        if (!stop_for_time) return;
        if (sleep_after_current_song_finishes && isPlaying()) {
            update_sleep_text();
            return;
        }
        stop_for_time = false;
        target_time_millis = 0;
        pause();
        update_playback_counter();
    }

    /**
     * Tells the user that an operation ("operation") or the playing list ("list") has finished, as
     * Led_Vibrator_Flash's <type>_finish_led, _vibrate and _sound keys say.
     */
    void handle_notification_posting(String text, String type) {
        String key = type + "_finish_";
        try {
            if ((Boolean) Settings.get_as(key + "vibrate", "b", false)) {
                long[] pattern = new long[2 * (Integer) Settings.get_as("vibration_count", "i", 3)];
                long length = (Integer) Settings.get_as("vibration_duration", "i", 1000);
                for (int i = 1; i < pattern.length; i++) pattern[i] = length; // no wait, then on, off, on ...
                ((Vibrator) getSystemService(VIBRATOR_SERVICE)).vibrate(pattern, -1);
            }
            android.media.Ringtone ringtone = (Boolean) Settings.get_as(key + "sound", "b", false)
                    ? RingtoneManager.getRingtone(this, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI) : null;
            if (ringtone != null) ringtone.play(); // none when the device has no notification tone
            if ((Boolean) Settings.get_as(key + "led", "b", false)) {
                int light = (Integer) Settings.get_as("led_light_duration", "i", 10000);
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                Notification.Builder builder = new Notification.Builder(this);
                if (Build.VERSION.SDK_INT >= 26) {
                    NotificationChannel channel = new NotificationChannel("alerts", "Alerts", NotificationManager.IMPORTANCE_DEFAULT);
                    channel.enableLights(true);
                    channel.setSound(null, null);
                    manager.createNotificationChannel(channel);
                    builder = new Notification.Builder(this, "alerts");
                }
                manager.notify(2, builder.setSmallIcon(R.drawable.app_icon).setContentText(text).setLights(Color.WHITE, light, 0).build());
                handler.removeCallbacks(led_off);
                handler.postDelayed(led_off, light);
            }
        } catch (Throwable e) {
            log(e);
        }
    }

    final Runnable led_off = new Runnable() {
        @Override
        public void run() {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).cancel(2);
        }
    };

    /**
     * The brightness task (on the secondary thread): with separate day and night settings it works out
     * which period the clock is in from the start times Screen_Settings keeps, and comes back at the next
     * start time; then the main screen applies the profile.
     */
    void apply_brightness() {
        if (!(Boolean) Settings.get_as("day_night_same", "b", true)) {
            String time1 = Settings.get("day_start_time", "6:30"), am_pm = Settings.get("day_start_am_pm", "am");
            String time2 = Settings.get("night_start_time", "7:00"), am_pm2 = Settings.get("night_time_am_pm", "pm");
            day = GetTimeSize.within_given_period(time1, am_pm, time2, am_pm2);
            long next = day ? GetTimeSize.get_time_value_in_milliseconds_from_clockTimeText(time2, am_pm2)
                    : GetTimeSize.get_time_value_in_milliseconds_from_clockTimeText(time1, am_pm);
            General_Activity.post_delayed_on_secondary_thread(brightness, next - System.currentTimeMillis());
        }
        General_Activity.post_on_main_thread(screen_settings);
    }

    static final Runnable screen_settings = new Runnable() {
        @Override
        public void run() {
            if (MainActivity.mainActivity != null) MainActivity.mainActivity.screen_settings_code_onCreate();
        }
    };

    /**
     * "Remind me in fifteen minutes" has come round: the donation screen opens again, as
     * App.nextPurchaseRunnable opens it, or on the next return to the main screen.
     */
    void donate() {
        if (MainActivity.mainActivity != null && MainActivity.is_in_started_state)
            MainActivity.mainActivity.startActivity(Donate_The_Developer_And_Or_See_Ads.class);
        else App.nextPurchaseTimeOccurred = true;
    }

    /**
     * The app store's page of the package, or the same page on the web where no store app is installed.
     */
    static void open_play_store_to_show_app(Context context, String package_name) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + package_name)));
        } catch (android.content.ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + package_name)));
        }
    }
}
