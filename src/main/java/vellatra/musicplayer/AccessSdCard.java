/*
 * Tells the user where a file sits and lets them pick a document tree through the system picker,
 * then persists read/write access to it and re-sends a pending request. onCreate turns the "file"
 * extra into a path of quoted folder names joined by arrows and shows it at once in a toast, while
 * the "reply" extra holds the intent to dispatch once access is granted. onActivityResult takes
 * the grant and routes that intent by its "type" extra, and onDestroy clears
 * Document_File.launched however the screen closes.
 */
package vellatra.musicplayer;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.util.Objects;

public class AccessSdCard extends General_Activity {
    /**
     * Prefix that onCreate extends with the formatted path; without a file extra it stays as the
     * bare prefix and the toast runnable shows nothing.
     */
    String toastMessage = "File is located at ";
    private Intent intent;
    File file;
    TextView textView;
    AlertDialog alertDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialogue_for_sd_card_write_access);
        findViewById(R.id.showPath).setVisibility(View.VISIBLE);
        textView = findViewById(R.id.textView);
        file = (File) getIntent().getSerializableExtra("file");
        if (file != null) {
            try {
                // A plain file is replaced by its parent folder, so the message names the folder
                // that holds it.
                if (file.isFile()) {
                    file = file.getParentFile();
                }
                String storagePath = Environment.getExternalStorageDirectory().getAbsolutePath();
                ShowToast.showToast(this,storagePath);
                // With storage at /storage/emulated/0, the folder /storage/emulated/0/Music
                // becomes Internal Storage/Music and then "Internal Storage" -> "Music"; if
                // anything here throws, the catch formats the unmodified absolute path instead.
                String path = file.getAbsolutePath().replace(storagePath, "Internal Storage");
                toastMessage = toastMessage + formatPath(path);
            } catch (Throwable e) {
                MusicService.log(e);
                toastMessage = toastMessage + formatPath(file.getAbsolutePath());
            }
        }
        intent = getIntent().getParcelableExtra("reply");
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        getRunnable().run();
    }

    /**
     * Builds a dialog from the same layout with the message appended, inflating through
     * MainActivity.mainActivity; any failure is shown as a toast and logged rather than thrown.
     */
    void showAlert() {
        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            View view = MainActivity.mainActivity.getLayoutInflater().inflate(R.layout.dialogue_for_sd_card_write_access, null);
            builder.setView(view);
            TextView textView = view.findViewById(R.id.textView);
            textView.append("\n\n" + toastMessage);
            alertDialog = builder.create();
            alertDialog.show();
        } catch (Throwable e) {
            ShowToast.showToast(this, e.getMessage());
            MusicService.log(e);
        }
    }

    String formatPath(String path) {
        // split treats the separator as a regex; a leading separator yields an empty first
        // segment, which is left unquoted so join drops it.
        String[] locations = path.split(File.separator);
        for (int i = 0; i < locations.length; i++) {
            if (!TextUtils.isEmpty(locations[i])) {
                locations[i] = "\"" + locations[i] + "\"";
            }
        }

        return join(" -> ", locations);
    }

    /**
     * Empty elements are skipped, and the delimiter follows each kept element unless it sits at
     * the final index, so ["", "a", "b"] with " -> " gives a -> b.
     */
    public static String join(CharSequence delimiter, CharSequence... elements) {
        Objects.requireNonNull(delimiter);
        Objects.requireNonNull(elements);
        StringBuilder stringBuilder = new StringBuilder();
        int lastIndex = elements.length - 1;
        for (int i = 0; i < elements.length; i++) {
            if (!TextUtils.isEmpty(elements[i])) {
                stringBuilder.append(elements[i]);
                if (i < lastIndex) stringBuilder.append(delimiter);
            }
        }

        return stringBuilder.toString();
    }

    Runnable getRunnable() {
        return new Runnable() {
            int count = 0;

            @Override
            public void run() {
                if (file != null) {
                    try {
                        // The cast applies to density before the multiplication, so at density
                        // 2.75 the toast is raised by 400 px rather than 550.
                        ShowToast.showToast(AccessSdCard.this, toastMessage, Gravity.CENTER, 0, -(int) getResources().getDisplayMetrics().density * 200);
                    } catch (Throwable e) {
                        MusicService.log(e);
                    }
                }
            }
        };
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.choose_sd_usb:
                post_on_main_thread(getRunnable());
                // Request code 1 is the one onActivityResult checks; the path toast is queued
                // before the picker starts.
                startActivityForResult(new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE).putExtra("android.content.extra.SHOW_ADVANCED", true), 1);
                break;
            case R.id.cancel:
                finish();
                break;
            case R.id.showPath:
                post_on_main_thread(getRunnable());
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                try {
                    Uri uri = intent.getData();
                    // A null URI returns without finishing, leaving this screen open, as does any
                    // result other than RESULT_OK.
                    if (uri == null) {
                        return;
                    }
                    // Lets the stored reply intent unpack extras whose classes come from this app.
                    if (this.intent != null) {
                        this.intent.setExtrasClassLoader(getClassLoader());
                    }
                    int takeFlags = intent.getFlags();
                    // Keeps only the read and write grant bits from the returned flags, which is
                    // what takePersistableUriPermission accepts, so access survives restarts.
                    takeFlags &= Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                    getContentResolver().takePersistableUriPermission(uri, takeFlags);
                    // Same routing as in AddToPlayLists: "s" starts a service, "a" an activity,
                    // "b" sends a broadcast, and a missing or unknown type starts a service.
                    if (this.intent != null) {
                        String type = this.intent.getStringExtra("type");
                        if (type != null) {
                            switch (type) {
                                case "s":
                                    startService(this.intent);
                                    break;
                                case "a":
                                    startActivity(this.intent);
                                    break;
                                case "b":
                                    sendBroadcast(this.intent);
                                    break;
                                default:
                                    startService(this.intent);
                                    break;
                            }
                        } else {
                            startService(this.intent);
                        }
                    }
                    finish();
                } catch (Throwable e) {
                    // Errors go to File_Operations.error_writing and the screen stays open.
                    File_Operations.error_writing(e);
                }
            }
        }
    }

    @Override
    protected void onDestroy() {
        Document_File.launched = false;
        super.onDestroy();
    }
}
