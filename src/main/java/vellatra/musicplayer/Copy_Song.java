/*
 * Picks a destination folder and forwards it in the "reply" intent supplied by the caller. Choices
 * come from three sources: storage roots found under /mnt, /storage and /mnt/media_rw, which are
 * opened in Chose_Folder for browsing; recently used file paths; and recently used
 * document-provider tree URIs. Once a choice is made, the reply gets "target" (a path) or
 * "target_uri" plus "roots". It is then started as an activity, service or broadcast depending on
 * the "type" extra, and this screen finishes. Recent lists live in Settings as strings joined by "
 * |/| ", with the newest entry first.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

public class Copy_Song extends General_Activity {
    private ViewGroup.LayoutParams layoutParams;
    /**
     * Maps canonical path to root directory. It is static so click listeners and onActivityResult
     * share it, and it is reset to null in onDestroy.
     */
    private static HashMap<String,File> hashMap;
    private ScrollView scrollView;
    private float scrollStep=0f;
    /**
     * Reply intent taken from the caller's "reply" extra; every selection path writes into it and
     * dispatches it.
     */
    private Intent intent;
    @Override
    protected void onDestroy() {
    	super.onDestroy();
        hashMap=null;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.copy_song);
        intent=getIntent().getParcelableExtra("reply");
        scrollStep=31f*getResources().getDisplayMetrics().density;
        scrollView=findViewById(R.id.scrollView);
        View up=findViewById(R.id.up);
        View down=findViewById(R.id.down);
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	scrollView.smoothScrollBy(0,scrollView.getHeight()-(int)scrollStep);
		    }
		}));
     	down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		    	scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int)scrollStep);
		    }
		}));
		
		getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
     	layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        hashMap=new HashMap<String,File>();
        File[] mnt,storage,media_rw;
        // accepts readable directories that look like storage roots
        FileFilter filter=new FileFilter() {
			@Override
			public boolean accept(File pathname) {
			
				// A directory counts as a storage root if any entry name contains "Android" or
				// "LOST.DIR". Its canonical form is listed first, and if resolving that fails, the
				// absolute form is listed instead.
				if(pathname.isDirectory()&&pathname.canRead()){
				    try{
						for(String s:pathname.getCanonicalFile().list()){
						    if(s.contains("Android")||s.contains("LOST.DIR")){
								return true;
							}
						}
					}catch(IOException e){
					    for(String s:pathname.getAbsoluteFile().list()){
						    if(s.contains("LOST.DIR")||s.contains("Android")){
								return true;
							}
						}
					}
				}
				return false;
			
			}
		};
        // listFiles returns null when a directory is missing or unreadable; the for loops below
        // then throw, and their Throwable catch simply skips that source.
        mnt=new File(File.separatorChar+"mnt").listFiles(filter);
        storage=new File(File.separatorChar+"storage").listFiles(filter);
        media_rw=new File(File.separatorChar+"mnt"+File.separatorChar+"media_rw").listFiles(filter);
		
		try{
		    for(File f:mnt){
			    try{
					// Keying by canonical path folds mount points that resolve to the same place
					// into one entry; if resolving fails, the absolute path serves as both key and
					// value.
					String st=f.getCanonicalPath();
					hashMap.put(st,new File(st));
				}catch(IOException e){
				    hashMap.put(f.getAbsolutePath(),f);
				}
		    }
	    }
		catch(Throwable e){
		    
		}
		try{
			for(File f:storage){
				try{
					String st=f.getCanonicalPath();
					hashMap.put(st,new File(st));
				}catch(IOException e){
				    hashMap.put(f.getAbsolutePath(),f);
				}
			}
		}
		catch(Throwable e){
		}
		try{
			for(File f:media_rw){
				try{
					String st=f.getCanonicalPath();
					hashMap.put(st,new File(st));
				}catch(IOException e){
				    hashMap.put(f.getAbsolutePath(),f);
				}
			}
		}
		catch(Throwable e){
		    
		}
		
        // The roots section is shown only when at least one root was found.
        if(!hashMap.isEmpty()){
			
            CustomLayout roots=findViewById(R.id.roots);
			roots.setVisibility(View.VISIBLE);
			roots(roots);
			
        }
		
		// The document-tree picker needs Lollipop, so its button stays hidden below that.
		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
		    findViewById(R.id.use_document_provider).setVisibility(View.VISIBLE);
		}
		
		
		
		String recent_folders_uri=Settings.get("recent_document_folder","");
		String recenr_folders=Settings.get("recent_folders","");
		
		// The recent section is shown when either stored list is non-empty.
		if(!(recent_folders_uri.equals("")&&recenr_folders.equals(""))){
		    findViewById(R.id.rf).setVisibility(View.VISIBLE);
		    CustomLayout customLayout=findViewById(R.id.recent_folders);
			findViewById(R.id.scrollView).setVisibility(View.VISIBLE);
		    customLayout.removeAllViews();
		    
		    // The regex splits on the literal separator " |/| "; refine starts as a copy and loses
		    // every entry that can no longer be opened.
		    String[] an_array_uri=recent_folders_uri.split(" \\|\\/\\| ");
		    ArrayList<View> list=new ArrayList<View>();
			ArrayList<String> refine=new ArrayList<String>(Arrays.asList(an_array_uri));
		    for(final String s:an_array_uri){
		    	
		    	TextView tv=new TextView(this);
		    	DocumentFile df=null;
				try{
					// A URI that cannot be turned into a tree is dropped and its persisted
					// read/write grant released, ignoring any failure while releasing.
					df=DocumentFile.fromTreeUri(this,Uri.parse(s));
				}catch(Throwable e){
				    try{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
						    getContentResolver().releasePersistableUriPermission(Uri.parse(s),Intent.FLAG_GRANT_READ_URI_PERMISSION|Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						}
					}catch(Throwable em){
					    
					}
					
					refine.remove(s);
					
					continue;
				}
				// Only trees that still exist get a row, labelled with their name and "Document
				// Provider".
				if(df!=null&&df.exists()){
				    tv.setText(df.getName()+"\nDocument Provider");
		    		tv.setTextColor(Color.parseColor("#8c82b6"));
		    		tv.setLayoutParams(layoutParams);
		    		tv.setOnClickListener(new View.OnClickListener() {
			    		@Override
			    		public void onClick(View view) {
							// All root paths travel along with the URI under "roots".
							ArrayList<String> names=new ArrayList<String>(Arrays.asList(hashMap.keySet().toArray(new String[0])));
							
			    			intent.putExtra("target_uri",s).putStringArrayListExtra("roots",names);
			    			// Dispatch by the caller's "type": "a" starts an activity, "s" a
			    			// service and "b" sends a broadcast. Anything else, including a
			    			// missing type, starts a service.
			    			switch(getIntent().getStringExtra("type")!=null?getIntent().getStringExtra("type"):""){
			    				case "a":
						    		startActivity(intent);
			    					break;
			    				case "s":
			    					startService(intent);
			    					break;
			    				case "b":
			    					sendBroadcast(intent);
			    					break;
			    				default:
			    					startService(intent);
							}
	    					finish();
			    		}
		    		});
		    		list.add(tv);
				}
				else{
					// A tree that no longer exists is also dropped and its grant released.
					refine.remove(s);
					try{
						if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
							getContentResolver().releasePersistableUriPermission(Uri.parse(s),Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						}
					}catch(Throwable ex){
						
					}
				}
		    }
		    customLayout.addViews(list.toArray(new View[0]));
		    // The stored list is rewritten only when something was dropped, and the survivors keep
		    // their order; if every entry was dropped, sb stays null and nothing is saved.
		    if(refine.size()!=an_array_uri.length)
				{
					StringBuilder sb=null;
					for(String s:refine){
						if(sb==null)
							sb=new StringBuilder(s);
						else{
							sb.append(" |/| ");
							sb.append(s);
						}
					}
					if(sb!=null)
						Settings.save("recent_document_folder",sb.toString());
				}
		    // File paths follow: entries whose path no longer exists get no row and are pruned
		    // from storage the same way.
		    String[] an_array=recenr_folders.split(" \\|\\/\\| ");
			ArrayList<String> names=new ArrayList<String>(Arrays.asList(an_array));
		    ArrayList<View> list2=new ArrayList<View>();
		    for(final String s:an_array){
		    	
		    	TextView tv=new TextView(this);
		    	File f=new File(s);
				if(!f.exists()){
					
					names.remove(s);
		    		continue;
				}
		    	tv.setText(f.getName()+"\n"+s);
		    	tv.setTextColor(Color.parseColor("#8c82b6"));
		    	tv.setLayoutParams(layoutParams);
		    	tv.setOnClickListener(new View.OnClickListener() {
		    		@Override
		    		public void onClick(View view) {
		    			// A recent path is sent as "target", with no "roots" extra.
		    			intent.putExtra("target",s);
		    			switch(getIntent().getStringExtra("type")!=null?getIntent().getStringExtra("type"):""){
		    				case "a":
					    		startActivity(intent);
			    				break;
		    				case "s":
		    					startService(intent);
		    					break;
		    				case "b":
		    					sendBroadcast(intent);
			    				break;
		    				default:
		    					startService(intent);
		    					
		    			}
		    			finish();
		    		}
		    	});
		    	list2.add(tv);
		    }
		    // File rows go into the same layout, after the document-provider rows.
		    customLayout.addViews(list2.toArray(new View[0]));
		    if(names.size()!=an_array.length){
			    StringBuilder sb=null;
			    for(String s:names){
				    if(sb==null)
				    sb=new StringBuilder(s);
				    else{
					    sb.append(" |/| ");
					    sb.append(s);
				    }
			    }
			    if(sb!=null)
			    Settings.save("recent_folders",sb.toString());
		    }
		}
    }
    private void roots(final CustomLayout customLayout){
    	customLayout.removeAllViews();
    	ArrayList<View> list=new ArrayList<View>();
    	// Sorted keys give a stable order by full path, while each row shows only the folder name.
    	String keys[]=hashMap.keySet().toArray(new String[0]);
		Arrays.sort(keys);
    	for(String key:keys){
    		TextView tv=new TextView(this);
    		final File file=hashMap.get(key);
    		tv.setText(file.getName());
    		tv.setTextColor(Color.parseColor("#8c82b6"));
    		tv.setLayoutParams(layoutParams);
    		tv.setOnClickListener(new View.OnClickListener() {
	    		@Override
	    		public void onClick(View view) {
	    			// Chose_Folder starts browsing at this root and answers with request code 1.
	    			startActivityForResult(new Intent(Copy_Song.this,Chose_Folder.class).putExtra("parent",file.getAbsolutePath()),1);
	    		}
    		});
    		list.add(tv);
    	}
    	customLayout.addViews(list.toArray(new View[0]));
    }
    @Override
    protected void onActivityResult(int requestcode, int resultcode, Intent data) {
    	// A folder chosen in Chose_Folder becomes the newest recent path.
    	if(requestcode==1&&resultcode==1){
            String target=data.getStringExtra("parent");
    		String[] an_array=Settings.get("recent_folders","").split(" \\|\\/\\| ");
			StringBuilder sb=new StringBuilder(target);
    		// Move-to-front: the target goes first and older entries follow, skipping
    		// case-insensitive duplicates, and at most 30 stored entries are scanned. With target
    		// "/a" and stored "/b |/| /A |/| /c", the result is "/a |/| /b |/| /c".
    		for(int i=0;i<an_array.length&&i<30;i++){
    			String s=an_array[i];
				if(!target.equalsIgnoreCase(s)){
					sb.append(" |/| ");
					sb.append(s);
				}
    		}
    		Settings.save("recent_folders",sb.toString());
    		intent.putExtra("target",target);
    		switch(getIntent().getStringExtra("type")!=null?getIntent().getStringExtra("type"):""){
    			case "a":
    				startActivity(intent);
    				break;
    			case "s":
    				startService(intent);
    				break;
    			case "b":
    				sendBroadcast(intent);
					break;
	    		default:
	    			startService(intent);
    		}
    		finish();
    	}
		else if(requestcode==2&&resultcode==RESULT_OK) {
			Uri uri=data.getData();
			if(uri!=null){
				try{
					String target=uri.toString();
					// Only the read/write grant bits present on the result are kept, and they are
					// persisted so the tree stays usable after this screen closes.
					int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
					if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
						getContentResolver().takePersistableUriPermission(uri,takeFlags);
					}
					// The same move-to-front and 30-entry limit as for file paths, applied to the
					// URI list.
					String[] an_array=Settings.get("recent_document_folder","").split(" \\|\\/\\| ");
					StringBuilder sb=new StringBuilder(target);
					for(int i=0;i<an_array.length&&i<30;i++){
						String s=an_array[i];
						if(!target.equalsIgnoreCase(s)){
							sb.append(" |/| ");
							sb.append(s);
						}
					}
					Settings.save("recent_document_folder",sb.toString());
					
					ArrayList<String> names=new ArrayList<String>(Arrays.asList(hashMap.keySet().toArray(new String[0])));
					
					// The chosen tree goes out as "target_uri", with the root paths under "roots".
					intent.putExtra("target_uri",target).putStringArrayListExtra("roots",names);
					
					switch(getIntent().getStringExtra("type")!=null?getIntent().getStringExtra("type"):""){
						case "a":
							startActivity(intent);
							break;
						case "s":
							startService(intent);
							break;
						case "b":
							sendBroadcast(intent);
							break;
						default:
							startService(intent);
					}
					// Any failure in this block skips the dispatch and leaves the screen open.
					finish();
				}catch(Throwable e){
					
				}
	    		
			}	    	
		}
    }
    public void onClick(View view) {
        switch(view.getId()){
        	case R.id.close:
        		finish();
        		break;
			case R.id.use_document_provider:
	    		if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
					Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE)
						.putExtra("android.content.extra.SHOW_ADVANCED",true);
					// The picker's answer returns to onActivityResult with request code 2.
					startActivityForResult(intent,2);
				}
	   			break;
        }
    }
}
