package vellatra.musicplayer;

import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.Looper;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowVisualizer;

import java.io.File;
import java.io.RandomAccessFile;
import java.util.Arrays;

/**
 * STAND-IN for the device's audio visualizer (android.media.audiofx.Visualizer, a Robolectric shadow named in
 * robolectric.properties); no part of the app. Robolectric leaves the static capture range and rate native (null
 * and 0), so they give the platform's values here, and an enabled visualizer captures what the app's player is
 * playing: the song file's PCM at the player's position, as 8-bit unsigned samples, delivered on the main looper
 * at the maximum capture rate. Silence (128) while nothing plays. WAV files only (others are not decoded here).
 */
@Implements(Visualizer.class)
public class VisualizerStub extends ShadowVisualizer {
    private static final int RATE_MILLIHERTZ = 20000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean on;
    private final Runnable capture = new Runnable() {
        @Override
        public void run() {
            if (!on) return;
            triggerDataCapture();
            handler.postDelayed(this, 1000000 / RATE_MILLIHERTZ);
        }
    };

    @Implementation
    protected static int[] getCaptureSizeRange() {
        return new int[]{128, 1024};
    }

    @Implementation
    protected static int getMaxCaptureRate() {
        return RATE_MILLIHERTZ;
    }

    @Implementation
    protected int native_setEnabled(boolean enabled) {
        on = enabled;
        handler.removeCallbacks(capture);
        if (enabled) handler.postDelayed(capture, 1000000 / RATE_MILLIHERTZ);
        return super.native_setEnabled(enabled);
    }

    @Implementation
    protected int native_getWaveForm(byte[] waveform) {
        Arrays.fill(waveform, (byte) 128);
        MusicService service = MusicService.musicService;
        if (service == null || !service.isPlaying() || MusicService.current_song_item == null) return Visualizer.SUCCESS;
        try (RandomAccessFile in = new RandomAccessFile(new File(MusicService.current_song_item.path_to_the_file), "r")) {
            long[] fmt = MetadataRetrieverStub.chunk(in, "fmt "), data = MetadataRetrieverStub.chunk(in, "data");
            if (fmt == null || data == null) return Visualizer.SUCCESS;
            in.seek(fmt[0]);
            byte[] f = new byte[16];
            in.readFully(f);
            int rate = (f[4] & 0xff) | (f[5] & 0xff) << 8 | (f[6] & 0xff) << 16, block = (f[12] & 0xff) | (f[13] & 0xff) << 8;
            boolean wide = f[14] == 16;
            long at = data[0] + (long) service.mediaPlayer.getCurrentPosition() * rate / 1000 * block;
            for (int i = 0; i < waveform.length && at + i * block + 1 < data[0] + data[1]; i++) {
                in.seek(at + (long) i * block + (wide ? 1 : 0)); // 16-bit: the high byte of the little-endian sample
                waveform[i] = (byte) (in.readByte() + (wide ? 128 : 0));
            }
        } catch (Exception e) {
            // an unreadable file captures silence
        }
        return Visualizer.SUCCESS;
    }
}
