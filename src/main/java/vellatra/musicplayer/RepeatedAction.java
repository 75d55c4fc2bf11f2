/*
 * Touch listener that turns a press into a click on release and, while the finger stays down
 * without moving, into repeated clicks. ACTION_DOWN schedules runnable after 200 ms; runnable then
 * clicks and reschedules itself every delay ms while start is true. ACTION_UP, ACTION_MOVE and
 * ACTION_CANCEL stop the repeating.
 */
package vellatra.musicplayer;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

// Repeats the click while the view is held down.
class RepeatedAction implements View.OnTouchListener {
    private final Handler handler = new Handler();
    private final Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (start) {
                view.setPressed(true);
                onClickListener.onClick(view);
                // With the default delay of 0, the next click is queued to run as soon as the
                // handler can, so holding repeats as fast as the loop runs.
                handler.postDelayed(this, delay);
            } else {
                handler.removeCallbacks(this);
                view.setPressed(false);
            }
        }
    };
    private final Runnable runnable2 = new Runnable() {
        @Override
        public void run() {
            view.setPressed(false);
        }
    };
    private final View.OnClickListener onClickListener;
    private View view;
    private boolean start = false;
    private int delay = 0;

    RepeatedAction(View.OnClickListener onClickListener) {
        this.onClickListener = onClickListener;
    }

    RepeatedAction(View.OnClickListener onClickListener, int milliSeconds) {
        this.onClickListener = onClickListener;
        delay = milliSeconds;
    }

    @Override
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View view, MotionEvent motionEvent) {
        ShowToast.length = 0;
        this.view = view;
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_UP: {
                start = false;
                handler.removeCallbacks(runnable);
                view.setPressed(true);
                // A release always fires one more click, so a quick tap clicks once and a hold
                // clicks again at the end; runnable2 clears the pressed look 70 ms later.
                onClickListener.onClick(view);
                handler.postDelayed(runnable2, 70);
                return true;
            }
            case MotionEvent.ACTION_DOWN: {
                start = true;
                handler.postDelayed(runnable, 200);
                return true;
            }
            case MotionEvent.ACTION_CANCEL:
                // No release follows, so nothing else clears the pressed state a repeat set.
                view.setPressed(false);
            // Any move event ends repeating, however small the move.
            case MotionEvent.ACTION_MOVE: {
                start = false;
                handler.removeCallbacks(runnable);
                return true;
            }
        }
        return false;
    }
}
