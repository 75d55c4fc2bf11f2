package vellatra.musicplayer;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * STAND-IN for the device's media store (authority "media"); no part of the app. Robolectric has no media
 * provider, so this one lists the audio and video files found under the device's storage
 * (Environment.getExternalStorageDirectory(), read anew on every query) with their real metadata: sizes and dates
 * from the file system, and for WAV files the duration from the header (data bytes / byte rate) and title, artist
 * and album from the RIFF LIST/INFO chunk (INAM/IART/IPRD). It answers content://media/{external|internal}/
 * {audio|video}/media[/id] with the projections, selections (col op ?|number|'text', LIKE, COLLATE NOCASE,
 * AND/OR, brackets) and sort orders the app sends; delete() deletes the files, update() renames them.
 * The internal volume (the system's own sounds) is empty here.
 */
public class MediaStoreStub extends ContentProvider {
    static final String[] COLUMNS = {"_id", "_data", "_display_name", "title", "artist", "album", "_size", "duration",
            "date_added", "date_modified", "mime_type", "is_music", "is_ringtone", "is_alarm", "is_notification",
            "album_id", "artist_id", "bucket_id", "bucket_display_name"};
    static final Map<String, String> AUDIO = mime_types("mp3 audio/mpeg wav audio/x-wav ogg audio/ogg m4a audio/mp4 "
            + "aac audio/aac flac audio/flac amr audio/amr mid audio/midi opus audio/ogg wma audio/x-ms-wma");
    static final Map<String, String> VIDEO = mime_types("mp4 video/mp4 3gp video/3gpp mkv video/x-matroska "
            + "webm video/webm avi video/avi");

    // Ids stay the same for a file as long as it exists, as the media store's do.
    private final Map<String, Long> ids = new HashMap<>();
    private final Map<String, Long> added = new HashMap<>();
    private final Map<String, Long> album_ids = new HashMap<>();
    private final Map<String, Long> artist_ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public String getType(Uri uri) {
        return "vnd.android.cursor.dir/" + kind(uri);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<Map<String, Object>> rows = rows(uri, selection, args);
        if (sortOrder != null && !sortOrder.trim().isEmpty()) rows.sort(order(sortOrder));
        String[] columns = projection == null ? COLUMNS : projection;
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Map<String, Object> row : rows) {
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) values[i] = value(row, columns[i]);
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = 0;
        for (Map<String, Object> row : rows(uri, selection, args))
            if (new File((String) row.get("_data")).delete()) count++;
        return count;
    }

    /** The media store moves the file when _data or _display_name changes; other columns come from the file. */
    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = 0;
        for (Map<String, Object> row : rows(uri, selection, args)) {
            File file = new File((String) row.get("_data"));
            File to = values.containsKey("_data") ? new File(values.getAsString("_data"))
                    : values.containsKey("_display_name") ? new File(file.getParent(), values.getAsString("_display_name")) : null;
            if (to == null) throw new UnsupportedOperationException("stand-in media store: update of " + values.keySet());
            if (file.renameTo(to)) count++;
        }
        return count;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        throw new UnsupportedOperationException("stand-in media store: insert");
    }

    // ---- the files ----

    private static String kind(Uri uri) {
        List<String> s = uri.getPathSegments();
        if (s.size() < 3 || !(s.get(1).equals("audio") || s.get(1).equals("video")) || !s.get(2).equals("media"))
            throw new IllegalArgumentException("Unknown URL " + uri);
        return s.get(1);
    }

    private List<Map<String, Object>> rows(Uri uri, String selection, String[] args) {
        String kind = kind(uri);
        List<String> s = uri.getPathSegments();
        List<File> files = new ArrayList<>();
        if (s.get(0).equals("external")) scan(Environment.getExternalStorageDirectory(), kind.equals("audio") ? AUDIO : VIDEO, files);
        files.sort(Comparator.comparing(File::getPath));
        Condition where = selection == null || selection.trim().isEmpty() ? null : new Parser(selection, args).parse();
        List<Map<String, Object>> rows = new ArrayList<>();
        for (File f : files) {
            Map<String, Object> row = row(f, kind);
            if (s.size() > 3 && !s.get(3).equals(String.valueOf(row.get("_id")))) continue;
            if (where == null || where.test(row)) rows.add(row);
        }
        return rows;
    }

    static void scan(File dir, Map<String, String> types, List<File> out) {
        File[] list = dir.listFiles();
        if (list == null || new File(dir, ".nomedia").exists()) return;
        for (File f : list) {
            if (f.getName().startsWith(".")) continue;
            if (f.isDirectory()) scan(f, types, out);
            else if (types.containsKey(extension(f))) out.add(f);
        }
    }

    private synchronized Map<String, Object> row(File f, String kind) {
        String path = f.getPath();
        if (!ids.containsKey(path)) {
            ids.put(path, (long) ids.size() + 1);
            added.put(path, System.currentTimeMillis() / 1000);
        }
        Map<String, String> tags = kind.equals("audio") ? info(f) : new HashMap<>();
        String name = f.getName();
        String title = tags.getOrDefault("INAM", name.contains(".") ? name.substring(0, name.lastIndexOf('.')) : name);
        String artist = tags.getOrDefault("IART", "<unknown>");
        String album = tags.getOrDefault("IPRD", "<unknown>");
        String folder = f.getParentFile().getPath().toLowerCase(Locale.ROOT);
        boolean ringtone = folder.contains("/ringtones"), alarm = folder.contains("/alarms"),
                notification = folder.contains("/notifications");
        Map<String, Object> row = new LinkedHashMap<>();
        row.put("_id", ids.get(path));
        row.put("_data", path);
        row.put("_display_name", name);
        row.put("title", title);
        row.put("artist", artist);
        row.put("album", album);
        row.put("_size", f.length());
        long duration = duration(f);
        row.put("duration", duration < 0 ? null : duration);
        row.put("date_added", added.get(path));
        row.put("date_modified", f.lastModified() / 1000);
        row.put("mime_type", (kind.equals("audio") ? AUDIO : VIDEO).get(extension(f)));
        row.put("is_music", kind.equals("audio") && !ringtone && !alarm && !notification ? 1 : 0);
        row.put("is_ringtone", ringtone ? 1 : 0);
        row.put("is_alarm", alarm ? 1 : 0);
        row.put("is_notification", notification ? 1 : 0);
        row.put("album_id", album_ids.computeIfAbsent(album, k -> (long) album_ids.size() + 1));
        row.put("artist_id", artist_ids.computeIfAbsent(artist, k -> (long) artist_ids.size() + 1));
        row.put("bucket_id", (long) f.getParentFile().getPath().toLowerCase(Locale.ROOT).hashCode());
        row.put("bucket_display_name", f.getParentFile().getName());
        return row;
    }

    /** The row of a file: the media store's id of it, or null when it lists no such file. */
    Long id_of(File f) {
        List<File> files = new ArrayList<>();
        scan(Environment.getExternalStorageDirectory(), AUDIO, files);
        scan(Environment.getExternalStorageDirectory(), VIDEO, files);
        return files.contains(f) ? (Long) row(f, AUDIO.containsKey(extension(f)) ? "audio" : "video").get("_id") : null;
    }

    private static Object value(Map<String, Object> row, String column) {
        String c = column.toLowerCase(Locale.ROOT);
        if (!row.containsKey(c)) throw new IllegalArgumentException("no such column: " + column);
        return row.get(c);
    }

    static String extension(File f) {
        String n = f.getName();
        return n.contains(".") ? n.substring(n.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT) : "";
    }

    private static Map<String, String> mime_types(String pairs) {
        String[] p = pairs.split(" ");
        Map<String, String> m = new HashMap<>();
        for (int i = 0; i < p.length; i += 2) m.put(p[i], p[i + 1]);
        return m;
    }

    // ---- WAV: duration from the header, tags from LIST/INFO ----

    /** Milliseconds: data bytes / byte rate for WAV files; -1 when unknown (other formats are not decoded here). */
    static long duration(File f) {
        long[] fmt_and_data = new long[2];
        if (!wav_chunks(f, fmt_and_data, null) || fmt_and_data[0] <= 0) return -1;
        return fmt_and_data[1] * 1000 / fmt_and_data[0];
    }

    static Map<String, String> info(File f) {
        Map<String, String> tags = new HashMap<>();
        wav_chunks(f, new long[2], tags);
        return tags;
    }

    /** Walks the RIFF chunks: byte rate and data size into fmt_and_data, INFO entries into tags. */
    private static boolean wav_chunks(File f, long[] fmt_and_data, Map<String, String> tags) {
        if (!extension(f).equals("wav")) return false;
        try (RandomAccessFile in = new RandomAccessFile(f, "r")) {
            byte[] head = new byte[12];
            in.readFully(head);
            if (!new String(head, 0, 4, StandardCharsets.US_ASCII).equals("RIFF")
                    || !new String(head, 8, 4, StandardCharsets.US_ASCII).equals("WAVE")) return false;
            while (in.getFilePointer() + 8 <= in.length()) {
                byte[] h = new byte[8];
                in.readFully(h);
                String id = new String(h, 0, 4, StandardCharsets.US_ASCII);
                long size = le(h, 4, 4), start = in.getFilePointer();
                if (id.equals("fmt ")) {
                    byte[] b = new byte[16];
                    in.readFully(b);
                    fmt_and_data[0] = le(b, 8, 4);
                } else if (id.equals("data")) {
                    fmt_and_data[1] = Math.min(size, in.length() - start);
                } else if (id.equals("LIST") && tags != null && size >= 4) {
                    byte[] b = new byte[(int) size];
                    in.readFully(b);
                    if (new String(b, 0, 4, StandardCharsets.US_ASCII).equals("INFO")) {
                        for (int i = 4; i + 8 <= b.length; ) {
                            String key = new String(b, i, 4, StandardCharsets.US_ASCII);
                            int n = (int) le(b, i + 4, 4);
                            String text = new String(b, i + 8, Math.min(n, b.length - i - 8), StandardCharsets.UTF_8);
                            tags.put(key, text.replaceAll("\u0000+$", ""));
                            i += 8 + n + (n & 1);
                        }
                    }
                }
                in.seek(start + size + (size & 1));
            }
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    private static long le(byte[] b, int off, int n) {
        long v = 0;
        for (int i = n - 1; i >= 0; i--) v = (v << 8) | (b[off + i] & 0xff);
        return v;
    }

    // ---- selections and sort orders ----

    interface Condition {
        boolean test(Map<String, Object> row);
    }

    /** expr := and (OR and)* ; and := term (AND term)* ; term := '(' expr ')' | column op operand [COLLATE NOCASE] */
    private static class Parser {
        private static final Pattern TOKEN = Pattern.compile("\\s*('(?:[^']|'')*'|\\?|-?\\d+|[A-Za-z_][A-Za-z_0-9]*|!=|<>|<=|>=|==|=|<|>|\\(|\\)|,)");
        private final List<String> tokens = new ArrayList<>();
        private final String[] args;
        private int pos, next_arg;

        Parser(String selection, String[] args) {
            this.args = args;
            Matcher m = TOKEN.matcher(selection);
            int at = 0;
            while (at < selection.length() && m.find(at) && m.start() == at) {
                tokens.add(m.group(1));
                at = m.end();
            }
            if (!selection.substring(at).trim().isEmpty())
                throw new IllegalArgumentException("stand-in media store cannot read selection: " + selection);
        }

        Condition parse() {
            Condition c = or();
            if (pos != tokens.size()) throw new IllegalArgumentException("stand-in media store cannot read: " + tokens.subList(pos, tokens.size()));
            return c;
        }

        private boolean word(String w) {
            if (pos < tokens.size() && tokens.get(pos).equalsIgnoreCase(w)) {
                pos++;
                return true;
            }
            return false;
        }

        private String take() {
            if (pos >= tokens.size()) throw new IllegalArgumentException("stand-in media store: selection ends early");
            return tokens.get(pos++);
        }

        private Condition or() {
            Condition left = and();
            while (word("or")) {
                Condition a = left, b = and();
                left = row -> a.test(row) || b.test(row);
            }
            return left;
        }

        private Condition and() {
            Condition left = term();
            while (word("and")) {
                Condition a = left, b = term();
                left = row -> a.test(row) && b.test(row);
            }
            return left;
        }

        private Condition term() {
            if (word("(")) {
                Condition c = or();
                if (!word(")")) throw new IllegalArgumentException("stand-in media store: missing )");
                return c;
            }
            String column = take().toLowerCase(Locale.ROOT);
            if (word("is")) {
                boolean not = word("not");
                if (!word("null")) throw new IllegalArgumentException("stand-in media store: IS without NULL");
                return row -> (value(row, column) == null) != not;
            }
            boolean not = word("not");
            String op = word("like") ? "like" : take();
            if (not && !op.equals("like")) throw new IllegalArgumentException("stand-in media store: NOT " + op);
            Object operand = operand(take());
            boolean nocase = word("collate") && take().equalsIgnoreCase("nocase");
            if (op.equals("like")) {
                Pattern p = like(String.valueOf(operand));
                return row -> {
                    Object v = value(row, column);
                    return v != null && p.matcher(String.valueOf(v)).matches() != not;
                };
            }
            return row -> {
                Object v = value(row, column);
                if (v == null || operand == null) return false;
                int c = compare(v, operand, nocase);
                switch (op) {
                    case "=": case "==": return c == 0;
                    case "!=": case "<>": return c != 0;
                    case "<": return c < 0;
                    case "<=": return c <= 0;
                    case ">": return c > 0;
                    case ">=": return c >= 0;
                    default: throw new IllegalArgumentException("stand-in media store: operator " + op);
                }
            };
        }

        private Object operand(String t) {
            if (t.equals("?")) return args[next_arg++];
            if (t.startsWith("'")) return t.substring(1, t.length() - 1).replace("''", "'");
            if (t.equalsIgnoreCase("null")) return null;
            return Long.parseLong(t);
        }

        /** SQLite's LIKE: % and _ wildcards, ASCII letters match either case. */
        private static Pattern like(String pattern) {
            StringBuilder r = new StringBuilder();
            for (char ch : pattern.toCharArray())
                r.append(ch == '%' ? ".*" : ch == '_' ? "." : Pattern.quote(String.valueOf(ch)));
            return Pattern.compile(r.toString(), Pattern.CASE_INSENSITIVE | Pattern.DOTALL);
        }
    }

    /** SQLite's order: NULL first, numbers before text, numbers by value, text by bytes (or ignoring case). */
    private static int compare(Object a, Object b, boolean nocase) {
        Long x = number(a), y = number(b);
        if (x != null && y != null) return Long.compare(x, y);
        if (x != null) return -1;
        if (y != null) return 1;
        return nocase ? a.toString().compareToIgnoreCase(b.toString()) : a.toString().compareTo(b.toString());
    }

    private static Long number(Object o) {
        if (o instanceof Number) return ((Number) o).longValue();
        try {
            return Long.parseLong(o.toString().trim());
        } catch (NumberFormatException e) {
            return null;
        }
    }

    /** "col [COLLATE x] [ASC|DESC], ..." */
    private static Comparator<Map<String, Object>> order(String sortOrder) {
        Comparator<Map<String, Object>> all = null;
        for (String part : sortOrder.split(",")) {
            List<String> w = new ArrayList<>(Arrays.asList(part.trim().split("\\s+")));
            String column = w.get(0);
            boolean desc = w.size() > 1 && w.get(w.size() - 1).equalsIgnoreCase("desc");
            boolean nocase = part.toLowerCase(Locale.ROOT).matches(".*collate\\s+(nocase|localized|unicode).*");
            Comparator<Map<String, Object>> one = (r1, r2) -> {
                Object a = value(r1, column), b = value(r2, column);
                return a == null ? (b == null ? 0 : -1) : b == null ? 1 : compare(a, b, nocase);
            };
            if (desc) one = one.reversed();
            all = all == null ? one : all.thenComparing(one);
        }
        return all;
    }
}
