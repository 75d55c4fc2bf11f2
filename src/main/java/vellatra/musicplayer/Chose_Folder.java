/*
 * Lets the user browse downward from a starting directory, passed as the "parent" extra, and pick
 * a folder, which is returned with result code 1 under the same extra. The header TextView holds
 * the absolute path being shown, and back, use-this and folder creation all read the current
 * location from it. show_children rebuilds the list of subfolders for a directory. show_parent
 * climbs one level, or closes the screen once the starting directory is reached. New folders are
 * named through CreateNew and created through File_Operations, and the listing is refreshed when
 * creation succeeds.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;

public class Chose_Folder extends General_Activity {
    private CustomLayout customLayout;
    private CustomLayout.LayoutParams layoutParams;
    private TextView header, tv;
    private String path_to_the_parent, name;
    private ScrollView scrollView;
    private float scrollStep=0f;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    
        // One scroll step is 31 dp in pixels, just over the 30 dp row height; at density 2.0 it is
        // 62 px.
        scrollStep=31f*getResources().getDisplayMetrics().density;
        
        super.onCreate(savedInstanceState);
        setContentView(R.layout.choose_folder);
        path_to_the_parent=getIntent().getStringExtra("parent");
        header=findViewById(R.id.header);
        scrollView=findViewById(R.id.scrollView);
        View up=findViewById(R.id.up);
        View down=findViewById(R.id.down);
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	// Scrolls by one visible page minus one step, so a row stays in view: a 600 px
		    	// tall view at density 2.0 moves 600-62=538 px.
		    	scrollView.smoothScrollBy(0,scrollView.getHeight()-(int)scrollStep);
		    }
		}));
     	down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	// Same distance as the other button, in the opposite direction.
		    	scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int)scrollStep);
		    }
		}));
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
     	// Every folder row shares these params: full width and a fixed 30 dp height.
     	layoutParams=new CustomLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int)(30f*getResources().getDisplayMetrics().density));
        customLayout=findViewById(R.id.folder_lists);
        show_children(new File(path_to_the_parent));    
    }
    private void show_children(final File file){
        // Clears the previous level first, so only the children of file are shown; if the listing
        // comes back null, the header still changes but the list stays empty.
        customLayout.removeAllViews();
        ArrayList<View> list=new ArrayList<View>();
        header.setText(file.getAbsolutePath());
        File[] files=File_Operations.getFiles(file,null);
        if(files!=null){
        // Orders entries by name ignoring case, so "alpha", "Beta", "gamma" keep that order
        // instead of capitals sorting first.
        Arrays.sort(files,new Comparator<File>(){
							@Override
							public int compare(File first,File second){
								return first.getName().compareToIgnoreCase(second.getName());
							}
						});
            for(final File child:files){
                // Only directories get a row; plain files are skipped.
                if(child.isDirectory()){
                    tv=new TextView(this);
                    tv.setText(child.getName());
                    tv.setTextColor(Color.parseColor("#8c82b6"));
                    tv.setLayoutParams(layoutParams);
                    tv.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // Descends into the tapped folder, replacing both the list and the
                                // header path.
                                show_children(child);
                            }
                        });
                    list.add(tv);
                }
            }
            // A placeholder row keeps an empty directory from showing a blank list; it has no
            // click handler.
            if(list.size()==0){
                tv=new TextView(this);
                tv.setText(" < No Child Folder > ");
                tv.setLayoutParams(layoutParams);
                list.add(tv);
            }
            customLayout.addViews(list.toArray(new View[0]));
        }
        // Removing any pending run before posting keeps at most one queued run of
        // MusicService.runnable on that handler.
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }
    private void show_parent(File file){
        // At the starting directory, back closes the screen instead of climbing above it;
        // File.equals compares path names, so both sides must be spelled the same way.
        if(new File(path_to_the_parent).equals(file)){
            finish();
        }
        else{
        	show_children(file.getParentFile());
        }
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }
    public void onClick(View view) {
    
        switch(view.getId()){
            case R.id.close:
                finish();
                break;
            case R.id.back:
                show_parent(new File(header.getText().toString()));
                break;
            case R.id.use_this:
                // Hands back the header's path, which is the folder currently shown, under
                // "parent" with result code 1.
                setResult(1,getIntent().putExtra("parent",header.getText()));
                finish();
                break;
            case R.id.create_new:
                // Request code 1 matches the check in onActivityResult.
                startActivityForResult(new Intent(this,CreateNew.class),1);
        }
        
    }
    @Override
    protected void onNewIntent(Intent intent) {
        // Arrives when the intent built in onActivityResult is started again as an activity; it
        // needs the name kept from that earlier result, so without one nothing happens.
        String path=intent.getStringExtra("target");
        if(name==null)
            return;
        if(File_Operations.createNewFolder(path+File.separator+name,intent)){
        	show_children(new File(path));
        }
        else{
        	ShowToast.showToast(this,"Can not create the folder.");
        }
        
    }
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
        // CreateNew answers with result code 1 and the typed folder name.
        if(requestcode==1&&resultcode==1){
            name=data.getStringExtra("name");
            String path=header.getText().toString();
            // The name is joined to the folder now shown. The intent passed along is this
            // activity's own, marked with "target" and type "a". Its CLEAR_TOP and SINGLE_TOP
            // flags mean that, if it is started as an activity, it returns to this instance
            // through onNewIntent.
            if(File_Operations.createNewFolder(path+File.separator+name,getIntent().putExtra("target",path).putExtra("type","a").addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP))){
            	show_children(new File(path));
            }
            else{
            	ShowToast.showToast(this,"Can not create the folder.");
            }
        }
    }
}
