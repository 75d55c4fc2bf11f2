package vellatra.musicplayer;

import static org.junit.Assert.*;
import android.widget.GridView;
import android.widget.TextView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ZzMsScratchTest {
    @Test
    public void scratch() throws Exception {
        MainActivity main = Host.start();
        GridView grid = main.findViewById(R.id.grid_view);
        grid.performItemClick(grid.getChildAt(1), 1, grid.getItemIdAtPosition(1));
        Host.pump();
        MusicService s = Host.service();
        System.out.println("playing=" + s.mediaPlayer.isPlaying() + " song=" + MusicService.current_song_item.filename + " dur=" + MusicService.duration
          + " idx=" + ((TextView) main.findViewById(R.id.song_index)).getText() + " checked=" + grid.getCheckedItemPosition() + " time3=" + ((TextView) main.findViewById(R.id.time3)).getText());
        Host.advance(Duration.ofMillis(2000));
        System.out.println("pos=" + s.mediaPlayer.getCurrentPosition() + " bar=" + ((DottedSeekBar) main.findViewById(R.id.seekBar)).getProgress() + " time=" + ((TextView) main.findViewById(R.id.time)).getText());
        Host.click(R.id.pause);
        System.out.println("after pause playing=" + s.mediaPlayer.isPlaying());
        Host.click(R.id.next);
        System.out.println("after next song=" + MusicService.current_song_item.filename + " playing=" + s.mediaPlayer.isPlaying() + " idx=" + ((TextView) main.findViewById(R.id.song_index)).getText());
        Host.advance(Duration.ofMillis(7000));
        System.out.println("after end song=" + MusicService.current_song_item.filename + " playing=" + s.mediaPlayer.isPlaying());
        Host.click(R.id.previous);
        System.out.println("after previous song=" + MusicService.current_song_item.filename);
        Host.click(R.id.shuffle);
        main.startService(new android.content.Intent(main, MusicService.class).putExtra("seek", 1500)); Host.pump();
        System.out.println("seek pos=" + s.mediaPlayer.getCurrentPosition());
        main.startService(new android.content.Intent(main, MusicService.class).putExtra("action", "forward")); Host.pump();
        System.out.println("fwd pos=" + s.mediaPlayer.getCurrentPosition());
        s.save();
        System.out.println("saved=" + Settings.get("current_save2", "?").replace("\n", "|"));
        Host.advance(Duration.ofMillis(8000));
        System.out.println("recent=" + File_Operations.get_as("RECENTLY_PLAYED")[0] + " complete=" + File_Operations.get_as("COMPLETELY_PLAYED")[0]);
        main.recreate(); Host.pump();
        System.out.println("after recreate playing=" + s.mediaPlayer.isPlaying() + " song=" + MusicService.current_song_item.filename + " adapter=" + ((GridView) MainActivity.mainActivity.findViewById(R.id.grid_view)).getAdapter());
    }
}
