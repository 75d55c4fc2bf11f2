/*
 * Shows toasts with a custom layout, either delayed through MusicService's secondary handler or at
 * once. The two message overloads build a toast, store it in the static field and repost the
 * shared runnable 500 ms later, removing any pending post first, so calls less than 500 ms apart
 * show only the last toast. The fixed-text overload calls show() directly and skips that queue.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public class ShowToast extends General_Activity{

    /**
     * Shared by every later toast once changed; Shake_Phone sets it to short.
     */
    public static int length = Toast.LENGTH_LONG;

    static Toast toast;
    static Runnable runnable = new Runnable() {
        @Override
        public void run() {
            // Runs on the secondary handler's thread; a null toast means the stored one was
            // already shown.
            if (toast != null){
                Toast shown = toast;
                shown.show();
                // a toast asked for meanwhile is kept for its own run
                if (toast == shown) toast = null;
            }
        }
    };

    public static void showToast(Context C, Object S){
        try {
            long start = System.currentTimeMillis();
            Toast toast = Toast.makeText(C, ""+S, length);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater layoutInflater = (LayoutInflater)C.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.toast_layout, null);
            ((TextView) view.findViewById(R.id.toast_text)).setText(""+S);
            toast.setView(view);
            ShowToast.toast = toast;
            MusicService.secondary_thread_handler.removeCallbacks(ShowToast.runnable);
            MusicService.secondary_thread_handler.postDelayed(ShowToast.runnable, 500);
        }catch (Throwable e){}
    }
    public static void showToast(Context C, Object S, int g, int x, int y){
        try {
            long start = System.currentTimeMillis();
            Toast toast = Toast.makeText(C, ""+S, length);
            // Gravity and offsets come from the caller instead of the centered default.
            toast.setGravity(g, x, y);
            LayoutInflater layoutInflater = (LayoutInflater)C.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.toast_layout, null);
            ((TextView) view.findViewById(R.id.toast_text)).setText(""+S);
            toast.setView(view);
            ShowToast.toast = toast;
            MusicService.secondary_thread_handler.removeCallbacks(ShowToast.runnable);
            MusicService.secondary_thread_handler.postDelayed(ShowToast.runnable, 500);
        }catch (Throwable e){}
    }
    public static void showToast(Context C){
        try {
            Toast toast = Toast.makeText(C, "I was here.", length);
            toast.setGravity(Gravity.CENTER, 0, 0);
            LayoutInflater layoutInflater = (LayoutInflater)C.getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = layoutInflater.inflate(R.layout.toast_layout, null);
            ((TextView) view.findViewById(R.id.toast_text)).setText("I was here");
            toast.setView(view);
            toast.show();
        }catch (Throwable e){}
    }

}
