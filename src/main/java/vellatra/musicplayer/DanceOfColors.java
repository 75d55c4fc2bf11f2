/*
 * Draws a live audio visualisation: a Visualizer hands waveform bytes to a listener that stores
 * them in the shared data array and invalidates the view, and onDraw turns line_count evenly
 * spaced bytes into vertical coloured lines starting at the middle. Most state is static, so all
 * instances share one Visualizer, Paint, settings and the danceOfColors reference to the last
 * initialised view. Visibility, focus and screen-state callbacks call start and stop, a double tap
 * toggles capture, and release clears the shared objects so the next initialize rebuilds them.
 * Optional vibration posts short pulses to a background handler thread.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.audiofx.Visualizer;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

public class DanceOfColors extends View {


    /**
     * -1 means not read yet, so only the first initialised instance's height_to_reduce attribute
     * is used; onMeasure subtracts it when the height spec is 0.
     */
    private static int height_to_reduce=-1;
    /**
     * Number of lines drawn, 0 until initialize sets it; kept between 7 and data_size, and release
     * does not reset it.
     */
    private static int line_count=0;
    /**
     * Capture size asked of the Visualizer and upper bound for line_count, taken once from the
     * maximum of Visualizer.getCaptureSizeRange().
     */
    private static int data_size=0;
    private static int[] colors;
    private static int audioSessionId;
    private static Visualizer visualizer;
    private static Paint paint;
    private static float[] points;
    private static byte[] data;
    private static int width;
    private static float height;
    private static float width_margin;
    private static float height_unit;
    private static float half_height;
    private static float data_margin;
    float interval = 18.285715f;
    private static DanceOfColors danceOfColors;
    private static boolean vibrate;
    private long nextVibrateTime=0;
    private static Vibrator vibrator;
    private static Handler handler;
    private static GestureDetector gestureDetector;

    /**
     * Runs on the handler thread so the 30 ms pulse stays off the drawing thread; a failure, such
     * as a vibrator already cleared by vibrate(false), is swallowed.
     */
    private final Runnable vibrate_runnable=new Runnable() {
        @Override
        public void run() {
            try {
                vibrator.vibrate(30);
            }catch (Throwable ignored){
            }
        }
    };

    public DanceOfColors(Context context) {
        super(context);
    }

    public DanceOfColors(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DanceOfColors(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context,attrs);
    }

    boolean isVibrating(){
        return vibrate;
    }

    /**
     * Enabling fetches the system vibrator and starts one HandlerThread, both reused on later
     * calls; disabling quits that looper and drops both, the try covering a handler that was never
     * created.
     */
    void vibrate(boolean vibrate_){
        vibrate=vibrate_;
        if(vibrate_) {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("Handle_vibrate");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
        }
        else {
            vibrator =null;
            try {
                handler.getLooper().quit();
            }
            catch (Throwable ignored){}
            handler=null;
        }
    }

    /**
     * Each static is filled only while it still holds its empty or sentinel value, so settings
     * from the first instance persist until release; danceOfColors is pointed at this view, which
     * the capture listener and double-tap handler then use.
     */
    private void initialize(Context context,AttributeSet attrs) {
        if (vibrate) {
            if (vibrator == null) {
                vibrator = (Vibrator) getContext().getSystemService(Context.VIBRATOR_SERVICE);
            }
            if (handler == null) {
                HandlerThread handlerThread = new HandlerThread("Handle_vibrate");
                handlerThread.start();
                handler = new Handler(handlerThread.getLooper());
            }
        }
        danceOfColors=this;
        if(points==null)
            points=new float[4];
        if(paint==null){
            paint=new Paint();
        }
        if(colors==null){
            colors = new int[]{
                    Color.parseColor("#9400D3"),
                    Color.parseColor("#4B0082"),
                    Color.parseColor("#0000FF"),
                    Color.parseColor("#00FF00"),
                    Color.parseColor("#FFFF00"),
                    Color.parseColor("#FF7F00"),
                    Color.parseColor("#FF0000"),
                    Color.parseColor("#FF0000"),
                    Color.parseColor("#FF7F00"),
                    Color.parseColor("#FFFF00"),
                    Color.parseColor("#00FF00"),
                    Color.parseColor("#0000FF"),
                    Color.parseColor("#4B0082"),
                    Color.parseColor("#9400D3")
            };
        }
        if(data_size==0)
            data_size=Visualizer.getCaptureSizeRange()[1];
        TypedArray typedArray=context.obtainStyledAttributes(attrs,R.styleable.DanceOfColors);
        if(line_count==0) {
            // The line_count attribute counts groups of seven lines, and the result is clamped to
            // [7, data_size].
            line_count = 7 * typedArray.getInt(R.styleable.DanceOfColors_line_count, 1);
            if(line_count<7)
                line_count=7;
            else if(line_count>data_size)
                line_count=data_size;
        }
        if(height_to_reduce==-1)
            height_to_reduce=typedArray.getDimensionPixelSize(R.styleable.DanceOfColors_height_to_reduce,0);
        typedArray.recycle();
        if(data_margin==0)
            data_margin();
        // Created once and shared; its double-tap handler calls start on danceOfColors, the latest
        // view, not necessarily the one that built it.
        if(gestureDetector==null)
            gestureDetector=new GestureDetector(context, new GestureDetector.SimpleOnGestureListener(){
                @Override
                public boolean onDown(MotionEvent e) {
                    return true;
                }

                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // An enabled Visualizer is disabled with a short toast, a disabled one is
                    // re-enabled, and a missing one is created through start with the stored
                    // session id.
                    if (visualizer != null && visualizer.getEnabled()) {
                        visualizer.setEnabled(false);
                        // ShowToast.length is switched to short only for this message and set back
                        // to long afterwards.
                        ShowToast.length = Toast.LENGTH_SHORT;
                        ShowToast.showToast(getContext(), "Disabled , tap twice to enable");
                        ShowToast.length=Toast.LENGTH_LONG;
                    } else if (visualizer != null && !visualizer.getEnabled()) {
                        visualizer.setEnabled(true);
                    }
                    else if(visualizer==null){
                           danceOfColors.start(audioSessionId);
                    }
                    return true;
                }
            });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    int get_total_line_count(){
        return data_size;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int heightSize= MeasureSpec.getSize(heightMeasureSpec);

        ViewGroup.LayoutParams params=getLayoutParams();

        // A height spec of 0 falls back to the visible window frame height minus height_to_reduce.
        if(heightSize==0) {
            Rect rectangle= new Rect();
            getWindowVisibleDisplayFrame(rectangle);
            heightSize = rectangle.bottom- rectangle.top -height_to_reduce;
        }


        // Wrap-content sides shrink to the other side: both wrapping gives a square of the smaller
        // side (1080×1600 becomes 1080×1080), a wrapped width is capped at the height, and a
        // wrapped height at the width.
        if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT && params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if(widthSize<=heightSize) {
                heightSize=widthSize;
            }
            else {
                widthSize=heightSize;
            }
        }

        else if (params.width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if(widthSize>heightSize)
                widthSize=heightSize;
        }

        else if (params.height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            if(widthSize<heightSize)
                heightSize=widthSize;
        }


        // As EXACTLY specs, resolveSizeAndState returns the chosen sizes unchanged.
        int newWidthMeasureSpec = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY);
        int newHeightMeasureSpec = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY);

        widthSize=resolveSizeAndState(widthSize,newWidthMeasureSpec,0);
        heightSize=resolveSizeAndState(heightSize,newHeightMeasureSpec,0);
        setMeasuredDimension(widthSize,heightSize);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        // height_unit makes a byte value of 127 span half the height; a height of 508 gives
        // half_height 254 and height_unit 2.
        if(changed) {
            height = getMeasuredHeight() - getPaddingTop() - getPaddingBottom();
            width = getMeasuredWidth() - getPaddingLeft() - getPaddingRight();
            width_line_related_calculations();
            height_unit = height / 2f / 127f;
            half_height = height / 2;
            invalidate();
        }
    }

    /**
     * Each line gets an equal slice of width and is stroked that wide, centred in it; width 700
     * with 7 lines gives stroke 100 and width_margin 50, so lines sit at x = 50, 150 … 650. It
     * must run again whenever width or line_count changes.
     */
    private void width_line_related_calculations(){
        float width_per_line=(float)width/(float) line_count;
        paint.setStrokeWidth(width_per_line);
        width_margin = width_per_line /2;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        if (visibility == VISIBLE) {
            start(audioSessionId);
        } else {
            stop();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        if (getVisibility() != GONE) {
            if (hasWindowFocus) {
                start(audioSessionId);
            } else {
                stop();
            }
        }

    }

    /**
     * Tries the output mix (session 0) first, then the given session, and audioSessionId records
     * which one worked. The one it replaces is released first; if both fail, none is left.
     */
    private synchronized void setVisualizer(int audioSessionId) {
        if (visualizer != null) {
            visualizer.release();
            visualizer = null;
        }
        try {
            visualizer = new Visualizer(0);
            DanceOfColors.audioSessionId = 0;
        }
        catch (Throwable ignored) {
            try {
                visualizer = new Visualizer(audioSessionId);
                DanceOfColors.audioSessionId = audioSessionId;
            }
            catch (Throwable ignored1){
                return;
            }
        }

        // Capture is disabled first because the Visualizer accepts setCaptureSize only while
        // disabled; a rejected size is ignored and the current size stays.
        visualizer.setEnabled(false);
        try {
            visualizer.setCaptureSize(data_size);
        }
        catch (Throwable ignored){}
        // Waveform only, at the maximum rate; each capture replaces data and invalidates
        // danceOfColors, which may be a later view than this one.
        visualizer.setDataCaptureListener(new Visualizer.OnDataCaptureListener() {
            @Override
            public void onWaveFormDataCapture(Visualizer visualizer, byte[] bytes,
                                              int samplingRate) {
                    data = bytes;
                    try {
                        danceOfColors.invalidate();
                    }
                    catch (Throwable ignored){}

            }
            @Override
            public void onFftDataCapture(Visualizer visualizer, byte[] bytes, int i) {
            }
        }, Visualizer.getMaxCaptureRate(), true, false);

    }

    /**
     * The colour index is the magnitude band |value| / interval, clamped to 0..6: 0 gives 0, 100
     * gives 5 (100 / 18.29 = 5.47), and -128 gives 7, clamped to 6.
     */
    int getColor(int value_to_check){
        int index=(int)(Math.abs(value_to_check)/interval);
        index=index<0 ? 0 : index;
        index=index>6 ? 6 : index;
        return colors[index];
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Both cursors advance by two half-steps per line, so line i sits in the middle of its
        // width slice and reads the byte in the middle of its data slice.
        float accuracy_x=0;
        float accuracy_y=0;
        byte data_per_line;
        // Any exception ends the frame with the lines drawn so far; before the first capture data
        // is null and nothing is drawn.
        try {
            for (int i = 0; i < line_count; i++) {

                points[0] = accuracy_x + width_margin;
                accuracy_x = points[0] + width_margin;
                points[2] = points[0];

                // With data_size 1024 and 7 lines, data_margin is 73.14 and the bytes read are 73,
                // 219, 365 and so on up to 950.
                accuracy_y += data_margin;
                data_per_line = data[(int) accuracy_y];
                accuracy_y += data_margin;



                // Non-negative values end at height_unit × value, so 0 reaches the top and 127
                // ends at half_height, a zero-length line. Negative values reach downward: -1 ends
                // at height and -128 at half_height.
                if (data_per_line >= 0) {
                    points[3]=height_unit*data_per_line;
                    points[1] = half_height;
                }

                else{
                    MusicService.log(data_per_line+"");
                    points[3] = height + (1 + data_per_line) * height_unit;
                    points[1] = half_height;
                }

                paint.setColor(getColor(data_per_line));
                canvas.drawLine(points[0], points[1], points[2], points[3], paint);


                // Only a line of non-zero length posts a pulse, at most once per 32 ms, since
                // nextVibrateTime moves 32 ms past the current time after each post.
                if (vibrate) {
                    if (points[1] != points[3]) {
                        long current = System.currentTimeMillis();
                        if(current >= nextVibrateTime) {
                            nextVibrateTime = current+32;
                            handler.post(vibrate_runnable);
                        }
                    }
                }
            }
        }
        catch (Throwable ignored){

        }


    }

    /**
     * Adds seven lines, or jumps to data_size when seven more would pass it: with data_size 1024,
     * 1022 becomes 1024.
     */
    void increase_line_count(){
        if(line_count +7<=data_size) {
            line_count+=7;
            data_margin();
            width_line_related_calculations();
            invalidate();
        }
        else{
            line_count=data_size;
            data_margin();
            width_line_related_calculations();
            invalidate();
        }
    }

    /**
     * Half the bytes each line covers; onDraw steps by it twice per line, so line_count must be
     * set before this runs.
     */
    private void data_margin(){
        data_margin=(float)data_size/(float)line_count/2f;
    }


    /**
     * Undoes increase_line_count: a data_size that is not a multiple of 7 drops to the multiple
     * below (1024 to 1022); otherwise seven are removed, but never below 7.
     */
    void decrease_line_count(){
        if(line_count==data_size && line_count%7 !=0) {
            line_count -= line_count%7;
            data_margin();
            width_line_related_calculations();
            invalidate();
        }
        else if(line_count -7 >=7) {
            line_count-=7;
            data_margin();
            width_line_related_calculations();
            invalidate();
        }
    }




    @Override
    public void onScreenStateChanged(int screenState) {
        super.onScreenStateChanged(screenState);
        if (getVisibility() != GONE) {
            if (screenState == SCREEN_STATE_ON) {
                start(audioSessionId);
            } else if (screenState == SCREEN_STATE_OFF) {
                stop();
            }
        }
    }

    /**
     * Unless the output-mix Visualizer is already running, a new one is built, so a session-bound
     * one is recreated on each call and the output mix is tried again; whatever exists is then
     * enabled.
     */
    private synchronized void start(int audioSessionId) {

        if (!isMixVisualizerEnabled()) {
            setVisualizer(audioSessionId);
        }

        if (visualizer != null && !visualizer.getEnabled()) {
            visualizer.setEnabled(true);
        }
    }


    /**
     * Only disables capture; the Visualizer stays allocated for the next start.
     */
    private synchronized void stop(){

        if (visualizer != null && visualizer.getEnabled()){
            visualizer.setEnabled(false);
        }
    }


    /**
     * Clears the shared objects and releases the Visualizer so a later initialize recreates the
     * paint, colours, points and gesture detector; line_count, data_size, height_to_reduce and
     * audioSessionId are kept.
     */
    void release(){
        vibrator=null;
        try {
            handler.getLooper().quit();
        }
        catch (Throwable ignored){}
        handler=null;
        vibrate=false;
        danceOfColors=null;
        colors =null;
        paint=null;
        points=null;
        data=null;
        gestureDetector=null;
        if(visualizer!=null) {
            visualizer.release();
            visualizer=null;
        }
    }

    /**
     * Rounds the request down to a multiple of 7, then clamps it to 7..data_size: 20 gives 14, 5
     * gives 7, and 1030 gives 1029, above 1024, so data_size is used.
     */
    void set_line_count(int line_count){
        line_count-=line_count%7;
        if(line_count>=7 && line_count<= data_size) {
            DanceOfColors.line_count=line_count;
            data_margin();
            width_line_related_calculations();
            invalidate();
        }
        else if(line_count<7){
            DanceOfColors.line_count=7;
            data_margin();
            width_line_related_calculations();
            invalidate();
        }
        else{
            DanceOfColors.line_count=data_size;
            data_margin();
            width_line_related_calculations();
            invalidate();
        }
    }


    int get_line_count(){
        return line_count;
    }

    /**
     * True only for an enabled Visualizer on session 0, the output mix.
     */
    private boolean isMixVisualizerEnabled(){
        return visualizer != null && audioSessionId ==0 && visualizer.getEnabled();
    }

}
