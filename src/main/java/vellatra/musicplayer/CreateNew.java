/*
 * Dialog that collects a name and returns it to its caller under the "name" extra with result code
 * 1; the close button finishes without setting a result.
 */
package vellatra.musicplayer;

import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

public class CreateNew extends General_Activity {
    private EditText2 editText2;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	setContentView(R.layout.create_rename_play_list);
    	getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
    	editText2=findViewById(R.id.edit_text);
    	// Text may span several lines, and IME_FLAG_NO_ENTER_ACTION keeps the keyboard's Enter key
    	// from being turned into an editor action.
    	editText2.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_FLAG_MULTI_LINE);
    	editText2.setSingleLine(false);
    	editText2.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }
	public void onClick(View view) {
	    switch(view.getId()){
	    	case R.id.close:
	    		finish();
	    		break;
	    	case R.id.okay_and_close:
	    	    String text=editText2.getText().toString();
				try{
					// An empty name shows a toast and keeps the dialog open.
					if(TextUtils.isEmpty(text)){
						ShowToast.showToast(MusicService.musicService,"PlayList name can not be empty.");
						return;
					}
				}catch(Throwable e){
				    
				}
				
	    		// The launching intent is reused as the result, so its existing extras travel back
	    		// along with "name".
	    		setResult(1,getIntent().putExtra("name",text));
	    		finish();
	    }
	}
}
