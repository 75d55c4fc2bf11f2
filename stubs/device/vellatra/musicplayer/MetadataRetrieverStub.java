package vellatra.musicplayer;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.Map;

/**
 * STAND-IN for the device's media metadata extractor (android.media.MediaMetadataRetriever, a Robolectric shadow
 * named in robolectric.properties); no part of the app. It reads the file itself: for WAV files the duration from
 * the header and title, artist and album from the LIST/INFO chunk (as MediaStoreStub does), and the embedded
 * picture from the APIC frame of an ID3v2 tag in an "id3 " chunk. A content:// Uri is resolved to its file
 * through the provider's _data column. Other formats give no metadata here.
 */
@Implements(MediaMetadataRetriever.class)
public class MetadataRetrieverStub {
    private File file;

    @Implementation
    protected void setDataSource(String path) {
        file = new File(path);
        if (!file.isFile()) throw new IllegalArgumentException("no such file: " + path);
    }

    @Implementation
    protected void setDataSource(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{"_data"}, null, null, null)) {
                setDataSource(cursor != null && cursor.moveToFirst() ? cursor.getString(0) : "");
            }
        } else setDataSource(uri.getPath());
    }

    @Implementation
    protected String extractMetadata(int key) {
        if (file == null) throw new IllegalStateException("no data source");
        Map<String, String> tags = MediaStoreStub.info(file);
        switch (key) {
            case MediaMetadataRetriever.METADATA_KEY_TITLE:
                return tags.get("INAM");
            case MediaMetadataRetriever.METADATA_KEY_ARTIST:
                return tags.get("IART");
            case MediaMetadataRetriever.METADATA_KEY_ALBUM:
                return tags.get("IPRD");
            case MediaMetadataRetriever.METADATA_KEY_DURATION:
                long duration = MediaStoreStub.duration(file);
                return duration < 0 ? null : String.valueOf(duration);
        }
        return null;
    }

    @Implementation
    protected byte[] getEmbeddedPicture() {
        if (file == null) throw new IllegalStateException("no data source");
        try (RandomAccessFile in = new RandomAccessFile(file, "r")) {
            long[] id3 = chunk(in, "id3 ");
            if (id3 == null) return null;
            byte[] tag = new byte[(int) id3[1]];
            in.seek(id3[0]);
            in.readFully(tag);
            // ID3v2.3: "ID3", version, flags, syncsafe size; frames: id, size, flags, body
            for (int i = 10; i + 10 <= tag.length && tag[i] != 0; ) {
                int size = (tag[i + 4] & 0xff) << 24 | (tag[i + 5] & 0xff) << 16 | (tag[i + 6] & 0xff) << 8 | (tag[i + 7] & 0xff);
                if (new String(tag, i, 4, StandardCharsets.US_ASCII).equals("APIC")) {
                    int p = i + 11; // text encoding byte, then the MIME type
                    while (tag[p] != 0) p++;
                    p += 2; // its end and the picture type
                    boolean utf16 = tag[i + 10] == 1 || tag[i + 10] == 2;
                    while (tag[p] != 0 || (utf16 && tag[p + 1] != 0)) p += utf16 ? 2 : 1;
                    p += utf16 ? 2 : 1; // the description's end
                    byte[] picture = new byte[i + 10 + size - p];
                    System.arraycopy(tag, p, picture, 0, picture.length);
                    return picture;
                }
                i += 10 + size;
            }
        } catch (IOException e) {
            return null;
        }
        return null;
    }

    /** The RIFF chunk with this id: {offset of its data, its size}, or null. */
    static long[] chunk(RandomAccessFile in, String id) throws IOException {
        in.seek(12);
        byte[] h = new byte[8];
        while (in.getFilePointer() + 8 <= in.length()) {
            in.readFully(h);
            long size = (h[4] & 0xffL) | (h[5] & 0xffL) << 8 | (h[6] & 0xffL) << 16 | (h[7] & 0xffL) << 24;
            if (new String(h, 0, 4, StandardCharsets.US_ASCII).equals(id)) return new long[]{in.getFilePointer(), size};
            in.seek(in.getFilePointer() + size + (size & 1));
        }
        return null;
    }
}
