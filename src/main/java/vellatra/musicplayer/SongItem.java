/*
 * Holds the metadata of one song file and carries it between Android components as a Parcelable.
 * Two items count as equal when their file paths match ignoring case, and hashCode lowercases the
 * path to match. writeToParcel and the private Parcel constructor must keep the same field order,
 * because a parcel is read back strictly in sequence.
 */
package vellatra.musicplayer;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.Locale;

class SongItem implements Parcelable {
    /**
     * Defaults to "" so items built with the 11-argument constructor still write a non-null string
     * to the parcel and to toArrayList.
     */
    String extra = "";
    long id;
    String title;
    long size;
    String size2;
    String filename;
    long date_added;
    String path_to_the_file;
    long duration;
    String duration2;
    String album;
    String artist;

    /**
     * Reads fields in exactly the order writeToParcel writes them, with extra last. Reordering one
     * side without the other shifts every later value into the wrong field.
     */
    private SongItem(Parcel in) {
        id = in.readLong();
        title = in.readString();
        size = in.readLong();
        size2 = in.readString();
        filename = in.readString();
        date_added = in.readLong();
        path_to_the_file = in.readString();
        duration = in.readLong();
        duration2 = in.readString();
        album = in.readString();
        artist = in.readString();
        extra = in.readString();

    }


    /**
     * Parcelable requires a public static CREATOR. It rebuilds items through the private Parcel
     * constructor.
     */
    public static final Parcelable.Creator<SongItem> CREATOR = new Parcelable.Creator<SongItem>() {
        @Override
        public SongItem createFromParcel(Parcel parcel) {
            return new SongItem(parcel);
        }

        @Override
        public SongItem[] newArray(int i) {
            return new SongItem[i];
        }
    };

    /**
     * Leaves extra at its "" default. The 12-argument overload below also sets it.
     */
    SongItem(String path_to_the_file, long id, String title, long size, String size2, String filename, long date_added,
             long duration, String duration2, String album, String artist) {
        this.path_to_the_file = path_to_the_file;
        this.id = id;
        this.title = title;
        this.size = size;
        this.size2 = size2;
        this.filename = filename;
        this.date_added = date_added;
        this.duration = duration;
        this.duration2 = duration2;
        this.album = album;
        this.artist = artist;
    }

    SongItem(String extra, String path_to_the_file, long id, String title, long size, String size2, String filename, long date_added,
             long duration, String duration2, String album, String artist) {
        this.extra = extra;
        this.path_to_the_file = path_to_the_file;
        this.id = id;
        this.title = title;
        this.size = size;
        this.size2 = size2;
        this.filename = filename;
        this.date_added = date_added;
        this.duration = duration;
        this.duration2 = duration2;
        this.album = album;
        this.artist = artist;
    }

    /**
     * Flattens the item into 11 strings in a fixed order: extra, path, id, title, size, size2,
     * date_added, duration, duration2, album, artist. filename is not included, and numbers become
     * decimal strings, for example id 42 becomes "42".
     */
    ArrayList<String> toArrayList() {
        ArrayList<String> song = new ArrayList<>();
        song.add(extra);
        song.add(path_to_the_file);
        song.add(String.valueOf(id));
        song.add(title);

        song.add(String.valueOf(size));
        song.add(size2);

        song.add(String.valueOf(date_added));

        song.add(String.valueOf(duration));
        song.add(duration2);


        song.add(album);
        song.add(artist);

        return song;
    }

    /**
     * Compares the path with obj.toString() ignoring case. Because toString returns the path,
     * another SongItem with "/Music/A.mp3" equals one with "/music/a.mp3", and so does the plain
     * String "/MUSIC/A.MP3".
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        return path_to_the_file.equalsIgnoreCase(obj.toString());
    }

    @Override
    public int hashCode() {
        // equal items, whose paths differ only in case, hash alike
        return path_to_the_file.toLowerCase(Locale.ENGLISH).hashCode();
    }

    @Override
    public String toString() {
        return path_to_the_file;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match the private Parcel constructor field for field.
     */
    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(id);
        parcel.writeString(title);
        parcel.writeLong(size);
        parcel.writeString(size2);
        parcel.writeString(filename);
        parcel.writeLong(date_added);
        parcel.writeString(path_to_the_file);
        parcel.writeLong(duration);
        parcel.writeString(duration2);
        parcel.writeString(album);
        parcel.writeString(artist);
        parcel.writeString(extra);

    }
}
