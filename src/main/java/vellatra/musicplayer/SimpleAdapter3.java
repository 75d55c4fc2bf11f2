/*
 * Shows a song list in rows without ever reordering the song list itself: every order is a list of
 * indices into it. Two index lists are kept. The display order is read by getItem, getView and all
 * the row-based check methods. The base order is what the place methods edit, and what sorting and
 * shuffling copy the display order into. Search rearranges only the display order, and a blank
 * query copies the base order back. Checked songs, bookmarked songs and the current song are also
 * stored as indices into the song list, so remove renumbers all of them. Rows are inflated once
 * with a view holder in their tag and rebound from this shared state on each reuse.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * getItem, getItemId, getCount, remove and isEmpty are overridden to work on original_array_list
 * through the index lists rather than on the superclass's own bookkeeping.
 */
class SimpleAdapter3 extends ArrayAdapter<SongItem> {
    /**
     * MediaStore column names that choose which row fields getView fills; names other than the
     * five handled there are ignored.
     */
    private final String[] from;
    private final Context context;
    private final int layout_resource;
    /**
     * Actual positions (indices into original_array_list) of checked songs, so checks stay with
     * their songs through sorting and searching.
     */
    private final ArrayList<Integer> selected_items;
    /**
     * Zero means no override: rows keep the layout's text color.
     */
    private int textViewColor = 0;
    /**
     * Actual positions of bookmarked songs; a row shows the bookmarked mark when its song's
     * position is listed.
     */
    private final ArrayList<Integer> bookmarked_indicator = new ArrayList<>();
    private final String bookmarked = "B";
    private final String not_bookmarked = "";
    /**
     * Backing song list; within this class only remove changes it, and every stored index points
     * into it.
     */
    private final ArrayList<SongItem> original_array_list;
    /**
     * Holds each index 0..size-1 exactly once, in the order rows appear.
     */
    private final ArrayList<Integer> arrayList;//List of actual positions. Used for displaying songs(maintaining order)
    /**
     * While it equals arrayList no search reordering is in effect, which the place methods test
     * before deciding whether to update the display too.
     */
    private final ArrayList<Integer> arrayList2;//List of actual positions
    /**
     * Resource IDs of row views forced VISIBLE when a row is inflated; makeVisible keeps it free
     * of repeats.
     */
    private final ArrayList<Integer> Visibility_IDs= new ArrayList<>();
    /**
     * Actual position of the current song, highlighted in getView and used as the anchor by the
     * place methods; -1 means none.
     */
    int Position_for_selection = -1;

    /**
     * Starts both orders as the identity and nothing checked; three songs give [0, 1, 2] for both
     * lists.
     */
    SimpleAdapter3(ArrayList<SongItem> songItemArrayList, Context context,
                   int layout_resource, String[] from) {
        super(context, layout_resource, songItemArrayList);
        this.from = from;
        original_array_list = songItemArrayList;
        this.context = context;
        this.layout_resource = layout_resource;

        arrayList=new ArrayList<>();
        for(int i=0;i<original_array_list.size();i++){
            arrayList.add(i);
        }

        arrayList2=new ArrayList<>();
        arrayList2.addAll(arrayList);
        selected_items = new ArrayList<>();
    }

    /**
     * Restores saved orders, repairing them against the current song count; the passed lists are
     * edited in place and kept as the adapter's own.
     */
    SimpleAdapter3(ArrayList<SongItem> songItemArrayList, Context context,
                   int layout_resource, String[] from,ArrayList<Integer> arrayList1,
                   ArrayList<Integer> arrayList2){
        super(context, layout_resource, songItemArrayList);
        this.from = from;
        original_array_list = songItemArrayList;
        this.context = context;
        this.layout_resource = layout_resource;

        //This section prevents throwing exceptions
        arrayList=arrayList1;
        // Drops indices past the end, and i-- re-checks the slot the next entry shifted into. With
        // three songs, [2, 5, 0] becomes [2, 0].
        for(int i=0;i<arrayList.size();i++){
            if(arrayList.get(i)>original_array_list.size()-1) {
                arrayList.remove(i);
                i--;
            }
        }

        //Section Restore all items if not present
        for(int i=0;i<original_array_list.size();i++){
         // Appends any missing index, so [2, 0] becomes [2, 0, 1].
         if(!arrayList.contains(i))   arrayList.add(i);
        }

        //Section checks if number of items changed
        if(arrayList.size()!=original_array_list.size()) {
            // A size still different here means extra entries such as repeats or values below
            // zero, e.g. [0, 0, 1, 2] for three songs, so the saved order is replaced by the
            // identity.
            arrayList.clear();
            for(int i=0;i<original_array_list.size();i++)
            arrayList.add(i);
        }

        this.arrayList2=arrayList2;

        //This section prevents throwing exceptions
        for(int i=0;i<arrayList2.size();i++){
            // Repairs the base list the same way, in place.
            if(arrayList2.get(i)>original_array_list.size()-1) {
                arrayList2.remove(i);
                i--;
            }
        }

        //Section restore items if not present
        for(int i=0;i<original_array_list.size();i++){
            if(!arrayList2.contains(i)) arrayList2.add(i);
        }

        //Section checks if number of items changed
        if(arrayList2.size()!=original_array_list.size()) {
            // On a mismatch it copies the already repaired display order instead of rebuilding the
            // identity.
            arrayList2.clear();
            arrayList2.addAll(arrayList);
        }

        selected_items = new ArrayList<>();
    }

    /**
     * Returns the two live lists, display order first, not copies; their shape matches the second
     * constructor's last two parameters.
     */
    ArrayList<Integer>[] getArrayLists(){
       return new ArrayList[]{arrayList,arrayList2};
    }

    /**
     * Maps a row to its song through arrayList.
     */
    @Override
    public SongItem getItem(int position) {
        return original_array_list.get(arrayList.get(position));
    }

    /**
     * Looks up by actual position, bypassing the display order.
     */
    SongItem getItemDirectly(int actual_position) {
        return original_array_list.get(actual_position);
    }
    /**
     * Uses the song's own id, so a song keeps its id however rows are reordered, which is what
     * hasStableIds promises.
     */
    @Override
    public long getItemId(int position) {
        //Supports stable ids
        return original_array_list.get(arrayList.get(position)).id;
    }

    /**
     * Search moves rows but hides none, so the count is always the full song list.
     */
    @Override
    public int getCount() {
        return original_array_list.size();
    }

    //When the second list (arrayList2) of actual positions is changed,
    //the first list (used for displaying) gets synced with it if both were equal before

    synchronized boolean place_checked_songs_after_current_song(int place_after){
        // Moves every checked song to place_after slots after the current song in the base order;
        // returns false with no current song or when any song would land past the end.
        if(Position_for_selection==-1) return false;
        boolean should_reset_the_list=arrayList2.equals(arrayList);//This means list was not rotated or anything
        // Checked songs are processed from last to first in base order. Each lands in the same
        // slot and pushes earlier arrivals down, so their relative order survives. Example: base
        // [0,1,2,3,4], current 1, checked {3,4}, place_after 0: song 4 gives [0,1,4,2,3], then
        // song 3 gives [0,1,3,4,2].
        Collections.sort(selected_items, new Comparator<Integer>() {
            @Override
            public int compare(Integer p1, Integer p2) {
                return -Integer.compare(arrayList2.indexOf(p1),arrayList2.indexOf(p2));//Inverse relationship...reverse the objects
            }
        });

        boolean placed_all=true;

        for (int reference: selected_items) {

           // Recomputed on every pass because earlier moves can shift the current song's index.
           int refpos=arrayList2.indexOf(Position_for_selection);
           int current_pos=arrayList2.indexOf(reference);
           int new_pos;
           // Removing the item at current_pos shifts the reference down by one only when
           // current_pos lies before it, so the extra +1 keeps the landing spot the same either
           // way. With place_after 0 the song always ends up directly after the reference.
           if(current_pos>refpos) new_pos=refpos+place_after+1;//Special case
           else new_pos=refpos+place_after;

            // After the removal the list has size-1 entries, so new_pos may equal size-1 (an
            // append) but no more; songs that would go further stay where they are.
            if(new_pos>(original_array_list.size()-1)){
                placed_all=false;
                continue;
            }
            arrayList2.remove(current_pos);
            arrayList2.add(new_pos,reference);
        }

        // The display follows only when no search reordering was in effect; otherwise the search
        // results stay on screen and the new order shows once a blank search copies the base order
        // back.
        if(should_reset_the_list){
            arrayList.clear();
            arrayList.addAll(arrayList2);
        }

        return placed_all;
    }

    /**
     * Moves one song, given by its row, to place_after slots after the current song in the base
     * order, with the same landing rule and bound as the method above.
     */
    synchronized boolean place_after(int current_list_position_to_place,int place_after) {
        if(Position_for_selection==-1) return false;
        boolean should_reset_the_list=arrayList2.equals(arrayList);//This means list was not rotated or anything
        int reference=arrayList.get(current_list_position_to_place);

        // When the lists differ a row index means nothing in the base order, so the song's base
        // index is looked up instead.
        if(!should_reset_the_list){
            current_list_position_to_place=arrayList2.indexOf(reference);
        }

        int refposition=arrayList2.indexOf(Position_for_selection);

        int new_position;
        // Example: base [0,1,2,3], current 1, moving song 0 with place_after 1: index 0 is before
        // 1, so new_position is 2; removal leaves [1,2,3] and insertion gives [1,2,0,3], one song
        // between.
        if(current_list_position_to_place>refposition) new_position=refposition+place_after+1;//Special case
        else new_position=refposition+place_after;

        if(new_position>(original_array_list.size()-1)) return false;

        arrayList2.remove(current_list_position_to_place);
        arrayList2.add(new_position, reference);

        if(should_reset_the_list){
            arrayList.clear();
            arrayList.addAll(arrayList2);
        }
        return true;
    }

    /**
     * Each list holds every index once, so sorting ascending turns both back into the song list's
     * own order and drops any search reordering.
     */
    void reset_list(){
        Collections.sort(arrayList);
        Collections.sort(arrayList2);

    }

    /**
     * Deletes the song (found by equals) from the backing list and renumbers every stored index
     * above it, so both orders, checks, bookmarks and the current song keep pointing at the same
     * songs.
     */
    @Override
    public synchronized void remove(SongItem object) {
        if (object == null) return;
        int actual_position=original_array_list.indexOf(object);
        if(actual_position==-1) return;
        original_array_list.remove(actual_position);
        // The Integer cast removes by value, not by index. Each higher index is then replaced in
        // place by one less. Example: [2,0,3,1] with song 1 removed gives [2,0,3], then [1,0,2].
        arrayList.remove((Integer)actual_position);
        // Rebuilds the size before the removal to bound the renumbering loop.
        int original_list_size=arrayList.size()+1;
        for (int i = actual_position+1; i < original_list_size; i++) {
            int pos=arrayList.indexOf(i);
            arrayList.remove(pos);
            arrayList.add(pos, i - 1);
        }
        arrayList2.remove((Integer) actual_position);
        original_list_size=arrayList2.size()+1;
        for (int i = actual_position+1; i < original_list_size; i++) {
            int pos=arrayList2.indexOf(i);
            arrayList2.remove(pos);
            arrayList2.add(pos, i - 1);
        }
        // The removed song's ticks and "B" mark go (more than one entry may exist); those of the
        // songs above it move down by one, so they stay on their songs.
        while(selected_items.remove((Integer)actual_position));
        while(bookmarked_indicator.remove((Integer)actual_position));
        for (int i = 0; i < selected_items.size(); i++)
            if (selected_items.get(i) > actual_position) selected_items.set(i, selected_items.get(i) - 1);
        for (int i = 0; i < bookmarked_indicator.size(); i++)
            if (bookmarked_indicator.get(i) > actual_position) bookmarked_indicator.set(i, bookmarked_indicator.get(i) - 1);

        // A current song above the removed one moves down by one; removing the current song itself
        // clears it.
        if(actual_position<Position_for_selection){
            Position_for_selection-=1;
        }
        else if(actual_position==Position_for_selection){
            Position_for_selection=-1;
        }

    }

    /**
     * Row content comes from the song at arrayList's entry for the position. New rows are inflated
     * and given a holder, recycled rows reuse theirs, and all per-song state below is rebound in
     * both cases.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        int actual_position=arrayList.get(position);
        SongItem song_item = original_array_list.get(actual_position);

        View currentView;

        if (convertView == null) {

            LayoutInflater inflater = LayoutInflater.from(context);
            currentView = inflater.inflate(layout_resource, null);

            // Visibility and text color are applied only at inflation, so makeVisible,
            // makeInvisible and set_textView_color reach only rows inflated afterwards.
            for(int ID:Visibility_IDs){
                currentView.findViewById(ID).setVisibility(View.VISIBLE);
            }

            CheckBox checkBox=currentView.findViewById(R.id.checkbox);
            TextView textView=currentView.findViewById(R.id.textView);
            TextView album=currentView.findViewById(R.id.album);
            TextView artist=currentView.findViewById(R.id.artist);
            TextView size=currentView.findViewById(R.id.size);
            TextView duration=currentView.findViewById(R.id.duration);
            TextView menu=currentView.findViewById(R.id.menu_for_each_song);
            TextView bookmarked_indicator=currentView.findViewById(R.id.bookmarked_indicator);
            ViewGroup viewGroup=currentView.findViewById(R.id.bookmark_container);

            if(textViewColor!=0) textView.setTextColor(textViewColor);

            // The holder sits in the view's tag so recycled rows skip the findViewById calls.
            Views views=new Views(textView,album,size,duration,menu,artist,bookmarked_indicator,checkBox,viewGroup);
            currentView.setTag(views);

            // The bookmark container is null-checked, and each of its children is treated as a
            // TextView chip.
            if(viewGroup!=null){
                TextView t;
                for(int i=0;i<viewGroup.getChildCount();i++){
                    t=(TextView)viewGroup.getChildAt(i);
                    if(textViewColor!=0) t.setTextColor(textViewColor);
                    // One listener is created lazily and shared by all chips; it reads the row
                    // from the container's tag when clicked, so a recycled chip reports its
                    // current row.
                    if(longClickListener==null){
                        longClickListener=new View.OnLongClickListener(){
                            @Override
                            public boolean onLongClick(View chip) {
                                ViewGroup container=(ViewGroup)chip.getParent();
                                Context context=getContext();
                                // Asks MusicService to remove the bookmark whose time matches the
                                // chip's text for the song at that row.
                                context.startService(new Intent(context,MusicService.class).putExtra("action","bookmark").putExtra("option","remove_by_time")
                                         .putExtra("position",(int)container.getTag()).putExtra("time",((TextView)chip).getText().toString()));
                                return true;
                            }
                        };
                    }
                    t.setOnLongClickListener(longClickListener);
                }
            }
        } else {// boost performance with ViewHolder
            currentView = convertView;
        }

        Views views = (Views) currentView.getTag();

        // Tags carry the row position and are refreshed on each bind, so whatever reads them gets
        // the current row, not the one the view was inflated for.
        views.menu.setTag(position);
        views.checkBox.setTag(position);

        // Both states are set explicitly because a recycled row keeps its old checkbox state.
        if(selected_items.contains((Integer)actual_position)){
            views.checkBox.setChecked(true);
        }
        else{
            views.checkBox.setChecked(false);
        }

        if(views.viewGroup!=null){
            views.viewGroup.setTag(position);
            String[] times;
            // extra holds comma-separated bookmark times; chip i gets the i-th time and unused
            // chips are blanked. Example: "1:05,2:30" with four chips shows 1:05, 2:30 and two
            // empty chips; times beyond the chip count are not shown.
            if(song_item.extra==null) times=new String[]{};
            else  times=song_item.extra.split(",");

            TextView t;
            for (int i=0;i<views.viewGroup.getChildCount();i++){
                if(i<times.length){
                    t=(TextView)views.viewGroup.getChildAt(i);
                    t.setText(times[i]);
                }
                else{
                    t=(TextView)views.viewGroup.getChildAt(i);
                    t.setText("");
                }
            }

        }

        if(views.bookmarked_indicator!=null){
          if(bookmarked_indicator.contains((Integer)actual_position)){
              views.bookmarked_indicator.setText(bookmarked);
          }else{
              views.bookmarked_indicator.setText(not_bookmarked);
          }
        }

        // Matched by actual position, so the highlight follows the current song through sorting
        // and search.
        if (actual_position == Position_for_selection) {
            views.textView.setBackgroundColor(App.getColorFromResource(R.color.background));
            views.album.setBackgroundColor(App.getColorFromResource(R.color.background));
            views.artist.setBackgroundColor(App.getColorFromResource(R.color.background));
            views.textView.setSelected(true);
        } else {
            views.textView.setBackgroundColor(Color.WHITE);
            views.album.setBackgroundColor(Color.WHITE);
            views.artist.setBackgroundColor(Color.WHITE);
            views.textView.setSelected(false);
        }

        // Only columns named in from are filled, and a view marked GONE is skipped.
        for (String field:from ) {
                switch(field){
                    case MediaStore.Audio.Media.DISPLAY_NAME:
                        if(views.textView.getVisibility()==View.GONE) break;
                        views.textView.setText(song_item.filename);
                        break;
                    case MediaStore.Audio.Media.ALBUM:
                        if(views.album.getVisibility()==View.GONE) break;
                        views.album.setText(song_item.album);
                        break;
                    case MediaStore.Audio.Media.ARTIST:
                       if(views.artist.getVisibility()==View.GONE) break;
                       views.artist.setText(song_item.artist);
                       break;
                    case MediaStore.Audio.Media.SIZE:
                        if(views.size.getVisibility()==View.GONE) break;
                        views.size.setText(song_item.size2);
                        break;
                    case MediaStore.Audio.Media.DURATION:
                        if(views.duration.getVisibility()==View.GONE) break;
                        views.duration.setText(song_item.duration2);
                        break;
                }

        }

        return currentView;
    }

    /**
     * Holder for one row's child views. getView null-checks only viewGroup and
     * bookmarked_indicator, so the layout must provide the rest.
     */
    class Views {
        final TextView textView;
        final TextView album;
        final TextView size;
        final TextView duration;
        final TextView menu;
        final TextView artist;
        final TextView bookmarked_indicator;
        final CheckBox checkBox;
        final ViewGroup viewGroup;
        Views(TextView textView,TextView album,TextView size,  TextView duration,TextView menu, TextView artist,TextView bookmarked_indicator, CheckBox checkBox,ViewGroup viewGroup) {
            this.textView=textView;
            this.album=album;
            this.size=size;
            this.duration=duration;
            this.menu=menu;
            this.artist=artist;
            this.bookmarked_indicator=bookmarked_indicator;
            this.checkBox=checkBox;
            this.viewGroup=viewGroup;
        }
    }

    /**
     * Shared by all bookmark chips; created the first time a row with chips is inflated.
     */
    View.OnLongClickListener longClickListener;

    /**
     * Takes effect for rows inflated after the call; 0 turns the override off for them.
     */
    void set_textView_color(int color){
        textViewColor=color;
    }

    /**
     * Returns the live list of actual positions, not a copy.
     */
    ArrayList<Integer> get_selected_items(){return selected_items;}

    /**
     * Marks songs found by equals; unknown songs and songs already marked are skipped.
     */
    void set_bookmarked(SongItem... songItems){
        int positionx;
        for(SongItem songItem:songItems){
            positionx=original_array_list.indexOf(songItem);
            if(positionx!=-1&&!bookmarked_indicator.contains((Integer)positionx)){
                bookmarked_indicator.add(positionx);
            }
        }

    }

    /**
     * Same as the varargs form, for a List.
     */
    void set_bookmarked(List<SongItem> songItems){
        int positionx;
        for(SongItem songItem:songItems){
            positionx=original_array_list.indexOf(songItem);
            if(positionx!=-1&&!bookmarked_indicator.contains((Integer)positionx)){
                bookmarked_indicator.add(positionx);
            }
        }

    }

    /**
     * Marks each song equal to one in songItems in a single pass over the backing list. Matched
     * entries are removed from the passed list, which is changed in place, and the pass stops once
     * it is empty. Positions already marked are not checked, so repeats can occur;
     * remove_bookmarked clears all copies.
     */
    void set_bookmarked2(ArrayList<SongItem> songItems){
        for(int x=0;x<original_array_list.size();x++){
            if(songItems.size()==0) break;
            SongItem songItem=original_array_list.get(x);

            for(int y=0;y<songItems.size();y++){
               if(songItem.equals(songItems.get(y))){
                   bookmarked_indicator.add(x);
                   // Removing the match means one entry in songItems marks at most one song, and
                   // later scans have less to search.
                   songItems.remove(y);
                   break;
               }
            }

        }

    }

    /**
     * Drops every entry for each song found, so repeats go as well.
     */
    void remove_bookmarked(SongItem... songItems){
        int positionx;
        for(SongItem songItem:songItems){
            positionx=original_array_list.indexOf(songItem);
            if(positionx!=-1){
                while (bookmarked_indicator.remove((Integer)positionx));
            }
        }
         bookmarked_indicator.trimToSize();
    }

    /**
     * Looks only at the set applied at inflation, not at any view.
     */
    boolean isVisible(int ID){
       return Visibility_IDs.contains(ID);
    }

    void makeVisible(int... column_ids){
        for(int ID:column_ids){
            if(!Visibility_IDs.contains(ID)) Visibility_IDs.add(ID);
        }
    }

    /**
     * Removes every copy of each ID; rows already inflated keep their current visibility.
     */
    void makeInvisible(int... column_ids){
        int position;
        for(int ID:column_ids){
            while ((position= Visibility_IDs.indexOf((Integer)ID))!=-1) {
                Visibility_IDs.remove(position);
            }
        }
        Visibility_IDs.trimToSize();
    }

    /**
     * Checks rows by display position. A first argument of -1 checks every song by copying the
     * base order, which holds each index. At least one argument is required because the first is
     * always read.
     */
    void setChecked(int... positions_in_the_list) {
        if (positions_in_the_list[0] == -1) {
            selected_items.clear();
            selected_items.addAll(arrayList2);
        } else {
            int actual_position;
            for (int x : positions_in_the_list) {
                actual_position = arrayList.get(x);

                if (!selected_items.contains(actual_position)) {
                    selected_items.add(actual_position);
                }
            }
        }

    }

    /**
     * A first argument of -1 clears all checks; otherwise each row is mapped to its song and every
     * copy of that song is unchecked.
     */
    void setUnchecked(int... positions_in_the_list){
        if(positions_in_the_list[0]==-1) {
            selected_items.clear();
        }
        else{
            int actual_position;

            for (int x:positions_in_the_list) {
                actual_position=arrayList.get(x);
                while (selected_items.remove((Integer) actual_position)) ;
            }
        }
    }

    /**
     * Unchecks by song, found by equals, rather than by row.
     */
    void setUnchecked(List<SongItem> songItems){
             int positionx;
             for(SongItem songItem:songItems){
                 positionx=original_array_list.indexOf(songItem);
                 while (selected_items.remove((Integer) positionx)) ;
             }
    }

    boolean isAnyItemChecked(){
        return selected_items.size()!=0;
    }

    /**
     * Unchecks the row, then walks up while rows above are checked, stopping at the first
     * unchecked row. Example: rows 1, 2, 3 and 5 checked, called with 3: rows 3, 2 and 1 are
     * unchecked and row 5 stays.
     */
    void uncheck_all_previous_consecutively_selected_songs(int position){

            int actual_position = arrayList.get(position);
            while (selected_items.remove((Integer) actual_position)) ;

            for (int i = position - 1; i >= 0; i--) {
                actual_position = arrayList.get(i);
                if (selected_items.contains(actual_position)) {
                    while (selected_items.remove((Integer) actual_position)) ;
                } else {
                    break;
                }
            }
    }

    /**
     * Mirror of the method above, walking down; the bound is the song count, which equals the row
     * count.
     */
    void uncheck_all_next_consecutively_selected_songs(int position){

            int actual_position = arrayList.get(position);
            while (selected_items.remove((Integer) actual_position)) ;

            for (int i = position + 1; i < original_array_list.size(); i++) {
                actual_position = arrayList.get(i);
                if (selected_items.contains(actual_position)) {
                    while (selected_items.remove((Integer) actual_position)) ;
                } else {
                    break;
                }
            }

    }

    /**
     * Unchecks the row and every row below it.
     */
    void uncheck_all_next_songs(int position) {
            int actual_position;
            for (int i = position; i < original_array_list.size(); i++) {
                actual_position = arrayList.get(i);
                while (selected_items.remove((Integer) actual_position)) ;
            }

    }

    /**
     * Unchecks the row and every row above it, down to row 0.
     */
    void uncheck_all_previous_songs(int position) {
            int actual_position;
            for (int i = position; i >= 0; i--) {
                actual_position = arrayList.get(i);
                while (selected_items.remove((Integer) actual_position)) ;
            }

    }

    /**
     * Checks the row, finds the nearest checked row above it and fills the gap. Example: row 2
     * checked, called with 6: rows 3, 4 and 5 are added. With no checked row above, only the row
     * itself is checked.
     */
    void check_all_between_this_and_previous(int position){
            int actual_position=arrayList.get(position);
            if(!selected_items.contains((Integer)actual_position))
                selected_items.add(actual_position);

            ArrayList<Integer> alp = new ArrayList<>();
            int p;
            for (int x : selected_items) {
                actual_position=x;
                p=arrayList.indexOf(actual_position);
                if (p < position) {
                    alp.add(p);
                }
            }
            Collections.sort(alp);
            int pos = -1;
            try {
                // get(-1) on an empty list throws; the catch leaves pos at -1, meaning no checked
                // row above.
                pos = alp.get(alp.size() - 1);
            } catch (Throwable e) {
            }

            if (pos != -1) {
                for (int i = pos + 1; i < position; i++) {
                    actual_position = arrayList.get(i);
                    if (!selected_items.contains((Integer) actual_position)) {
                        selected_items.add(actual_position);
                    }
                }
            }


    }

    /**
     * Mirror of the method above, filling down to the nearest checked row below; called with 2
     * while row 6 is checked, it checks rows 2 through 5.
     */
    void check_all_between_this_and_next(int position){
        int actual_position=arrayList.get(position);
        if(!selected_items.contains((Integer)actual_position))
        selected_items.add(actual_position);

        ArrayList<Integer> alp = new ArrayList<>();
        int p;
        for (int x : selected_items) {
            actual_position=x;
            p=arrayList.indexOf(actual_position);
            if (p > position) {
                alp.add(p);
            }
        }
        Collections.sort(alp);
        int pos = -1;
        try {
            // Throws when nothing is checked below; pos stays -1.
            pos = alp.get(0);
        } catch (Throwable e) {}

        if (pos != -1) {
            for (int i = position + 1; i < pos; i++) {
                actual_position = arrayList.get(i);
                if (!selected_items.contains((Integer) actual_position)) {
                    selected_items.add(actual_position);
                }
            }
        }

    }

    /**
     * Checks the row and every row below it.
     */
    void check_all_next_songs(int position) {
            int actual_position;
            for (int i = position; i < original_array_list.size(); i++) {
                actual_position = arrayList.get(i);
                if (!selected_items.contains((Integer) actual_position)) {
                    selected_items.add(actual_position);
                }
            }

    }

    /**
     * Checks count + 1 rows starting at position; indices past the end throw inside the loop and
     * are skipped. Example: ten rows, position 8, count 3: rows 8 and 9 are checked, and rows 10
     * and 11 are ignored.
     */
    void check_next_songs_by_count(int position,int count){

            for(int i=position;i<position+count+1;i++) {
                try {
                    int actual_position = arrayList.get(i);
                    if (!selected_items.contains((Integer) actual_position)) {
                        selected_items.add(actual_position);
                    }
                } catch (Throwable e) {}
            }

    }

    /**
     * Unchecks the same count + 1 rows, skipping indices out of range.
     */
    void uncheck_next_songs_by_count(int position,int count){
            for(int i=position;i<position+count+1;i++) {
                try {
                    int actual_position = arrayList.get(i);
                    while (selected_items.remove((Integer) actual_position)) ;
                } catch (Throwable e) {}
            }
    }

    /**
     * Checks rows 0 through position, inclusive.
     */
    void check_all_previous_songs(int position) {
            int actual_position;
            for (int i = 0; i < position + 1; i++) {
                actual_position = arrayList.get(i);
                if (!selected_items.contains((Integer) actual_position)) {
                    selected_items.add(actual_position);
                }
            }


    }

    /**
     * Checks rows position - count through position; negative indices throw and are skipped.
     * Example: position 1, count 3 checks rows 0 and 1.
     */
    void check_previous_songs_by_count(int position,int count){

            for(int i=position-count;i<position+1;i++) {
                try {
                    int actual_position = arrayList.get(i);
                    if (!selected_items.contains((Integer) actual_position)) {
                        selected_items.add(actual_position);
                    }
                } catch (Throwable e) {}
            }

    }

    /**
     * Unchecks the same range, with the same skipping.
     */
    void uncheck_previous_songs_by_count(int position,int count){
            for(int i=position-count;i<position+1;i++) {
                try {
                    int actual_position = arrayList.get(i);
                    while (selected_items.remove((Integer) actual_position)) ;
                } catch (Throwable e) {}
            }
    }

    /**
     * Takes an actual position, not a row, and does no range check.
     */
    void setPosition_for_selection_directly(int position) {
        Position_for_selection = position;
    }

    //Used to give info about the position when list is sorted
    int getPosition_for_selection() {
        // Returns the current song's row in the display order, or -1 when there is no current song
        // or no songs.
        if (Position_for_selection == -1 || original_array_list.size() == 0) return -1;
        return arrayList.indexOf(Position_for_selection);
    }

    /**
     * Sorts the display order by file name, ignoring case; "asc" ascends and any other value
     * descends. Collections.sort is stable, so equal names keep their previous relative order. The
     * base order then copies the result, dropping any search reordering and placements.
     * MusicService.runnable is removed from the handler and posted again, so repeated sorts leave
     * one pending run from here rather than several.
     */
    void sort_by_name(String asc_dsc) {
        switch (asc_dsc) {
            case "asc":
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int t;
                        // Folds the comparison to -1, 0 or 1; the descending comparator below
                        // swaps the signs.
                        if((t=original_array_list.get(p1).filename.compareToIgnoreCase(original_array_list.get(p2).filename))<0)
                            return -1;
                        else
                            return t==0?0:1;
                    }
                });

                break;
            default:
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int t;
                        if((t=original_array_list.get(p1).filename.compareToIgnoreCase(original_array_list.get(p2).filename))<0)
                            return 1;
                        else
                            return t==0?0:-1;
                    }
                });
                break;
        }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }


    /**
     * Same pattern, ordered by date_added compared as long values.
     */
    void sort_by_date_added(String asc_dsc){

      switch (asc_dsc){
          case "asc":
              Collections.sort(arrayList, new Comparator<Integer>() {
                  @Override
                  public int compare(Integer p1, Integer p2) {
                      int x;
                      if ((x=Long.compare(original_array_list.get(p1).date_added,original_array_list.get(p2).date_added)) < 0)
                          return -1;
                      else
                          return x == 0 ? 0 : 1;
                  }
              });

              break;
          default:
              Collections.sort(arrayList, new Comparator<Integer>() {
                  @Override
                  public int compare(Integer p1, Integer p2) {
                      int x;
                      if ((x=Long.compare(original_array_list.get(p1).date_added,original_array_list.get(p2).date_added)) < 0)
                          return 1;
                      else
                          return x == 0 ? 0 : -1;
                  }
              });
              break;
      }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }

    /**
     * Orders by the numeric size field, not size2, the text the row shows.
     */
    void sort_by_size(String asc_dsc) {

        switch (asc_dsc) {
            case "asc":
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=Long.compare(original_array_list.get(p1).size,original_array_list.get(p2).size)) < 0)
                            return -1;
                        else
                            return x == 0 ? 0 : 1;

                    }
                });

                break;
            default:
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=Long.compare(original_array_list.get(p1).size,original_array_list.get(p2).size)) < 0)
                            return 1;
                        else
                            return x == 0 ? 0 : -1;
                    }
                });
                break;
        }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

    }

    /**
     * Orders by album, ignoring case.
     */
    void sort_by_album(String asc_dsc) {

        switch (asc_dsc) {
            case "asc":
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=original_array_list.get(p1).album.compareToIgnoreCase(original_array_list.get(p2).album)) < 0)
                            return -1;
                        else
                            return x == 0 ? 0 : 1;

                    }
                });

                break;
            default:
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=original_array_list.get(p1).album.compareToIgnoreCase(original_array_list.get(p2).album)) < 0)
                            return 1;
                        else
                            return x == 0 ? 0 : -1;
                    }
                });
                break;
        }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

    }

    /**
     * Orders by the numeric duration field, not duration2, the text the row shows.
     */
    void sort_by_duration(String asc_dsc) {

        switch (asc_dsc) {
            case "asc":
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=Long.compare(original_array_list.get(p1).duration,original_array_list.get(p2).duration)) < 0)
                            return -1;
                        else
                            return x == 0 ? 0 : 1;

                    }
                });

                break;
            default:
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=Long.compare(original_array_list.get(p1).duration,original_array_list.get(p2).duration)) < 0)
                            return 1;
                        else
                            return x == 0 ? 0 : -1;
                    }
                });
                break;
        }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }

    /**
     * Orders by title, ignoring case, while the name column shows filename.
     */
    void sort_by_title(String asc_dsc) {

        switch (asc_dsc) {
            case "asc":
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=original_array_list.get(p1).title.compareToIgnoreCase(original_array_list.get(p2).title)) < 0)
                            return -1;
                        else
                            return x == 0 ? 0 : 1;

                    }
                });

                break;
            default:
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=original_array_list.get(p1).title.compareToIgnoreCase(original_array_list.get(p2).title)) < 0)
                            return 1;
                        else
                            return x == 0 ? 0 : -1;
                    }
                });
                break;
        }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

    }

    /**
     * Orders by artist, ignoring case.
     */
    void sort_by_artist(String asc_dsc) {

       switch (asc_dsc){
           case "asc":
               Collections.sort(arrayList, new Comparator<Integer>() {
                   @Override
                   public int compare(Integer p1, Integer p2) {
                       int x;
                       if ((x=original_array_list.get(p1).artist.compareToIgnoreCase(original_array_list.get(p2).artist)) < 0)
                           return -1;
                       else
                           return x == 0 ? 0 : 1;

                   }
               });

               break;
           default:
               Collections.sort(arrayList, new Comparator<Integer>() {
                   @Override
                   public int compare(Integer p1, Integer p2) {
                       int x;
                       if ((x=original_array_list.get(p1).artist.compareToIgnoreCase(original_array_list.get(p2).artist)) < 0)
                           return 1;
                       else
                           return x == 0 ? 0 : -1;
                   }
               });
               break;
       }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }


    /**
     * Orders by path_to_the_file, ignoring case.
     */
    void sort_by_path_to_the_file(String asc_dsc) {

        switch (asc_dsc) {
            case "asc":
                Collections.sort(arrayList,new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=original_array_list.get(p1).path_to_the_file.compareToIgnoreCase(original_array_list.get(p2).path_to_the_file)) < 0)
                            return -1;
                        else
                            return x == 0 ? 0 : 1;
                    }
                });
                break;
            default:
                Collections.sort(arrayList, new Comparator<Integer>() {
                    @Override
                    public int compare(Integer p1, Integer p2) {
                        int x;
                        if ((x=original_array_list.get(p1).path_to_the_file.compareToIgnoreCase(original_array_list.get(p2).path_to_the_file)) < 0)
                            return 1;
                        else
                            return x == 0 ? 0 : -1;
                    }
                });
                break;
        }

        arrayList2.clear();
        arrayList2.addAll(arrayList);
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }

      /**
       * Empty only when there are no songs, matching getCount.
       */
      @Override
        public boolean isEmpty() {
         return original_array_list.size() == 0;
        }

      /**
       * Moves matching songs to the top of the display order without hiding the rest, while a
       * blank query copies the base order back. The base order is left alone, which is how the
       * place methods detect an active search.
       */
      synchronized void search(String typed_query) {
          if (typed_query.trim().equalsIgnoreCase("")) {
              arrayList.clear();//reset_list
              arrayList.addAll(arrayList2);
              return;
          } else {
              // Lowercases with a fixed English locale so matching does not depend on the device
              // locale.
              final String query = typed_query.toLowerCase(Locale.ENGLISH);
              boolean matches;
              SongItem songItem;
              int index,size, pos;
              size=original_array_list.size();
              for (int x = 0,y=0; x < size; x++) {
                  songItem=original_array_list.get(x);
                  matches = false;

                  // Fields are tried in the order filename, title, album, artist until one
                  // contains the query; any exception on a field, such as a null value, counts as
                  // no match for that field.
                  try {
                      matches = songItem.filename.toLowerCase(Locale.ENGLISH).contains(query);
                  } catch (Throwable e) {
                  }
                  if (!matches) {
                      try {
                          matches = songItem.title.toLowerCase(Locale.ENGLISH).contains(query);
                      } catch (Throwable e) {
                      }
                      if (!matches) {
                          try {
                              matches = songItem.album.toLowerCase(Locale.ENGLISH).contains(query);
                          } catch (Throwable e) {}
                          if(!matches){
                              try {
                                  matches = songItem.artist.toLowerCase(Locale.ENGLISH).contains(query);
                              } catch (Throwable e) {}
                          }
                      }
                  }
                  // y is the next free top slot. Matches take it in backing-list order, and the
                  // other rows keep their relative order below. Each search starts from the
                  // current display order. Example: [0,1,2,3] with songs 1 and 3 matching: song 1
                  // moves to slot 0, giving [1,0,2,3], then song 3 moves to slot 1, giving
                  // [1,3,0,2].
                  if (matches) {
                      try {
                          index = arrayList.indexOf(x);
                          if (index > y) {
                              pos = y;
                              arrayList.remove(index);
                              arrayList.add(pos, x);
                              y = pos + 1;
                          } else if (index == y) {
                              ++y;
                          }

                      } catch (Throwable e) {
                      }

                  }
              }

          }

      }

      /**
       * Returns the live backing list; changes made through it are not carried into the index
       * lists the way remove's are.
       */
      ArrayList<SongItem> getList(){
        return original_array_list;
      }

      /**
       * Maps a row to an actual position; gives -1 for -1, for an empty list or for a row out of
       * range.
       */
      int get_actual_cursor_position(int position){
          if(position==-1||original_array_list.size()==0) return -1;
          try{
              return arrayList.get(position);
          }catch (Throwable e){}
          return -1;
      }

      /**
       * First song whose path equals filepath ignoring case, as an actual position, or -1.
       */
      int get_actual_position_from_file_path(String filepath){
          for(int i=0;i<original_array_list.size();i++){
              if(original_array_list.get(i).path_to_the_file.equalsIgnoreCase(filepath)){
                  return i;
              }
          }
          return -1;
      }

    /**
     * Maps an actual position to a row; values outside 0..size-1 come back unchanged, so -1 stays
     * -1.
     */
    int findListPosition(int actual_cursor_position){
       return ((actual_cursor_position<0||actual_cursor_position>=original_array_list.size())?actual_cursor_position:arrayList.indexOf(actual_cursor_position));
    }

    /**
     * Shuffles the display order and copies it to the base order, dropping search reordering;
     * unlike the sorts it does not repost MusicService.runnable.
     */
    synchronized void shuffle(){
          Collections.shuffle(arrayList);
          arrayList2.clear();
          arrayList2.addAll(arrayList);
    }

    @Override
    public boolean areAllItemsEnabled() {
        return true;
    }

    /**
     * Every row uses the one layout, so any recycled view fits any position.
     */
    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return 1;
    }

    /**
     * True because getItemId returns each song's own id, whatever its row.
     */
    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isEnabled(int position) {
        return true;
    }


}
