/*
 * Names a song list and, for folder lists, packs the folder path into one string. The full name is
 * name + folderPathSeparator + URL-encoded path, and the parsing constructor splits and decodes it
 * back into name and path. Equality compares full names ignoring case.
 */
package vellatra.musicplayer;

import android.text.TextUtils;

import java.io.File;
import java.net.URLDecoder;
import java.net.URLEncoder;

class Song_List {

    private String name;
    private String full_name;
    private String path_to_the_folder = null;

    /**
     * Only names starting with "show_folder" are parsed. "show_folder_x%123456%%2Fsdcard%2FMusic"
     * gives name "show_folder_x" and path "/sdcard/Music". With no separator, parts[1] throws and
     * the whole string becomes the name with no folder path.
     */
    Song_List(String full_name) {
        this.full_name = full_name;
        if (full_name.startsWith("show_folder")) {
            try {
                final String[] parts = full_name.split(folderPathSeparator);
                final String path = URLDecoder.decode(parts[1], "UTF-8");
                this.name = parts[0];
                this.path_to_the_folder = path;

            } catch (Throwable e) {

                this.name = full_name;

            }
        } else {
            this.name = full_name;
        }
    }

    Song_List(String name, String path_to_the_folder) {
        // this(name) sets the defaults first. An empty folder path returns early and keeps the
        // list a plain, non-folder list.
        this(name);
        if (TextUtils.isEmpty(path_to_the_folder)) {
            return;
        }
        this.path_to_the_folder = path_to_the_folder;
        String full_name;
        try {
            full_name = name + folderPathSeparator + URLEncoder.encode(path_to_the_folder, "UTF-8");
        } catch (Throwable e) {
            // If encoding fails, the full name becomes the name plus the folder's last path
            // segment. That string has no separator, so the parsing constructor would not recover
            // a path from it.
            full_name = name + " " + new File(path_to_the_folder).getName();
        }
        this.full_name = full_name;


    }

    boolean isFolderList() {
        return !(TextUtils.isEmpty(path_to_the_folder));
    }

    String getName() {
        return name;
    }

    public String getFull_name() {
        return full_name;
    }

    String getPath_to_the_folder() {
        return path_to_the_folder;
    }

    @Override
    public boolean equals(Object obj){
        if(this == obj)
            return true;
        return full_name.equalsIgnoreCase(obj.toString());
    }
    @Override
    public String toString() {
        return full_name;
    }

    /**
     * URLEncoder turns '%' into "%25", so this sequence cannot occur inside the encoded path.
     * split treats it as a regex, but it contains no special characters and matches literally.
     */
    static final String folderPathSeparator = "%123456%";
}
