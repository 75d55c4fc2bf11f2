/*
 * Lets the user set one song from MusicService's list, picked by the "position" extra, as the
 * default ringtone, notification tone or alarm tone, or as one contact's ringtone.
 * onActivityResult carries all the work. The default-tone buttons call it directly with a
 * RingtoneManager type, the contact picker returns into it with request code 500, and the system
 * write-settings screen returns into it with the same type so the attempt is repeated. Both paths
 * find the song's MediaStore id by file path, trying the audio table and then the video table. A
 * static flag limits the write-settings detour to one retry.
 */
package vellatra.musicplayer;

import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class SetAs extends General_Activity implements ActivityCompat.OnRequestPermissionsResultCallback
{
    
    /**
     * Position of the song in MusicService's adapter; it is -1 when the extra is missing, which
     * stops both set paths.
     */
    private int pos;
    /**
     * The contacts write permission, in the array form that requestPermissions needs; element 0 is
     * used for the permission checks.
     */
    private final String[] permission = new String[]{"android.permission.WRITE_CONTACTS"};
    private ScrollView scrollView;
    private float scrollOverlap = 0;
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.set_as);
        scrollOverlap = 31 * getResources().getDisplayMetrics().density;
        scrollView = findViewById(R.id.scrollView);
        
        View upView = findViewById(R.id.up);
        View downView = findViewById(R.id.down);
        upView.setOnTouchListener(new RepeatedAction(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollOverlap);
            }
        }));
        downView.setOnTouchListener(new RepeatedAction(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollOverlap);
            }
        }));
        
        pos = getIntent().getIntExtra("position", -1);
        ((TextView) findViewById(R.id.position)).setText(" (" + (pos + 1) + ")");
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
    }
    
    public void onClick(View view)
    {
        switch (view.getId())
        {
            case R.id.ringtones:
            {
                // The result handler is reused here: any request code other than 500 is taken as
                // the tone type, and resultCode and data are ignored on that path.
                onActivityResult(RingtoneManager.TYPE_RINGTONE, 0, null);
                break;
            }
            case R.id.notification_tone:
            {
                onActivityResult(RingtoneManager.TYPE_NOTIFICATION, 0, null);
                break;
            }
            case R.id.alarm_tone:
            {
                onActivityResult(RingtoneManager.TYPE_ALARM, 0, null);
                break;
            }
            case R.id.contact_ringtone:
            {
                // When the permission is already held, the result handler is called directly with
                // a granted result.
                if (ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_DENIED)
                {
                    // The user's answer arrives in onRequestPermissionsResult with request code 1.
                    ActivityCompat.requestPermissions(this, permission, 1);
                }
                else onRequestPermissionsResult(1, permission, new int[]{PackageManager.PERMISSION_GRANTED});
                break;
            }
            case R.id.close:
            {
                finish();
                break;
            }
        }
    }
    
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // The result is accepted only for request 1 with a non-empty grant array whose first entry
        // is granted, and the permission is checked again against the system. Otherwise nothing
        // happens and the dialog stays open.
        if (requestCode == 1 && grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, permission[0]) == PackageManager.PERMISSION_GRANTED)
        {
            // Request code 500 routes the chosen contact back into the contact branch of
            // onActivityResult.
            startActivityForResult(new Intent(Intent.ACTION_PICK, ContactsContract.Contacts.CONTENT_URI), 500);
        }
    }
    
    /**
     * Static, so it outlives the activity instance and is shared by all instances; it is true
     * while a write-settings retry is pending.
     */
    static boolean tried;
    
    @Override
    protected void onActivityResult(int type, int resultCode, Intent data)
    {
        // A contact was picked: set the song as that contact's ringtone
        if (type == 500)
        {
            // Without the service, or with a negative position, the picked contact is dropped with
            // no message.
            if (MusicService.musicService != null && pos >= 0)
            {
                SongItem item = MusicService.musicService.simpleAdapter3.getItem(pos);
                Uri uri;
                
                try
                {
                    // A cancelled pick may deliver no Intent; the exception that follows is caught
                    // and the method returns silently, just as it does for a null URI.
                    uri = data.getData();
                    if (uri == null) return;
                }
                catch (Throwable ignored)
                {
                    return;
                }
                
                // Paths under /system are looked up in the internal MediaStore tables, and all
                // other paths in the external ones.
                boolean external = !item.path_to_the_file.startsWith("/system");
                boolean video = false;
                long id = -1;
                
                try
                {
                    // The file is matched by its path, ignoring case. With a null or empty cursor
                    // id stays -1.
                    Cursor c = getContentResolver().query(external ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ? COLLATE NOCASE", new String[]{item.path_to_the_file}, null);
                    if (c.moveToFirst())
                        id = c.getLong(c.getColumnIndex("_id"));
                    c.close();
                }
                catch (Throwable ignored)
                {
                }
                
                // The video table is tried only when the audio lookup found nothing. The video
                // flag records which table matched, so the URI below is built from that same
                // table.
                if (id == -1)
                {
                    try
                    {
                        Cursor c = getContentResolver().query(external ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ? COLLATE NOCASE", new String[]{item.path_to_the_file}, null);
                        if (c.moveToFirst())
                            id = c.getLong(c.getColumnIndex("_id"));
                        c.close();
                        video = id != -1;
                    }
                    catch (Throwable ignored)
                    {
                    }
                }
                
                if (id == -1)
                {
                    ShowToast.showToast(getApplicationContext(), "Could not set this music as specified.");
                    return;
                }
                
                String contentUri = video ? ((external ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI).toString() + "/" + id) : ((external ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI).toString() + "/" + id);
                ContentValues values = new ContentValues();
                values.put("custom_ringtone", contentUri);
                // Writes the song's URI into the picked contact's custom_ringtone column.
                getContentResolver().update(uri, values, null, null);
                ShowToast.showToast(getApplicationContext(), "This music has been set as specified.");
                finish();
            }
            return;
        }
        
        // Any other code is a RingtoneManager type to set the song as the default tone for
        try
        {
            // The whole default-tone attempt sits in one try, so any Throwable leads to the
            // permission handling below. That includes the one setActualDefaultRingtoneUri raises
            // when the app may not write system settings. Without the service, nothing happens and
            // no message is shown.
            if (MusicService.musicService != null)
            {
                if (pos >= 0)
                {
                    SongItem item = MusicService.musicService.simpleAdapter3.getItem(pos);
                    boolean external = !item.path_to_the_file.startsWith("/system");
                    long id = -1;
                    boolean video = false;
                    
                    try
                    {
                        Cursor c = getContentResolver().query(external ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ? COLLATE NOCASE", new String[]{item.path_to_the_file}, null);
                        if (c.moveToFirst())
                            id = c.getLong(c.getColumnIndex("_id"));
                        c.close();
                    }
                    catch (Throwable ignored)
                    {
                    }
                    
                    if (id == -1)
                    {
                        try
                        {
                            Cursor c = getContentResolver().query(external ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI, new String[]{"_id"}, "_data = ? COLLATE NOCASE", new String[]{item.path_to_the_file}, null);
                            if (c.moveToFirst())
                                id = c.getLong(c.getColumnIndex("_id"));
                            c.close();
                            video = id != -1;
                        }
                        catch (Throwable ignored)
                        {
                        }
                    }
                    
                    if (id == -1)
                    {
                        ShowToast.showToast(getApplicationContext(), "Could not set this music as specified.");
                        return;
                    }
                    
                    Uri uri = video ? Uri.parse((external ? MediaStore.Video.Media.EXTERNAL_CONTENT_URI : MediaStore.Video.Media.INTERNAL_CONTENT_URI).toString() + "/" + id) : Uri.parse((external ? MediaStore.Audio.Media.EXTERNAL_CONTENT_URI : MediaStore.Audio.Media.INTERNAL_CONTENT_URI).toString() + "/" + id);
                    // The type chooses which default is replaced: the ringtone, the notification
                    // tone or the alarm tone.
                    RingtoneManager.setActualDefaultRingtoneUri(getApplicationContext(), type, uri);
                    ShowToast.showToast(getApplicationContext(), "This music has been set as specified.");
                    finish();
                }
                else ShowToast.showToast(getApplicationContext(), "Could not set this music as specified.");
            }
        }
        catch (Throwable ignored)
        {
            // A second failure after the settings detour shows a message and clears the flag, so
            // the next failure starts a new detour.
            if (tried)
            {
                ShowToast.showToast(this, "Could not set the tone as specified.");
                tried = false;
            }
            else
            {
                // Before Android 6.0 there is no per-app write-settings screen, so the failure is
                // only reported.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
                {
                    // Ask for the write-settings permission and retry with the same type when returning
                    ShowToast.showToast(getApplicationContext(), "Turn the switch on to give the necessary permission.");
                    // Using the type as the request code brings the settings screen's return back
                    // into this method with the same type, whatever the result code, so the
                    // attempt runs once more.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS, Uri.parse("package:" + getPackageName())), type);
                    tried = true;
                }
                else ShowToast.showToast(this, "Could not set the tone as specified.");
            }
        }
    }
    
    @Override
    protected void onPause()
    {
        super.onPause();
    }
    
   
}
