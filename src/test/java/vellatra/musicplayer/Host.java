package vellatra.musicplayer;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * The start's host: does the device's and the system's part around the app under Robolectric, which only records
 * started services and activities. It puts sample songs on the device's storage, serves the media store
 * (MediaStoreStub), grants what the app asks for, launches MainActivity from the launcher Intent, and then, in
 * pump(), hands each started service Intent to the one MusicService and each started activity to Robolectric,
 * with the lifecycle the system gives them (pause/stop under a new screen, results and resume when it finishes).
 */
public class Host {
    /** One screen of the app and where it came from. */
    static class Screen {
        final ActivityController<? extends Activity> controller;
        final Intent intent;
        final Screen parent;
        final int request_code;
        boolean paused, stopped, gone;

        Screen(ActivityController<? extends Activity> controller, Intent intent, Screen parent, int request_code) {
            this.controller = controller;
            this.intent = intent;
            this.parent = parent;
            this.request_code = request_code;
        }
    }

    static Application app;
    static MediaStoreStub mediaStore;
    static ContactsStub contacts;
    static org.robolectric.android.controller.ServiceController<MusicService> service;
    static final List<Screen> screens = new ArrayList<>();
    /** Activities the app started in other apps (choosers, the store, the document picker...). */
    static final List<Intent> outside = new ArrayList<>();
    private static int start_id;

    /** Samples on the device: folder, file, title, artist, album (null: no tags), seconds, tone in Hz. */
    static final Object[][] SAMPLES = {
            {"Music", "Morning Light.wav", "Morning Light", "Vella Tones", "First Light", 4, 440},
            {"Music", "Evening Walk.wav", "Evening Walk", "Vella Tones", "First Light", 5, 523},
            {"Music/Road Trip", "Open Road.wav", "Open Road", "Highway Quartet", "Road Trip", 6, 330},
            {"Music/Road Trip", "demo take 2.wav", null, null, null, 3, 392},
            {"Ringtones", "Chime.wav", "Chime", "Vella Tones", "Tones", 2, 880},
    };

    /** Starts the app as a user does, on a device holding the sample songs; returns the main screen. */
    static MainActivity start() {
        return start(true);
    }

    /** fresh_device false: the app starts again as a new process, on the device's storage as the last run left it. */
    static MainActivity start(boolean fresh_device) {
        app = RuntimeEnvironment.getApplication();
        screens.clear();
        outside.clear();
        service = null;
        fresh_statics();
        // one primary storage volume: the device's storage, holding the app's media folder (getExternalMediaDirs)
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("storage/emulated/0").toPath());
        if (fresh_device) {
            wipe(Environment.getExternalStorageDirectory()); // the storage outlives a test: files and records of the last one
            put_samples();
        }
        mediaStore = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        contacts = Robolectric.setupContentProvider(ContactsStub.class, android.provider.ContactsContract.AUTHORITY);
        android.content.pm.ProviderInfo documents = new android.content.pm.ProviderInfo(); // as the system's manifest declares it
        documents.authority = StorageDocumentsStub.AUTHORITY;
        documents.exported = documents.grantUriPermissions = true;
        documents.readPermission = documents.writePermission = android.Manifest.permission.MANAGE_DOCUMENTS;
        Robolectric.buildContentProvider(StorageDocumentsStub.class).create(documents);
        ShadowMediaPlayer.setMediaInfoProvider(Host::media_info);
        grant_permissions();
        shadowOf(app.getSystemService(android.hardware.SensorManager.class))
                .addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch(launcher, -1);
        pump();
        return newest(MainActivity.class);
    }

    /**
     * The static fields of the player and its two screens as a new process has them, read when the first start
     * loads this class (App sets the secondary handler itself). The classes outlive a test in Robolectric's
     * sandbox, so each start puts them back.
     */
    private static final java.util.Map<java.lang.reflect.Field, Object> FRESH = new java.util.HashMap<>();

    static {
        for (Class<?> c : new Class<?>[]{MusicService.class, MainActivity.class, NowPlaying.class})
            for (java.lang.reflect.Field f : c.getDeclaredFields())
                if (java.lang.reflect.Modifier.isStatic(f.getModifiers()) && !f.getName().equals("secondary_thread_handler")) {
                    f.setAccessible(true);
                    try {
                        FRESH.put(f, copy(f.get(null)));
                    } catch (IllegalAccessException e) {
                        throw new RuntimeException(e);
                    }
                }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    static void fresh_statics() {
        FRESH.forEach((f, fresh) -> {
            try {
                Object now = f.get(null);
                if (!java.lang.reflect.Modifier.isFinal(f.getModifiers())) f.set(null, copy(fresh));
                else if (now instanceof java.util.Collection) {
                    ((java.util.Collection) now).clear();
                    ((java.util.Collection) now).addAll((java.util.Collection) fresh);
                } else if (now != null && now.getClass().isArray()) System.arraycopy(fresh, 0, now, 0, java.lang.reflect.Array.getLength(now));
            } catch (IllegalAccessException e) {
                throw new RuntimeException(e);
            }
        });
    }

    private static Object copy(Object value) {
        if (value instanceof ArrayList) return new ArrayList<>((ArrayList<?>) value);
        if (value instanceof android.media.PlaybackParams) return new android.media.PlaybackParams(); // none set yet
        if (value == null || !value.getClass().isArray()) return value;
        Object copy = java.lang.reflect.Array.newInstance(value.getClass().getComponentType(), java.lang.reflect.Array.getLength(value));
        System.arraycopy(value, 0, copy, 0, java.lang.reflect.Array.getLength(value));
        return copy;
    }

    static void wipe(File dir) {
        File[] files = dir.listFiles();
        if (files != null) for (File f : files) {
            if (f.isDirectory()) wipe(f);
            f.delete();
        }
    }

    static List<File> put_samples() {
        List<File> files = new ArrayList<>();
        for (Object[] s : SAMPLES) {
            File dir = new File(Environment.getExternalStorageDirectory(), (String) s[0]);
            File f = new File(dir, (String) s[1]);
            write_wav(f, (String) s[2], (String) s[3], (String) s[4], (Integer) s[5], (Integer) s[6]);
            files.add(f);
        }
        return files;
    }

    /** A mono 16-bit 8 kHz sine tone with a RIFF LIST/INFO chunk (INAM, IART, IPRD) when a title is given; its folder is made. */
    static void write_wav(File f, String title, String artist, String album, int seconds, int hz) {
        f.getParentFile().mkdirs();
        int rate = 8000;
        ByteArrayOutputStream info = new ByteArrayOutputStream();
        if (title != null) {
            info.writeBytes("INFO".getBytes(StandardCharsets.US_ASCII));
            String[][] tags = {{"INAM", title}, {"IART", artist}, {"IPRD", album}};
            for (String[] t : tags) {
                byte[] text = (t[1] + "\0").getBytes(StandardCharsets.UTF_8);
                info.writeBytes(t[0].getBytes(StandardCharsets.US_ASCII));
                info.writeBytes(le(text.length));
                info.writeBytes(text);
                if ((text.length & 1) == 1) info.write(0);
            }
        }
        byte[] samples = new byte[rate * seconds * 2];
        for (int i = 0; i < rate * seconds; i++) {
            short v = (short) (8000 * Math.sin(2 * Math.PI * hz * i / rate));
            samples[2 * i] = (byte) v;
            samples[2 * i + 1] = (byte) (v >> 8);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.writeBytes("WAVEfmt ".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(16));
        out.writeBytes(new byte[]{1, 0, 1, 0}); // PCM, mono
        out.writeBytes(le(rate));
        out.writeBytes(le(rate * 2)); // byte rate
        out.writeBytes(new byte[]{2, 0, 16, 0}); // block align, bits per sample
        if (info.size() > 0) {
            out.writeBytes("LIST".getBytes(StandardCharsets.US_ASCII));
            out.writeBytes(le(info.size()));
            out.writeBytes(info.toByteArray());
        }
        out.writeBytes("data".getBytes(StandardCharsets.US_ASCII));
        out.writeBytes(le(samples.length));
        out.writeBytes(samples);
        try (FileOutputStream file = new FileOutputStream(f)) {
            file.write("RIFF".getBytes(StandardCharsets.US_ASCII));
            file.write(le(out.size()));
            out.writeTo(file);
        } catch (IOException e) {
            throw new RuntimeException(e);
        }
    }

    private static byte[] le(int v) {
        return new byte[]{(byte) v, (byte) (v >> 8), (byte) (v >> 16), (byte) (v >> 24)};
    }

    /** The media player's view of a data source: the duration the media store reads from the same file. */
    static ShadowMediaPlayer.MediaInfo media_info(DataSource source) {
        if (source.equals(DataSource.toDataSource(app, android.provider.Settings.System.DEFAULT_NOTIFICATION_URI)))
            return new ShadowMediaPlayer.MediaInfo(1000, 0); // the device's own notification tone
        List<File> files = new ArrayList<>();
        MediaStoreStub.scan(Environment.getExternalStorageDirectory(), MediaStoreStub.AUDIO, files);
        MediaStoreStub.scan(Environment.getExternalStorageDirectory(), MediaStoreStub.VIDEO, files);
        for (File f : files) {
            boolean audio = MediaStoreStub.AUDIO.containsKey(MediaStoreStub.extension(f));
            Uri content = Uri.parse((audio ? "content://media/external/audio/media/" : "content://media/external/video/media/")
                    + mediaStore.id_of(f));
            if (source.equals(DataSource.toDataSource(f.getPath())) || source.equals(DataSource.toDataSource(app, Uri.fromFile(f)))
                    || source.equals(DataSource.toDataSource(app, content)))
                return new ShadowMediaPlayer.MediaInfo((int) Math.max(MediaStoreStub.duration(f), 0), 0);
        }
        return null;
    }

    /** The user says yes to every permission the app's manifest asks for. */
    static void grant_permissions() {
        try {
            PackageInfo info = app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS);
            if (info.requestedPermissions != null) shadowOf(app).grantPermissions(info.requestedPermissions);
        } catch (PackageManager.NameNotFoundException e) {
            throw new RuntimeException(e);
        }
    }

    // ---- the system's part ----

    /**
     * Runs what the app started until nothing is left: services, activities, finished screens, both loopers. The
     * second looper runs on its own thread; after idle() its queue holds nothing due, but the thread may not be
     * waiting again yet, which its shadow's isIdle() also asks, so its queue is asked instead. A round is then only
     * taken when the app has something left to do, and a runaway still ends.
     */
    static void pump() {
        ShadowApplication shadow = shadowOf(app);
        for (int round = 0; round < 1000; round++) {
            boolean busy = false;
            Intent s;
            while ((s = shadow.getNextStartedService()) != null) {
                deliver(s);
                busy = true;
            }
            List<ShadowActivity.IntentForResult> started = new ArrayList<>();
            ShadowActivity.IntentForResult r;
            while ((r = shadow.getNextStartedActivityForResult()) != null) started.add(0, r);
            shadow.clearNextStartedActivities();
            for (ShadowActivity.IntentForResult a : started) launch(a.intent, a.requestCode);
            busy |= !started.isEmpty();
            busy |= close_finished();
            if (shadow.getNextStoppedService() != null && service != null) { // stopService: the one MusicService ends
                service.destroy();
                service = null;
                busy = true;
            }
            shadowOf(Looper.getMainLooper()).idle();
            Looper second = MusicService.secondary_thread_handler == null ? null : MusicService.secondary_thread_handler.getLooper();
            if (second != null) shadowOf(second).idle();
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle() && (second == null || second.getQueue().isIdle())
                    && shadow.peekNextStartedService() == null && shadow.peekNextStartedActivity() == null)
                return;
        }
        throw new IllegalStateException("the app keeps starting things: pump gave up after 1000 rounds");
    }

    /** Taps the grid row of the song with this file name, which plays it. */
    static void play(MainActivity main, String name) {
        android.widget.GridView grid = main.findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getCount(); i++)
            if (((SongItem) grid.getItemAtPosition(i)).filename.equals(name)) {
                grid.performItemClick(null, i, i);
                pump();
                return;
            }
        throw new AssertionError(name + " is not in the list");
    }

    /** The one MusicService gets each command; it is created on the first and destroyed when stopped. */
    static void deliver(Intent intent) {
        tasks();
        if (intent.getComponent() == null || !intent.getComponent().getClassName().equals(MusicService.class.getName())) {
            outside.add(intent);
            return;
        }
        if (service == null) service = Robolectric.buildService(MusicService.class, intent).create();
        service.get().onStartCommand(intent, 0, ++start_id);
        if (shadowOf(service.get()).isStoppedBySelf() || shadowOf(app).getNextStoppedService() != null) {
            service.destroy();
            service = null;
        }
    }

    /** What the system does for startActivity: a new screen on top, or the existing one for single-task/top. */
    @SuppressWarnings("unchecked")
    static void launch(Intent intent, int request_code) {
        tasks();
        ComponentName component = intent.getComponent();
        if (component == null) {
            ResolveInfo resolved = app.getPackageManager().resolveActivity(intent, 0);
            if (resolved != null && resolved.activityInfo.packageName.equals(app.getPackageName()))
                component = new ComponentName(app.getPackageName(), resolved.activityInfo.name);
        }
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            outside.add(intent);
            return;
        }
        ActivityInfo info;
        Class<? extends Activity> cls;
        try {
            info = app.getPackageManager().getActivityInfo(component, 0);
            cls = (Class<? extends Activity>) Class.forName(component.getClassName());
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            throw new RuntimeException("not in the manifest or not built: " + component, e);
        }
        Screen existing = newest_screen(cls);
        boolean clear_top = (intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0
                || info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK || info.launchMode == ActivityInfo.LAUNCH_SINGLE_INSTANCE;
        boolean single_top = (intent.getFlags() & Intent.FLAG_ACTIVITY_SINGLE_TOP) != 0 || info.launchMode != ActivityInfo.LAUNCH_MULTIPLE;
        if (existing != null && (clear_top || (single_top && existing == top()))) {
            for (int i = screens.size() - 1; i >= 0 && screens.get(i) != existing; i--)
                if (!screens.get(i).gone) screens.get(i).controller.get().finish();
            if (!single_top) existing.controller.get().finish();
            close_finished();
            if (single_top) {
                if (!existing.paused) existing.controller.pause();
                existing.paused = true;
                existing.controller.newIntent(intent);
                bring_back(existing);
                return;
            }
        }
        Screen below = top();
        if (below != null && !below.paused) {
            below.controller.pause();
            below.paused = true;
        }
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
        Screen screen = new Screen(controller, intent, below, request_code);
        screens.add(screen);
        controller.create();
        if (!controller.get().isFinishing()) controller.start().postCreate(null);
        if (!controller.get().isFinishing()) controller.resume().visible();
        if (below != null && !below.stopped && !controller.get().isFinishing() && !see_through(controller.get())) {
            below.controller.stop();
            below.stopped = true;
        }
        close_finished();
    }

    /** What ActivityManager.getRunningTasks tells the app: its one task, from its bottom to its top screen, while one is open. */
    static void tasks() {
        List<android.app.ActivityManager.RunningTaskInfo> tasks = new ArrayList<>();
        for (Screen s : screens)
            if (!s.gone) {
                android.app.ActivityManager.RunningTaskInfo task = new android.app.ActivityManager.RunningTaskInfo();
                task.id = 1;
                task.baseActivity = s.controller.get().getComponentName();
                task.topActivity = top().controller.get().getComponentName();
                tasks.add(task);
                break;
            }
        shadowOf(app.getSystemService(android.app.ActivityManager.class)).setTasks(tasks);
    }

    /** Dialog-like screens (floating or translucent windows) leave the screen under them visible: paused, not stopped. */
    static boolean see_through(Activity activity) {
        TypedArray a = activity.getTheme().obtainStyledAttributes(new int[]{android.R.attr.windowIsFloating, android.R.attr.windowIsTranslucent});
        boolean see_through = a.getBoolean(0, false) || a.getBoolean(1, false);
        a.recycle();
        return see_through;
    }

    /** Ends the screens that called finish(), hands results back, and brings back the screen under the top one. */
    static boolean close_finished() {
        boolean closed = false;
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            if (screen.gone || !screen.controller.get().isFinishing()) continue;
            boolean was_top = screen == top();
            if (!screen.paused) screen.controller.pause();
            if (!screen.stopped) screen.controller.stop();
            screen.controller.destroy();
            screen.gone = closed = true;
            Screen parent = screen.parent;
            while (parent != null && parent.gone) parent = parent.parent;
            if (screen.request_code >= 0 && parent != null) {
                ShadowActivity child = shadowOf(screen.controller.get());
                shadowOf(parent.controller.get()).callOnActivityResult(screen.request_code, child.getResultCode(), child.getResultIntent());
            }
            if (was_top && top() != null) bring_back(top());
        }
        return closed;
    }

    private static void bring_back(Screen screen) {
        if (screen.stopped) screen.controller.restart();
        if (screen.paused) screen.controller.resume();
        screen.paused = screen.stopped = false;
    }

    // ---- for tests ----

    static Screen top() {
        for (int i = screens.size() - 1; i >= 0; i--) if (!screens.get(i).gone) return screens.get(i);
        return null;
    }

    static Activity top_activity() {
        Screen top = top();
        return top == null ? null : top.controller.get();
    }

    private static Screen newest_screen(Class<?> cls) {
        for (int i = screens.size() - 1; i >= 0; i--)
            if (!screens.get(i).gone && screens.get(i).controller.get().getClass() == cls) return screens.get(i);
        return null;
    }

    /** The newest open screen of a class, or null. */
    static <T extends Activity> T newest(Class<T> cls) {
        Screen s = newest_screen(cls);
        return s == null ? null : cls.cast(s.controller.get());
    }

    /** Taps a view of the screen on top, then lets the app run. */
    static void click(int id) {
        click(top_activity(), id);
    }

    static void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null) throw new IllegalArgumentException(activity.getClass().getSimpleName() + " shows no view " + id);
        view.performClick();
        pump();
    }

    /** Lets the device's clock run on, then lets the app run. */
    static void advance(Duration time) {
        shadowOf(Looper.getMainLooper()).idleFor(time);
        pump();
    }

    // ---- the device's events, as the system sends them ----

    /** Another app takes (a loss, AudioManager.AUDIOFOCUS_LOSS...) or gives back (AUDIOFOCUS_GAIN) the audio focus. */
    static void audio_focus(int change) {
        shadowOf(MusicService.audioManager).getLastAudioFocusRequest().listener.onAudioFocusChange(change); // the app's AudioManager
        pump();
    }

    /** A phone call rings or is answered (true), or ends (false): the audio mode the system sets. */
    static void call(boolean in_call) {
        MusicService.audioManager.setMode(in_call ? android.media.AudioManager.MODE_IN_CALL : android.media.AudioManager.MODE_NORMAL);
    }

    /** A wired headset is plugged in or pulled out. */
    static void headset(boolean plugged_in) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_HEADSET_PLUG).putExtra("state", plugged_in ? 1 : 0).putExtra("name", "Headset").putExtra("microphone", 0));
        pump();
    }

    /** A Bluetooth headphone's audio connects or disconnects. */
    static void bluetooth(boolean connected) {
        app.sendBroadcast(new Intent(android.bluetooth.BluetoothA2dp.ACTION_CONNECTION_STATE_CHANGED)
                .putExtra(android.bluetooth.BluetoothProfile.EXTRA_STATE, connected ? android.bluetooth.BluetoothProfile.STATE_CONNECTED : android.bluetooth.BluetoothProfile.STATE_DISCONNECTED));
        pump();
    }

    /** The battery reports its level in percent. */
    static void battery(int percent) {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(android.os.BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(android.os.BatteryManager.EXTRA_SCALE, 100));
        pump();
    }

    /** The accelerometer reads x, y, z (m/s²), a moment after the last reading. */
    static void accelerometer(float x, float y, float z) {
        android.hardware.SensorManager sensors = app.getSystemService(android.hardware.SensorManager.class);
        android.hardware.Sensor sensor = sensors.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder.newBuilder()
                .setSensor(sensor).setValues(new float[]{x, y, z}).setTimestamp(android.os.SystemClock.elapsedRealtimeNanos()).build());
        pump();
    }

    /** The user goes to the home screen (every screen of the app stops), or comes back to the app (they start again). */
    static void home(boolean leave) {
        Screen top = top();
        for (Screen s : screens) {
            if (s.gone) continue;
            if (leave) {
                if (!s.paused) s.controller.pause();
                if (!s.stopped) s.controller.stop();
                s.paused = s.stopped = true;
            } else if (s.stopped) {
                s.controller.restart();
                s.stopped = false;
            }
        }
        if (!leave && top != null && top.paused) {
            top.controller.resume();
            top.paused = false;
        }
        pump();
    }

    static MusicService service() {
        return service == null ? null : service.get();
    }
}
