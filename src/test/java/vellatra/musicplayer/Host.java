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
        app = RuntimeEnvironment.getApplication();
        screens.clear();
        outside.clear();
        service = null;
        // one primary storage volume: the device's storage, holding the app's media folder (getExternalMediaDirs)
        ShadowEnvironment.setExternalStorageDirectory(ShadowEnvironment.addExternalDir("storage/emulated/0").toPath());
        put_samples();
        mediaStore = Robolectric.setupContentProvider(MediaStoreStub.class, "media");
        ShadowMediaPlayer.setMediaInfoProvider(Host::media_info);
        grant_permissions();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        launch(launcher, -1);
        pump();
        return newest(MainActivity.class);
    }

    static List<File> put_samples() {
        List<File> files = new ArrayList<>();
        for (Object[] s : SAMPLES) {
            File dir = new File(Environment.getExternalStorageDirectory(), (String) s[0]);
            dir.mkdirs();
            File f = new File(dir, (String) s[1]);
            write_wav(f, (String) s[2], (String) s[3], (String) s[4], (Integer) s[5], (Integer) s[6]);
            files.add(f);
        }
        return files;
    }

    /** A mono 16-bit 8 kHz sine tone with a RIFF LIST/INFO chunk (INAM, IART, IPRD) when a title is given. */
    static void write_wav(File f, String title, String artist, String album, int seconds, int hz) {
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

    /** Runs what the app started until nothing is left: services, activities, finished screens, both loopers. */
    static void pump() {
        ShadowApplication shadow = shadowOf(app);
        for (int round = 0; round < 200; round++) {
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
            shadowOf(Looper.getMainLooper()).idle();
            Looper second = MusicService.secondary_thread_handler == null ? null : MusicService.secondary_thread_handler.getLooper();
            if (second != null) shadowOf(second).idle();
            if (!busy && shadowOf(Looper.getMainLooper()).isIdle() && (second == null || shadowOf(second).isIdle())
                    && shadow.peekNextStartedService() == null && shadow.peekNextStartedActivity() == null)
                return;
        }
        throw new IllegalStateException("the app keeps starting things: pump gave up after 200 rounds");
    }

    /** The one MusicService gets each command; it is created on the first and destroyed when stopped. */
    static void deliver(Intent intent) {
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
                shadowOf(parent.controller.get()).receiveResult(screen.intent, child.getResultCode(), child.getResultIntent());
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

    static MusicService service() {
        return service == null ? null : service.get();
    }
}
