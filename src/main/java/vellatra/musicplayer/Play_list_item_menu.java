/*
 * Small options menu for one item of a playlist list or a folder list. It is opened with the
 * item's position, the name of the calling screen and flags that hide some buttons. The caller
 * name picks which screen's static adapter and list the menu reads and changes. Select, deselect
 * and rename pass the same position and caller on to another activity and close. Delete removes
 * the playlist, or the folder's music, then drops matching entries from MusicService's shared
 * lists.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

public class Play_list_item_menu extends General_Activity 
{
	/**
	 * Adapter of the calling screen, taken from that screen's static field; pos indexes into it.
	 */
	private SimpleAdapter simpleAdapter; 
	private int pos;
	private String caller = "";
	private boolean fromFolderList = false;
	private boolean fromAddToPlayLists = false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_list_item_options);
		
		// Set to -1 when the extra is missing.
		pos = getIntent().getIntExtra("position", -1);
		boolean hide = getIntent().getBooleanExtra("hide", false);
		if(hide)
		{
			findViewById(R.id.rename).setVisibility(View.GONE);
			findViewById(R.id.delete).setVisibility(View.GONE);
		}
		
		boolean hide2 =getIntent().getBooleanExtra("hide2", false);
		if(hide2)
		{
			findViewById(R.id.select).setVisibility(View.GONE);
			findViewById(R.id.deselect).setVisibility(View.GONE);
		}
		
		// Any caller other than the two named ones uses the Play_Lists adapter and list.
		caller = getIntent().getStringExtra("caller");
		switch(caller)
		{
			case "AddToPlayLists":
				fromAddToPlayLists = true;
				simpleAdapter = AddToPlayLists.simpleAdapter;
			break;
			case "Folder_list":
				fromFolderList = true;
				simpleAdapter = Folder_List.simpleAdapter;
			break;
			default:
				simpleAdapter = Play_Lists.simpleAdapter;
			break;
		}

		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
	}
	
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.select:
				startActivity(new Intent(this,SelectOptionsForPlayLists.class).putExtra("position", pos).putExtra("caller", caller));
				finish();
			break;
			case R.id.deselect:
				startActivity(new Intent(this,DeSelectOptionsForPlayLists.class).putExtra("position", pos).putExtra("caller", caller));
				finish();
			break;
			case R.id.close:finish();break;
			case R.id.delete:
				// Folder items are removed from the adapter, from Folder_List and from both
				// service lists only when deleting the folder's music reports success. On failure
				// a toast is shown and the menu stays open. The break leaves the switch, so the
				// playlist code below is skipped.
				if(fromFolderList)
				{
					String deleted = Folder_List.arrayList.get(pos); 
					if(File_Operations.delete_all_musics_in_a_folder(Play_list_item_menu.this, deleted, null))
					{
						try{simpleAdapter.remove(simpleAdapter.getItem(pos));}catch(Throwable e){} 
						try{Folder_List.arrayList.remove(pos);}catch(Throwable e){} 
						Song_List song_list = new Song_List("show_folder",deleted);
						File_Operations.update_last_position_for_file_name(song_list.getFull_name(), null); 
						// Removes only the first entry equal to the folder's Song_List. Exceptions
						// are swallowed, so a failure on one list does not stop work on the other.
						try{for(int i=0;i<MusicService.playLists.size();i++)
						{
						if(MusicService.playLists.get(i).equals(song_list))
							{
								MusicService.playLists.remove(i);
								break;
							}
						}}catch(Throwable e){} 
						try{for(int i=0;i<MusicService.playLists2.size();i++)
						{
							if(MusicService.playLists2.get(i).equals(song_list))
							{
								MusicService.playLists2.remove(i);
								break;
							}
						}}catch(Throwable e){} 
						finish();
					}
					else ShowToast.showToast(Play_list_item_menu.this, "Could not delete the folder."); 
					break;
				}
				// For playlist items the name at pos is deleted along with its saved position,
				// then removed from both service lists in the same way as a folder.
				String delete = simpleAdapter.getItem(pos);
				File_Operations.deletePlayList(delete);
				File_Operations.update_last_position_for_file_name(delete, null);
				Song_List song_list = new Song_List(delete);
				try{for(int i=0;i<MusicService.playLists.size();i++)
					{
					if(MusicService.playLists.get(i).equals(song_list))
						{
							MusicService.playLists.remove(i);
							break;
						}
					}}catch(Throwable e){} 
					try{for(int i=0;i<MusicService.playLists2.size();i++)
					{
						if(MusicService.playLists2.get(i).equals(song_list))
						{
							MusicService.playLists2.remove(i);
							break;
						}
					}}catch(Throwable e){} 
				// Locked on the shared history list. The i-- after each removal rechecks the
				// element that shifted into index i, so consecutive matches are all removed. Any
				// entry whose first line is the playlist name matches.
				synchronized(MusicService.history)
				{
					for(int i=0;i<MusicService.history.size();i++)
					{
						if(MusicService.history.get(i).startsWith(delete + "\n")) 
						{	 
							MusicService.history.remove(i);
							i--;
						} 
					}
				}
				// Clears the calling screen's static list, then calls that screen's setAdapter.
				if(fromAddToPlayLists)
				{
					AddToPlayLists.arrayList = null;
					AddToPlayLists.addToPlayLists.setAdapter();
				} 
				else
				{
					Play_Lists.arrayList = null;
					Play_Lists.play_lists.setAdapter();
				}
				// A refresh action goes to the service only when MusicService.adapter_list is
				// false.
				if(!MusicService.adapter_list) startService("action", "refresh");
			finish();
			break;
			case R.id.rename:
				startActivity(new Intent(this,RenamePlayList.class).putExtra("position", pos).putExtra("caller", caller));
				finish();
			break;
		}
	}
}
