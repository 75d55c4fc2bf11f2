package vellatra.musicplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Adapter of the list screens (play lists, folders, alternative lists). It shows and reorders the
 * very list it was given, so the caller's list follows every move. checked runs beside it: index i
 * is the check state of row i.
 */
class SimpleAdapter extends ArrayAdapter<String> {
    private final int layout_resource;
    private final ArrayList<String> items;
    private final ArrayList<Boolean> checked = new ArrayList<>();

    SimpleAdapter(Context context, int layout_resource, ArrayList<String> items) {
        super(context, layout_resource, items);
        this.layout_resource = layout_resource;
        this.items = items;
        for (int i = 0; i < items.size(); i++)
            checked.add(false);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Rows are inflated with the activity, so android:onClick in the row reaches it.
        View view = convertView != null ? convertView : LayoutInflater.from(getContext()).inflate(layout_resource, parent, false);
        TextView textView = view.findViewById(R.id.textView);
        CheckBox checkBox = view.findViewById(R.id.checkbox);
        textView.setText(items.get(position));
        textView.setTag(position);
        checkBox.setTag(position);
        checkBox.setChecked(checked.get(position));
        view.findViewById(R.id.play_list_item_menu).setTag(position);
        return view;
    }

    @Override
    public void remove(String object) {
        int position = items.indexOf(object);
        if (position != -1)
            checked.remove(position);
        super.remove(object);
    }

    void replaceItem(int position, String item) {
        items.set(position, item);
    }

    void setChecked(int position) {
        checked.set(position, true);
    }

    void setUnchecked(int position) {
        checked.set(position, false);
    }

    /**
     * A new list of the checked row positions, in row order.
     */
    ArrayList<Integer> get_checked_items() {
        ArrayList<Integer> positions = new ArrayList<>();
        for (int i = 0; i < checked.size(); i++)
            if (checked.get(i)) positions.add(i);
        return positions;
    }

    /**
     * Checks or unchecks rows from through to, both inclusive; rows outside the list are skipped.
     */
    private void set_range(int from, int to, boolean check) {
        for (int i = Math.max(from, 0); i <= to && i < checked.size(); i++)
            checked.set(i, check);
    }

    void check_all_next_songs(int position) {
        set_range(position, checked.size() - 1, true);
    }

    /**
     * Rows 0 through position; -1 checks none.
     */
    void check_all_previous_songs(int position) {
        set_range(0, position, true);
    }

    void check_next_songs_by_count(int position, int count) {
        set_range(position, position + count, true);
    }

    void check_previous_songs_by_count(int position, int count) {
        set_range(position - count, position, true);
    }

    void uncheck_all_next_songs(int position) {
        set_range(position, checked.size() - 1, false);
    }

    void uncheck_all_previous_songs(int position) {
        set_range(0, position, false);
    }

    void uncheck_next_songs_by_count(int position, int count) {
        set_range(position, position + count, false);
    }

    void uncheck_previous_songs_by_count(int position, int count) {
        set_range(position - count, position, false);
    }

    /**
     * Checks this row and the rows down to the nearest checked row below it; with none below, only
     * this row.
     */
    void check_all_between_this_and_next(int position) {
        int next = position + 1;
        while (next < checked.size() && !checked.get(next)) next++;
        set_range(position, next < checked.size() ? next : position, true);
    }

    /**
     * Checks this row and the rows up to the nearest checked row above it; with none above, only
     * this row.
     */
    void check_all_between_this_and_previous(int position) {
        int previous = position - 1;
        while (previous >= 0 && !checked.get(previous)) previous--;
        set_range(previous >= 0 ? previous : position, position, true);
    }

    /**
     * Unchecks this row and the checked run right below it.
     */
    void uncheck_all_next_consecutively_selected_songs(int position) {
        checked.set(position, false);
        for (int i = position + 1; i < checked.size() && checked.get(i); i++)
            checked.set(i, false);
    }

    /**
     * Unchecks this row and the checked run right above it.
     */
    void uncheck_all_previous_consecutively_selected_songs(int position) {
        checked.set(position, false);
        for (int i = position - 1; i >= 0 && checked.get(i); i--)
            checked.set(i, false);
    }

    /**
     * Moves the checked rows to the top, each group keeping its order.
     */
    void place_all_checked_items_up() {
        int top = 0;
        for (int i = 0; i < items.size(); i++) {
            if (checked.get(i)) {
                items.add(top, items.remove(i));
                checked.add(top, checked.remove(i));
                top++;
            }
        }
    }

    /**
     * Moves the row to just after the last checked row of the others and returns its new
     * position.
     */
    int place_after_the_last_checked_list(int position) {
        String item = items.remove(position);
        boolean check = checked.remove(position);
        int last_checked = checked.lastIndexOf(true);
        items.add(last_checked + 1, item);
        checked.add(last_checked + 1, check);
        return last_checked + 1;
    }

    /**
     * A row leaving the checked block goes to the block's end, before the first unchecked row, so
     * the checked rows stay together at the top. Returns its new position.
     */
    int place_before_the_last_unchecked_item(int position) {
        return place_after_the_last_checked_list(position);
    }
}
