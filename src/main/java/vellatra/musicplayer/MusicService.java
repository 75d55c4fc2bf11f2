package vellatra.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;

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

    // sleep timer
    static boolean stop_for_time, sleep_for_playback_count, sleep_after_current_song_finishes;
    static long target_time_millis;
    static int playback_count, playback_count_elapsed;
    static int[] playback_count_story;
    static boolean volume_reduced_due_to_focus_change;

    SimpleAdapter3 simpleAdapter3;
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
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                song_finished();
            }
        });
        File_Operations.moveBackUp();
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
        start_services();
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
     * is read once; later calls only attach the grid again, so the song goes on.
     */
    void start_main(Uri data) {
        if (simpleAdapter3 == null) {
            show_list(current_list, null);
            restore();
        } else {
            attach_views();
            update_main();
        }
        if (data != null) handle_action_view(data);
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
        simpleAdapter3 = new SimpleAdapter3(songs, this, R.layout.layout_for_list_view, from) {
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
        total_songs = songs.size();
        if (current_song_item != null)
            simpleAdapter3.setPosition_for_selection_directly(simpleAdapter3.get_actual_position_from_file_path(current_song_item.path_to_the_file));
        list_loaded();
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
        simpleAdapter3.setPosition_for_selection_directly(simpleAdapter3.get_actual_cursor_position(display_position));
        load(simpleAdapter3.getItem(display_position), 0, true);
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
        update_main();
        update_now_playing();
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
     * The next song of the grid's order, the first one after the last.
     */
    void next(boolean song_finished) {
        if (simpleAdapter3 == null || simpleAdapter3.getCount() == 0) return;
        int next = simpleAdapter3.getPosition_for_selection() + 1;
        if (next >= simpleAdapter3.getCount()) {
            if (song_finished && list_finished()) return;
            next = 0;
        }
        play_song(next);
    }

    void previous() {
        if (simpleAdapter3 == null || simpleAdapter3.getCount() == 0) return;
        int previous = simpleAdapter3.getPosition_for_selection() - 1;
        play_song(previous < 0 ? simpleAdapter3.getCount() - 1 : previous);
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
                .build();
    }

    static void log(Object o) {
        if (o instanceof Throwable) Log.e("MusicService", "", (Throwable) o);
        else Log.d("MusicService", "" + o);
    }

    // ---------------------------------------------------------------- parts of the later issues

    void handle_action_view(Uri uri) { // issue 4
    }

    Bitmap getAlbumImage(String path) { // issue 4
        return null;
    }

    void notification_update() { // issue 4
    }

    void bring_app_to_front() { // issue 4
    }

    void start_services() { // issue 5
    }

    void stop_services() { // issue 5
    }

    boolean request_audio_focus() { // issue 5
        return true;
    }

    void audio_focus_changed(int focusChange) { // issue 5
    }

    void shake_the_phone() { // issue 5
    }

    ArrayList<SongItem> read_other_list(Song_List song_list) { // issue 6
        return new ArrayList<>();
    }

    void list_loaded() { // issue 6
    }

    void apply_columns() { // issue 6
    }

    void reload() { // issue 6
    }

    void show_list_at_given_position_and_play(String name, String path, Object playback_pos) { // issue 6
    }

    void adjust_columns(boolean add, String type) { // issue 6
    }

    void set_number_of_columns(int number) { // issue 6
    }

    void add_to_play_lists(int position, ArrayList<String> lists) { // issue 6
    }

    void add_selected_to_play_lists(ArrayList<String> lists) { // issue 6
    }

    void add_to_history() { // issue 6
    }

    void properties_of_the_list() { // issue 6
    }

    void row_clicked(View view, int position) { // issue 7
    }

    void selection(Intent intent) { // issue 7
    }

    void selected_action(String action, Intent intent) { // issue 7
    }

    void song_action(String action, int position, Intent intent) { // issue 7
    }

    boolean delete(SongItem item, Intent reply, boolean flag) { // issue 7
        return false;
    }

    void rename_caller(int position) { // issue 7
    }

    void rename(int position, String new_name, Intent intent) { // issue 7
    }

    void rename_selected(String action, Intent intent) { // issue 7
    }

    void copy_move(String action, int position, Intent intent) { // issue 7
    }

    void place_after(int position, int place_after) { // issue 7
    }

    void place_selected_after(int place_after) { // issue 7
    }

    void bookmark(String option, int position, String time) { // issue 7
    }

    void properties_for_single_song(int position) { // issue 7
    }

    void song_loaded() { // issue 8
    }

    void check_position(int position) { // issue 8
    }

    boolean repeat_on_completion() { // issue 8
        return false;
    }

    void apply_playback_params() { // issue 8
    }

    void point_a() { // issue 8
    }

    void point_b() { // issue 8
    }

    void auto_complete_point_a(int gap) { // issue 8
    }

    void auto_complete_point_b(int gap) { // issue 8
    }

    void play_middle_part_only() { // issue 8
    }

    void speed(float speed) { // issue 8
    }

    void voice(float voice) { // issue 8
    }

    void voice_speed(float amount) { // issue 8
    }

    boolean stop_on_completion() { // issue 9
        return false;
    }

    boolean list_finished() { // issue 9
        return false;
    }

    void update_sleep_text() { // issue 9
    }

    void stop_for_time(long time) { // issue 9
    }

    void sleep_time_reached() { // issue 9
    }

    void handle_notification_posting(String text, String type) { // issue 9
    }

    void apply_brightness() { // issue 10
    }

    void donate() { // issue 10
    }

    static void open_play_store_to_show_app(Context context, String package_name) { // issue 10
    }
}
