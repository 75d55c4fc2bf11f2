/*
 * Renames either a saved play list or a folder, chosen by the "caller" extra. It then rewrites the
 * MusicService state that refers to the old name. onCreate picks the adapter and the original name
 * for the caller and refuses root folders. onClick renames through File_Operations and, only on
 * success, updates the current list and its saved positions, both play list collections, the
 * history entries and the stored last positions. Play list names are stored in upper case, while a
 * folder rename keeps the typed case and replaces only the path's last segment.
 */
package vellatra.musicplayer;

import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;

import java.io.File;
import java.util.Locale;

public class RenamePlayList extends General_Activity {

    private EditText2 editText2;
    private SimpleAdapter simpleAdapter;
    private int pos;

    private boolean folderMode = false;
    private String folderName;
    private File folderFile;
    private String originalName;

    private boolean fromAddToPlayLists = false;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.rename_single_list);
        pos = getIntent().getIntExtra("position",-1);
        final String caller = getIntent().getStringExtra("caller");
        editText2 = findViewById(R.id.edit_text);
        // caller must be non-null, because a switch on a null String throws NullPointerException;
        // any caller other than the two named ones is treated as Play_Lists.
        switch (caller){
            case "AddToPlayLists":
                fromAddToPlayLists = true;
                simpleAdapter = AddToPlayLists.simpleAdapter;
                originalName = simpleAdapter.getItem(pos);
                setText(originalName);
                break;
            case "Folder_list":{
                folderMode = true;
                simpleAdapter = Folder_List.simpleAdapter;
                // Folder entries are paths, so the field shows only the last segment, taken below
                // from folderFile.
                originalName = Folder_List.arrayList.get(pos);
                final java.util.ArrayList<String> folders_list = File_Operations.get_root_folders();
                for(String s : folders_list){
                    // Case-insensitive match against the root folders; a hit closes the dialog and
                    // returns before the window and input are configured.
                    if(s.equalsIgnoreCase(originalName)){
                        ShowToast.showToast(this, "Can not rename this folder");
                        finish();
                        return;
                    }
                }
                folderFile = new File(originalName);
                folderName = folderFile.getName();
                setText(folderName);
            }
            break;
            default:
                simpleAdapter = Play_Lists.simpleAdapter;
                originalName = simpleAdapter.getItem(pos);
                setText(originalName);
                break;
        }
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        editText2.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        editText2.setSingleLine(false);
        editText2.setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION);
    }


    private void setText(String NAME){
        editText2.setText(NAME);
    }

    public void onClick(View view) {
        switch (view.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.okay_and_close:{
                if(editText2.getText() == null){
                    ShowToast.showToast(this,"Give some name to rename to.");
                    break;
                }
                final String new_name_ = editText2.getText().toString();
                if(folderMode){
                    // Case-sensitive, so changing only the letter case of the folder name still
                    // goes through a rename.
                    if(folderName.equals(new_name_)){
                        finish();
                        break;
                    }
                    // The new folder stays under the same parent: renaming /storage/Music/Rock to
                    // Metal targets /storage/Music/Metal.
                    final File file = new File(folderFile.getParentFile(), new_name_);
                    if(File_Operations.rename_folder(this,folderFile,file, null)){
                        try{
                            // Adapter rows hold the name and the path on two lines, for example
                            // "Metal" then "/storage/Music/Metal".
                            final String fullname = file.getName() + "\n" + file.getAbsolutePath();
                            simpleAdapter.replaceItem(pos,fullname);
                            simpleAdapter.notifyDataSetChanged();
                        }catch (Throwable ignored){}
                        try{
                            // Replaced at the same index so the list keeps its order and pos still
                            // points at this folder.
                            Folder_List.arrayList.remove(pos);
                            Folder_List.arrayList.add(pos,file.getAbsolutePath());
                        }catch (Throwable ignored){}
                        final String newName = file.getAbsolutePath();
                        // Folder lists are identified by their show_folder full name, so both
                        // forms are built to compare against and rewrite the service state.
                        final Song_List oldSongList = new Song_List("show_folder",originalName);
                        final Song_List newSongList = new Song_List("show_folder",newName);

                        // current_save and current_save2 are rewritten only when they begin with
                        // the old list name, keeping the tail after it; current_list has to change
                        // last, since its old length is used to cut that tail.
                        if(MusicService.current_list.equalsIgnoreCase(oldSongList.getFull_name())){
                            if(MusicService.current_save.startsWith(MusicService.current_list)){
                                final String save =MusicService.current_save.substring(MusicService.current_list.length());
                                MusicService.current_save = newSongList.getFull_name() + save;
                            }
                            if(MusicService.current_save2.startsWith(MusicService.current_list)){
                                final String save2 = MusicService.current_save2.substring(MusicService.current_list.length());
                                MusicService.current_save2 = newSongList.getFull_name() + save2;
                            }
                            MusicService.current_list = newSongList.getFull_name();
                        }
                        if(MusicService.current_list2.equalsIgnoreCase(oldSongList.getFull_name())){
                            MusicService.current_list2 = newSongList.getFull_name();
                        }

                        // Moves the stored last-position data from the old folder path and full
                        // name to the new ones.
                        File_Operations.update_last_position_for_file_name_and_data(oldSongList.getPath_to_the_folder(),
                                newSongList.getPath_to_the_folder(),
                                oldSongList.getFull_name(),newSongList.getFull_name());

                        try{
                            final int range = MusicService.playLists.size();
                            // Only the first equal entry is replaced, in place; the try lets the
                            // remaining updates run if this one fails.
                            for(int i = 0;i<range;i++){
                                if(MusicService.playLists.get(i).equals(oldSongList)){
                                    MusicService.playLists.remove(i);
                                    MusicService.playLists.add(i,newSongList);
                                    break;
                                }
                            }
                        }catch (Throwable ignored){}
                        try{
                            final int range2 = MusicService.playLists2.size();
                            for(int i = 0;i<range2;i++){
                                if(MusicService.playLists2.get(i).equals(oldSongList)){
                                    MusicService.playLists2.remove(i);
                                    MusicService.playLists2.add(i,newSongList);
                                    break;
                                }
                            }
                        }catch (Throwable ignored){}
                        // Locked on the history list itself while its entries are replaced.
                        synchronized (MusicService.history){
                            final int range3 = MusicService.history.size();
                            for(int i = 0;i<range3;i++){
                                final String his = MusicService.history.get(i);
                                // A case-insensitive substring test, broader than the
                                // case-sensitive replacements below, so an entry can match and
                                // still be written back unchanged.
                                if(his.toLowerCase(Locale.ENGLISH).contains(originalName.toLowerCase(Locale.ENGLISH))){
                                    // Both the folder path and the list's full name are rewritten
                                    // inside the entry, each only where it ends, so a sibling
                                    // folder whose name begins with this one's keeps its own.
                                    final String new_his = his.replace(originalName + "/",newName + "/")
                                        .replace(oldSongList.getFull_name() + "\n",newSongList.getFull_name() + "\n");
                                    MusicService.history.remove(i);
                                    MusicService.history.add(i,new_his);
                                }
                            }
                        }
                        finish();
                    }else{
                        // Failure keeps the dialog open for another attempt, unlike the play list
                        // branch, which closes either way.
                        ShowToast.showToast(this,"Could not rename the folder.");
                    }
                }else{
                    // Upper-cased with the English locale so the result does not depend on the
                    // device language; "rock mix" becomes "ROCK MIX".
                    final String new_name = new_name_.toUpperCase(Locale.ENGLISH);
                    // If the upper-cased text equals the stored name, nothing is renamed and the
                    // dialog just closes.
                    if(originalName.equals(new_name)){
                        finish();
                        break;
                    }
                    if(File_Operations.rename(originalName,new_name)){
                        // Same rewrite as the folder branch but with plain names: a current_save
                        // of "OLD" plus a tail becomes "NEW" plus the same tail, and current_list
                        // changes last because the cut uses its old length.
                        if(MusicService.current_list.equalsIgnoreCase(originalName)){
                            if(MusicService.current_save.startsWith(MusicService.current_list)){
                                MusicService.current_save = new_name + MusicService.current_save.substring(MusicService.current_list.length());
                            }
                            if(MusicService.current_save2.startsWith(MusicService.current_list)){
                                MusicService.current_save2 = new_name + MusicService.current_save2.substring(MusicService.current_list.length());
                            }
                            MusicService.current_list = new_name;
                        }
                        if(MusicService.current_list2.equalsIgnoreCase(originalName)){
                            MusicService.current_list2 = new_name;
                        }
                        File_Operations.update_last_position_for_file_name(originalName,new_name);

                        // Play lists are compared by their plain name here, unlike the show_folder
                        // form in the folder branch.
                        final Song_List oldSongList = new Song_List(originalName);
                        final Song_List newSongList = new Song_List(new_name);

                        try{
                            final int range = MusicService.playLists.size();
                            for(int i = 0;i<range;i++){
                                if(MusicService.playLists.get(i).equals(oldSongList)){
                                    MusicService.playLists.remove(i);
                                    MusicService.playLists.add(i,newSongList);
                                    break;
                                }
                            }
                        }catch (Throwable ignored){}
                        try{
                            final int range2 = MusicService.playLists2.size();
                            for(int i = 0;i<range2;i++){
                                if(MusicService.playLists2.get(i).equals(oldSongList)){
                                    MusicService.playLists2.remove(i);
                                    MusicService.playLists2.add(i,newSongList);
                                    break;
                                }
                            }
                        }catch (Throwable ignored){}
                        synchronized (MusicService.history){
                            final int range3 = MusicService.history.size();
                            for(int i = 0;i<range3;i++){
                                final String his = MusicService.history.get(i);
                                // This match is case-sensitive. Only entries whose list, the first
                                // line, is exactly the old name get the new name.
                                if(his.startsWith(originalName + "\n")){
                                    // The suffix starts with the newline, so "OLD\nsong" becomes
                                    // "NEW\nsong".
                                    final String suffix = his.substring(originalName.length());
                                    final String new_his = new_name + suffix;
                                    MusicService.history.remove(i);
                                    MusicService.history.add(i,new_his);
                                }
                            }
                        }

                        // The static arrayList of the screen that opened the dialog is set to null
                        // before its setAdapter runs; that screen's static instance must be
                        // non-null at this point.
                        if(fromAddToPlayLists){
                            AddToPlayLists.arrayList = null;
                            AddToPlayLists.addToPlayLists.setAdapter();
                        }else{
                            Play_Lists.arrayList = null;
                            Play_Lists.play_lists.setAdapter();
                        }
                    }else{
                        ShowToast.showToast(this,"Could not rename the list");
                    }
                    // Runs whether or not the rename succeeded.
                    finish();
                }
            }
        }
    }
}
