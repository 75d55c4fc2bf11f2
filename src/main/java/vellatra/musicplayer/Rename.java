/*
 * Lets the user edit the name of one song, optionally hiding its extension while typing. NAME is
 * the full name that will be sent. When the extension is hidden, setText splits off the text from
 * the last dot into extension, and the text watcher glues it back on after every edit. Confirming
 * sends the position, NAME and a rename action to MusicService, then closes.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

public class Rename extends General_Activity {

    static Rename rename;

    private EditText2 editText2;
    private int pos;
    private boolean show_extension = false;
    /**
     * Read by setText, so it must hold the current full name before setText runs.
     */
    String NAME = "";
    private String extension = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_single_song);
        rename = this;
        pos = getIntent().getIntExtra("position",-1);
        ((TextView)findViewById(R.id.position)).setText(" (" + (pos+1) + ")");
        startService(new Intent(this,MusicService.class)
            .putExtra("caller","Rename")
            .putExtra("position",pos));
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
        editText2 = findViewById(R.id.edit_text);
        editText2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}
            @Override
            public synchronized void afterTextChanged(Editable s) {
                // With the extension hidden, "song.mp3" shows as "song"; typing "track" then sets
                // NAME to "track.mp3".
                final String ss = show_extension ? s.toString() : s.toString() + extension;
                // An emptied field leaves NAME at its last non-empty value.
                if(!s.toString().equals(""))
                    NAME = ss;
            }
        });
        editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText2.setSingleLine(false);
        editText2.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }
    void setText(){
        if(show_extension){
            // Setting the text fires the watcher, which, with the extension shown, copies the text
            // straight into NAME.
            editText2.setText(NAME);
        }else{
            // Uses the last dot, so "a.b.mp3" keeps "a.b" in the field and ".mp3" as extension; a
            // name with no dot is shown whole.
            final int start = NAME.lastIndexOf(".");
            if(start != -1){
                final String name = NAME.substring(0,start);
                extension = NAME.substring(start);
                editText2.setText(name);
            }else{
                editText2.setText(NAME);
            }
        }
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.okay_and_close:{
                startService(new Intent(this,MusicService.class)
                    .putExtra("position",pos)
                    .putExtra("new_name",NAME)
                    .putExtra("action","rename"));
                finish();
            }
            break;
            case R.id.show:{
                show_extension = true;
                setText();
            }
            break;
            case R.id.hide:{
                show_extension = false;
                setText();
            }
            break;
        }
    }

    @Override
    protected void onDestroy() {
        rename = null;
        super.onDestroy();
    }
}
