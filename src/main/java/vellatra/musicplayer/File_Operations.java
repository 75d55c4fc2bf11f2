/*
 * Keeps the player's own data as small text files in a folder under the app's first external media
 * directory, and wraps file access with fallbacks through DocumentFile. Each song has a record
 * file named from its encoded parent path and file name: the first line holds its uppercase list
 * names joined by commas, the second its comma-separated bookmarks, the third the song path, and
 * the remaining lines the rest of the item's fields. Named lists are also kept in Lists/lists.txt,
 * key values and last_position_for_ files in Maps, saved arrays in ArrayList, and error logs in
 * Log. Most folder-wide scans split the listing into four ranges, read them on four threads and
 * merge the per-thread lists after Wait_Helper.start_waiting returns. Most stream opens go through
 * getInputStream and getOutputStream, which try java.io first and then a DocumentFile obtained
 * from Document_File.
 */
package vellatra.musicplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.webkit.MimeTypeMap;

import androidx.documentfile.provider.DocumentFile;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

class File_Operations {

    /**
     * Folder name that getPathFile places under the first external media directory. moveBackUp
     * also uses it as the name of the older folder under the public Music directory.
     */
    private static final String name = "Music Player Complete";

    /**
     * Resolves the data root as the first entry of getExternalMediaDirs plus the folder name. The
     * running MusicService is used when there is one, and MainActivity otherwise. Any failure, for
     * example when both contexts are null, is logged and gives null.
     */
    static File getPathFile() {
        try {
            Context context = MusicService.musicService == null ? MainActivity.mainActivity : MusicService.musicService;
            return new File(context.getExternalMediaDirs()[0], name);
        } catch (Throwable e) {
            MusicService.log(e);
            return null;
        }
    }

    /**
     * Gives the Media folder under the first external media directory. Unlike getPathFile it reads
     * only MusicService.musicService, so while the service is not running the call throws inside
     * the try, is logged, and returns null.
     */
    static File getMediaPathFile() {
        try {
            return new File(MusicService.musicService.getExternalMediaDirs()[0], "Media");
        } catch (Throwable e) {
            MusicService.log(e);
            return null;
        }
    }

    /**
     * Adds the song to the list "Bookmarked Songs", which save_to_list stores uppercased, and puts
     * name in front of the song's bookmark line. See save_to_list for how that line is merged and
     * trimmed.
     */
    static boolean setBookmark(SongItem songItem, String name) {

        return save_to_list(songItem, "Bookmarked Songs", name);
    }

    /**
     * Moves the data folder from its older place, Music/<name> in public storage, to the location
     * getPathFile gives. Nothing happens when the old folder is absent.
     */
    static void moveBackUp() {
        try {
            File old_folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_MUSIC), name);
            File new_folder = getPathFile();
            if (old_folder.exists())
                old_folder.renameTo(new_folder);
        } catch (Throwable e) {
            MusicService.log(e);
        }
    }

    /**
     * Builds a record file name: the encoded parent directory followed by file_name, or by the
     * file's own name when file_name is null or empty. Callers append ".txt". For
     * /storage/Music/a.mp3 with file_name "a.mp3" the result is encode("/storage/Music") +
     * "a.mp3". rename_folder depends on that encoded parent being a prefix of the name.
     */
    private static String encode_path(File file, String file_name) {

        if (TextUtils.isEmpty(file_name))
            file_name = file.getName();

        file_name = Encode_Decode_Helper.encode(file.getParent()) + file_name;

        return file_name;
    }

    /**
     * Creates a child of parent with the file's name and a MIME type looked up from its extension.
     * An unknown or missing extension gives an empty MIME string. createFile is tried a second
     * time when the first call returns null. Returns null when both calls fail or anything throws.
     */
    static DocumentFile createDocumentFile(DocumentFile parent, File file) {

        DocumentFile new_file = null;

        try {
            String extension = MimeTypeMap.getFileExtensionFromUrl(file.toURI().toString());
            String mime_type = null;

            if (extension != null) {
                mime_type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            }
            new_file = parent.createFile(mime_type == null ? "" : mime_type, file.getName());

            if (new_file == null)
                new_file = parent.createFile(mime_type == null ? "" : mime_type, file.getName());
        } catch (Throwable e) {
            MusicService.log(e);
        }

        return new_file;
    }

    /**
     * For an existing file, returns the DocumentFile that Document_File resolves. For a missing
     * file, resolves the parent's DocumentFile and creates the file in it through
     * createDocumentFile, so this call also creates an empty document as a side effect.
     */
    static DocumentFile getDocumentFile(File file, Intent intent) {

        if (file.exists())
            return new Document_File().getDocumentFile(file, intent);

        DocumentFile parent = new Document_File().getDocumentFile(file.getParentFile(), intent);

        return createDocumentFile(parent, file);
    }

    /**
     * A missing file gives false with no action. The DocumentFile route is taken only when
     * File.delete throws, not when it returns false, so a plain refusal comes back as false. A
     * failure of the fallback is logged and also gives false.
     */
    static boolean deleteFile(File file) {

        try {
            if (!file.exists()) {
                return false;
            }
            try {
                return file.delete();

            } catch (Throwable e) {
                MusicService.log(e);
                DocumentFile documentFile = new Document_File().getDocumentFile(file, null);
                return documentFile.delete();
            }

        } catch (Throwable e) {
            MusicService.log(e);
            return false;
        }
    }

    /**
     * Renames the file inside its own parent directory. As in deleteFile, the DocumentFile route
     * is used only when renameTo throws. A missing file, or any failure of the fallback, gives
     * false.
     */
    static boolean renameFile(File file, String newName) {

        try {
            if (file.exists()) {
                try {
                    return file.renameTo(new File(file.getParentFile(), newName));
                } catch (Throwable e) {
                    DocumentFile documentFile = new Document_File().getDocumentFile(file, null);

                    return documentFile.renameTo(newName);
                }
            } else {
                return false;
            }
        } catch (Throwable e) {
            MusicService.log(e);
            return false;
        }

    }

    /**
     * Opens the file directly and, if that throws, through the content resolver using the
     * DocumentFile found for it. intent is handed to Document_File for that lookup. Returns null
     * when both routes fail. Callers wrap the result in an InputStreamReader, whose constructor
     * throws on null, so they fall into their own catch blocks.
     */
    static InputStream getInputStream(File file, Intent intent) {

        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(file);
        } catch (Throwable e) {
            try {
                MusicService.log(e);
                DocumentFile documentFile = new Document_File().getDocumentFile(file, intent);
                inputStream = MusicService.musicService.getContentResolver().openInputStream(documentFile.getUri());
            } catch (Throwable ing) {
                MusicService.log(ing);
            }
        }

        return inputStream;
    }

    /**
     * Creates missing parent folders and the file, then opens a FileOutputStream, which truncates
     * any existing content. If a step throws, the file is deleted and a fresh document is written
     * through the content resolver instead. Returns null when both routes fail.
     */
    static OutputStream getOutputStream(File file, Intent intent) {
        OutputStream outputStream = null;
        try {
            File parentFile = file.getParentFile();
            if (!parentFile.exists())
                parentFile.mkdirs();

            if (!file.exists())
                file.createNewFile();

            outputStream = new FileOutputStream(file);
        } catch (Throwable e) {
            try {
                // Deleting first makes getDocumentFile take its create branch instead of returning
                // the old document, so the fallback writes into a newly created file.
                deleteFile(file);
                DocumentFile documentFile = getDocumentFile(file, intent);
                outputStream = MusicService.musicService.getContentResolver().openOutputStream(documentFile.getUri());
            } catch (Throwable ing) {
                MusicService.log(ing);
            }
        }

        return outputStream;
    }

    /**
     * These overloads only turn a path into a File or pass a null intent, so every stream opened
     * by path or without an intent gets the same two fallbacks.
     */
    static OutputStream getOutputStream(String pathToTheFile, Intent intent) {
        return getOutputStream(new File(pathToTheFile), intent);
    }

    static InputStream getInputStream(String pathToTheFile, Intent intent) {
        return getInputStream(new File(pathToTheFile), intent);
    }

    static OutputStream getOutputStream(File file) {
        return getOutputStream(file, null);
    }

    static InputStream getInputStream(File file) {
        return getInputStream(file, null);
    }

    static OutputStream getOutputStream(String pathToTheFile) {
        return getOutputStream(pathToTheFile, null);
    }

    static InputStream getInputStream(String pathToTheFile) {
        return getInputStream(pathToTheFile, null);
    }

    /**
     * Adds the song to several lists in one write. An existing record's list line is kept in its
     * order, and names not yet in it are appended. Without a record, the names are written in the
     * order given. The item's own lines follow, except position 6, which is written as the current
     * time in seconds. Unlike save_to_list, item.extra is not changed here. Returns false when any
     * write or the final close fails.
     */
    static boolean save_to_multiple_lists(SongItem item_to_save, String... playlists) {

        // The varargs array is uppercased in place, so a caller that passes its own array sees its
        // contents change.
        for (int i = 0; i < playlists.length; i++) {
            playlists[i] = playlists[i].toUpperCase(Locale.ENGLISH);
        }

        String current_playlist = "";

        File folder = getPathFile();
        if (!folder.exists())
            folder.mkdirs();

        try {

            File fs = new File(folder, encode_path(new File(item_to_save.path_to_the_file), item_to_save.filename) + ".txt");

            // Only the first line, the comma-joined list names, is taken from the old record;
            // everything after it is rewritten from the item.
            if (fs.exists()) {
                BufferedReader br = null;
                try {
                    String line;
                    br = new BufferedReader(new InputStreamReader(getInputStream(fs)));

                    line = br.readLine();
                    current_playlist = line;
                } catch (Throwable e) {
                    error_writing(e);
                } finally {
                    if (br != null) {
                        br.close();
                    }
                }
            }
        } catch (Throwable e) {
            error_writing(e);
        }


        ArrayList<String> al = item_to_save.toArrayList();
        BufferedWriter bw;

        try {
            File new_file = new File(folder, encode_path(new File(item_to_save.path_to_the_file), item_to_save.filename) + ".txt");
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(new_file)));

            // Example: the existing line "FAVS,ROCK" with playlists {"ROCK","JAZZ"} skips ROCK as
            // present and appends JAZZ, giving "FAVS,ROCK,JAZZ". When every name is present, the
            // line is written back unchanged.
            if (!TextUtils.isEmpty(current_playlist)) {

                current_playlist = current_playlist.toUpperCase(Locale.ENGLISH);
                String[] current_playlists = current_playlist.split(",");

                ArrayList<String> to_add = new ArrayList<>();

                for (String single_playlist : playlists) {
                    boolean shouldAdd = true;
                    for (String current_single_playlist : current_playlists) {
                        if (single_playlist.equalsIgnoreCase(current_single_playlist)) {
                            shouldAdd = false;
                            break;
                        }
                    }

                    if (shouldAdd)
                        to_add.add(single_playlist);
                }

                if (to_add.size() > 0) {
                    bw.append(current_playlist);
                    for (int i = 0; i < to_add.size(); i++) {
                        String playlist = to_add.get(i);
                        bw.append(",").append(playlist);
                    }
                } else {
                    bw.append(current_playlist);
                }

            } else {
                // With no old list line, the first name starts the line and the rest follow with
                // commas. An empty playlists array throws here, which is caught below and returns
                // false.
                bw.append(playlists[0]);
                for (int i = 1; i < playlists.length; i++) {
                    bw.append(",").append(playlists[i]);
                }
            }

            bw.newLine();
            for (int i = 0; i < al.size(); i++) {
                // Position 6 of the item's lines is stored as Unix time in seconds; get_as parses
                // the same position, its parts.get(6), as a long. For example, 12345678 ms becomes
                // 12345.
                if (i == 6) {
                    bw.append(String.valueOf(System.currentTimeMillis() / 1000));

                } else {
                    bw.append(al.get(i));
                }
                bw.newLine();
            }
        } catch (Throwable e) {
            error_writing(e);
            return false;
        }

        // Nothing is guaranteed to reach the file until close flushes the buffer, so a failure
        // here returns false even though every line was appended.
        try {
            bw.close();

            return true;
        } catch (Throwable e) {
            error_writing(e);
            return false;
        }

    }

    /**
     * Adds the song to one list and can also record a bookmark. The list name and bookmark are
     * uppercased. The bookmark goes to the front of the second line, followed by up to twelve of
     * the old entries with any copy of it dropped, and item.extra is set to that line before the
     * item's lines are written. The list name is appended to the list line unless it is already
     * present. Returns true only when every line was appended.
     */
    static boolean save_to_list(SongItem item_to_save, String playlist, String bookmark) {

        playlist = playlist.toUpperCase(Locale.ENGLISH);

        try {
            bookmark = bookmark.toUpperCase(Locale.ENGLISH);
        } catch (Throwable ignore) {
            bookmark = ""; // no bookmark: an empty line, not the text "null"
        }

        boolean successful = false;

        String current_playlist = "";

        File folder = getPathFile();
        if (!folder.exists())
            folder.mkdirs();

        BufferedWriter bw = null;

        try {
            File fs = new File(folder, encode_path(new File(item_to_save.path_to_the_file), item_to_save.filename) + ".txt");

            if (fs.exists()) {
                BufferedReader br = null;
                try {
                    String line;
                    br = new BufferedReader(new InputStreamReader(getInputStream(fs)));

                    line = br.readLine();
                    current_playlist = line;

                    line = br.readLine();

                    // With both a bookmark and an old bookmark line, the two are merged. The other
                    // branches keep the old line or fall back to the new bookmark alone.
                    if ((!TextUtils.isEmpty(bookmark)) && !TextUtils.isEmpty(line)) {
                        line = line.toUpperCase(Locale.ENGLISH);
                        String[] espisodes = line.split(",");

                        StringBuilder stringBuilder = new StringBuilder(bookmark);
                        // The limit counts old entries inspected, not entries kept. For the old
                        // line "A,B,C" and bookmark "B", the result is "B,A,C". With thirteen or
                        // more old entries only the first twelve are looked at, so the line holds
                        // at most thirteen entries.
                        for (int i = 0; i < espisodes.length && i < 12; i++) {
                            String episode = espisodes[i];

                            if (!bookmark.equalsIgnoreCase(episode))
                                stringBuilder.append(",").append(episode);
                        }

                        line = stringBuilder.toString();
                        item_to_save.extra = line;
                    } else if (!TextUtils.isEmpty(line)) {
                        line = line.toUpperCase(Locale.ENGLISH);
                        item_to_save.extra = line;
                    } else {
                        // With no old bookmark line, the line becomes just the new bookmark, which
                        // is empty when none was given.
                        item_to_save.extra = bookmark;
                    }

                } catch (Throwable e) {
                    error_writing(e);

                    // A failed read still lets the record be written, carrying only the new
                    // bookmark.
                    item_to_save.extra = bookmark;
                } finally {
                    if (br != null) {
                        br.close();
                    }
                }
            } else {
                // A song without a record gets a new one whose bookmark line is just the new
                // bookmark.
                item_to_save.extra = bookmark;
            }
        } catch (Throwable e) {
            error_writing(e);
            return false;
        }


        ArrayList<String> al = item_to_save.toArrayList();

        try {
            File new_file = new File(folder, encode_path(new File(item_to_save.path_to_the_file), item_to_save.filename) + ".txt");
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(new_file)));

            if (!TextUtils.isEmpty(current_playlist)) {
                current_playlist = current_playlist.toUpperCase(Locale.ENGLISH);

                // Names are compared ignoring case. For example, "FAVS" plus "ROCK" gives
                // "FAVS,ROCK", while "FAVS,ROCK" plus "ROCK" stays as it is.
                String[] playlists = current_playlist.split(",");
                boolean shouldAdd = true;
                for (String pl : playlists) {
                    if (pl.equalsIgnoreCase(playlist)) {
                        shouldAdd = false;
                        break;
                    }
                }

                if (shouldAdd) {
                    bw.append(current_playlist).append(",").append(playlist);
                } else {
                    bw.append(current_playlist);
                }

            } else {
                bw.append(playlist);
            }

            bw.newLine();

            for (int i = 0; i < al.size(); i++) {

                // Same time stamp substitution as in save_to_multiple_lists, so the record shows
                // when the song was last added to a list.
                if (i == 6) {
                    bw.append(String.valueOf(System.currentTimeMillis() / 1000));

                } else {
                    bw.append(al.get(i));
                }

                bw.newLine();
            }

            successful = true;
        } catch (Throwable e) {
            error_writing(e);
        }

        // close is what flushes the lines to the file. A failure of close is ignored, so
        // successful keeps the value set after the last append.
        if (bw != null) {
            try {
                bw.close();
            } catch (Throwable ignored) {

            }
        }

        return successful;
    }

    /**
     * Uses the same four-thread scan as get_as but builds lightweight items. Each item is built
     * from the record's third line, the song path, as the second constructor argument. There is no
     * check that the song still exists, and no record is deleted. Returns one list per requested
     * name, in the order the names were given.
     */
    static ArrayList<SongItem>[] get_as_only_for_comparison(final String... playlists) {

        for (int i = 0; i < playlists.length; i++) {
            playlists[i] = playlists[i].toUpperCase(Locale.ENGLISH);
        }

        // arraylists[k][t] holds the items for requested list k found by thread t. Merging the
        // four per-thread lists in thread order afterwards keeps each result in folder-listing
        // order.
        List[][] arraylists = new List[playlists.length][4];
        for (int i = 0; i < arraylists.length; i++) {
            arraylists[i][0] = Collections.synchronizedList(new ArrayList());
            arraylists[i][1] = Collections.synchronizedList(new ArrayList());
            arraylists[i][2] = Collections.synchronizedList(new ArrayList());
            arraylists[i][3] = Collections.synchronizedList(new ArrayList());
        }

        File[] files = getFiles(getPathFile(), null);

        if (files != null) {
            // Splits the listing into four ranges, e[t] inclusive to d[t] exclusive, with the last
            // range taking the remainder. For 10 files, div is 2 and the ranges are 0-2, 2-4, 4-6
            // and 6-10. With fewer than four files, div is 0 and thread 3 reads them all.
            int div = files.length / 4;
            int[] d = new int[4];
            int[] e = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            e[0] = 0;
            e[1] = d[0];
            e[2] = d[1];
            e[3] = d[2];
            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int finalI = 0; finalI < 4; finalI++) {
                int finalFinalI = finalI;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (int i = e[finalFinalI]; i < d[finalFinalI]; i++) {
                            File file = files[i];

                            if (file.isFile()) {
                                BufferedReader br = null;
                                try {
                                    br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                                    String line = br.readLine();
                                    if (!TextUtils.isEmpty(line)) {
                                        String[] Playlists = line.split(",");
                                        ArrayList<Integer> playlist_indexes = new ArrayList<>();
                                        boolean abandon = true;
                                        // Records each requested index whose name appears in the
                                        // list line, once each. abandon stays true when no name
                                        // matches, and then the rest of the file is not read.
                                        for (String Playlist : Playlists) {
                                            for (int k = 0; k < playlists.length; k++) {
                                                String playlist = playlists[k];
                                                if (Playlist.equalsIgnoreCase(playlist)) {
                                                    if (!playlist_indexes.contains(k))
                                                        playlist_indexes.add(k);
                                                    abandon = false;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!abandon) {
                                            synchronized (arraylists) {

                                                // Skips the bookmark line; the next line read is the
                                                // song path. Reading happens while holding the
                                                // arraylists lock, so only one thread reads a record
                                                // body at a time.
                                                line = br.readLine();
                                                SongItem item = new SongItem(null, br.readLine(), 0, null, 0, null, null, 0, 0, null, null, null);
                                                try {
                                                    br.close();
                                                } catch (Throwable ig) {
                                                }

                                                // A song that belongs to several requested lists is
                                                // the same SongItem object in each of them.
                                                for (int k : playlist_indexes) {
                                                    arraylists[k][finalFinalI].add(item);
                                                }

                                            }
                                        }
                                    }

                                } catch (Throwable e) {
                                    error_writing(e);
                                } finally {
                                    try {
                                        br.close();

                                    } catch (Throwable e) {

                                    }
                                }
                            }
                        }
                        // Each thread reports its index once its range is done. Per-file errors
                        // are caught inside the loop, so a bad record does not stop the report.
                        wait_helper.set_boolean(finalFinalI);
                    }
                };
                new Thread(runnable).start();
            }

            // start_waiting is called only after all four threads have been started, and the merge
            // below reads the per-thread lists only after it returns.
            wait_helper.start_waiting();
        }

        ArrayList<SongItem>[] full_lists = new ArrayList[playlists.length];
        for (int i = 0; i < playlists.length; i++) {
            ArrayList<SongItem> full_list = new ArrayList<>();
            full_list.addAll(arraylists[i][0]);
            full_list.addAll(arraylists[i][1]);
            full_list.addAll(arraylists[i][2]);
            full_list.addAll(arraylists[i][3]);

            full_lists[i] = full_list;
        }

        // removeCallbacks drops any pending post of MusicService.runnable before posting it again,
        // so repeated calls leave a single queued run. Several methods below end the same way.
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

        return full_lists;
    }

    /**
     * Lists a folder directly and falls back to a DocumentFile listing only when listFiles throws.
     * The fallback builds File objects from the children's names under folder, leaving null where
     * a DocumentFile entry is null. listFiles returns null for a missing folder, and callers treat
     * null as nothing to scan.
     */
    static File[] getFiles(File folder, Intent intent) {
        File[] files = null;

        try {
            files = folder.listFiles();
        } catch (Throwable e) {
            try {
                MusicService.log(e);

                DocumentFile parent = new Document_File().getDocumentFile(folder, intent);
                DocumentFile[] documentFiles = parent.listFiles();
                if (documentFiles != null) {

                    files = new File[documentFiles.length];
                    for (int i = 0; i < documentFiles.length; i++) {
                        DocumentFile documentFile = documentFiles[i];
                        if (documentFile != null) {

                            files[i] = new File(folder, documentFile.getName());
                        }
                    }
                }
            } catch (Throwable eee) {
                MusicService.log(eee);
            }
        }

        return files;
    }

    /**
     * Loads full SongItems for each requested list name and returns one list per name, in the
     * order given. Records whose song file no longer exists are deleted during the scan. Uses the
     * same four-range thread split and per-thread merge as get_as_only_for_comparison.
     */
    static ArrayList<SongItem>[] get_as(final String... playlists) {

        for (int i = 0; i < playlists.length; i++) {
            playlists[i] = playlists[i].toUpperCase(Locale.ENGLISH);
        }

        List[][] arraylists = new List[playlists.length][4];
        for (int i = 0; i < arraylists.length; i++) {
            arraylists[i][0] = Collections.synchronizedList(new ArrayList());
            arraylists[i][1] = Collections.synchronizedList(new ArrayList());
            arraylists[i][2] = Collections.synchronizedList(new ArrayList());
            arraylists[i][3] = Collections.synchronizedList(new ArrayList());
        }

        File[] files = getFiles(getPathFile(), null);

        if (files != null) {
            int div = files.length / 4;
            int[] d = new int[4];
            int[] e = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            e[0] = 0;
            e[1] = d[0];
            e[2] = d[1];
            e[3] = d[2];

            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);

            for (int finalI = 0; finalI < 4; finalI++) {
                int finalFinalI = finalI;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (int i = e[finalFinalI]; i < d[finalFinalI]; i++) {
                            File file = files[i];

                            if (file.isFile()) {
                                BufferedReader br = null;
                                try {
                                    br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                                    String line = br.readLine();
                                    if (!TextUtils.isEmpty(line)) {
                                        String[] Playlists = line.split(",");
                                        ArrayList<Integer> playlist_indexes = new ArrayList<>();
                                        boolean abondon = true;
                                        for (String playlist : Playlists) {
                                            for (int j = 0; j < playlists.length; j++) {
                                                String Playlist = playlists[j];
                                                if (playlist.equalsIgnoreCase(Playlist)) {
                                                    if (!playlist_indexes.contains(j))
                                                        playlist_indexes.add(j);
                                                    abondon = false;
                                                    break;
                                                }
                                            }
                                        }

                                        if (!abondon) {
                                            // Reads the eleven lines after the list line while
                                            // holding the shared lock. parts[0] is the bookmark
                                            // line and parts[1] the song path. Positions 2, 4, 6
                                            // and 7 must parse as longs; a missing or non-numeric
                                            // line throws, and the catch below skips that record.
                                            ArrayList<String> parts = new ArrayList<>();
                                            synchronized (arraylists) {
                                                for (int j = 0; j < 11; j++) {
                                                    parts.add(br.readLine());
                                                }

                                                String path_to_the_file = parts.get(1);

                                                File song_file = new File(path_to_the_file);

                                                if (song_file.exists()) {

                                                    // The item's file name comes from the song file on
                                                    // disk, not from a stored field.
                                                    SongItem item = new SongItem(parts.get(0), path_to_the_file, Long.parseLong(parts.get(2)), parts.get(3), Long.parseLong(parts.get(4)), parts.get(5), song_file.getName(), Long.parseLong(parts.get(6)), Long.parseLong(parts.get(7)), parts.get(8), parts.get(9), parts.get(10));

                                                    for (int j : playlist_indexes) {
                                                        arraylists[j][finalFinalI].add(item);
                                                    }

                                                } else {
                                                    // A record whose song is gone is deleted, which
                                                    // removes the song from every list at once.
                                                    deleteFile(file);
                                                }

                                                try {
                                                    br.close();
                                                } catch (Throwable ig) {
                                                }
                                            }
                                        }
                                    }

                                } catch (Throwable e) {
                                    error_writing(e);
                                } finally {
                                    try {
                                        br.close();

                                    } catch (Throwable e) {

                                    }
                                }
                            }
                        }
                        wait_helper.set_boolean(finalFinalI);
                    }
                };
                new Thread(runnable).start();
            }

            wait_helper.start_waiting();
        }

        ArrayList<SongItem>[] full_lists = new ArrayList[playlists.length];
        for (int i = 0; i < playlists.length; i++) {
            ArrayList<SongItem> full_list = new ArrayList<>();
            full_list.addAll(arraylists[i][0]);
            full_list.addAll(arraylists[i][1]);
            full_list.addAll(arraylists[i][2]);
            full_list.addAll(arraylists[i][3]);

            full_lists[i] = full_list;
        }

        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

        return full_lists;
    }

    /**
     * Deletes the song's whole record, which removes it from every list and drops its bookmarks in
     * one step. Returns deleteFile's result, so a song with no record gives false.
     */
    static boolean remove_item_from_all_lists(SongItem item) {
        File folder = getPathFile();

        try {
            File file = new File(folder, encode_path(new File(item.path_to_the_file), item.filename) + ".txt");
            return deleteFile(file);
        } catch (Throwable e) {
            error_writing(e);
            return false;
        }
    }

    /**
     * Takes the song off the "BOOKMARKED SONGS" list only. The record's other lines are rewritten
     * from the item as remove_item_from_a_list does.
     */
    static boolean removeBookmark(SongItem song) {
        return remove_item_from_a_list(song, "Bookmarked Songs");
    }

    /**
     * Takes one list name off the song's record. A missing record counts as success. A record
     * whose list line is empty or holds no other name is deleted, and a record without the name is
     * left untouched. Otherwise the reduced list line is written, followed by the item's own
     * lines, without the time stamp substitution that the save methods make.
     */
    static boolean remove_item_from_a_list(SongItem item, String playlist) {

        boolean successful = false;

        playlist = playlist.toUpperCase(Locale.ENGLISH);

        File folder = getPathFile();

        BufferedWriter bw = null;
        BufferedReader br = null;

        File fs;
        String line;
        try {
            fs = new File(folder, encode_path(new File(item.path_to_the_file), item.filename) + ".txt");

            if (!fs.exists())
                return true;

            boolean shouldSkip = true;
            StringBuilder stringBuilder = null;
            try {
                br = new BufferedReader(new InputStreamReader(getInputStream(fs)));

                line = br.readLine();

                if (!TextUtils.isEmpty(line)) {
                    line = line.toUpperCase(Locale.ENGLISH);
                    String[] Playlists = line.split(",");

                    // Example: "FAVS,ROCK,JAZZ" minus "ROCK" gives "FAVS,JAZZ" and clears
                    // shouldSkip. Every copy of the name is dropped.
                    for (String Playlist : Playlists) {
                        if (Playlist.equalsIgnoreCase(playlist)) {
                            shouldSkip = false;
                            continue;
                        }
                        if (stringBuilder == null)
                            stringBuilder = new StringBuilder(Playlist);
                        else
                            stringBuilder.append(",").append(Playlist);
                    }
                }
            } catch (Throwable e) {
                error_writing(e);
                return false;
            }

            // no list would be left for this item, so its file is removed
            if (stringBuilder == null) {
                try {
                    br.close();
                } catch (Throwable ignore) {
                }
                return deleteFile(fs);
            }

            // The name was not on the record, so the file is left exactly as it was.
            if (shouldSkip) {
                try {
                    br.close();
                } catch (Throwable ignore) {
                }
                return true;
            }

            br.close();
            line = stringBuilder.toString();
        } catch (Throwable e) {
            error_writing(e);
            return false;
        }

        ArrayList<String> al = item.toArrayList();

        try {
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(fs)));

            bw.append(line);
            bw.newLine();

            for (int i = 0; i < al.size(); i++) {
                bw.append(al.get(i));
                bw.newLine();
            }

            successful = true;
        } catch (Throwable e) {
            error_writing(e);
        }

        if (bw != null) {
            try {
                bw.close();
            } catch (Throwable ignored) {

            }
        }


        return successful;
    }

    /**
     * Removes one entry from the song's bookmark line. Returns true without writing when the
     * record is missing, when episode or the bookmark line is empty, or when the entry is absent.
     * Otherwise item.extra becomes the remaining entries, or empty when none remain. The record is
     * then rewritten with the old list line uppercased, followed by the item's lines.
     */
    static boolean removeBookmark(SongItem item_to_be_deleted, String episode) {
        File folder = getPathFile();
        if (!folder.exists())
            folder.mkdirs();

        BufferedWriter bw;
        BufferedReader br = null;

        File fs;
        String line;
        try {
            fs = new File(folder, encode_path(new File(item_to_be_deleted.path_to_the_file), item_to_be_deleted.filename) + ".txt");

            if (!fs.exists())
                return true;

            try {
                br = new BufferedReader(new InputStreamReader(getInputStream(fs)));

                line = br.readLine();

                String line_2 = br.readLine();

                if ((!TextUtils.isEmpty(episode)) && !TextUtils.isEmpty(line_2)) {
                    boolean shouldSave = true;
                    StringBuilder stringBuilder = null;
                    String[] espisodes = line_2.split(",");
                    // Every copy of the entry is dropped, ignoring case, and the order of the
                    // others is kept. For example, "B,A,B" minus "b" gives "A".
                    for (String episod : espisodes) {

                        if (episod.equalsIgnoreCase(episode)) {
                            shouldSave = false;

                        } else {
                            if (stringBuilder == null)
                                stringBuilder = new StringBuilder(episod);
                            else
                                stringBuilder.append(",").append(episod);
                        }
                    }

                    if (!shouldSave) {
                        if (stringBuilder != null)
                            item_to_be_deleted.extra = stringBuilder.toString();
                        else
                            item_to_be_deleted.extra = "";
                    } else {
                        return true;
                    }
                    line = line.toUpperCase(Locale.ENGLISH);
                } else {
                    return true;
                }

            } catch (Throwable e) {
                error_writing(e);
                return false;
            } finally {
                try {
                    br.close();
                } catch (Throwable ignore) {
                }
            }
        } catch (Throwable e) {
            // Failures before reading starts return false without writing to the error log.
            return false;
        }

        ArrayList<String> al = item_to_be_deleted.toArrayList();

        try {
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(fs)));

            bw.append(line);
            bw.newLine();

            for (int i = 0; i < al.size(); i++) {
                bw.append(al.get(i));
                bw.newLine();
            }
        } catch (Throwable e) {
            error_writing(e);
            return false;
        }

        try {
            bw.close();
        } catch (Throwable ignored) {
        }

        return true;
    }

    /**
     * Renames a music folder and moves the app data that points into it. The folder stays in its
     * parent, since renameFile uses only new_folder's name. MusicService.refresh is set whether or
     * not the rename works. After a rename, record files inside the old folder get the new path
     * and a name built from the encoded new path, and the renamed folder's files go to the media
     * scanner. Returns false when the paths differ only in case, otherwise the rename result.
     */
    static boolean rename_folder(final Context context, File old_folder, final File new_folder, Intent intent) {
        if (old_folder.getAbsolutePath().equalsIgnoreCase(new_folder.getAbsolutePath()))
            return false;

        boolean rename = renameFile(old_folder, new_folder.getName());

        MusicService.refresh = true;

        if (rename) {

            final String old_path = old_folder.getAbsolutePath();
            final String encoded_old_path = Encode_Decode_Helper.encode(old_path);
            final String new_path = new_folder.getAbsolutePath();
            final String encoded_new_path = Encode_Decode_Helper.encode(new_path);

            File folder = getPathFile();
            if (!folder.exists())
                return true;

            File[] files = getFiles(folder, intent);

            if (files != null) {
                int div = files.length / 4;
                int[] d = new int[4];
                int[] r2 = new int[4];
                d[0] = div;
                d[1] = d[0] + div;
                d[2] = d[1] + div;
                d[3] = files.length;

                r2[0] = 0;
                r2[1] = d[0];
                r2[2] = d[1];
                r2[3] = d[2];

                Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
                for (int finalI = 0; finalI < 4; finalI++) {
                    int finalFinalI = finalI;
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            for (int i = r2[finalFinalI]; i < d[finalFinalI]; i++) {
                                File file = files[i];
                                if (file.isFile()) {
                                    String fileName = file.getName();
                                    // A record may belong to the renamed folder when its name starts
                                    // with the encoded old folder path, because encode_path puts
                                    // the encoded parent directory in front of the file name; its
                                    // path line tells.
                                    if (fileName.startsWith(encoded_old_path)) {
                                        BufferedWriter bw = null;
                                        BufferedReader br = null;
                                        ArrayList<String> lines = new ArrayList<>();

                                        try {
                                            br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                                            // The list line and the bookmark line are carried over
                                            // unchanged; the third line is the song path.
                                            lines.add(br.readLine());
                                            lines.add(br.readLine());
                                            String path = br.readLine();
                                            // a sibling folder whose name begins with this one's
                                            // has records of the same prefix: they stay
                                            if (!path.startsWith(old_path + File.separator)) {
                                                br.close();
                                                continue;
                                            }
                                            // replace swaps every occurrence of old_path in the
                                            // line. For example, "/m/a/x.mp3" with "/m/a" renamed
                                            // to "/m/b" becomes "/m/b/x.mp3".
                                            lines.add(path.replace(old_path, new_path));
                                            // Nine more lines complete the twelve-line record: the
                                            // list line plus eleven item lines.
                                            for (int k = 0; k < 9; k++) {
                                                lines.add(br.readLine());

                                            }

                                            try {
                                                br.close();
                                            } catch (Throwable ignored) {

                                            }

                                            // The old record is removed before the new one is
                                            // written. If the delete fails, the record keeps its
                                            // old name and old path.
                                            if (!deleteFile(file))
                                                continue;

                                            // The new name is the encoded new folder path followed
                                            // by what came after the encoded old path, which is
                                            // the song's file name plus ".txt".
                                            String file_name = fileName.substring(encoded_old_path.length());
                                            File new_file = new File(folder, encoded_new_path + file_name);
                                            try {
                                                bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(new_file)));

                                                for (int k = 0; k < lines.size(); k++) {
                                                    bw.append(lines.get(k));
                                                    bw.newLine();
                                                }
                                            } catch (Throwable ee) {
                                                error_writing(ee);
                                            }

                                        } catch (Throwable ee) {
                                            error_writing(ee);
                                        } finally {
                                            try {
                                                bw.close();
                                            } catch (Throwable ignored) {
                                            }
                                        }
                                    }
                                }
                            }

                            wait_helper.set_boolean(finalFinalI);
                        }
                    };
                    new Thread(runnable).start();
                }

                wait_helper.start_waiting();
            }

            // The new paths are passed to MediaScannerConnection.scanFile so the media store can
            // pick up the moved files. Errors from the scan are ignored.
            File[] new_folder_files = getFiles(new_folder, null);
            if (new_folder_files != null && new_folder_files.length != 0) {
                String[] paths = new String[new_folder_files.length];
                for (int i = 0; i < new_folder_files.length; i++) {
                    paths[i] = new_folder_files[i].getAbsolutePath();
                }

                try {
                    MediaScannerConnection.scanFile(context.getApplicationContext(), paths, null, null);
                } catch (Throwable ee) {

                }
            }

        }

        return rename;
    }

    /**
     * Rewrites the path stored in each last_position_for_ file under Maps whose single line starts
     * with old_path, replacing it with new_path. The files keep their names. Uses the four-range
     * thread split.
     */
    private static void update_last_position_for_file_data(final String old_path, final String new_path) {
        File folder = getPathFile();

        // A leading File.separator does not change the result: java.io.File resolves the child
        // against folder, giving folder/Maps. The same holds for the other child names built this
        // way below.
        File musicMap = new File(folder, File.separator + "Maps");

        File[] files = getFiles(musicMap, null);
        if (files != null) {
            int div = files.length / 4;
            int[] d = new int[4];
            int[] r = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            r[0] = 0;
            r[1] = d[0];
            r[2] = d[1];
            r[3] = d[2];

            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int finalI = 0; finalI < 4; finalI++) {
                int finalFinalI = finalI;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (int i = r[finalFinalI]; i < d[finalFinalI]; i++) {
                            File position_file = files[i];
                            if (position_file.isFile()) {
                                String fileName = position_file.getName();
                                if (fileName.startsWith("last_position_for_")) {
                                    BufferedWriter bw = null;
                                    BufferedReader br = null;

                                    String line = "";

                                    try {
                                        br = new BufferedReader(new InputStreamReader(getInputStream(position_file)));

                                        line = br.readLine();

                                        if (line.startsWith(old_path)) {
                                            line = line.replace(old_path, new_path);
                                        } else {
                                            // continue inside the try still runs the finally, so
                                            // the reader is closed before the next file.
                                            continue;
                                        }

                                    } catch (Throwable e) {

                                        error_writing(e);
                                    } finally {
                                        try {
                                            if (br != null)
                                                br.close();
                                        } catch (Throwable ignore) {
                                        }
                                    }

                                    // When reading failed or the file was empty, line is null or
                                    // empty and nothing is written back.
                                    if (!TextUtils.isEmpty(line)) {

                                        try {
                                            // Opening the stream truncates the file, so it ends up
                                            // holding only the new line, with no line break.
                                            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(position_file)));
                                            bw.append(line);
                                        } catch (Throwable ee) {
                                            error_writing(ee);
                                        }

                                        try {
                                            bw.close();
                                        } catch (Throwable ignored) {

                                        }
                                    }
                                }
                            }
                        }
                        wait_helper.set_boolean(finalFinalI);
                    }
                };
                new Thread(runnable).start();
            }

            wait_helper.start_waiting();
        }
    }

    /**
     * Renames the last_position_for_ file of old_file_name to new_file_name, deletes it when the
     * new name is empty, and rewrites the folder old_path to new_path in every such file. If the rename
     * fails, the old file is still updated in place.
     */
    static void update_last_position_for_file_name_and_data(final String old_path, final String new_path, final String old_file_name, final String new_file_name) {
        File folder = getPathFile();

        final File musicMap = new File(folder, File.separator + "Maps");

        File[] files = getFiles(musicMap, null);

        if (files != null) {
            int div = files.length / 4;
            int[] d = new int[4];
            int[] r = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            r[0] = 0;
            r[1] = d[0];
            r[2] = d[1];
            r[3] = d[2];

            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int finalI = 0; finalI < 4; finalI++) {
                int finalFinalI = finalI;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        // should_rename is local to each thread, so each of the four threads can
                        // rename at most one matching file in its own range.
                        boolean should_rename = true;
                        for (int i = r[finalFinalI]; i < d[finalFinalI]; i++) {
                            File old_file = files[i];

                            if (old_file.isFile()) {

                                try {
                                    String fileName = old_file.getName();
                                    if (fileName.startsWith("last_position_for_")) {

                                        File position_file = null;
                                        if (should_rename) {
                                            // The name is compared ignoring case against
                                            // last_position_for_<old_file_name>.txt. The new name
                                            // is used exactly as given, not uppercased.
                                            if (fileName.equalsIgnoreCase("last_position_for_" + old_file_name + ".txt")) {
                                                should_rename = false;

                                                if (TextUtils.isEmpty(new_file_name)) {

                                                    // An empty new name deletes the file, and its stored
                                                    // path is not rewritten.
                                                    deleteFile(old_file);
                                                    continue;
                                                }

                                                File new_file = new File(musicMap, "last_position_for_" + new_file_name + ".txt");
                                                if (renameFile(old_file, new_file.getName())) {
                                                    position_file = new_file;
                                                } else {
                                                    // When the rename fails, the old file is kept and
                                                    // its stored path is still updated.
                                                    position_file = old_file;
                                                }
                                            } else {
                                                position_file = old_file;
                                            }
                                        } else {
                                            position_file = old_file;
                                        }

                                        BufferedWriter bw = null;
                                        BufferedReader br = null;

                                        String line = "";

                                        try {
                                            br = new BufferedReader(new InputStreamReader(getInputStream(position_file)));

                                            line = br.readLine();

                                            // a song of this folder, not of a sibling that begins with its name
                                            if (line.startsWith(old_path + File.separator)) {
                                                line = line.replace(old_path, new_path);
                                            } else {
                                                // continue inside the try still runs the finally
                                                // below, which closes the reader.
                                                continue;
                                            }

                                        } catch (Throwable e) {

                                            error_writing(e);
                                        } finally {
                                            try {
                                                if (br != null)
                                                    br.close();
                                            } catch (Throwable ignore) {
                                            }
                                        }

                                        if (!TextUtils.isEmpty(line)) {

                                            try {
                                                bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(position_file)));
                                                bw.append(line);
                                            } catch (Throwable ee) {
                                                error_writing(ee);
                                            }

                                            bw.close();
                                        }
                                    }
                                } catch (Throwable ignore) {

                                }

                            }

                        }
                        wait_helper.set_boolean(finalFinalI);
                    }
                });
                thread.start();
            }
            wait_helper.start_waiting();
        }
    }

    /**
     * Renames only one last_position_for_ file, in a single pass, and stops at the first name that
     * matches ignoring case. An empty new_file_name deletes the file. Otherwise the file is
     * renamed with the new name uppercased. The stored path inside the file is not touched.
     */
    static void update_last_position_for_file_name(final String old_file_name, final String new_file_name) {
        File folder = getPathFile();

        File musicMap = new File(folder, File.separator + "Maps");

        File[] files = getFiles(musicMap, null);
        if (files != null) {

            for (File old_file : files) {
                if (old_file.isFile()) {
                    String File_Name = old_file.getName();
                    if (File_Name.equalsIgnoreCase("last_position_for_" + old_file_name + ".txt")) {
                        if (old_file.exists()) {

                            if (TextUtils.isEmpty(new_file_name)) {

                                deleteFile(old_file);
                                return;
                            }

                            File new_file = new File(musicMap, "last_position_for_" + new_file_name.toUpperCase(Locale.ENGLISH) + ".txt");

                            renameFile(old_file, new_file.getName());
                        }

                        return;
                    }
                }
            }
        }
    }

    /**
     * Moves a song's record after its path or name changed. The old record is located from
     * old_file_path alone, and its list line and bookmark line are read, with item.extra taking
     * the bookmark line. The old record is deleted, and a record keyed by the item's path and
     * filename is written. last_position_for_ files pointing at old_file_path are then rewritten.
     * Nothing happens when there is no old record or it cannot be deleted.
     */
    static void update_item(final SongItem item, final String old_file_path) {

        String playlist = "";

        File folder = getPathFile();
        if (!folder.exists())
            folder.mkdirs();

        File old_file = new File(old_file_path);
        // The old record is keyed by the old file's own name, not by item.filename.
        File fs = new File(folder, encode_path(old_file, old_file.getName()) + ".txt");

        try {
            if (fs.exists()) {
                BufferedReader br = null;

                try {
                    br = new BufferedReader(new InputStreamReader(getInputStream(fs)));

                    playlist = br.readLine();

                    item.extra = br.readLine();

                } catch (Throwable e) {
                    error_writing(e);
                } finally {
                    if (br != null) {
                        br.close();
                    }
                }
            } else {
                return;
            }
        } catch (Throwable e) {

        }

        if (!deleteFile(fs))
            return;

        ArrayList<String> al = item.toArrayList();
        BufferedWriter bw = null;

        try {
            File new_file = new File(folder, encode_path(new File(item.path_to_the_file), item.filename) + ".txt");
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(new_file)));

            bw.append(playlist.toUpperCase(Locale.ENGLISH));
            bw.newLine();
            for (int i = 0; i < al.size(); i++) {
                bw.append(al.get(i));
                bw.newLine();
            }
        } catch (Throwable e) {
            error_writing(e);
            return;
        }

        try {
            bw.close();
        } catch (Throwable ignored) {
        }

        // last_position_for_ files store full paths, so they are updated with the old and new path
        // here.
        update_last_position_for_file_data(old_file_path, item.path_to_the_file);
    }

    /**
     * Checks membership in the bookmark list through its uppercase name.
     */
    static boolean does_Bookmark_Exist(SongItem item) {
        return does_item_exist_in_the_list(item, "BOOKMARKED SONGS");
    }

    /**
     * Reads only the list line of the song's record and compares each name ignoring case. A
     * missing data folder, a missing record, a read failure or an empty list line all give false.
     */
    private static boolean does_item_exist_in_the_list(SongItem item, String list) {

        list = list.toUpperCase(Locale.ENGLISH);
        File folder = getPathFile();

        BufferedReader br = null;

        if (!folder.exists())
            return false;

        File file = new File(folder, encode_path(new File(item.path_to_the_file), item.filename) + ".txt");

        if (file.exists()) {
            String line;
            try {
                br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                line = br.readLine();

            } catch (Throwable e) {
                error_writing(e);
                return false;
            } finally {
                try {
                    br.close();

                } catch (Throwable e) {

                }
            }
            if (!TextUtils.isEmpty(line)) {
                String[] lists = line.split(",");
                for (String each_list : lists) {
                    if (each_list.equalsIgnoreCase(list))
                        return true;
                }
                return false;
            } else {
                return false;
            }
        } else {
            return false;
        }

    }

    /**
     * Registers a named list in Lists/lists.txt, a single line of uppercase names joined by
     * commas. The four reserved names are refused with a toast, and a name already in the line
     * gives false. Returns true once the line has been written.
     */
    static boolean createPlayList(String playlist_name) {

        playlist_name = playlist_name.toUpperCase(Locale.ENGLISH);

        // The reserved names are matched after uppercasing, so "recently_played" is refused as
        // well.
        switch (playlist_name) {

            case "HIDDEN_SONGS":
            case "COMPLETELY_PLAYED":
            case "RECENTLY_PLAYED":
            case "BOOKMARKED SONGS":
                try {
                    ShowToast.showToast(MusicService.musicService, "A list with the same name already exists.");
                } catch (Throwable ignore) {

                }

                return false;
        }

        BufferedWriter bw = null;
        BufferedReader br = null;

        String lists = "";
        // When the file is missing or its line is empty, the new name becomes the whole line.
        String to_save = playlist_name;

        File folder = getPathFile();

        File lists_folder = new File(folder, File.separator + "Lists");
        if (!lists_folder.exists())
            lists_folder.mkdirs();

        if (!folder.exists())
            folder.mkdirs();

        File list_file = new File(lists_folder, File.separator + "lists.txt");

        try {
            if (list_file.exists()) {

                br = new BufferedReader(new InputStreamReader(getInputStream(list_file)));

                lists = br.readLine();

                if (!TextUtils.isEmpty(lists)) {

                    lists = lists.toUpperCase(Locale.ENGLISH);

                    String[] s = lists.split(",");

                    boolean shouldSave = true;

                    for (String list : s) {
                        if (list.equalsIgnoreCase(playlist_name)) {
                            shouldSave = false;
                            break;
                        }
                    }

                    if (shouldSave)
                        to_save = lists + "," + playlist_name;
                    else
                        return false;

                }
            }
        } catch (Throwable e) {
            // an unread lists file is not overwritten
            error_writing(e);
            return false;
        } finally {
            try {
                br.close();
            } catch (Throwable ignore) {
            }
        }

        try {
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(list_file)));

            bw.append(to_save);
        } catch (Throwable e) {
            error_writing(e);
            return false;
        }

        try {
            bw.close();
        } catch (Throwable ignored) {

        }

        return true;
    }

    /**
     * Removes a named list from lists.txt and from every record's list line. Records left with no
     * list, or whose list line is empty, are deleted. Records without the name are left alone.
     * Other records get the reduced line, followed by their eleven item lines copied as read, so
     * their time stamps are kept.
     */
    static void deletePlayList(String playlist) {

        BufferedWriter bw = null;
        BufferedReader br = null;

        String lists = "";

        playlist = playlist.toUpperCase(Locale.ENGLISH);

        File folder = getPathFile();

        File lists_folder = new File(folder, File.separator + "Lists");
        if (!lists_folder.exists())
            lists_folder.mkdirs();

        if (!folder.exists())
            folder.mkdirs();

        File list_file = new File(lists_folder, File.separator + "lists.txt");

        boolean shouldSave = false;

        try {
            if (list_file.exists()) {

                br = new BufferedReader(new InputStreamReader(getInputStream(list_file)));

                lists = br.readLine();

                if (!TextUtils.isEmpty(lists)) {

                    lists = lists.toUpperCase(Locale.ENGLISH);

                    String[] s = lists.split(",");


                    StringBuilder stringBuilder = null;

                    for (String list : s) {
                        if (list.equalsIgnoreCase(playlist)) {
                            shouldSave = true;
                            continue;
                        }
                        if (stringBuilder == null)
                            stringBuilder = new StringBuilder(list);
                        else
                            stringBuilder.append(",").append(list);

                    }

                    // Removing the only name leaves lists.txt holding an empty line rather than
                    // deleting the file.
                    if (shouldSave) {
                        if (stringBuilder != null)
                            lists = stringBuilder.toString();
                        else
                            lists = "";
                    }

                }
            }
        } catch (Throwable e) {
            error_writing(e);
            shouldSave = true;
        } finally {
            try {
                br.close();
            } catch (Throwable ignore) {
            }
        }

        // lists.txt is rewritten only when the name was found or reading threw.
        if (shouldSave) {
            try {
                bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(list_file)));

                bw.append(lists);
            } catch (Throwable e) {
                error_writing(e);
            }

            try {
                bw.close();
            } catch (Throwable ignored) {

            }
        }

        File[] files = getFiles(folder, null);

        if (files != null) {
            int div = files.length / 4;
            int[] d = new int[4];
            int[] r = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            r[0] = 0;
            r[1] = d[0];
            r[2] = d[1];
            r[3] = d[2];

            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int finalI = 0; finalI < 4; finalI++) {
                int finalFinalI = finalI;
                String finalPlaylist = playlist;
                new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int i = r[finalFinalI]; i < d[finalFinalI]; i++) {
                            File file = files[i];
                            if (file.isFile()) {
                                BufferedWriter bw1 = null;
                                BufferedReader br1 = null;
                                ArrayList<String> lines = new ArrayList<>();

                                try {
                                    br1 = new BufferedReader(new InputStreamReader(getInputStream(file)));
                                    String line = br1.readLine();

                                    if (!TextUtils.isEmpty(line)) {

                                        String[] playlists = line.split(",");

                                        boolean shouldSave1 = true;
                                        StringBuilder stringBuilder1 = null;

                                        for (String s2 : playlists) {
                                            if (s2.equalsIgnoreCase(finalPlaylist)) {
                                                shouldSave1 = false;
                                            } else {
                                                if (stringBuilder1 == null) {
                                                    stringBuilder1 = new StringBuilder(s2);
                                                } else {
                                                    stringBuilder1.append(",").append(s2);
                                                }
                                            }
                                        }

                                        // Example: "FAVS,ROCK" minus "ROCK" gives "FAVS". "ROCK"
                                        // alone leaves the builder null, so that record file is
                                        // deleted.
                                        if (!shouldSave1) {
                                            if (stringBuilder1 == null || TextUtils.isEmpty(stringBuilder1.toString())) {
                                                br1.close();
                                                deleteFile(file);
                                                continue;

                                            } else {

                                                line = stringBuilder1.toString();
                                            }
                                        } else {

                                            br1.close();
                                            continue;
                                        }
                                    } else {
                                        br1.close();
                                        deleteFile(file);
                                        continue;
                                    }

                                    for (int k = 0; k < 11; k++) {
                                        lines.add(br1.readLine());
                                    }

                                    try {
                                        br1.close();
                                    } catch (Throwable ignored) {

                                    }

                                    bw1 = new BufferedWriter(new OutputStreamWriter(getOutputStream(file)));

                                    bw1.append(line);
                                    bw1.newLine();

                                    for (int a = 0; a < lines.size(); a++) {
                                        bw1.append(lines.get(a));
                                        bw1.newLine();
                                    }

                                } catch (Throwable e) {
                                    error_writing(e);
                                } finally {

                                    try {
                                        bw1.close();
                                    } catch (Throwable ignored) {
                                    }
                                }


                            }
                        }
                        wait_helper.set_boolean(finalFinalI);
                    }
                }).start();
            }

            wait_helper.start_waiting();
        }

        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }

    /**
     * Deletes every audio file that MediaStore lists directly inside Folder_Path, through
     * MusicService.delete, then removes the folder if nothing is left in it. Returns true when no
     * song was found. After the first delete that reports failure the result is false, but the
     * remaining songs are still attempted. With no running service no song is deleted and the
     * result stays true.
     */
    static boolean delete_all_musics_in_a_folder(Context context, String Folder_Path, Intent intent) {

        boolean successful = true;
        String[] arrayList_of_assigned_music_item_ID = new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA};


        ContentResolver cr = context.getContentResolver();
        // direct children of the folder only, not files in its subfolders
        final String WHERE_STEM_FOLDER = MediaStore.Audio.Media.DATA + " like ? and " + MediaStore.Audio.Media.DATA + " not like ?";
        // Example: for Folder_Path "/m/a", "/m/a/x.mp3" matches the first pattern, while
        // "/m/a/s/y.mp3" also matches the second and is excluded.
        String[] selection_arguments = new String[]{Folder_Path + "/%", Folder_Path + "/%/%"};
        Cursor cursor = cr.query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, arrayList_of_assigned_music_item_ID,
                WHERE_STEM_FOLDER, selection_arguments, MediaStore.Audio.Media._ID);

        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null)
                cursor.close();
            return successful;
        }


        final int column_index_of_MEDIA_ID = cursor.getColumnIndex(MediaStore.Audio.Media._ID);
        final int column_index_of_MEDIA_DATA = cursor.getColumnIndex(MediaStore.Audio.Media.DATA);

        int media_size = cursor.getCount();
        ArrayList<SongItem> songItems = new ArrayList<>();
        for (int i = 0; i < media_size; i++) {
            cursor.moveToPosition(i);

            // "_" and "%" in the folder's path match any character in the patterns above
            if (Folder_Path.equals(new File(cursor.getString(column_index_of_MEDIA_DATA)).getParent()))
                songItems.add(new SongItem(cursor.getString(column_index_of_MEDIA_DATA), cursor.getLong(column_index_of_MEDIA_ID), null, 0, null, null, 0, 0, null, null, null));
        }

        cursor.close();

        // The refresh flag is set before any song is removed.
        MusicService.refresh = true;

        for (SongItem item : songItems) {

            if (MusicService.musicService != null)
                if (successful)
                    successful = MusicService.musicService.delete(item, intent, false);
                else
                    MusicService.musicService.delete(item, intent, false);
        }

        if (successful) {

            File file = new File(Folder_Path);
            // list() returns null when the path cannot be listed, so only an existing, empty
            // folder is removed.
            String[] children = file.list();
            if (children != null && children.length == 0) {

                deleteFile(file);
            }
        }

        return successful;
    }

    /**
     * Collects every list name found on record files, leaving out the four reserved names, so only
     * lists that hold at least one song appear. lists.txt is not read. The names come back
     * uppercased and without duplicates, in order of first appearance across the four ranges.
     */
    static ArrayList<String> getNonEmptyLists() {
        List<String>[] lists = new List[4];
        lists[0] = Collections.synchronizedList(new ArrayList<String>());
        lists[1] = Collections.synchronizedList(new ArrayList<String>());
        lists[2] = Collections.synchronizedList(new ArrayList<String>());
        lists[3] = Collections.synchronizedList(new ArrayList<String>());

        File folder = getPathFile();

        if (!folder.exists())
            folder.mkdirs();

        File[] files = getFiles(folder, null);

        if (files != null) {
            int div = files.length / 4;
            int[] d = new int[4];
            int[] r = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            r[0] = 0;
            r[1] = d[0];
            r[2] = d[1];
            r[3] = d[2];

            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int i = 0; i < 4; i++) {
                int finalI = i;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (int a = r[finalI]; a < d[finalI]; a++) {
                            File file = files[a];
                            if (file.isFile()) {
                                BufferedReader br = null;
                                try {
                                    br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                                    String line = br.readLine();

                                    try {
                                        br.close();
                                    } catch (Throwable ignore) {
                                    }

                                    if (!TextUtils.isEmpty(line)) {

                                        line = line.toUpperCase(Locale.ENGLISH);

                                        String[] lists_from = line.split(",");

                                        for (String Bookmark : lists_from) {
                                            switch (Bookmark) {
                                                case "BOOKMARKED SONGS":
                                                case "HIDDEN_SONGS":
                                                case "COMPLETELY_PLAYED":
                                                case "RECENTLY_PLAYED":
                                                    break;

                                                default:

                                                    // Each thread adds to its own list. Duplicates,
                                                    // within a thread and across threads, are removed in
                                                    // the merge below.
                                                    synchronized (lists) {
                                                        lists[finalI].add(Bookmark);
                                                    }
                                                    break;
                                            }
                                        }
                                    }
                                } catch (Throwable e) {
                                    error_writing(e);
                                }
                            }
                        }
                        wait_helper.set_boolean(finalI);
                    }
                };
                new Thread(runnable).start();
            }
            wait_helper.start_waiting();
        }

        ArrayList<String> final_playlists = new ArrayList();
        for (String s : lists[0]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        for (String s : lists[1]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        for (String s : lists[2]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        for (String s : lists[3]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

        return final_playlists;
    }

    /**
     * Works like getNonEmptyLists but also reads lists.txt. Its names are appended after those
     * found on records, so named lists with no songs are included too. Duplicates are dropped
     * within each thread and again in the merge.
     */
    static ArrayList<String> getPlayLists() {

        List<String>[] lists = new List[4];

        lists[0] = Collections.synchronizedList(new ArrayList<String>());
        lists[1] = Collections.synchronizedList(new ArrayList<String>());
        lists[2] = Collections.synchronizedList(new ArrayList<String>());
        lists[3] = Collections.synchronizedList(new ArrayList<String>());

        ArrayList<String> general_list = new ArrayList<>();

        File folder = getPathFile();

        File lists_folder = new File(folder, File.separator + "Lists");
        if (!lists_folder.exists())
            lists_folder.mkdirs();

        if (!folder.exists())
            folder.mkdirs();

        File list_file = new File(lists_folder, File.separator + "lists.txt");

        BufferedReader br = null;

        try {
            if (list_file.exists()) {

                br = new BufferedReader(new InputStreamReader(getInputStream(list_file)));

                String line = br.readLine();

                if (!TextUtils.isEmpty(line)) {

                    line = line.toUpperCase(Locale.ENGLISH);

                    String[] lists1 = line.split(",");

                    // Names from lists.txt are not checked against the reserved names here;
                    // createPlayList refuses those names when a list is registered.
                    Collections.addAll(general_list, lists1);
                }
            }
        } catch (Throwable e) {
            error_writing(e);
        } finally {
            try {
                br.close();
            } catch (Throwable ignore) {
            }
        }

        File[] files = getFiles(folder, null);

        if (files != null) {
            int div = files.length / 4;
            int[] d = new int[4];
            int[] r = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            r[0] = 0;
            r[1] = d[0];
            r[2] = d[1];
            r[3] = d[2];

            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int i = 0; i < 4; i++) {
                int finalI = i;
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        for (int a = r[finalI]; a < d[finalI]; a++) {
                            File file = files[a];

                            if (file.isFile()) {
                                BufferedReader br = null;
                                try {
                                    br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                                    String line = br.readLine();

                                    try {
                                        br.close();
                                    } catch (Throwable ignore) {
                                    }

                                    if (!TextUtils.isEmpty(line)) {

                                        line = line.toUpperCase(Locale.ENGLISH);

                                        String[] lists_from = line.split(",");

                                        for (String Playlist : lists_from) {

                                            switch (Playlist) {
                                                case "BOOKMARKED SONGS":
                                                case "HIDDEN_SONGS":
                                                case "COMPLETELY_PLAYED":
                                                case "RECENTLY_PLAYED":
                                                    break;

                                                default:

                                                    synchronized (lists) {
                                                        if (!lists[finalI].contains(Playlist))
                                                            lists[finalI].add(Playlist);
                                                    }

                                                    break;
                                            }
                                        }
                                    }

                                } catch (Throwable e) {
                                    error_writing(e);
                                }
                            }
                        }
                        wait_helper.set_boolean(finalI);
                    }
                };
                new Thread(runnable).start();
            }

            wait_helper.start_waiting();
        }

        ArrayList<String> final_playlists = new ArrayList<>();
        for (String s : lists[0]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        for (String s : lists[1]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        for (String s : lists[2]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        for (String s : lists[3]) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        for (String s : general_list) {
            if (!final_playlists.contains(s))
                final_playlists.add(s);
        }

        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

        return final_playlists;
    }

    /**
     * Renames a named list in lists.txt and in every record's list line, keeping its position in
     * each line. Returns true only when the old name was found in lists.txt, but records are
     * updated either way. Records whose list line is empty are deleted.
     */
    static boolean rename(String current_list, final String new_name) {

        final boolean[] renamed = {false};
        current_list = current_list.toUpperCase(Locale.ENGLISH);

        BufferedWriter bw = null;
        BufferedReader br = null;

        String lists = "";

        File folder = getPathFile();

        File lists_folder = new File(folder, File.separator + "Lists");
        if (!lists_folder.exists())
            lists_folder.mkdirs();

        if (!folder.exists())
            folder.mkdirs();

        File list_file = new File(lists_folder, File.separator + "lists.txt");

        boolean shouldSave = false;

        try {
            if (list_file.exists()) {

                br = new BufferedReader(new InputStreamReader(getInputStream(list_file)));

                lists = br.readLine();

                if (!TextUtils.isEmpty(lists)) {

                    lists = lists.toUpperCase(Locale.ENGLISH);

                    String[] s = lists.split(",");


                    StringBuilder stringBuilder = null;

                    for (String list : s) {
                        if (list.equalsIgnoreCase(current_list)) {
                            shouldSave = true;
                            renamed[0] = true;
                            // The new name replaces the old one in place. For example,
                            // "FAVS,ROCK,JAZZ" with ROCK renamed to metal gives "FAVS,METAL,JAZZ".
                            list = new_name.toUpperCase(Locale.ENGLISH);
                        }
                        if (stringBuilder == null)
                            stringBuilder = new StringBuilder(list);
                        else
                            stringBuilder.append(",").append(list);

                    }

                    if (shouldSave) {
                        if (stringBuilder != null)
                            lists = stringBuilder.toString();
                    }

                }
            }
        } catch (Throwable e) {
            error_writing(e);
            shouldSave = true;
        } finally {
            try {
                br.close();
            } catch (Throwable ignore) {
            }
        }

        if (shouldSave) {
            try {
                bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(list_file)));

                bw.append(lists);
            } catch (Throwable e) {
                error_writing(e);
            }

            try {
                bw.close();
            } catch (Throwable ignored) {

            }
        }

        File[] files = getFiles(folder, null);

        if (files != null) {
            int div = files.length / 4;
            int[] d = new int[4];
            int[] r = new int[4];
            d[0] = div;
            d[1] = d[0] + div;
            d[2] = d[1] + div;
            d[3] = files.length;

            r[0] = 0;
            r[1] = d[0];
            r[2] = d[1];
            r[3] = d[2];

            Wait_Helper wait_helper = new Wait_Helper(true, true, true, true);
            for (int finalI = 0; finalI < 4; finalI++) {
                int finalFinalI = finalI;
                String finalCurrent_list = current_list;
                Thread thread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        for (int k = r[finalFinalI]; k < d[finalFinalI]; k++) {
                            File file = files[k];
                            if (file.isFile()) {
                                BufferedWriter bw1 = null;
                                BufferedReader br1 = null;
                                ArrayList<String> lines = new ArrayList<>();

                                try {
                                    br1 = new BufferedReader(new InputStreamReader(getInputStream(file)));
                                    String line = br1.readLine();

                                    if (!TextUtils.isEmpty(line)) {

                                        String[] playlists = line.split(",");

                                        boolean shouldSave = true;
                                        StringBuilder stringBuilder = null;

                                        for (String s : playlists) {
                                            // Record list lines are not uppercased first;
                                            // equalsIgnoreCase finds the name in any case. A
                                            // record without the name is closed and left
                                            // untouched.
                                            if (s.equalsIgnoreCase(finalCurrent_list)) {
                                                shouldSave = false;
                                                s = new_name.toUpperCase(Locale.ENGLISH);
                                            }

                                            if (stringBuilder == null) {
                                                stringBuilder = new StringBuilder(s);
                                            } else {
                                                stringBuilder.append(",").append(s);
                                            }
                                        }

                                        if (!shouldSave) {
                                            line = stringBuilder.toString();
                                        } else {
                                            br1.close();
                                            continue;
                                        }
                                    } else {
                                        deleteFile(file);
                                        continue;
                                    }

                                    // The eleven item lines are copied as read, so the bookmarks
                                    // and time stamp on the record stay unchanged.
                                    for (int k2 = 0; k2 < 11; k2++) {
                                        lines.add(br1.readLine());
                                    }

                                    try {
                                        br1.close();
                                    } catch (Throwable ignored) {

                                    }

                                    bw1 = new BufferedWriter(new OutputStreamWriter(getOutputStream(file)));

                                    bw1.append(line);
                                    bw1.newLine();

                                    for (int a = 0; a < lines.size(); a++) {
                                        bw1.append(lines.get(a));
                                        bw1.newLine();
                                    }

                                } catch (Throwable e) {
                                    error_writing(e);
                                } finally {
                                    try {
                                        bw1.close();
                                    } catch (Throwable ignored) {
                                    }
                                }


                            }
                        }

                        wait_helper.set_boolean(finalFinalI);
                    }
                });
                thread.start();
            }

            wait_helper.start_waiting();
        }

        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

        return renamed[0];
    }

    /**
     * Stores a single value as Maps/<key>.txt, replacing any earlier content. An empty key or
     * value leaves an existing file as it was, so a key cannot be cleared through this method.
     */
    static void save_key_value_to_file(String key, String value) {

        if (TextUtils.isEmpty(key))
            return;

        if (TextUtils.isEmpty(value))
            return;

        File folder = getPathFile();

        File musicMap = new File(folder, File.separator + "Maps");
        if (!musicMap.exists())
            musicMap.mkdirs();

        File file = new File(musicMap, File.separator + key + ".txt");

        BufferedWriter bw = null;

        try {
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(file)));
            bw.append(value);
        } catch (Throwable e) {
            try {
                error_writing(e);
            } catch (Throwable eee) {
                error_writing(eee);
            }
        }

        try {
            bw.close();
        } catch (Throwable ignored) {

        }

        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);
    }

    /**
     * Returns the first line of Maps/<key>.txt, or defaultValue when the file is missing, cannot
     * be read, or starts with an empty line. A file whose first line is empty is deleted on the
     * way. Creates Maps and the data root when they are missing.
     */
    static String get_value_for_a_key(String key, String defaultValue) {

        File folder = getPathFile();

        File musicMap = new File(folder, File.separator + "Maps");
        if (!musicMap.exists())
            musicMap.mkdirs();

        if (!folder.exists())
            folder.mkdirs();

        File file = new File(musicMap, File.separator + key + ".txt");

        try {
            if (file.exists()) {

                BufferedReader br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                String value = br.readLine();

                try {
                    br.close();
                } catch (Throwable ignore) {
                }

                if (!TextUtils.isEmpty(value)) {

                    return value;
                } else {
                    deleteFile(file);
                    return defaultValue;
                }


            } else {

                return defaultValue;
            }
        } catch (Throwable e) {
            error_writing(e);
            return defaultValue;
        }
    }

    /**
     * Creates the folder along with any missing parents. If mkdirs fails, the parent's
     * DocumentFile is resolved and only the last path segment is created there, with a second try
     * when the first returns null. A path that already exists gives false.
     */
    static boolean createNewFolder(String path, Intent intent) {

        File file = new File(path);

        if (file.exists()) {
            return false;
        }

        boolean created = file.mkdirs();

        if (!created) {
            DocumentFile parent = new Document_File().getDocumentFile(file.getParentFile(), intent);

            if (parent != null) {
                try {
                    DocumentFile documentFile = parent.createDirectory(file.getName());
                    if (documentFile == null) {
                        documentFile = parent.createDirectory(file.getName());
                    }

                    created = documentFile != null;
                } catch (Throwable ignored) {
                }

            }
        }

        return created;
    }

    /**
     * Copies into new_folder with copyFile, then deletes the source. Returns false when the copy
     * fails, when the delete fails, or on an exception; in the last two cases the copy may already
     * exist.
     */
    static boolean moveFile(Context context, String old_path, String new_folder, Intent intent) {

        try {
            File file = new File(old_path);

            boolean sending_was_successful = copyFile(context, old_path, new_folder, intent);

            if (sending_was_successful) {
                return deleteFile(file);
            }
        } catch (Throwable e) {
            error_writing(e);
        }

        return false;
    }

    /**
     * Copies the file into target_directory under the same name and overwrites any file already
     * there. The target is opened before the source, so a copy onto the file itself is refused.
     */
    static boolean copyFile(Context context, String old_path, String target_directory, Intent intent) {
        final File old_file = new File(old_path);

        File new_file = new File(target_directory, old_file.getName());

        boolean sending_was_successful = true;

        InputStream inputStream = null;
        OutputStream outputStream = null;
        try {
            // Canonical paths are compared ignoring case, so a target folder whose path differs
            // from the source folder only in case is also refused.
            if (new_file.getCanonicalPath().equalsIgnoreCase(old_file.getCanonicalPath()))
                return false;

            // getOutputStream creates or truncates the target before the source is opened.
            outputStream = getOutputStream(new_file, intent);

            if (outputStream == null)
                return false;

            inputStream = getInputStream(old_file, intent);

            if (inputStream == null)
                return false;

            int read;

            // Copies through a 1 KB buffer. The loop ends when read returns -1 at end of stream.
            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) > 0)
                outputStream.write(bytes, 0, read);

        } catch (Throwable e) {

            try {
                if (new_file.exists()) {
                    // On failure, a partly written target is deleted when its length differs from
                    // the source's. A target of equal length is kept.
                    if (new_file.length() != old_file.length()) {
                        deleteFile(new_file);
                    }
                }
            } catch (Throwable ignored) {

            }

            error_writing(e);
            sending_was_successful = false;

        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();

                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sending_was_successful;
    }

    /**
     * Copies into the tree URI new_folder, passed as target_uri, with copyFile_with_uri, then
     * deletes the source with File.delete. Only when something throws does it resolve the source's
     * DocumentFile, copy again, and delete through that document. On that path, success means the
     * document was deleted or the source file no longer exists.
     */
    static boolean moveFile_with_uri(Context context, String old_path, String new_folder, Intent intent) {
        try {
            File file = new File(old_path);

            boolean sending_was_successful = false;
            try {
                sending_was_successful = copyFile_with_uri(context, old_path, new_folder);

                if (sending_was_successful) {
                    return file.delete();
                }
            } catch (Throwable ee) {
                MusicService.log(ee);
                DocumentFile delete_this_file = null;
                delete_this_file = new Document_File().getDocumentFile(file, intent);

                if (delete_this_file == null)
                    return false;

                sending_was_successful = copyFile_with_uri(context, old_path, new_folder);

                if (sending_was_successful) {
                    sending_was_successful = delete_this_file.delete();
                    if (!sending_was_successful) {
                        if (file.exists()) {
                            return false;
                        }
                    }

                    return true;
                }

                return false;
            }

            return sending_was_successful;
        } catch (Throwable e) {
            error_writing(e);
        }

        return false;
    }

    /**
     * Finds a direct child by name, ignoring case. Returns null when no child matches, when the
     * listing is null, or when the lookup throws, for example on a child whose name is null.
     */
    static DocumentFile getChildDocumentFile(DocumentFile source_directory, String file_name) {

        try {
            DocumentFile[] files = source_directory.listFiles();

            if (files != null) {

                for (DocumentFile useFile : files) {
                    if (useFile.getName().equalsIgnoreCase(file_name))
                        return useFile;
                }

                return null;

            } else {

                return null;
            }
        } catch (Throwable e) {
            MusicService.log(e);
            return null;
        }

    }

    /**
     * target_uri is read as a tree URI through DocumentFile.fromTreeUri. The copy is refused when
     * a child with the same name already exists, ignoring case. Otherwise the document is created
     * with createDocumentFile, the source is streamed into it, and the created document is deleted
     * if anything throws. Returns false on refusal or failure.
     */
    static boolean copyFile_with_uri(Context context, String old_path, String target_uri) {
        final File old_file = new File(old_path);

        InputStream inputStream = null;
        OutputStream outputStream = null;

        DocumentFile source_directory = null;
        boolean sending_was_successful = true;

        DocumentFile new_file = null;

        try {
            source_directory = DocumentFile.fromTreeUri(context, Uri.parse(target_uri));

            if (source_directory == null)
                return false;

            if (getChildDocumentFile(source_directory, old_file.getName()) != null)
                return false;

            new_file = createDocumentFile(source_directory, old_file);

            if (new_file == null)
                return false;

            outputStream = context.getContentResolver().openOutputStream(new_file.getUri());

            if (outputStream == null)
                return false;


            // The source is opened only after the target document exists. A null input stream
            // makes read throw, so the new document is deleted in the catch.
            inputStream = getInputStream(old_file, null);

            int read;

            byte[] bytes = new byte[1024];

            while ((read = inputStream.read(bytes)) > 0)
                outputStream.write(bytes, 0, read);

        } catch (Throwable e) {

            try {
                if (new_file != null) {
                    new_file.delete();
                }
            } catch (Throwable ignored) {

            }

            error_writing(e);

            sending_was_successful = false;

        } finally {

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sending_was_successful;
    }

    /**
     * Saves the elements' string forms joined by "|/|" as ArrayList/<key>.txt, replacing earlier
     * content. For example, [1, "a", null] becomes "1|/|a|/|null". An empty list writes an empty
     * file, which getArrayList later deletes. Returns false for an empty key, a null list, or a
     * failed write.
     */
    static boolean saveArrayList(String key, ArrayList arrayList) {

        if (TextUtils.isEmpty(key))
            return false;

        if (arrayList == null)
            return false;

        File folder = getPathFile();

        File array_list_folder = new File(folder, File.separator + "ArrayList");
        if (!array_list_folder.exists())
            array_list_folder.mkdirs();

        if (!folder.exists())
            folder.mkdirs();

        File file = new File(array_list_folder, File.separator + key + ".txt");

        BufferedWriter bw = null;

        boolean saved = true;

        try {


            StringBuilder stringBuilder = null;

            for (Object s : arrayList) {
                if (stringBuilder == null) {
                    stringBuilder = new StringBuilder(s + "");
                } else {
                    stringBuilder.append("|/|").append(s);
                }
            }

            try {
                bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(file)));
                if (stringBuilder != null) {
                    char[] characters = stringBuilder.toString().toCharArray();
                    for (char c : characters) {
                        bw.write(c);
                    }
                }
            } catch (Throwable e) {
                error_writing(e);
                saved = false;
            } finally {
                try {
                    bw.close();
                } catch (Throwable ignored) {

                }
            }

        } catch (Throwable e) {
            error_writing(e);
            saved = false;
        }

        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

        return saved;
    }

    /**
     * Reads the whole file and splits it on "|/|", escaped for the regex, returning the pieces as
     * strings. A missing file gives an empty list; an empty file is deleted and also gives an
     * empty list. split drops trailing empty pieces, so ["a", ""] saved as "a|/|" comes back as
     * ["a"].
     */
    static ArrayList<String> getArrayList(String key) {

        ArrayList<String> values = new ArrayList<>();

        File folder = getPathFile();

        File array_list_folder = new File(folder, File.separator + "ArrayList");
        if (!array_list_folder.exists())
            array_list_folder.mkdirs();

        if (!folder.exists())
            folder.mkdirs();

        File file = new File(array_list_folder, File.separator + key + ".txt");

        try {
            if (file.exists()) {

                BufferedReader br = new BufferedReader(new InputStreamReader(getInputStream(file)));

                StringBuilder s = new StringBuilder();
                int c;
                while ((c = br.read()) != -1) {
                    s.append((char) c);
                }

                String value = s.toString();

                try {
                    br.close();
                } catch (Throwable ignore) {
                }

                if (!TextUtils.isEmpty(value)) {

                    if (!TextUtils.isEmpty(value))
                        Collections.addAll(values, value.split("\\|/\\|"));

                    return values;
                } else {
                    file.delete();
                }
            } else {
                return values;
            }
        } catch (Throwable e) {
            error_writing(e);
        }

        // Reached only when the file was empty or reading threw.
        MusicService.secondary_thread_handler.removeCallbacks(MusicService.runnable);
        MusicService.secondary_thread_handler.post(MusicService.runnable);

        return values;
    }

    /**
     * Guesses storage roots by listing /mnt, /storage and /mnt/media_rw. It keeps readable
     * directories that contain an entry whose name includes "Android" or "LOST.DIR". Canonical
     * paths are used where they resolve and absolute paths otherwise, and each path is added once.
     * A root that cannot be listed gives null, and the surrounding catch skips its loop.
     */
    static ArrayList<String> get_root_folders() {

        final ArrayList<String> root_folders = new ArrayList<>();

        FileFilter filter = new FileFilter() {
            @Override
            public boolean accept(File file) {
                if (file.isDirectory() && file.canRead()) {
                    try {
                        for (String dir : file.getCanonicalFile().list()) {

                            if (dir.contains("Android") || dir.contains("LOST.DIR"))
                                return true;
                        }
                    } catch (IOException e) {
                        for (String dir : file.getAbsoluteFile().list()) {

                            if (dir.contains("LOST.DIR") || dir.contains("Android"))
                                return true;
                        }
                    }
                }

                return false;
            }
        };

        File[] mount = new File(File.separatorChar + "mnt").listFiles(filter);
        File[] storage = new File(File.separatorChar + "storage").listFiles(filter);
        File[] rw = new File("/mnt/media_rw").listFiles(filter);

        try {
            for (File dir : mount) {
                try {
                    String s = dir.getCanonicalPath();

                    if (!root_folders.contains(s))
                        root_folders.add(s);

                } catch (IOException e) {
                    String s = dir.getAbsolutePath();

                    if (!root_folders.contains(s))
                        root_folders.add(s);
                }
            }
        } catch (Throwable ignore) {

        }

        try {
            for (File dir : storage) {
                try {
                    String s = dir.getCanonicalPath();

                    if (!root_folders.contains(s))
                        root_folders.add(s);

                } catch (IOException e) {
                    String s = dir.getAbsolutePath();

                    if (!root_folders.contains(s))
                        root_folders.add(s);
                }
            }
        } catch (Throwable ignore) {

        }

        try {
            for (File dir : rw) {
                try {
                    String s = dir.getCanonicalPath();

                    if (!root_folders.contains(s))
                        root_folders.add(s);

                } catch (IOException e) {
                    String s = dir.getAbsolutePath();

                    if (!root_folders.contains(s))
                        root_folders.add(s);
                }
            }
        } catch (Throwable ignore) {

        }

        return root_folders;
    }

    /**
     * Writes the bitmap as PNG to target_directory/file_name through getOutputStream. A null
     * bitmap or an existing file is refused. Returns compress's result, or false when an exception
     * occurs.
     */
    static boolean save_bitmap(Context context, Bitmap bitmap, String file_name, String target_directory, Intent intent) {

        boolean sending_was_successful = false;

        if (bitmap == null)
            return false;

        OutputStream outputStream = null;

        File new_file = new File(target_directory, file_name);

        if (new_file.exists()) {
            return false;
        }

        try {
            outputStream = getOutputStream(new_file, intent);

            sending_was_successful = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        } catch (Throwable e) {
            error_writing(e);

        } finally {

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sending_was_successful;
    }

    /**
     * Writes the bitmap as PNG into a tree URI. It refuses when a child with that name already
     * exists, ignoring case. Otherwise it creates the document with a MIME type taken from the
     * name's extension. Returns compress's result, or false on refusal or an exception.
     */
    static boolean save_bitmap_to_the_target_uri_location(Context context, String file_name, Bitmap bitmap, String target_uri) {

        boolean sending_was_successful = false;

        if (bitmap == null)
            return false;

        OutputStream outputStream = null;

        DocumentFile source_directory = null;

        DocumentFile new_file = null;

        try {
            source_directory = DocumentFile.fromTreeUri(context, Uri.parse(target_uri));

            if (source_directory == null)
                return false;

            if (getChildDocumentFile(source_directory, file_name) != null)
                return false;

            // new File(file_name) only gives createDocumentFile a name and an extension to work
            // from.
            new_file = createDocumentFile(source_directory, new File(file_name));

            if (new_file == null)
                return false;

            outputStream = context.getContentResolver().openOutputStream(new_file.getUri());

            sending_was_successful = bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);

        } catch (Throwable e) {
            error_writing(e);

        } finally {

            if (outputStream != null) {
                try {
                    outputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return sending_was_successful;
    }

    /**
     * Logs the throwable to MusicService.log and to Logcat, then writes its toString to
     * Log/<date>.txt under the data root. The file name holds the weekday, 12-hour time to the
     * second and the date in the default locale. Two errors within the same second therefore share
     * a file name, and the later one replaces the earlier. Only e.toString() is written, not the
     * stack trace.
     */
    static void error_writing(Throwable e) {
        MusicService.log(e);
        String date = new SimpleDateFormat("EEEE, hh:mm:ss a, d MMMM yyyy", Locale.getDefault()).format(new Date(System.currentTimeMillis()));

        String error_message = e.toString();

        Log.v(".java", ".java", e);

        File pathFile = getPathFile();
        File myFolder = new File(pathFile, File.separator + "Log");
        if (!myFolder.exists())
            myFolder.mkdirs();

        File fs = new File(myFolder, File.separator + date + ".txt");
        BufferedWriter bw = null;
        try {
            bw = new BufferedWriter(new OutputStreamWriter(getOutputStream(fs)));
            bw.append(error_message);
        } catch (Throwable ignored) {
        }

        try {
            bw.close();
        } catch (Throwable ignored) {

        }

    }
}
