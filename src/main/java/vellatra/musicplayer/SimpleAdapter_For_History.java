package vellatra.musicplayer;

import android.content.Context;
import android.widget.ArrayAdapter;

import java.util.ArrayList;

/**
 * History's grid adapter: cell i shows names[i], description[i] and time[i] on three lines.
 */
class SimpleAdapter_For_History extends ArrayAdapter<String> {
    SimpleAdapter_For_History(Context context, ArrayList<String> description, ArrayList<String> time, ArrayList<String> names) {
        super(context, android.R.layout.simple_list_item_1);
        for (int i = 0; i < names.size(); i++)
            add(names.get(i) + "\n" + description.get(i) + "\n" + time.get(i));
    }
}
