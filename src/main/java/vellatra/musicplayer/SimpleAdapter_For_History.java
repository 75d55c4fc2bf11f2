package vellatra.musicplayer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.io.File;
import java.util.ArrayList;

/**
 * History's grid adapter: cell i shows names[i] (a folder list by its folder's name),
 * description[i] and time[i] on three lines.
 */
class SimpleAdapter_For_History extends ArrayAdapter<String> {
    SimpleAdapter_For_History(Context context, ArrayList<String> description, ArrayList<String> time, ArrayList<String> names) {
        super(context, android.R.layout.simple_list_item_1);
        for (int i = 0; i < names.size(); i++) {
            Song_List list = new Song_List(names.get(i));
            add((list.isFolderList() ? new File(list.getPath_to_the_folder()).getName() : names.get(i)) + "\n" + description.get(i) + "\n" + time.get(i));
        }
    }
}
