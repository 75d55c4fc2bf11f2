/*
 * Launches the app through Host, prints what the main screen shows and checks which sample songs
 * it lists. The first test reads the grid's visible rows, marks the tabs whose background is
 * coloured, prints the time and index fields, and draws the decor view into a PNG file. It then
 * compares the sorted filenames of the grid's items. The second test calls
 * onRequestPermissionsResult directly and checks whether the activity asked for the storage
 * permission again.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/** The start: the app launches on a device holding the sample songs; prints the main screen and writes its PNG. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {
    @Test
    public void the_main_screen_lists_the_sample_songs() throws Exception {
        MainActivity main = Host.start();
        View decor = main.getWindow().getDecorView();
        GridView grid = main.findViewById(R.id.grid_view);
        List<String> rows = new ArrayList<>();
        // Each laid-out child of the grid becomes one printed line: its visible, non-empty texts
        // joined by " | ". getChildCount counts only the child views that exist, while getCount
        // counts every adapter item.
        for (int i = 0; i < grid.getChildCount(); i++) rows.add(String.join(" | ", texts(grid.getChildAt(i), new ArrayList<>())));
        System.out.println("Main screen, list \"" + MusicService.current_list + "\", " + grid.getCount() + " songs:");
        rows.forEach(row -> System.out.println("  " + row));
        StringBuilder tabs = new StringBuilder("Tabs:");
        for (int id : new int[]{R.id.all_songs, R.id.play_lists, R.id.show_folder_list, R.id.completely_played, R.id.recently_played,
                R.id.bookmarked_songs, R.id.hidden_songs, R.id.video_songs, R.id.ringtones}) {
            TextView tab = main.findViewById(id);
            // A tab counts as lit only when its background is a solid colour other than white, so
            // a tab "All" on a grey ColorDrawable prints " [All]". A white background or any other
            // kind of drawable prints the tab plain.
            boolean lit = tab.getBackground() instanceof ColorDrawable && ((ColorDrawable) tab.getBackground()).getColor() != Color.WHITE;
            tabs.append(lit ? " [" : " ").append(tab.getText()).append(lit ? "]" : "");
        }
        System.out.println(tabs);
        System.out.println("Time: " + text(main, R.id.time) + " / " + text(main, R.id.time3) + ", song " + text(main, R.id.song_index)
                + " of " + text(main, R.id.total_songs) + ", forward " + text(main, R.id.forward_time) + ", reverse " + text(main, R.id.reverse_time));

        // createBitmap rejects a zero width or height, so this relies on the decor view having
        // been laid out by the time Host.start returns.
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        // the build dir: the parent of test-classes/, which holds this class
        File png = new File(new File(StartTest.class.getResource("StartTest.class").toURI()).getParentFile().getParentFile().getParentFile().getParentFile(), "main-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Picture of the main screen: " + png);

        // all the sample songs but the ringtone, in any order
        List<String> names = names(grid);
        // Sorting ignoring case makes the check independent of the adapter's order. It also puts
        // "demo take 2.wav" first, where a plain compareTo would place it after the capitalised
        // names.
        names.sort(String.CASE_INSENSITIVE_ORDER);
        assertEquals("[demo take 2.wav, Evening Walk.wav, Morning Light.wav, Open Road.wav]", names.toString());
    }

    @Test
    public void a_refused_storage_permission_is_asked_for_again_only_while_the_system_asks() {
        MainActivity main = Host.start();
        String storage = android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
        // Denying the permission on the application makes later permission checks report it as
        // refused.
        org.robolectric.Shadows.shadowOf(Host.app).denyPermissions(storage);
        // The rationale flag still has its default of false here, so the system would not show the
        // dialog again, and the assert expects no new request.
        main.onRequestPermissionsResult(1, new String[]{storage}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(null, org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission()); // refused for good
        // With the rationale flag set, the same denied result must make the activity ask again,
        // with request code 1.
        org.robolectric.Shadows.shadowOf(Host.app.getPackageManager()).setShouldShowRequestPermissionRationale(storage, true);
        main.onRequestPermissionsResult(1, new String[]{storage}, new int[]{android.content.pm.PackageManager.PERMISSION_DENIED});
        assertEquals(1, org.robolectric.Shadows.shadowOf(main).getLastRequestedPermission().requestCode); // refused once
    }

    private static List<String> names(GridView grid) {
        List<String> names = new ArrayList<>();
        // The names come from the adapter over getCount, so every song is covered, even ones whose
        // row views were never created.
        for (int i = 0; i < grid.getCount(); i++) names.add(((SongItem) grid.getItemAtPosition(i)).filename);
        return names;
    }

    private static String text(MainActivity main, int id) {
        return String.valueOf(((TextView) main.findViewById(id)).getText());
    }

    private static List<String> texts(View view, List<String> out) {
        // A view that is invisible or gone is skipped together with its whole subtree.
        if (view.getVisibility() != View.VISIBLE) return out;
        // Buttons are TextViews too, so their labels are collected as well.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) out.add(((TextView) view).getText().toString());
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) texts(((ViewGroup) view).getChildAt(i), out);
        return out;
    }
}
