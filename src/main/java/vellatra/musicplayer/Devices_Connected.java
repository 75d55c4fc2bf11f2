/*
 * Shows five yes/no settings about headset and Bluetooth connection events, each kept in Settings
 * under a fixed key. onCreate reads each stored boolean and, where it is true, marks the matching
 * yes button and info text. onClick writes each choice back at once, so there is no separate save
 * step and the okay button only closes. The bluetooth_disconnected choice also shows or hides the
 * container view. Every key defaults to false except don't_pause_if_headset_connected, which
 * defaults to true.
 */
package vellatra.musicplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;

public class Devices_Connected extends General_Activity {

    private ScrollView scrollView;
    /**
     * Overlap kept between pages, in pixels: 31 dp scaled by density, truncated to an int where it
     * is used.
     */
    private float scrollStep=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.when_devices_connected);
        scrollStep = getResources().getDisplayMetrics().density * 31f;

        scrollView=findViewById(R.id.scrollView);
        View up=findViewById(R.id.up);
        View down=findViewById(R.id.down);

        // One page per action: the viewport height less scrollStep, with a positive dy moving
        // toward the end of the content.
        up.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollBy(0,scrollView.getHeight() - (int)scrollStep);
            }
        }));

        down.setOnTouchListener(new RepeatedAction(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                scrollView.smoothScrollBy(0,-scrollView.getHeight() + (int)scrollStep);
            }
        }));

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        // Settings.get_as returns an Object, which is cast to Boolean here. Only the true case is
        // applied; for false, the info text and the yes background keep whatever the layout
        // defines.
        if((Boolean) Settings.get_as("headset_plug_in","b",false)){
            SetText.yes_no_set_text(findViewById(R.id.info),"Yes");
            findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
        }

        if((Boolean) Settings.get_as("headset_plug_out","b",false)){
            SetText.yes_no_set_text(findViewById(R.id.info1),"Yes");
            findViewById(R.id.yes1).setBackgroundColor(App.getColorFromResource(R.color.background));
        }

        if((Boolean) Settings.get_as("bluetooth_connected","b",false)){
            SetText.yes_no_set_text(findViewById(R.id.info2),"Yes");
            findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
        }

        if((Boolean) Settings.get_as("bluetooth_disconnected","b",false)){
            SetText.yes_no_set_text(findViewById(R.id.info3),"Yes");
            findViewById(R.id.yes3).setBackgroundColor(App.getColorFromResource(R.color.background));
            // The container is only ever made visible in onCreate, so when bluetooth_disconnected
            // is false it keeps its layout visibility.
            findViewById(R.id.container).setVisibility(View.VISIBLE);
        }

        // Unlike the four keys above, this one defaults to true, so it shows Yes when nothing has
        // been stored yet.
        if((Boolean) Settings.get_as("don't_pause_if_headset_connected","b",true)){
            SetText.yes_no_set_text(findViewById(R.id.info4),"Yes");
            findViewById(R.id.yes4).setBackgroundColor(App.getColorFromResource(R.color.background));
        }

    }

    /**
     * Each yes case sets the info text to Yes, highlights the clicked button itself and saves
     * true. Each no case sets No, resets the matching yes button to white and saves false. No code
     * here changes the color of a no button itself.
     */
    public void onClick(View view) {

        switch(view.getId()){
            case R.id.yes:
                SetText.yes_no_set_text(findViewById(R.id.info),"Yes");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                Settings.save_as("headset_plug_in",true,"b");
                break;

            case R.id.yes1:
                SetText.yes_no_set_text(findViewById(R.id.info1),"Yes");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                Settings.save_as("headset_plug_out",true,"b");
                break;

            case R.id.yes2:
                SetText.yes_no_set_text(findViewById(R.id.info2),"Yes");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                Settings.save_as("bluetooth_connected",true,"b");
                break;

            case R.id.yes3:
                SetText.yes_no_set_text(findViewById(R.id.info3),"Yes");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                Settings.save_as("bluetooth_disconnected",true,"b");
                // Visibility of the container follows the bluetooth_disconnected choice: visible
                // on yes here, and gone on no below.
                findViewById(R.id.container).setVisibility(View.VISIBLE);
                break;

            case R.id.yes4:
                SetText.yes_no_set_text(findViewById(R.id.info4),"Yes");
                view.setBackgroundColor(App.getColorFromResource(R.color.background));
                Settings.save_as("don't_pause_if_headset_connected",true,"b");
                break;

            case R.id.no:
                SetText.yes_no_set_text(findViewById(R.id.info),"No");
                findViewById(R.id.yes).setBackgroundColor(Color.parseColor("#ffffff"));
                Settings.save_as("headset_plug_in",false,"b");
                break;

            case R.id.no1:
                SetText.yes_no_set_text(findViewById(R.id.info1),"No");
                findViewById(R.id.yes1).setBackgroundColor(Color.parseColor("#ffffff"));
                Settings.save_as("headset_plug_out",false,"b");
                break;

            case R.id.no2:
                SetText.yes_no_set_text(findViewById(R.id.info2),"No");
                findViewById(R.id.yes2).setBackgroundColor(Color.parseColor("#ffffff"));
                Settings.save_as("bluetooth_connected",false,"b");
                break;

            case R.id.no3:
                SetText.yes_no_set_text(findViewById(R.id.info3),"No");
                findViewById(R.id.yes3).setBackgroundColor(Color.parseColor("#ffffff"));
                Settings.save_as("bluetooth_disconnected",false,"b");
                findViewById(R.id.container).setVisibility(View.GONE);
                break;

            case R.id.no4:
                SetText.yes_no_set_text(findViewById(R.id.info4),"No");
                findViewById(R.id.yes4).setBackgroundColor(Color.parseColor("#ffffff"));
                Settings.save_as("don't_pause_if_headset_connected",false,"b");
                break;

            // Every choice is already saved when it is clicked, so okay only closes the dialog.
            case R.id.okay_and_close:
                finish();
                break;

        }

    }

}
