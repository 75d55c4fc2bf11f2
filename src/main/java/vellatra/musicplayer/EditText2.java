package vellatra.musicplayer;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The name field of the create and rename screens, declared in their layouts.
 */
public class EditText2 extends EditText {
    public EditText2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
