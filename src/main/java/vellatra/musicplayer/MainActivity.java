/*
 * Runs the player's main screen: it finds its views, hands the grid, seek bar, search box and
 * song-index label to MusicService through static fields, and turns button clicks into intents for
 * MusicService or launches of other screens. Once storage permission is held,
 * onRequestPermissionsResult starts MusicService with the launching intent's data and wires the
 * scrolling, seeking and volume buttons. A shared number pad edits one of four fields at a time,
 * chosen by static flags. The close button writes the result back as a seek position or as saved
 * forward and reverse steps. Service state is read back by update_ui, update_list, update_a_b and
 * update_playback_counter to redraw indicators, and recent searches are kept in Settings as one
 * joined string.
 */
package vellatra.musicplayer;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

/**
 * Implements the permission callback so that onCreate can also call onRequestPermissionsResult
 * directly when the permission is already held, sending both routes through one startup path.
 */
public class MainActivity extends General_Activity implements ActivityCompat.OnRequestPermissionsResultCallback {

  /* GRANT PERMISSION */
  private final String[] permission = {Manifest.permission.WRITE_EXTERNAL_STORAGE};
  /**
   * Select which field the shared number keys edit: the playback position, the forward step, the
   * reverse step or the song index. The mode buttons in onClick set one flag and clear the others.
   * Each digit case tests them in the order time, forward_time, reverse_time, song_index, so the
   * first true flag decides. Being static, they keep their values when the activity is recreated.
   */
  private static boolean time, forward_time, reverse_time, song_index;
  TextView sleep_text_view;
  /**
   * Holds the current instance. It is assigned after onCreate's view setup and cleared in
   * onDestroy only when the activity finishes for good, so a configuration change leaves it set
   * until the next onCreate overwrites it. update_a_b reaches repeat_indicator through it.
   */
  static MainActivity mainActivity;
  private DottedSeekBar dottedSeekBar;
  static String search_text = "";
  EditText editText;
  /**
   * time_ is the editable position label, and playback_time refers to the same view for the seek
   * bar listener. timeText shows the song length text that update_ui receives as time3, and the
   * time-mode digit cases parse it back into a number.
   */
  private TextView timeText, playback_time, time_, songIndex, play_lists;
  TextView forward_time_, reverse_time_, volume_level, total_songs;
  /**
   * The list buttons that update_list colours: one gets the background colour and the rest are
   * white.
   */
  private TextView hidden_songs, completely_played, recently_played, bookmarked_songs, ringtones, all_songs,video_songs,show_folder_list;
  private View time_numbers;
  HorizontalScrollView horizontalScrollView;
  /**
   * Derived in onCreate as screen width minus 10 dp. For example, a 1080 px wide screen at density
   * 3 gives 1080 - 30 = 1050 px. The p and n buttons subtract it from the width of the
   * next_previous strip to get their scroll distance.
   */
  private int scrollMargin;
  private GridView gridView = null;
  /**
   * 31 dp converted to pixels in onCreate, for example 62 px at density 2. Page scrolls of the
   * grid move by its height minus this amount, so part of the last row stays in view.
   */
  private float scrollStep = 0f;
  private InputMethodManager inputMethodManager;
  /**
   * time_text caches the number parsed from the duration text, and total_time holds the text it
   * was parsed from. The digit cases reparse only when timeText shows different text, so repeated
   * key presses within one song reuse the cached value.
   */
  private int time_text;
  private String total_time = "";
  /**
   * True from onCreate or onRestart until onStop or onDestroy. Other classes can read it because
   * it is static.
   */
  static boolean is_in_started_state;
  private BroadcastReceiver volume_change_receiver;
  /**
   * Sent unchanged as the extra value when point A or point B is picked in auto-complete mode. It
   * stays -1 until other code assigns a value.
   */
  static int auto_complete_a_to_b_repeat_gap = -1;
  /**
   * portrait is recomputed in each onCreate and is true for any orientation other than landscape,
   * including an undefined one. auto_complete_a_to_b_repeat switches the point_a and point_b click
   * cases between auto-complete and manual behaviour.
   */
  static boolean portrait, auto_complete_a_to_b_repeat;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The layout has to be set before any findViewById call below, which would otherwise return
    // null.
    setContentView(R.layout.linear_listview_test2);

    // speed_and_voice is made visible only from Android M on; on older versions it keeps the
    // visibility the layout gives it.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
      findViewById(R.id.speed_and_voice).setVisibility(View.VISIBLE);
    }
    scrollStep = 31 * getResources().getDisplayMetrics().density;
    // Opening the licence screen does not end this method: the rest of onCreate still runs, and
    // this activity stays beneath the new one.
    if (App.verify_licence) {
      startActivity(LicenceVerification.class);
    }
    inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    time_ = findViewById(R.id.time);
    forward_time_ = findViewById(R.id.forward_time);
    reverse_time_ = findViewById(R.id.reverse_time);
    time_numbers = findViewById(R.id.time_numbers);
    int w = getResources().getDisplayMetrics().widthPixels;
    scrollMargin = (int) (w - (10 * getResources().getDisplayMetrics().density));
    gridView = findViewById(R.id.grid_view);

    // Each orientation has its own saved column count. The default -1 equals GridView.AUTO_FIT,
    // which lets the grid fit as many columns as the width allows.
    portrait = getResources().getConfiguration().orientation != Configuration.ORIENTATION_LANDSCAPE;
    if (portrait) {
      int number_of_columns_for_portrait = (int) Settings.get_as("number_of_columns_for_portrait", "i", -1);
      gridView.setNumColumns(number_of_columns_for_portrait);
    } else {
      int number_of_columns_for_landscape = (int) Settings.get_as("number_of_columns_for_landscape", "i", -1);
      gridView.setNumColumns(number_of_columns_for_landscape);
    }

    sleep_text_view = findViewById(R.id.sleep_indicator_text_view);
    play_lists = findViewById(R.id.play_lists);
    hidden_songs = findViewById(R.id.hidden_songs);
    completely_played = findViewById(R.id.completely_played);
    recently_played = findViewById(R.id.recently_played);
    bookmarked_songs = findViewById(R.id.bookmarked_songs);
    ringtones = findViewById(R.id.ringtones);
    video_songs=findViewById(R.id.video_songs);
    show_folder_list=findViewById(R.id.show_folder_list);
    all_songs = findViewById(R.id.all_songs);

    // The AudioManager lives in a static field of MusicService and is created here only if nothing
    // has set it yet. The volume label and buttons below can then use it before the service runs.
    if (MusicService.audioManager == null) {
      MusicService.audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
    }
    // Rewrites the volume label as " (n)" with the music stream level, for example " (7)",
    // whenever the volume broadcast arrives. The view is looked up again on each broadcast.
    volume_change_receiver = new BroadcastReceiver() {
      @Override
      public void onReceive(Context context, Intent intent) {
        TextView volume_level = findViewById(R.id.volume_level);
        volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
      }
    };

    // A registration failure is swallowed so the screen still opens. onStop unregisters the
    // receiver and onRestart registers it again, which keeps one registration for each visible
    // period.
    try {
      registerReceiver(volume_change_receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    } catch (Throwable e) {
    }

    editText = findViewById(R.id.search);
    // Gaining focus shows the saved searches from the start of the strip. Losing focus hides them,
    // saves the typed text as a recent search, empties the suggestion chips and runs
    // MusicService.runnable on the service's secondary handler.
    editText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          findViewById(R.id.recent_searches).setVisibility(View.VISIBLE);
          try {
            findViewById(R.id.clear_search).setVisibility(View.VISIBLE);
          } catch (Throwable e) {
          }
          showRecentSearches();
          HorizontalScrollView scrollView = findViewById(R.id.recent_searches_container);
          // saveSearch stores the newest entry first, so scrolling to x = 0 brings the latest
          // search into view.
          scrollView.scrollTo(0, 0);
        } else {
          findViewById(R.id.recent_searches).setVisibility(View.GONE);
          try {
            findViewById(R.id.clear_search).setVisibility(View.GONE);
          } catch (Throwable e) {
          }
          saveSearch(editText.getText().toString());
          CustomLayout_Horizontal linearLayout = findViewById(R.id.suggestion);
          linearLayout.removeAllViews();
          // Removing any pending post first means rapid focus changes leave at most one queued run
          // of the runnable instead of stacking them.
          MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
          MusicService.secondary_thread_handler.post(MusicService.runnable);
        }
      }
    });

    songIndex = findViewById(R.id.song_index);
    // These views are handed to MusicService through static fields so that it can update them
    // directly. onDestroy nulls them again when the activity finishes.
    MusicService.song_index = songIndex;
    total_songs=findViewById(R.id.total_songs);



    MusicService.editText = editText;
    // Done and the plain Enter key (IME_NULL) hide the keyboard and clear focus, which runs the
    // focus-loss path above and so saves the search. Returning true consumes either action, even
    // when no keyboard is active.
    editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
      @Override
      public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
        if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_NULL) {
          if (inputMethodManager != null && inputMethodManager.isActive()) {
            inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
            editText.clearFocus();
          }
          return true;
        }
        return false;
      }
    });

    MusicService.gridView = gridView;
    timeText = findViewById(R.id.time3);
    dottedSeekBar = findViewById(R.id.seekBar);
    MusicService.dottedSeekBar1 = dottedSeekBar;
    // playback_time and time_ are the same view, so the seek bar and the number pad in time mode
    // both write to one label.
    playback_time = time_;
    dottedSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
      @Override
      public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Every change rewrites the label, whether or not the user made it, but only a user drag
        // sends a seek to MusicService. This lets the setProgress call in the close case update
        // the label without seeking again.
        playback_time.setText(GetTimeSize.getTime(progress));
        if (fromUser) {
          Intent intent = new Intent(MainActivity.this, MusicService.class).putExtra("seek", progress);
          startService(intent);
        }
      }

      @Override
      public void onStartTrackingTouch(SeekBar seekBar) {
      }

      @Override
      public void onStopTrackingTouch(SeekBar seekBar) {
      }
    });

    volume_level = findViewById(R.id.volume_level);
    horizontalScrollView = findViewById(R.id.recent_searches_container);
    // The forward and reverse steps default to 2000 when never saved. The close case stores them
    // after GetTimeSize.getMilliSeconds, so they are in the units that method returns.
    final int forward = (Integer) Settings.get_as("forward", "i", 2000);
    forward_time_.setText(GetTimeSize.getTime(forward));
    final int reverse = (Integer) Settings.get_as("reverse", "i", 2000);
    reverse_time_.setText(GetTimeSize.getTime(reverse));
    // Published only after every view field above has been assigned.
    mainActivity = this;
    is_in_started_state = true;

    // When permission is already held, the result callback is invoked directly with a granted
    // result. Both routes then reach the same startup code: starting MusicService and wiring the
    // control buttons. Request code 1 is the code that callback checks.
    if (ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_DENIED) {
      ActivityCompat.requestPermissions(this, permission, 1);
    } else {
      onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
    }

    changeStatusBarColor();
    // Screen brightness, the keep-on flag and orientation are applied last, after the window
    // content is set.
    screen_settings_code_onCreate();
  }

  /**
   * Reads one of three setting groups. The shared group is used when day_night_same is true, which
   * is the default; otherwise MusicService.day picks the day or night group. Each branch sets
   * brightness, the keep-screen-on flag and orientation. It clears the flag explicitly when the
   * setting is off, so a later call also undoes an earlier one.
   */
  void screen_settings_code_onCreate() {
    boolean same_theme = (Boolean) Settings.get_as("day_night_same", "b", true);
    if (same_theme) {
      // A brightness of -1 equals WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_NONE, so an unset
      // value leaves the system brightness in effect.
      float b_level = (Float) Settings.get_as("custom_brightness_level", "f", -1f);

      WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
      layoutParams.screenBrightness = b_level;
      getWindow().setAttributes(layoutParams);

      boolean stays_on = (Boolean) Settings.get_as("screen_always_stays_on", "b", false);
      if (stays_on) {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      } else {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
      }

      // Non-negative values go straight to setRequestedOrientation, so stored values must be
      // ActivityInfo SCREEN_ORIENTATION_ constants. Any negative value, including the default -1,
      // falls back to unspecified.
      int orientation = (int) Settings.get_as("custom_orientation", "i", -1);
      if (orientation >= 0) {
        setRequestedOrientation(orientation);
      } else {
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
      }
    } else {
      // The day and night branches repeat the same three steps under their own setting keys.
      // Brightness, the window flag and orientation are independent, so the order of the steps
      // within a branch does not change the outcome.
      if (MusicService.day) {
        float day_level = (Float) Settings.get_as("custom_brightness_level_day_time", "f", -1f);
        int day_orientation = (int) Settings.get_as("custom_day_orientation", "i", -1);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = day_level;
        getWindow().setAttributes(lp);

        if (day_orientation >= 0) {
          setRequestedOrientation(day_orientation);
        } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }

        boolean stays_on_day = (Boolean) Settings.get_as("screen_day_always_stays_on", "b", false);
        if (stays_on_day) {
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
      } else {
        float night_level = (Float) Settings.get_as("custom_brightness_level_night_time", "f", -1f);

        int night_orientation = (int) Settings.get_as("custom_night_orientation", "i", -1);
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.screenBrightness = night_level;
        getWindow().setAttributes(lp);
        boolean stays_on_night = (Boolean) Settings.get_as("screen_night_always_stays_on", "b", false);
        if (stays_on_night) {
          getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        } else {
          getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
        if (night_orientation >= 0) {
          setRequestedOrientation(night_orientation);
        } else {
          setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
        }
      }
    }
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
  }

  /**
   * Shows the repeat banner, replacing its text only when the text is non-empty, so a null text
   * keeps the previous message. container2 also holds the sleep banner, so hiding removes it only
   * when there is no playback count story and no timed stop. update_playback_counter applies the
   * mirror check on Repeat_Story.
   */
  void repeat_indicator(String text, boolean show) {
    ViewGroup repeat_indicator = findViewById(R.id.repeat_indicator);
    ViewGroup controller_space = findViewById(R.id.container2);
    if (show) {
      if (!TextUtils.isEmpty(text)) {
        TextView repeat_indicator_text_view = findViewById(R.id.repeat_indicator_text_view);
        repeat_indicator_text_view.setText(text);
      }
      repeat_indicator.setVisibility(View.VISIBLE);
      controller_space.setVisibility(View.VISIBLE);
    } else {
      repeat_indicator.setVisibility(View.GONE);
      if (MusicService.playback_count_story == null && !MusicService.stop_for_time) {
        controller_space.setVisibility(View.GONE);
      }
    }
  }

  /**
   * When the service is running, the new intent's data is handed to it directly. Otherwise the
   * activity finishes and relaunches with that intent, so onCreate and the permission step start
   * the service with that data through getIntent().
   */
  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    if (MusicService.musicService != null) {
      MusicService.musicService.handle_action_view(intent.getData());
    } else {
      finish();
      startActivity(intent);
    }
  }

  /**
   * Startup proceeds only when request code 1 was granted and a fresh permission check agrees,
   * which also covers the direct call from onCreate. The service receives caller main and the
   * launching intent's data. After that, the scroll, seek and volume buttons receive touch
   * listeners; this method is where they get them.
   */
  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    if (requestCode == 1 && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED) {
      startService(new Intent(this, MusicService.class).putExtra("caller", "main").setData(getIntent().getData()));

      // Each button is wrapped in RepeatedAction. The seek buttons pass 450 and the volume buttons
      // pass 100 as its second argument, while the four scroll buttons use the one-argument form.
      findViewById(R.id.up).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // Scrolls toward later items by the grid height minus scrollStep, over 200 ms. For
          // example, a 1200 px grid with a 62 px step moves 1138 px. The down button uses the same
          // amount negated.
          gridView.smoothScrollBy(gridView.getHeight() - (int) scrollStep, 200);
        }
      }));
      findViewById(R.id.down).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          gridView.smoothScrollBy(-gridView.getHeight() + (int) scrollStep, 200);
        }
      }));
      findViewById(R.id.forward).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The intent carries only the action name; no step amount travels with it.
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("action", "forward"));
        }
      }, 450));
      findViewById(R.id.reverse).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("action", "reverse"));
        }
      }, 450));
      findViewById(R.id.p).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          // The scroll distance is the next_previous strip width minus scrollMargin, for example
          // 3000 - 1050 = 1950 px; n scrolls the same amount the other way. A strip narrower than
          // scrollMargin gives a negative distance, which reverses the direction.
          horizontalScrollView.smoothScrollBy(findViewById(R.id.next_previous).getWidth() - scrollMargin, 0);
        }
      }));
      findViewById(R.id.n).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          horizontalScrollView.smoothScrollBy(-findViewById(R.id.next_previous).getWidth() + scrollMargin, 0);
        }
      }));

      findViewById(R.id.volume_up).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          // isVolumeFixed exists only from Lollipop on, so earlier versions skip the check and
          // adjust directly. FLAG_REMOVE_SOUND_AND_VIBRATE keeps each step silent. The label is
          // rewritten straight after each step, so it shows the new level without waiting for the
          // broadcast.
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (MusicService.audioManager.isVolumeFixed()) {
              ShowToast.showToast(MainActivity.this, "Can't change the volume of your device,change yourself");
            } else {
              MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
              volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
            }
          } else {
            MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
          }
        }
      }, 100));

      findViewById(R.id.volume_down).setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            if (MusicService.audioManager.isVolumeFixed()) {
              ShowToast.showToast(MainActivity.this, "Can't change the volume of your device,change yourself");
            } else {
              MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
              volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
            }
          } else {
            MusicService.audioManager.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_REMOVE_SOUND_AND_VIBRATE);
            volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
          }
        }
      }, 100));
    } else if (requestCode == 1 || ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_DENIED) {
      ShowToast.showToast(this, "Press \"Allow\"");
      // Refused for good, the system would refuse again at once without asking: the next start asks.
      if (ActivityCompat.shouldShowRequestPermissionRationale(this, permission[0]))
        ActivityCompat.requestPermissions(this, permission, 1);
    }
  }

  /**
   * Handles clicks for views routed here by name. The class does not implement
   * View.OnClickListener, so this method is not an override. Ids that the switch does not match do
   * nothing beyond the focus step.
   */
  public void onClick(View v) {
    int id = v.getId();
    // Any click except clear_search ends search editing, which fires the focus-loss save.
    // clear_search keeps focus so the box can be retyped at once.
    if (id == R.id.clear_search) {
    } else {
      editText.clearFocus();
      if (inputMethodManager != null && inputMethodManager.isActive()) {
        inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
      }
    }
    // The ten digit cases and delete act on whichever field the mode flags select. With no flag
    // set, a digit press does nothing beyond the focus step above.
    switch (id) {
      case R.id.zero:
        // Time mode: the duration parsed from timeText is handed to SetText along with the digit.
        // The returned text is parsed as an integer, turned into a position by
        // GetTimeSize.getMilliSeconds and sent as a seek, so each key press moves playback at
        // once.
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "0"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "0");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "0");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "0");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      // Cases one to nine repeat the zero case with their own digit, so any change to one digit
      // case has to be copied to all ten.
      case R.id.one:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "1"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "1");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "1");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "1");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.two:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "2"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "2");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "2");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "2");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.three:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "3"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "3");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "3");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "3");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.four:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "4"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "4");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "4");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "4");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.five:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "5"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "5");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "5");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "5");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.six:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "6"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "6");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "6");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "6");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.seven:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "7"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "7");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "7");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "7");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.eight:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "8"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "8");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "8");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "8");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.nine:
        if (MainActivity.time) {
          String time_now = timeText.getText().toString();
          int time_value;
          if (time_now.equals(total_time)) {
            time_value = time_text;
          } else {
            total_time = time_now;
            time_value = GetTimeSize.get_time_value_from_time_text(time_now);
            time_text = time_value;
          }
          int dynamic_value = Integer.valueOf(SetText.set_dynamic_time_text(time_, time_value, "9"));
          int new_playback_position = GetTimeSize.getMilliSeconds(dynamic_value);
          startService(new Intent(MainActivity.this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.set_dynamic_time_text(forward_time_, 1000, "9");
        } else if (MainActivity.reverse_time) {
          SetText.set_dynamic_time_text(reverse_time_, 1000, "9");
        } else if (MainActivity.song_index) {
          SetText.setText(songIndex, MusicService.total_songs, "9");
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      // Delete edits the selected label through SetText and then behaves like a digit press: time
      // mode seeks to the edited value, and index mode jumps to the edited index.
      case R.id.delete:
        if (MainActivity.time) {
          int outText = Integer.valueOf(SetText.delete_dynamic_time_text(time_));
          int new_playback_position = GetTimeSize.getMilliSeconds(outText);
          startService(new Intent(this, MusicService.class).putExtra("seek", new_playback_position));
        } else if (MainActivity.forward_time) {
          SetText.delete_dynamic_time_text(forward_time_);
        } else if (MainActivity.reverse_time) {
          SetText.delete_dynamic_time_text(reverse_time_);
        } else if (MainActivity.song_index) {
          SetText.deleteText(songIndex);
          int position = Integer.valueOf(songIndex.getText().toString()) - 1;
          Intent intent = new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", position);
          startService(intent);
        }
        break;
      case R.id.show_lists:
        startActivity(Lists.class);
        break;
      // Has three states. With the pad hidden, a press opens it with forward selected and closes
      // the index pad. With forward already selected, it performs the close click, which saves the
      // steps. With another field selected, it only moves the selection. The selected label gets
      // the background colour and the others turn white.
      case R.id.forward_time:
        if (time_numbers.getVisibility() == View.GONE) {
          time_.setBackgroundColor(Color.WHITE);
          v.setBackgroundColor(App.getColorFromResource(R.color.background));
          reverse_time_.setBackgroundColor(Color.WHITE);
          time_numbers.setVisibility(View.VISIBLE);
          forward_time = true;
          time = false;
          reverse_time = false;
          if (song_index) {
            findViewById(R.id.numbers_for_index).setVisibility(View.GONE);
            song_index = false;
          }
        } else if (forward_time) {
          findViewById(R.id.close).performClick();
        } else {
          time_.setBackgroundColor(Color.WHITE);
          v.setBackgroundColor(App.getColorFromResource(R.color.background));
          reverse_time_.setBackgroundColor(Color.WHITE);
          time = false;
          forward_time = true;
          reverse_time = false;
        }
        break;
      // Same three states as forward_time, with reverse_time selected.
      case R.id.reverse_time:
        if (time_numbers.getVisibility() == View.GONE) {
          time_.setBackgroundColor(Color.WHITE);
          forward_time_.setBackgroundColor(Color.WHITE);
          v.setBackgroundColor(App.getColorFromResource(R.color.background));
          time_numbers.setVisibility(View.VISIBLE);
          reverse_time = true;
          time = false;
          forward_time = false;
          if (song_index) {
            findViewById(R.id.numbers_for_index).setVisibility(View.GONE);
            song_index = false;
          }
        } else if (reverse_time) {
          findViewById(R.id.close).performClick();
        } else {
          time_.setBackgroundColor(Color.WHITE);
          forward_time_.setBackgroundColor(Color.WHITE);
          v.setBackgroundColor(App.getColorFromResource(R.color.background));
          time = false;
          forward_time = false;
          reverse_time = true;
        }
        break;
      // In index mode, close discards the typed index: the label returns to list_position + 1 and
      // the service is sent the current position. Otherwise it hides the pad and moves the seek
      // bar to the typed time. It then parses, saves and rewrites the forward and reverse labels,
      // so text typed in those modes becomes the stored steps.
      case R.id.close:
        if (song_index) {
          findViewById(R.id.numbers_for_index).setVisibility(View.GONE);
          songIndex.setText("" + (MusicService.list_position + 1));
          song_index = false;
          startService(new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", MusicService.list_position));
        } else {
          time_.setBackgroundColor(Color.WHITE);
          forward_time_.setBackgroundColor(Color.WHITE);
          reverse_time_.setBackgroundColor(Color.WHITE);
          int time_value = GetTimeSize.get_time_value_from_time_text(time_.getText().toString());
          int value = GetTimeSize.getMilliSeconds(time_value);
          // setProgress reaches onProgressChanged with fromUser false, so the label is rewritten
          // but no new seek is sent; the digit presses have already sought there.
          dottedSeekBar.setProgress(value);
          time = false;
          forward_time = false;
          int time_value_of_forward = GetTimeSize.get_time_value_from_time_text(forward_time_.getText().toString());
          int final_forward_time = GetTimeSize.getMilliSeconds(time_value_of_forward);
          // Saved under the same keys that onCreate reads, so the steps persist across launches.
          // Rewriting the label from the saved number shows it in the form GetTimeSize.getTime
          // produces.
          Settings.save_as("forward", final_forward_time, "i");
          forward_time_.setText(GetTimeSize.getTime(final_forward_time));
          time_numbers.setVisibility(View.GONE);
          reverse_time = false;
          int time_value_of_reverse = GetTimeSize.get_time_value_from_time_text(reverse_time_.getText().toString());
          int final_reverse_time = GetTimeSize.getMilliSeconds(time_value_of_reverse);
          Settings.save_as("reverse", final_reverse_time, "i");
          reverse_time_.setText(GetTimeSize.getTime(final_reverse_time));
        }
        break;
      // The pause button sends the action named stop.
      case R.id.pause:
        startService("action", "stop");
        break;
      case R.id.play:
        startService("action", "play");
        break;
      case R.id.next:
        startService("action", "next");
        break;
      case R.id.previous:
        startService("action", "previous");
        break;
      case R.id.shuffle:
        startService("action", "shuffle");
        break;
      case R.id.refresh_list:
        startService("action", "refresh");
        break;
      // The all_songs, completely_played, recently_played, bookmarked_songs, hidden_songs,
      // video_songs and ringtones buttons ask the service to show a named list. play_lists and
      // show_folder_list open their own screens instead.
      case R.id.all_songs:
        startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", "all_songs"));
        break;
      case R.id.play_lists:
          startActivity(new Intent(this, Play_Lists.class));
        break;

      case R.id.show_folder_list:
          startActivity(new Intent(this, Folder_List.class));
          break;

      case R.id.completely_played:
        startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", "COMPLETELY_PLAYED"));
        break;

      case R.id.recently_played:
        startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", "RECENTLY_PLAYED"));
        break;
      case R.id.bookmarked_songs:
        startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", "bookmarked songs"));
        break;
      case R.id.hidden_songs:
        startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", "HIDDEN_SONGS"));
        break;
        case R.id.video_songs:
            startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", "VIDEO_SONGS"));
            break;
      case R.id.ringtones:
        startService(new Intent(this, MusicService.class).putExtra("action", "show_list").putExtra("name", "ringtones"));
        break;
      case R.id.reset_list:
        startService("action", "reset_list");
        break;
      case R.id.now_playing:
        startActivity(NowPlaying.class);
        break;
      case R.id.sleep_timer:
        startActivity(Sleep_Timer.class);
        break;
      case R.id.user_action_history:
        startActivity(History.class);
        break;
      case R.id.options_for_all:
        startActivity(Options_For_All.class);
        break;
      case R.id.speed_and_voice:
        startActivity(SpeedVoice.class);
        break;
      case R.id.repeat:
        startActivity(RepeatSongs.class);
        break;
      case R.id.clear_search:
        editText.setText("");
        break;
      case R.id.find_current_song:
        startService("action", "find_current_song");
        break;
      // Needs a checked grid item, which stands for a song in play. The press undoes when point A
      // is set, point B sits at the song end, or auto-complete repeat is active. Auto mode clears
      // both points and the dots. Manual mode clears A, and turns A-B repeat off when B is unset
      // or at the end. The repeat flag and story are reset unless the user created that repeat.
      case R.id.point_a:
        if (gridView.getCheckedItemCount() == 0) {
          ShowToast.showToast(this, "Play a song first.");
        } else if (MusicService.point_a != 0 || MusicService.point_b == MusicService.duration || (auto_complete_a_to_b_repeat && MusicService.a_to_b_repeat)) {//RETURN TO THE BEFORE STATE
          if (auto_complete_a_to_b_repeat) {
            MusicService.point_a = 0;
            MusicService.point_b = 0;
            MusicService.a_to_b_repeat = false;
            dottedSeekBar.setDotPositions(null);
            if (!MusicService.repeat_created_by_the_user) {
              MusicService.repeat = false;
              MusicService.Repeat_Story = null;
            }
          } else {
            MusicService.point_a = 0;
            // Trace: with A set, undoing B leaves point_b at duration. Pressing A then clears A,
            // resets point_b to 0 and ends the repeat, so the two presses together return to no
            // A-B repeat.
            if (MusicService.point_b == MusicService.duration || MusicService.point_b == 0) {
              MusicService.point_b = 0;
              MusicService.a_to_b_repeat = false;
              if (!MusicService.repeat_created_by_the_user) {
                MusicService.repeat = false;
                MusicService.Repeat_Story = null;
              }
            }
          }
          startService("action", "notification_update");

        } else {// ACTIVATING A_TO_B REPEAT BY SELECTING POINT A
          // Point A cannot be picked when the seek bar is at its maximum. In auto mode the request
          // carries the gap; manual mode sends the point_a action.
          if (dottedSeekBar.getProgress() != dottedSeekBar.getMax()) {
            if (auto_complete_a_to_b_repeat) {
              startService(new Intent(this, MusicService.class).putExtra("auto_complete_a_to_b_repeat_point_a", auto_complete_a_to_b_repeat_gap));
            } else {
              startService("action", "point_a");
            }
          }
        }
        break;
      // Undo applies when B lies inside the song, when A is 0 and B is at the end, or in auto
      // mode. Manual undo moves B back to the song end; if A is also 0, it sets B to 0 and ends
      // the repeat. Unlike the point_a case, auto undo here does not clear the seek bar dots.
      case R.id.point_b:
        if (gridView.getCheckedItemCount() == 0) {
          ShowToast.showToast(this, "Play a song first.");
        } else if ((MusicService.point_b != 0 && MusicService.point_b != MusicService.duration) || (MusicService.point_a == 0 && MusicService.point_b == MusicService.duration) || (auto_complete_a_to_b_repeat && MusicService.a_to_b_repeat)) {
          //return to the state before selecting point b
          if (auto_complete_a_to_b_repeat) {
            MusicService.point_a = 0;
            MusicService.point_b = 0;
            MusicService.a_to_b_repeat = false;
            if (!MusicService.repeat_created_by_the_user) {
              MusicService.repeat = false;
              MusicService.Repeat_Story = null;
            }
          } else {
            MusicService.point_b = MusicService.duration;
            if (MusicService.point_a == 0) {
              MusicService.point_b = 0;
              MusicService.a_to_b_repeat = false;
              if (!MusicService.repeat_created_by_the_user) {
                MusicService.repeat = false;
                MusicService.Repeat_Story = null;
              }
            }
          }
          startService("action", "notification_update");
        } else { // ACTIVATING A_TO_B REPEAT BY SELECTING POINT B
          // Point B cannot be picked at position 0.
          if (dottedSeekBar.getProgress() != 0) {
            if (auto_complete_a_to_b_repeat) {
              startService(new Intent(this, MusicService.class).putExtra("auto_complete_a_to_b_repeat_point_b", auto_complete_a_to_b_repeat_gap));
            } else {
              startService("action", "point_b");
            }
          }
        }
        break;
      // Clears the timed stop, its target time and the playback count, then redraws the sleep
      // banner locally. No intent is sent to the service here.
      case R.id.cancel:
        MusicService.target_time_millis = 0;
        MusicService.stop_for_time = false;
        MusicService.sleep_for_playback_count = false;
        MusicService.playback_count = 0;
        MusicService.playback_count_elapsed = 0;
        MusicService.playback_count_story = null;
        update_playback_counter();
        break;
      // Clears all repeat and A-B state, including the user-created mark, and then asks the
      // service to update its notification.
      case R.id.cancel_repeat:
        MusicService.Repeat_Story = null;
        MusicService.repeat_count_elapsed = 0;
        MusicService.repeat_count = 0;
        MusicService.repeat_each_song_for_count = false;
        MusicService.repeat = false;
        MusicService.repeat_each_song = false;
        MusicService.a_to_b_repeat = false;
        MusicService.point_a = 0;
        MusicService.point_b = 0;
        MusicService.repeat_created_by_the_user = false;
        startService("action", "notification_update");
        break;
      // Toggles the index pad. Opening it hides the time pad if a time field was selected. Closing
      // it reverts the typed index to list_position + 1 and re-sends that position, as the close
      // case does.
      case R.id.song_index:
        View numbers_for_index = findViewById(R.id.numbers_for_index);
        if (numbers_for_index.getVisibility() == View.GONE) {
          numbers_for_index.setVisibility(View.VISIBLE);
          if (time || forward_time || reverse_time) {
            time_numbers.setVisibility(View.GONE);
            time = false;
            forward_time = false;
            reverse_time = false;
          }
          song_index = true;
        } else {
          numbers_for_index.setVisibility(View.GONE);
          song_index = false;
          songIndex.setText("" + (MusicService.list_position + 1));
          startService(new Intent(this, MusicService.class).putExtra("action", "go_to_position").putExtra("position", MusicService.list_position));
        }
        break;
      case R.id.auto_complete_a_to_b:
        startActivity(AutoCompleteAToB.class);
        break;
      // Same three states as forward_time, with the playback position selected.
      case R.id.time://WHEN YOU CLICK TIME
        if (time_numbers.getVisibility() == View.GONE) {
          v.setBackgroundColor(App.getColorFromResource(R.color.background));
          forward_time_.setBackgroundColor(Color.WHITE);
          reverse_time_.setBackgroundColor(Color.WHITE);
          time_numbers.setVisibility(View.VISIBLE);
          time = true;
          forward_time = false;
          reverse_time = false;
          if (song_index) {
            findViewById(R.id.numbers_for_index).setVisibility(View.GONE);
            song_index = false;
          }
        } else if (time) {
          findViewById(R.id.close).performClick();
        } else {
          v.setBackgroundColor(App.getColorFromResource(R.color.background));
          forward_time_.setBackgroundColor(Color.WHITE);
          reverse_time_.setBackgroundColor(Color.WHITE);
          time = true;
          forward_time = false;
          reverse_time = false;
        }
        break;
    }
  }

  /**
   * The static view references are dropped only when the activity finishes for good. On a
   * configuration change, the next instance's onCreate replaces them instead.
   */
  @Override
  protected void onDestroy() {
    is_in_started_state = false;
    super.onDestroy();
    if (!isChangingConfigurations() && isFinishing()) {
      mainActivity = null;
      MusicService.dottedSeekBar1 = null;
      MusicService.gridView = null;
      MusicService.editText = null;
      MusicService.song_index = null;
    }
  }

  /**
   * Pairs with the registrations in onCreate and onRestart. Unregistering a receiver that is not
   * registered throws IllegalArgumentException, which the catch absorbs.
   */
  @Override
  protected void onStop() {
    super.onStop();
    is_in_started_state = false;
    try {
      unregisterReceiver(volume_change_receiver);
    } catch (Throwable ignored) {
    }
  }

  @Override
  protected void onPause() {
    super.onPause();
  }

  @Override
  protected void onResume() {
    try {
      super.onResume();
    } catch (Throwable ignored) {
      super.onResume();
    }
  }

  /**
   * onRestart runs when a stopped activity returns, not after onCreate, so the receiver removed in
   * onStop is registered again once per return. The restart/main pair is passed to the two-string
   * startService form.
   */
  @Override
  protected void onRestart() {
    super.onRestart();
    is_in_started_state = true;
    startService("restart", "main");

    try {
      registerReceiver(volume_change_receiver, new IntentFilter("android.media.VOLUME_CHANGED_ACTION"));
    } catch (Throwable e) {
    }
    // While App.nextPurchaseTimeOccurred is set, the donation screen opens over this one on each
    // restart.
    if (App.nextPurchaseTimeOccurred) {
      startActivity(Donate_The_Developer_And_Or_See_Ads.class);
    }
  }

  /**
   * Redraws from service state: the duration text, seek bar maximum, song count, volume level,
   * repeat banner, A-B points and sleep banner. Setting the seek bar maximum to duration keeps
   * later progress values in the same units.
   */
  void update_ui(String time3, int duration) {
    // Clearing focus here runs the focus-loss path, so the typed text is saved as a search.
    if (inputMethodManager != null && !inputMethodManager.isActive()) {
      editText.clearFocus();
    }//CLEARS FOCUS OF THE INPUT IF KEYBOARD IS NOT SHOWING
    timeText.setText(time3);
    dottedSeekBar.setMax(duration);
    total_songs.setText(""+MusicService.total_songs);
    volume_level.setText(" (" + MusicService.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC) + ")");
    update_a_b();
    update_playback_counter();
  }

  /**
   * Exactly one list button is highlighted. Folder lists are matched by the "show_folder" prefix.
   * Other names must match the strings sent by onClick exactly, including case and the space in
   * "bookmarked songs". Any unmatched name highlights play_lists.
   */
  void update_list() {
    boolean folder_list = MusicService.current_list.startsWith("show_folder");
    boolean other_list = true;
    if (folder_list) {
      play_lists.setBackgroundColor(Color.WHITE);
      hidden_songs.setBackgroundColor(Color.WHITE);
      completely_played.setBackgroundColor(Color.WHITE);
      recently_played.setBackgroundColor(Color.WHITE);
      bookmarked_songs.setBackgroundColor(Color.WHITE);
      ringtones.setBackgroundColor(Color.WHITE);
      all_songs.setBackgroundColor(Color.WHITE);
      video_songs.setBackgroundColor(Color.WHITE);
      show_folder_list.setBackgroundColor(App.getColorFromResource(R.color.background));
      other_list = false;
    }
    if (other_list) {

      // A string switch compares with equals. Each case sets the other eight buttons to white and
      // colours its own, so adding a list button means adding one white line to every case and to
      // the folder branch.
      switch (MusicService.current_list) {
        case "bookmarked songs":
          play_lists.setBackgroundColor(Color.WHITE);
          hidden_songs.setBackgroundColor(Color.WHITE);
          completely_played.setBackgroundColor(Color.WHITE);
          recently_played.setBackgroundColor(Color.WHITE);
          ringtones.setBackgroundColor(Color.WHITE);
          all_songs.setBackgroundColor(Color.WHITE);
          video_songs.setBackgroundColor(Color.WHITE);
          show_folder_list.setBackgroundColor(Color.WHITE);
          bookmarked_songs.setBackgroundColor(App.getColorFromResource(R.color.background));
          break;
        case "all_songs":
          play_lists.setBackgroundColor(Color.WHITE);
          hidden_songs.setBackgroundColor(Color.WHITE);
          completely_played.setBackgroundColor(Color.WHITE);
          recently_played.setBackgroundColor(Color.WHITE);
          bookmarked_songs.setBackgroundColor(Color.WHITE);
          ringtones.setBackgroundColor(Color.WHITE);
          video_songs.setBackgroundColor(Color.WHITE);
          show_folder_list.setBackgroundColor(Color.WHITE);
          all_songs.setBackgroundColor(App.getColorFromResource(R.color.background));
          break;
        case "COMPLETELY_PLAYED":
          play_lists.setBackgroundColor(Color.WHITE);
          hidden_songs.setBackgroundColor(Color.WHITE);
          recently_played.setBackgroundColor(Color.WHITE);
          bookmarked_songs.setBackgroundColor(Color.WHITE);
          ringtones.setBackgroundColor(Color.WHITE);
          all_songs.setBackgroundColor(Color.WHITE);
          video_songs.setBackgroundColor(Color.WHITE);
          show_folder_list.setBackgroundColor(Color.WHITE);
          completely_played.setBackgroundColor(App.getColorFromResource(R.color.background));
          break;
        case "RECENTLY_PLAYED":
          play_lists.setBackgroundColor(Color.WHITE);
          hidden_songs.setBackgroundColor(Color.WHITE);
          completely_played.setBackgroundColor(Color.WHITE);
          bookmarked_songs.setBackgroundColor(Color.WHITE);
          ringtones.setBackgroundColor(Color.WHITE);
          all_songs.setBackgroundColor(Color.WHITE);
          show_folder_list.setBackgroundColor(Color.WHITE);
          video_songs.setBackgroundColor(Color.WHITE);
          recently_played.setBackgroundColor(App.getColorFromResource(R.color.background));
          break;
          case "VIDEO_SONGS":
              play_lists.setBackgroundColor(Color.WHITE);
              hidden_songs.setBackgroundColor(Color.WHITE);
              completely_played.setBackgroundColor(Color.WHITE);
              recently_played.setBackgroundColor(Color.WHITE);
              bookmarked_songs.setBackgroundColor(Color.WHITE);
              all_songs.setBackgroundColor(Color.WHITE);
              video_songs.setBackgroundColor(App.getColorFromResource(R.color.background));
              show_folder_list.setBackgroundColor(Color.WHITE);
              ringtones.setBackgroundColor(Color.WHITE);
              break;
          case "ringtones":
          play_lists.setBackgroundColor(Color.WHITE);
          hidden_songs.setBackgroundColor(Color.WHITE);
          completely_played.setBackgroundColor(Color.WHITE);
          recently_played.setBackgroundColor(Color.WHITE);
          bookmarked_songs.setBackgroundColor(Color.WHITE);
          all_songs.setBackgroundColor(Color.WHITE);
          video_songs.setBackgroundColor(Color.WHITE);
            show_folder_list.setBackgroundColor(Color.WHITE);
          ringtones.setBackgroundColor(App.getColorFromResource(R.color.background));
          break;
        case "HIDDEN_SONGS":
          play_lists.setBackgroundColor(Color.WHITE);
          completely_played.setBackgroundColor(Color.WHITE);
          recently_played.setBackgroundColor(Color.WHITE);
          bookmarked_songs.setBackgroundColor(Color.WHITE);
          ringtones.setBackgroundColor(Color.WHITE);
          all_songs.setBackgroundColor(Color.WHITE);
          video_songs.setBackgroundColor(Color.WHITE);
            show_folder_list.setBackgroundColor(Color.WHITE);
          hidden_songs.setBackgroundColor(App.getColorFromResource(R.color.background));
          break;
        default:
          hidden_songs.setBackgroundColor(Color.WHITE);
          completely_played.setBackgroundColor(Color.WHITE);
          recently_played.setBackgroundColor(Color.WHITE);
          bookmarked_songs.setBackgroundColor(Color.WHITE);
          ringtones.setBackgroundColor(Color.WHITE);
          all_songs.setBackgroundColor(Color.WHITE);
          video_songs.setBackgroundColor(Color.WHITE);
            show_folder_list.setBackgroundColor(Color.WHITE);
          play_lists.setBackgroundColor(App.getColorFromResource(R.color.background));
      }
    }
  }

  /**
   * Shows the sleep banner with the count: a story of {2, 5} gives "Stopping after (2/5)". A timed
   * stop shows the banner without changing its text. With neither, the banner hides, and
   * container2 hides only if no repeat story keeps the repeat banner inside it.
   */
  void update_playback_counter() {
    ViewGroup viewGroup = findViewById(R.id.sleep_indicator);
    ViewGroup controller_space = findViewById(R.id.container2);
    if (MusicService.playback_count_story != null) {
      sleep_text_view.setText("Stopping after (" + MusicService.playback_count_story[0] + "/" + MusicService.playback_count_story[1] + ")");
      viewGroup.setVisibility(View.VISIBLE);
      controller_space.setVisibility(View.VISIBLE);
    } else if (MusicService.stop_for_time) {
      viewGroup.setVisibility(View.VISIBLE);
      controller_space.setVisibility(View.VISIBLE);
    } else {
      viewGroup.setVisibility(View.GONE);
      if (MusicService.Repeat_Story == null) {
        controller_space.setVisibility(View.GONE);
      }
    }
  }

  /**
   * The repeat story fields are tested in the order [1], [0], [2], then [4] > 0, and the first
   * match picks the message. For example, {0, 0, 1, 3, 5} gives "Repeating each (3/5)". A non-null
   * story that matches none of these leaves the banner as it was.
   */
  void update_a_b() {
    if (MusicService.Repeat_Story != null) {
      if (MusicService.Repeat_Story[1] == 1) {
        repeat_indicator("Repeating each song", true);
      } else if (MusicService.Repeat_Story[0] == 1) {
        repeat_indicator("Repeating this song", true);
      } else if (MusicService.Repeat_Story[2] == 1) {
        repeat_indicator("Repeating each (" + MusicService.Repeat_Story[3] + "/" + MusicService.Repeat_Story[4] + ")", true);
      } else if (MusicService.Repeat_Story[4] > 0) {
        mainActivity.repeat_indicator("Repeating this (" + MusicService.Repeat_Story[3] + "/" + MusicService.Repeat_Story[4] + ")", true);
      }
    } else {
      repeat_indicator(null, false);
    }//NOW WE HAVE WORKED ON REPEAT SECTION


    //NOW WE START TACKLING A_T_O_B
    if (MusicService.a_to_b_repeat) {
      if (auto_complete_a_to_b_repeat) {
        dottedSeekBar.setDotPositions(new float[]{MusicService.point_a, MusicService.point_b});

        TextView pointb = findViewById(R.id.point_b);
        pointb.setText("" + MusicService.b);
        pointb.setBackgroundColor(App.getColorFromResource(R.color.background));

        TextView pointa = findViewById(R.id.point_a);
        pointa.setText("" + MusicService.a);
        pointa.setBackgroundColor(App.getColorFromResource(R.color.background));
      } else if (MusicService.point_a == 0 && MusicService.point_b != MusicService.duration) {//SHOWING POINT B
        TextView pointa = findViewById(R.id.point_a);
        pointa.setText("" + MusicService.a);
        pointa.setBackgroundColor(Color.WHITE);

        dottedSeekBar.setDotPositions(new float[]{MusicService.point_a, MusicService.point_b});

        TextView pointb = findViewById(R.id.point_b);
        pointb.setText("" + MusicService.b);
        pointb.setBackgroundColor(App.getColorFromResource(R.color.background));

      } else if (MusicService.point_a != 0 && MusicService.point_b == MusicService.duration) {//SHOWING POINT A
        dottedSeekBar.setDotPositions(new float[]{MusicService.point_a, MusicService.point_b});

        TextView pointa = findViewById(R.id.point_a);
        pointa.setText("" + MusicService.a);
        pointa.setBackgroundColor(App.getColorFromResource(R.color.background));

        TextView pointb = findViewById(R.id.point_b);
        pointb.setText("" + MusicService.b);
        pointb.setBackgroundColor(Color.WHITE);
      } else {//SHOWING BOTH A AND B
        dottedSeekBar.setDotPositions(new float[]{MusicService.point_a, MusicService.point_b});

        TextView pointb = findViewById(R.id.point_b);
        pointb.setText("" + MusicService.b);
        pointb.setBackgroundColor(App.getColorFromResource(R.color.background));

        TextView pointa = findViewById(R.id.point_a);
        pointa.setText("" + MusicService.a);
        pointa.setBackgroundColor(App.getColorFromResource(R.color.background));
      }
    } else {//SETTING THE DEFAULT VALUE : POINT A POINT B
      // With A-B repeat off, the dots are removed and both buttons turn white.
      dottedSeekBar.setDotPositions(null);
      TextView pointa = findViewById(R.id.point_a);
      pointa.setText("" + MusicService.a);
      pointa.setBackgroundColor(Color.WHITE);
      TextView pointb = findViewById(R.id.point_b);
      pointb.setText("" + MusicService.b);
      pointb.setBackgroundColor(Color.WHITE);
    }
  }

  /**
   * Searches are stored as one string joined by " ||| ", newest first, and the split regex escapes
   * the pipes. With nothing stored, the method returns before removeAllViews, leaving any chips
   * already shown.
   */
  private void showRecentSearches() {
    String searches = Settings.get("searches", null);
    if (searches == null) {
      return;
    }
    String[] recent_searches = searches.split(" \\|\\|\\| ");
    CustomLayout_Horizontal linearLayout = findViewById(R.id.suggestion);
    linearLayout.removeAllViews();
    for (int i = 0; i < recent_searches.length; i++) {
      TextView searched_item = new TextView(this);
      searched_item.setText(recent_searches[i]);
      searched_item.setTextColor(getResources().getColor(R.color.light_coral));
      // A tap puts the search back one character at a time, setting each prefix in turn: "abc" is
      // set as "a", then "ab", then "abc". Listeners on the box therefore see every prefix before
      // the full text.
      searched_item.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          String s = ((TextView) v).getText().toString();
          editText.setText("");
          for (int j = 0; j < s.length(); j++) {
            editText.setText(s.substring(0, j + 1));
          }
        }
      });

      // A long press removes the entry from storage and its chip from the strip. It consumes the
      // event so no tap follows.
      searched_item.setOnLongClickListener(new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View v) {
          delete_search(((TextView) v).getText().toString());
          linearLayout.removeView(v);
          return true;
        }
      });

      // Adding at index i keeps the stored order, newest first.
      linearLayout.addView(searched_item, i);
    }
  }

  /**
   * Builds the new list with the trimmed key first, followed by old entries that differ from it
   * ignoring case. For example, stored "b ||| A ||| c" plus "a" gives "a ||| b ||| c". Blank input
   * is ignored. At most 50 old entries are carried over, so the list holds 51 or fewer.
   */
  private void saveSearch(String key) {
    String k = key.trim();
    if (k.equalsIgnoreCase("")) return;
    String[] old_keys = Settings.get("searches", "").split(" \\|\\|\\| ");
    StringBuilder stringBuilder = new StringBuilder(k);
    for (int i = 0; i < old_keys.length && i<50; i++) {
      if (!k.equalsIgnoreCase(old_keys[i])) {
        stringBuilder.append(" ||| ").append(old_keys[i]);
      }
    }
    String new_key = stringBuilder.toString();
    Settings.save("searches", new_key);
  }

  /**
   * Rebuilds the list without entries equal to the trimmed key, ignoring case: removing "B" from
   * "a ||| b ||| c" stores "a ||| c". If nothing remains, the stored value becomes an empty
   * string.
   */
  private void delete_search(String key) {
    String k = key.trim();
    if (k.equalsIgnoreCase("")) return;
    String[] old_keys = Settings.get("searches", "").split(" \\|\\|\\| ");
    StringBuilder stringBuilder = null;
    for (int i = 0; i < old_keys.length; i++) {
      if (!old_keys[i].equalsIgnoreCase(k)) {
        if (stringBuilder == null) {
          stringBuilder = new StringBuilder(old_keys[i]);
        } else {
          stringBuilder.append(" ||| ").append(old_keys[i]);
        }
      }
    }
    if (stringBuilder != null) {
      String new_key = stringBuilder.toString();
      Settings.save("searches", new_key);
    } else {
      Settings.save("searches", "");
    }
  }

  /**
   * Every startService(Intent) call in this class passes through here. From Android O on it uses
   * startForegroundService, after which the platform requires the started service to call
   * startForeground within a short time.
   */
  @Override
  public ComponentName startService(Intent service) {
    return Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? startForegroundService(service) : super.startService(service);
  }

}
