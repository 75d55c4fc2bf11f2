/*
 * Finds an androidx DocumentFile for a plain java.io.File by walking the trees of the app's
 * persisted URI permissions; this only runs on Lollipop and later. Results are cached in the
 * static commonFiles map, keyed by lowercased absolute path, and the map is trimmed once it grows
 * past upperLimit. When no tree yields the file, AccessSdCard is started with the reply intent and
 * the file, then null is returned. That launch happens at most once while the static launched flag
 * stays set, and only while MusicService.refresh is true.
 */
package vellatra.musicplayer;

import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.os.Build;

import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

class Document_File {

    /**
     * Set to true just before the access activity is started, so later failed lookups do not start
     * it again while the flag stays set.
     */
    static boolean launched;
    /**
     * Shared by every instance. Keys are lowercased, so paths that differ only in letter case
     * share one entry.
     */
    final static HashMap<String,DocumentFile> commonFiles = new HashMap<>();
    private final Context context;

    {
        // Uses the activity when one exists and falls back to the service otherwise; launchIntent
        // checks the same condition to add the task flag.
        context = (MainActivity.mainActivity==null)?MusicService.musicService:MainActivity.mainActivity;
    }

    int upperLimit = 1000;

    void launchIntent(Intent reply, File file){
        Intent intent = new Intent(context,AccessSdCard.class).putExtra("reply",reply).putExtra("file",file);
        // Starting an activity from a context that is not an activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        if(MainActivity.mainActivity==null){
            context.startActivity(intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }else{
            context.startActivity(intent);
        }
    }

    DocumentFile getDocumentFile(File file, Intent reply){

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            DocumentFile documentFile = commonFiles.get(file.getAbsolutePath().toLowerCase());
            // A cached entry is reused only while it is still writable; otherwise the trees are
            // searched again.
            if(documentFile != null && documentFile.canWrite()){
                return documentFile;
            }

            // Past upperLimit, the first 50 keys in HashMap iteration order are dropped, which is
            // not insertion order; at 1001 entries this leaves 951.
            if(commonFiles.size() > upperLimit){
                String[] keys = commonFiles.keySet().toArray(new String[0]);
                for(int i=0;i<50;i++){
                    commonFiles.remove(keys[i]);
                }
            }

            final List<UriPermission> permissions = context.getContentResolver().getPersistedUriPermissions();
            if (permissions == null || permissions.size() == 0) {

                if(!launched){
                    if(!MusicService.refresh)return null;
                    launched = true;
                    launchIntent(reply,file);

                }
                return null;
            }

            // For /storage/card/Music/a.mp3 the segments are "", storage, card, Music, a.mp3.
            final String[] items = file.getAbsolutePath().split("/");
            final List<String> list = new ArrayList<>(Arrays.asList(items));

            for (UriPermission urip : permissions) {
        
                // Any exception inside one tree, such as a child with a null name, is swallowed
                // and the next permission is tried.
                try {
                    documentFile = DocumentFile.fromTreeUri(context, urip.getUri());

                    String folder = documentFile.getName();

                    for (int l = 0; l < list.size(); l++) {

                        String item = list.get(l);

                        // A segment that matches the tree root's name, ignoring case, starts the
                        // walk. With a root named card, the walk looks up Music and then a.mp3
                        // among the children of the current node.
                        if (item.equalsIgnoreCase(folder)) {

                            for (int i = l + 1; i < list.size(); i++) {
                                String name = list.get(i);
                                DocumentFile[] documentFiles = documentFile.listFiles();
                                // A segment with no matching child leaves documentFile where it
                                // is, and the next segment is looked up from that same node.
                                if(documentFiles != null) {
                                    for (DocumentFile child : documentFiles) {
                                        if (child.getName().equalsIgnoreCase(name)) {
                                            documentFile = child;
                                            break;
                                        }
                                    }
                                }
                            }

                            String name = documentFile.getName();
                            // It counts as a hit only if the walk ends on a node named like the
                            // file; that node is then cached and returned.
                            if (name != null && name.equalsIgnoreCase(file.getName())) {
                                commonFiles.put(file.getAbsolutePath().toLowerCase(),documentFile);
                                return documentFile;
                            }
                        }
                    }
                } catch (Throwable ignored) {
                }
            }

            if(!launched && context != null){
                if(!MusicService.refresh)return null;
                launched = true;
                launchIntent(reply,file);
            }

        }


        return null;
    }

}
