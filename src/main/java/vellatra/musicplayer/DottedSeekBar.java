/*
 * A seek bar that draws vertical marker lines at given progress values on top of the normal bar.
 * setDotPositions takes values in progress units and turns each into an x pixel: value times step,
 * plus twice the thumb offset. step is the usable width divided by max. onSizeChanged and setMax
 * recompute step and the pixel positions from the stored original values, so the markers follow
 * size and range changes.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatSeekBar;

public class DottedSeekBar extends AppCompatSeekBar {

    private float step;
    private float width;
    /**
     * Pixel x positions drawn by onDraw, or null for no markers. original_dots keeps the caller's
     * array itself, not a copy, so positions can be recomputed.
     */
    private float[] dot_positions = null;
    private float[] original_dots;
    private int height = 0;
    private final Paint paint = new Paint();

    public DottedSeekBar(Context context) {
        super(context);
        init(null);
    }

    public DottedSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    public DottedSeekBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(attrs);
    }

    private void init(AttributeSet attr) {
        paint.setColor(Color.parseColor("#0000ff"));
        float stroke = 4 * getContext().getResources().getDisplayMetrics().density;
        paint.setStrokeWidth(stroke);
    }


    public void setDotPositions(float[] dots) {
        if(dots != null) {
            original_dots = dots;
            dot_positions = new float[dots.length];
            for (int i = 0; i < dot_positions.length; i++) {
                // With width 1000 px and max 200, step is 5, so a value of 40 with a thumb offset
                // of 10 lands at 200 + 20 = 220 px. Before the first size change, step is 0 and
                // every marker sits at twice the thumb offset.
                dot_positions[i] = (original_dots[i] * step) + 2*getThumbOffset();
            }
        }else{
            dot_positions = null;
        }
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Lines run from the view height less the bottom padding up to the top padding.
        this.height = h - this.getPaddingBottom();
        width = w - this.getPaddingLeft() - this.getPaddingRight();
        step = width / this.getMax();
        if(dot_positions != null) {
            for (int i = 0; i < dot_positions.length; i++) {
                dot_positions[i] = (original_dots[i] * step) + 2*getThumbOffset();
            }
        }
    }

    @Override
    public synchronized void setMax(int max) {
        super.setMax(max);
        // Uses the width from the last size change, so the markers keep the same pixel span when
        // only the range changes.
        step = width / this.getMax();
        if(dot_positions != null) {
            for (int i = 0; i < dot_positions.length; i++) {
                dot_positions[i] = (original_dots[i] * step) + 2*getThumbOffset();
            }
        }
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (dot_positions != null && dot_positions.length != 0) {
            for (float x : dot_positions) {
                canvas.drawLine(x, height, x, getPaddingTop(), paint);
            }
        }
    }

}
