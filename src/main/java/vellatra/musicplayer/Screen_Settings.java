/*
 * Lets the user choose screen brightness, keep-screen-on, screen timeout and orientation, either
 * once for both day and night or separately for each period. Each choice is written to the
 * Settings store under a shared key or a day/night key, depending on the "day_night_same" flag,
 * which is read again inside most handlers. onCreate reads the stored values and builds the
 * selection state. The onClick, onClick2 and onClick3 handlers then keep the fields
 * brightnessLevel, screen_on, current_screen_timeout, current_orientation and day in step with
 * what is stored. Timeout choices also write the system "screen_off_timeout" value. onPause puts
 * the original timeout back, onResume applies the stored timeout again, and onDestroy falls back
 * to shared mode when no per-period value was chosen.
 */
package vellatra.musicplayer;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A settings window whose buttons call onClick, onClick2 or onClick3, chosen by the view; those
 * methods are public and take a View, so they are reachable by name. Brightness changes only the
 * window attributes. The screen timeout is written to system settings and needs the write-settings
 * permission, which onActivityResult requests when a write fails.
 */
public class Screen_Settings extends Activity {

	private ScrollView scrollView; //used to scroll through screen
	/**
	 * Holds 31dp converted to pixels in onCreate, so each page scroll leaves that much of the
	 * previous page visible.
	 */
	private float scrollMargin = 0; //used to scroll through screen
	private TextView textView;
	/**
	 * Taken once from the window in onCreate; the brightness handlers change screenBrightness on
	 * this same object and pass it back to setAttributes.
	 */
	private WindowManager.LayoutParams layoutParams; //used for brightness
	/**
	 * A negative value means the window follows the system brightness; 0 to 1 is a custom level.
	 * The same field serves day, night or shared mode, and the key it is saved under is picked at
	 * each write.
	 */
	private float brightnessLevel = -1.0f; //used for brightness
	/**
	 * Mirrors the keep-screen-on choice so it can be copied into the other keys when the mode
	 * changes and again in onDestroy.
	 */
	private boolean screen_on = false; //used for screen
	/**
	 * Milliseconds of the timeout last chosen or loaded, or -10 when none; every processRequest
	 * variant sets it first.
	 */
	private int current_screen_timeout = -10; //current screen timeout, -10 when none is chosen
	/**
	 * Orientation code last chosen or loaded, or -1 for none; copied into stored keys when the
	 * mode changes.
	 */
	private int current_orientation = -1; //used for orientation
	/**
	 * Static so it survives this activity being recreated while the system permission screen is
	 * open; onActivityResult uses it to ask for the permission once and report failure on the
	 * second attempt.
	 */
	static boolean tried; //was the write settings permission already requested
	/**
	 * In separate mode, picks whether handlers write the day keys or the night keys; set in
	 * onCreate and by the day_time, night_time and no buttons.
	 */
	private boolean day; //is it currently day time in the app?
	/**
	 * Set at the start of onCreate and cleared in onDestroy, so it is non-null only while an
	 * instance is alive.
	 */
	static Screen_Settings screen_settings; //instance of this class
	/**
	 * Show the day and night start times; the digit and delete buttons edit whichever one belongs
	 * to the keypad that was pressed.
	 */
	private TextView day_time_,night_time_;
	/**
	 * Builds the screen from stored values, choosing the shared keys or the day/night keys by the
	 * "day_night_same" flag, then wires the scroll buttons and the held brightness buttons.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Published before anything else so other classes can reach this instance through the
		// static field.
		screen_settings = this;
		// Converts 31dp to pixels; at a density of 2.0 this gives 62 pixels.
		scrollMargin = 31 * getResources().getDisplayMetrics().density;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.screen_settings);
		scrollView = 	findViewById(R.id.scrollView);
		View down = findViewById(R.id.down);
		View up = findViewById(R.id.up);
		textView =  findViewById(R.id.level);//used for brightness
		day_time_= findViewById(R.id.day_time_text);
		night_time_= findViewById(R.id.night_time_text);
		// The same attribute object is kept for the brightness listeners defined further down.
		layoutParams = getWindow().getAttributes(); //used for brightness
		((View)findViewById(R.id.yes1)).setBackgroundColor(App.getColorFromResource(R.color.background)); //no screen timeout selected by default
		// The fallback is true, so the screen opens in shared mode when the flag has never been
		// saved.
		boolean same = (boolean)Settings.get_as("day_night_same","b",true); //text and decision to show orientation, interface brightness, screen always on and screen timeout
		
		// Each branch sets these when no custom orientation or brightness is stored; they decide,
		// after the branches, whether the default buttons get highlighted.
		boolean turn_off_orientation = false,turn_off_brightness = false;
		
		// Shared mode: only the plain keys are read, and the day/night time pickers stay hidden.
		if(same){ //use for both day and night
			((View)findViewById(R.id.yes)).setBackgroundColor(App.getColorFromResource(R.color.background));//selected yes
			int screen_time_out = -10; //default screen timeout

			//screen always on
			if((boolean)Settings.get_as("screen_always_stays_on","b",false))
			{//screen always on
				// Recorded so a later switch to separate mode copies this choice into the day or
				// night key.
				screen_on = true;
				((View)findViewById(R.id.container3)).setVisibility(View.VISIBLE); //screen_on and screen off views showing
				((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //screen off not selected
				SetText.yes_no_set_text(findViewById(R.id.info3),"No");
				SetText.yes_no_set_text(findViewById(R.id.screen_on),"yes");
				findViewById(R.id.yes5).setBackgroundColor(App.getColorFromResource(R.color.background)); //screen always on selected
				findViewById(R.id.container5).setVisibility(View.GONE); //screen timeout view hidden
				// The flag only keeps the screen on while this window is showing.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on while this activity is open
			}
			
			//orientation
			int orientation = (int)Settings.get_as("custom_orientation","i",-1); //did the user choose his own orientation?
			// Codes 0, 1, 6, 7, 8, 9 and 10 match the values of Android's
			// ActivityInfo.SCREEN_ORIENTATION_ constants for landscape, portrait, sensor
			// landscape, sensor portrait, reverse landscape, reverse portrait and full sensor; -1
			// means none was chosen.
			if(orientation>=0){ //turning from auto to a fixed orientation
				findViewById(R.id.container4).setVisibility(View.VISIBLE); //orientation view showing
				SetText.yes_no_set_text(findViewById(R.id.info1),"No");
				// Only highlights the stored option and records it in current_orientation; no
				// other option is reset.
				processOrientation(orientation);
				turn_off_orientation = false;
			}
			else turn_off_orientation = true;
			
			//brightness
			brightnessLevel = (float)Settings.get_as("custom_brightness_level","f",-1.0f); //did the user choose his own interface brightness?
			// A stored -1 or any other negative value leaves the window on system brightness.
			if(brightnessLevel>=0){//default brightness is -1 or below 0.
				// Shown as a truncated percentage, so a level of 0.75 displays "75".
				textView.setText(""+(int)(brightnessLevel*100));
				SetText.yes_no_set_text(findViewById(R.id.info),"no");
				findViewById(R.id.container2).setVisibility(View.VISIBLE); //brightness view showing
				// The local shadows the field, but both hold the same window attribute object, so
				// applying here also prepares the field for the listeners.
				WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
				layoutParams.screenBrightness = brightnessLevel;
				getWindow().setAttributes(layoutParams);
				turn_off_brightness = false;
			}
			else turn_off_brightness = true;
			
			// -10 is the fallback, so a missing key counts as no timeout.
			screen_time_out = (int)Settings.get_as("custom_screen_time_out","i",-10); //did the user choose his own screen timeout?
			//screen timeout
			if(screen_time_out>=0){ //default screen timeout is -10, also below 0
				// Only marks the option in the UI; the system timeout itself is written later by
				// onResume through processRequest3.
				processRequest(screen_time_out);
				
			}
			
		}else{ //use for either day or night
			
			// Start times and am/pm markers come back as stored strings, with 6:30 am and 7:00 pm
			// as fallbacks.
			String time1 = Settings.get("day_start_time","6:30");
			String am_pm = Settings.get("day_start_am_pm","am");
			
			String time2 = Settings.get("night_start_time","7:00");
			String am_pm2 = Settings.get("night_time_am_pm","pm");
			
			// Both period pickers are filled even though only one period is active, so either can
			// be edited.
			day_time_.setText(time1); ((TextView)findViewById(R.id.am_pm)).setText(am_pm);

			night_time_.setText(time2); ((TextView)findViewById(R.id.am_pm2)).setText(am_pm2);
			
			
			//set day status and brightness
			boolean day = MusicService.day = GetTimeSize.within_given_period(time1,am_pm,time2,am_pm2);
			
			
			//screen timeout
			int screen_time_out = -10; //default screen timeout
			
			// The local decides which period's keys are loaded, and the field is set in each
			// branch so later handlers write to the same period.
			if(day){
				this.day = true;
				((View)findViewById(R.id.day_time)).setBackgroundColor(App.getColorFromResource(R.color.background));
				//screen always on
				if((boolean)Settings.get_as("screen_day_always_stays_on","b",false))
				{//screen always on
					screen_on = true;
					((View)findViewById(R.id.container3)).setVisibility(View.VISIBLE); //screen_on and screen off views showing
					((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //screen off not selected
					SetText.yes_no_set_text(findViewById(R.id.info3),"No");
					SetText.yes_no_set_text(findViewById(R.id.screen_on),"yes");
					findViewById(R.id.yes5).setBackgroundColor(App.getColorFromResource(R.color.background)); //screen always on selected
					findViewById(R.id.container5).setVisibility(View.GONE); //screen timeout view hidden
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on while this activity is open
				}
				
				//orientation
				int orientation = (int)Settings.get_as("custom_day_orientation","i",-1); //did the user choose his own orientation?
				if(orientation>=0){ //turning from auto to a fixed orientation
					findViewById(R.id.container4).setVisibility(View.VISIBLE); //orientation view showing
					SetText.yes_no_set_text(findViewById(R.id.info1),"No");
					processOrientation(orientation);
					turn_off_orientation = false;
				}
				else turn_off_orientation = true;
				
				//brightness
				brightnessLevel = (float)Settings.get_as("custom_brightness_level_day_time","f",-1.0f); //did the user choose his own interface brightness?
				if(brightnessLevel>=0){//default brightness is -1 or below 0.
					textView.setText(""+(int)(brightnessLevel*100));
					SetText.yes_no_set_text(findViewById(R.id.info),"no");
					findViewById(R.id.container2).setVisibility(View.VISIBLE); //brightness view showing
					WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
					layoutParams.screenBrightness = brightnessLevel;
					getWindow().setAttributes(layoutParams);
					turn_off_brightness = false;
				}
				else turn_off_brightness = true;
				
				screen_time_out = (int)Settings.get_as("custom_day_screen_time_out","i",-10); //did the user choose his own screen timeout?
				
				if(screen_time_out>=0){ //default screen timeout is -10, also below 0
					processRequest(screen_time_out);
					
				}
				
				
			}else{
				// Night branch: same steps as the day branch, reading the night keys and
				// highlighting the night_time button.
				this.day = false;
				((View)findViewById(R.id.night_time)).setBackgroundColor(App.getColorFromResource(R.color.background));
				//screen always on
				if((boolean)Settings.get_as("screen_night_always_stays_on","b",false))
				{//screen always on
					screen_on = true;
					((View)findViewById(R.id.container3)).setVisibility(View.VISIBLE); //screen_on and screen off views showing
					((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //screen off not selected
					SetText.yes_no_set_text(findViewById(R.id.info3),"No");
					SetText.yes_no_set_text(findViewById(R.id.screen_on),"Yes");
					findViewById(R.id.yes5).setBackgroundColor(App.getColorFromResource(R.color.background)); //screen always on selected
					findViewById(R.id.container5).setVisibility(View.GONE); //screen timeout view hidden
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON); //keep the screen on while this activity is open
				}
				
				//orientation
				int orientation = (int)Settings.get_as("custom_night_orientation","i",-1); //did the user choose his own orientation?
				if(orientation>=0){ //turning from auto to a fixed orientation
					findViewById(R.id.container4).setVisibility(View.VISIBLE); //orientation view showing
					SetText.yes_no_set_text(findViewById(R.id.info1),"No");
					processOrientation(orientation);
					turn_off_orientation = false;
				}
				else turn_off_orientation = true;
				
				//brightness
				brightnessLevel = (float)Settings.get_as("custom_brightness_level_night_time","f",-1.0f); //did the user choose his own interface brightness?
				if(brightnessLevel>=0){//default brightness is -1 or below 0.
					textView.setText(""+(int)(brightnessLevel*100));
					SetText.yes_no_set_text(findViewById(R.id.info),"no");
					findViewById(R.id.container2).setVisibility(View.VISIBLE); //brightness view showing
					WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
					layoutParams.screenBrightness = brightnessLevel;
					getWindow().setAttributes(layoutParams);
					turn_off_brightness = false;
				}
				else turn_off_brightness = true;
				
				screen_time_out = (int)Settings.get_as("custom_night_screen_time_out","i",-10); //did the user choose his own screen timeout?
				
				if(screen_time_out>=0){ //default screen timeout is -10, also below 0
					processRequest(screen_time_out);
					
				}
				
				
			}
			
			
			// In separate mode the same-settings answer reads "no" and both period containers are
			// shown.
			SetText.yes_no_set_text(findViewById(R.id.night_time_same),"no");
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			findViewById(R.id.container1).setVisibility(View.VISIBLE);
			
		} 
		
		// Runs for both modes, after the branch has decided whether a custom orientation or
		// brightness exists.
		if(turn_off_orientation){
			findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background)); //default orientation selected
		}
		if(turn_off_brightness)	findViewById(R.id.yes4).setBackgroundColor(App.getColorFromResource(R.color.background)); //default brightness selected
		
		
		//scroll down by one page while held
		View.OnTouchListener repeatedAction = new RepeatedAction(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Scrolls by one viewport minus the margin; with a height of 800 and a
						// 62-pixel margin it moves 738 pixels.
						scrollView.smoothScrollBy(0, scrollView.getHeight() - (int) scrollMargin); //little margin to prevent the last line from being cut off
					}
				});
		up.setOnTouchListener(repeatedAction);


		//scroll up by one page while held
		View.OnTouchListener repeatedAction2 = new RepeatedAction(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// The negated amount scrolls toward the top by the same step.
						scrollView.smoothScrollBy(0, -scrollView.getHeight() + (int) scrollMargin);
					}
				});
		down.setOnTouchListener(repeatedAction2);
		
		
		// Passed only to the two brightness listeners; the scroll listeners use RepeatedAction's
		// one-argument form.
		int repeat_interval = 50; //repeat interval passed to RepeatedAction
		//increases the window brightness while held
		View.OnTouchListener repeat = new RepeatedAction(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						//window brightness only affects this app's window, not the system brightness
						
						brightnessLevel+=0.01f;
						// Each repeat adds 0.01, and the clamp stops at full brightness: 0.995
						// becomes 1.005 and is cut back to 1.0.
						if(brightnessLevel>1) brightnessLevel = 1.0f;
						
						// Reuses the field captured in onCreate, so no new attribute object is
						// built on each repeat.
						layoutParams.screenBrightness = brightnessLevel;
						Screen_Settings.this.getWindow().setAttributes(layoutParams);
						
						textView.setText(""+(int)(brightnessLevel*100));
						
						// The mode is read again on every step, so saves follow the current mode
						// even after it was changed on this screen.
						boolean same = (boolean)Settings.get_as("day_night_same","b",true); 
						if(same) Settings.save_as("custom_brightness_level",Float.valueOf(brightnessLevel),"f");
						else if(day)
							Settings.save_as("custom_brightness_level_day_time",Float.valueOf(brightnessLevel),"f");
						else Settings.save_as("custom_brightness_level_night_time",Float.valueOf(brightnessLevel),"f");
					}
				},
				repeat_interval);


		findViewById(R.id.increase).setOnTouchListener(repeat);

		//decreases the window brightness while held
		View.OnTouchListener repeat2 = new RepeatedAction(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {


						brightnessLevel-=0.01f;
						// Clamping at 0 keeps a held decrease from entering the negative range
						// that means system brightness.
						if(brightnessLevel<0) brightnessLevel = 0;
						
						layoutParams.screenBrightness = brightnessLevel;
						Screen_Settings.this.getWindow().setAttributes(layoutParams);
						
						textView.setText(""+(int)(brightnessLevel*100));

						boolean same = (boolean)Settings.get_as("day_night_same","b",true); 
						if(same) Settings.save_as("custom_brightness_level",Float.valueOf(brightnessLevel),"f");
						else if(day)
							Settings.save_as("custom_brightness_level_day_time",Float.valueOf(brightnessLevel),"f");
						else Settings.save_as("custom_brightness_level_night_time",Float.valueOf(brightnessLevel),"f");
					}
				},
				repeat_interval); //used to tap continuously

		// The pair of listeners saves after every step, so the stored level always matches what is
		// on screen.
		findViewById(R.id.decrease).setOnTouchListener(repeat2);
		// Full width and content height, so the window sizes to its content.
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);


	}


	/**
	 * Handles the brightness buttons, switching between shared and separate day/night mode, the
	 * time keypads with their am/pm buttons, picking which period to edit, and closing the screen.
	 */
	public void onClick(View view) {
		int id = view.getId();
			
			
			switch (id) {
			case R.id.no4://brightness
				// An early return keeps a second tap from replacing a custom level with the
				// current system brightness.
				if(((View)findViewById(R.id.container2)).getVisibility()==View.VISIBLE)  return; //this view was already showing
				
				SetText.yes_no_set_text(findViewById(R.id.info),"no");//custom brightness chosen
				findViewById(R.id.yes4).setBackgroundColor(Color.WHITE);
				findViewById(R.id.container2).setVisibility(View.VISIBLE); //show change brightness ui


				//start from the current system brightness
				boolean same = (boolean)Settings.get_as("day_night_same","b",true); 
				// The starting level is the current system brightness, saved under the shared, day
				// or night key to match the mode.
				if(same){//set brightness for both day and night
					try{ 
						// The system value is on a 0 to 255 scale, so 128 becomes about 0.502 and
						// shows as 50.
						int x = android.provider.Settings.System.getInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
						brightnessLevel = (float)x/255f;
						Settings.save_as("custom_brightness_level",Float.valueOf(brightnessLevel),"f");
					}catch (android.provider.Settings.SettingNotFoundException e) {
						// With no system value available, the custom level starts at full
						// brightness.
						brightnessLevel = 1.0f;
						Settings.save_as("custom_brightness_level",Float.valueOf(brightnessLevel),"f");
					}
				}
				else { //set brightness for either day or night
					if(day){//set brightness for day
						try{
							int x = android.provider.Settings.System.getInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
							brightnessLevel = (float)x/255f;
							Settings.save_as("custom_brightness_level_day_time",Float.valueOf(brightnessLevel),"f");
							
						}catch (android.provider.Settings.SettingNotFoundException e) { 
							brightnessLevel = 1.0f;
							Settings.save_as("custom_brightness_level_day_time",Float.valueOf(brightnessLevel),"f");
						}
					}else { //set brightness for night
						try{
							int x = android.provider.Settings.System.getInt(getContentResolver(),android.provider.Settings.System.SCREEN_BRIGHTNESS);
							brightnessLevel = (float)x/255f;
							Settings.save_as("custom_brightness_level_night_time",Float.valueOf(brightnessLevel),"f");
							
						}catch (android.provider.Settings.SettingNotFoundException e) {
							brightnessLevel = 1.0f;
							Settings.save_as("custom_brightness_level_night_time",Float.valueOf(brightnessLevel),"f");
						}
					}
				}
				//show and apply the brightness
				int percent = (int)(brightnessLevel*100);
				// The percentage is shown, then the level is applied to this window through the
				// shared attribute object.
				textView.setText(""+percent);
				layoutParams.screenBrightness = brightnessLevel;
				getWindow().setAttributes(layoutParams);
				
				return;
			// Goes back to system brightness: -1 is both stored and applied, because a negative
			// screenBrightness makes the window follow the system.
			case R.id.yes4: //brightness
				findViewById(R.id.container2).setVisibility(View.GONE); //hide change brightness ui
				//return to system brightness
				brightnessLevel = -1; 
				
				boolean same2= (boolean) Settings.get_as("day_night_same","b",true); //same brightness for both day and night
				// The -1 is written only to the key for the current mode or period, so the other
				// period keeps its own value.
				if(same2)	Settings.save_as("custom_brightness_level",Float.valueOf(brightnessLevel),"f");//set preference to -1
				else { //brightness for either day or night
					if(day)
						Settings.save_as("custom_brightness_level_day_time",Float.valueOf(brightnessLevel),"f");//set preference to -1 
					else Settings.save_as("custom_brightness_level_night_time",Float.valueOf(brightnessLevel),"f");//set preference to -1 
				}
				// Fresh attributes are fetched here instead of reusing the field; either way, this
				// window is updated first.
				WindowManager.LayoutParams layoutParams2 = getWindow().getAttributes();
				layoutParams2.screenBrightness = brightnessLevel;
				getWindow().setAttributes(layoutParams2);
				//set brightness for the main activity
				try {
					// The main activity's window is reset too; any exception from reaching it is
					// swallowed, so this choice still completes.
					layoutParams2 = MainActivity.mainActivity.getWindow().getAttributes();
					layoutParams2.screenBrightness = brightnessLevel;
					MainActivity.mainActivity.getWindow().setAttributes(layoutParams2);
				} catch (Throwable e) {
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); 
				SetText.yes_no_set_text(findViewById(R.id.info),"yes");
				return;
			// Switches from shared to separate mode and copies the current shared choices into
			// whichever period is active now.
			case R.id.no: //same and others
				boolean same1 = (boolean)Settings.get_as("day_night_same","b",true);
				// Already in separate mode, so nothing is done.
				if(!same1) return; //ignore as this view was closed.
				Settings.save_as("day_night_same",false,"b");  //Note this preference will be set to true later if no settings were changed for day time or night time
				
				// The time pickers are filled from storage, as in onCreate, since they were hidden
				// in shared mode.
				String time1 = Settings.get("day_start_time","6:30");
				String am_pm = Settings.get("day_start_am_pm","am");
				
				String time2 = Settings.get("night_start_time","7:00");
				String am_pm2 = Settings.get("night_time_am_pm","pm");
				day_time_.setText(time1); ((TextView)findViewById(R.id.am_pm)).setText(am_pm);

				night_time_.setText(time2); ((TextView)findViewById(R.id.am_pm2)).setText(am_pm2);
				
				//set day status and brightness
				boolean day_ = MusicService.day = GetTimeSize.within_given_period(time1,am_pm,time2,am_pm2);
				// Only the active period receives the shared values; the other period's keys keep
				// whatever they held.
				if(day_){
					day = true;
					((View)findViewById(R.id.day_time)).setBackgroundColor(App.getColorFromResource(R.color.background));//day time selected
					((View)findViewById(R.id.night_time)).setBackgroundColor(Color.WHITE);//night time unselected
					
					//apply values of settings currently applied to the both day and night
					Settings.save_as("screen_day_always_stays_on",Boolean.valueOf(screen_on),"b");
					// The fields hold what was loaded or chosen in shared mode, for example a
					// 60000 timeout, orientation 1 and brightness 0.4, and they become that
					// period's values.
					Settings.save_as("custom_day_screen_time_out",Integer.valueOf(current_screen_timeout),"i");
					Settings.save_as("custom_day_orientation",Integer.valueOf(current_orientation),"i");
					Settings.save_as("custom_brightness_level_day_time",Float.valueOf(brightnessLevel),"f");
					
				}else{
					day = false;
					((View)findViewById(R.id.night_time)).setBackgroundColor(App.getColorFromResource(R.color.background));//night time selected
					((View)findViewById(R.id.day_time)).setBackgroundColor(Color.WHITE);//day time unselected
					
					//apply values of settings currently applied to the both day and night
					Settings.save_as("screen_night_always_stays_on",Boolean.valueOf(screen_on),"b");
					Settings.save_as("custom_night_screen_time_out",Integer.valueOf(current_screen_timeout),"i");
					Settings.save_as("custom_night_orientation",Integer.valueOf(current_orientation),"i");
					Settings.save_as("custom_brightness_level_night_time",Float.valueOf(brightnessLevel),"f");
					
				}
				

				// Unselects the shared option and reveals the period pickers and time keypads.
				findViewById(R.id.yes).setBackgroundColor(Color.WHITE); //same settings for both day and night has just changed
				SetText.yes_no_set_text(findViewById(R.id.night_time_same),"no");
				findViewById(R.id.container).setVisibility(View.VISIBLE);
				findViewById(R.id.container1).setVisibility(View.VISIBLE);
				break;
			// Each digit button sits inside a CustomLayout keypad, and the keypad's id decides
			// whether the day or the night start time is edited.
			case R.id.six:
				CustomLayout buttons = (CustomLayout) view.getParent();
				int id_ = buttons.getId();

				switch (id_) {

				case R.id.day_time_number:

					// SetText builds the new text from the current text, the constant 1260 and the
					// digit; the result is read back from the view and saved as the start time
					// string.
					SetText.set_time_text(day_time_,1260,"6");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"6");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			// The remaining digit cases repeat the same steps with their own digit, and an unknown
			// parent keypad id changes nothing.
			case R.id.five:
				CustomLayout buttons1 = (CustomLayout) view.getParent();
				int id_1 = buttons1.getId();

				switch (id_1) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"5");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"5");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.four:
				CustomLayout buttons2 = (CustomLayout) view.getParent();
				int id_2 = buttons2.getId();

				switch (id_2) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"4");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"4");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.three:
				CustomLayout buttons3 = (CustomLayout) view.getParent();
				int id_3 = buttons3.getId();

				switch (id_3) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"3");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"3");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.two:
				CustomLayout buttons4 = (CustomLayout) view.getParent();
				int id_4 = buttons4.getId();

				switch (id_4) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"2");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"2");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.one:
				CustomLayout buttons5 = (CustomLayout) view.getParent();
				int id_5 = buttons5.getId();

				switch (id_5) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"1");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"1");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.zero:
				CustomLayout buttons6 = (CustomLayout) view.getParent();
				int id_6 = buttons6.getId();

				switch (id_6) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"0");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"0");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.nine:
				CustomLayout buttons7 = (CustomLayout) view.getParent();
				int id_7 = buttons7.getId();

				switch (id_7) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"9");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"9");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.eight:
				CustomLayout buttons8 = (CustomLayout) view.getParent();
				int id_8 = buttons8.getId();

				switch (id_8) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"8");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"8");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			case R.id.seven:
				CustomLayout buttons9 = (CustomLayout) view.getParent();
				int id_9 = buttons9.getId();

				switch (id_9) {

				case R.id.day_time_number:

					SetText.set_time_text(day_time_,1260,"7");
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.set_time_text(night_time_,1260,"7");
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}
				break;
			// Shown in upper case but saved in lower case, matching the "am"/"pm" fallbacks read
			// in onCreate.
			case R.id.am:

				((TextView)findViewById(R.id.am_pm)).setText("AM");
				Settings.save("day_start_am_pm",((TextView)findViewById(R.id.am_pm)).getText().toString().toLowerCase());
				break;
			case R.id.pm:

				((TextView)findViewById(R.id.am_pm)).setText("PM");
				Settings.save("day_start_am_pm",((TextView)findViewById(R.id.am_pm)).getText().toString().toLowerCase());
				break;
			// am2 and pm2 set the night start marker, stored under its own key.
			case R.id.am2:

				((TextView)findViewById(R.id.am_pm2)).setText("AM");
				Settings.save("night_time_am_pm",((TextView)findViewById(R.id.am_pm2)).getText().toString().toLowerCase());
				break;
			case R.id.pm2:

				((TextView)findViewById(R.id.am_pm2)).setText("PM");
				Settings.save("night_time_am_pm",((TextView)findViewById(R.id.am_pm2)).getText().toString().toLowerCase());
				break;
			// Same parent-keypad lookup as the digit buttons; SetText removes part of the text and
			// the result is saved.
			case R.id.delete:
				CustomLayout buttons10 = (CustomLayout) view.getParent();
				int id_10 = buttons10.getId();

				switch (id_10) {

				case R.id.day_time_number:

					SetText.delete_time_text(day_time_);
					Settings.save("day_start_time",day_time_.getText().toString());
					break;
				case R.id.night_time_number:

					SetText.delete_time_text(night_time_);
					Settings.save("night_start_time",night_time_.getText().toString());
					break;
				}



				break;
			// Makes day the period being edited and reloads all four day settings into the fields,
			// the window and the buttons.
			case R.id.day_time:

				((View)findViewById(R.id.day_time)).setBackgroundColor(App.getColorFromResource(R.color.background));
				((View)findViewById(R.id.night_time)).setBackgroundColor(Color.WHITE);
				
				day = true;
				
				//== brightness values ==
				float brightness2 = (float) Settings.get_as("custom_brightness_level_day_time","f",-1.0f);
				
				// Copied even when negative, so applying it below sends the window back to system
				// brightness when day has no custom level.
				brightnessLevel = brightness2;
				if(brightness2>=0){ //brightness has been set for day time
					
					int percent1 = (int)(brightness2*100);
					textView.setText(""+percent1);
				
					SetText.yes_no_set_text(findViewById(R.id.info),"no");
					findViewById(R.id.container2).setVisibility(View.VISIBLE); //show change brightness ui
					findViewById(R.id.yes4).setBackgroundColor(Color.WHITE);
					
					
				}
				else{
					
					//set brightness to default (-1)
					SetText.yes_no_set_text(findViewById(R.id.info),"Yes");
					findViewById(R.id.container2).setVisibility(View.GONE); //hide change brightness ui
					findViewById(R.id.yes4).setBackgroundColor(App.getColorFromResource(R.color.background)); 
				}
				
				layoutParams.screenBrightness = brightnessLevel;
				getWindow().setAttributes(layoutParams);
				
				
				//== screen always on values ==
				boolean on_always1 = (boolean)Settings.get_as("screen_day_always_stays_on","b",false);
				if(on_always1) //on always
				{
					screen_on = true;
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					SetText.yes_no_set_text(findViewById(R.id.screen_on),"yes");
					((View)findViewById(R.id.yes5)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
					((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //off
					SetText.yes_no_set_text(findViewById(R.id.info3),"No");
					findViewById(R.id.container3).setVisibility(View.VISIBLE); //show screen off ui
					findViewById(R.id.container5).setVisibility(View.GONE); //hide screen on ui
					
				}else{ //off always
					
					// Not always on: the timeout panel is shown again and the keep-on flag is
					// cleared from this window.
					screen_on = false;
					SetText.yes_no_set_text(findViewById(R.id.screen_on),"No"); ((View)findViewById(R.id.yes5)).setBackgroundColor(Color.WHITE); 
					findViewById(R.id.container5).setVisibility(View.VISIBLE); //show screen on ui
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					
				}
				
				//== screen timeout values ==
				boolean turn_off_timeout = !on_always1; //hide the screen timeout ui unless something is chosen
				try {
					int screen_time_out = (int)Settings.get_as("custom_day_screen_time_out","i",-10);
					// Writes the day timeout to system settings; any exception thrown here,
					// including from the write, is caught below.
					processRequest2(screen_time_out);
					if(screen_time_out>=0) { //screen time out applied for day time
						turn_off_timeout = false;
						SetText.yes_no_set_text(findViewById(R.id.screen_on),"No"); ((View)findViewById(R.id.yes5)).setBackgroundColor(Color.WHITE); 
						((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //off
						SetText.yes_no_set_text(findViewById(R.id.info3),"No");
						findViewById(R.id.container3).setVisibility(View.VISIBLE); //show screen off ui
						findViewById(R.id.container5).setVisibility(View.VISIBLE); //show screen on ui
					}
				} catch (Throwable e) {
					
					// On failure, every stored timeout is reset to -10 so none is applied again
					// later.
					current_screen_timeout = -10;
					
					//turn selected to none
					((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
					((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE); 
					
					//turn all to default
					Settings.save_as("custom_night_screen_time_out",Integer.valueOf(-10),"i");
					Settings.save_as("custom_day_screen_time_out",Integer.valueOf(-10),"i");
					Settings.save_as("custom_screen_time_out",Integer.valueOf(-10),"i");
					
				}
				// Neither always-on nor a timeout is chosen, so the timeout panel collapses and
				// its default answer is highlighted.
				if(turn_off_timeout) { //turn screen on timeout off
					

					findViewById(R.id.container3).setVisibility(View.GONE); //hide screen on timeout ui
					((View)findViewById(R.id.yes1)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
					SetText.yes_no_set_text(findViewById(R.id.info3),"Yes");
					
				}
				
				
				//orientation
				int orientation = (int)Settings.get_as("custom_day_orientation","i",-1);
				// Unlike processOrientation, this version also clears the highlight on every other
				// option, which is needed when switching between periods.
				processOrientation2(orientation);
				if(orientation >=0) //custom orientation applied
				{

					findViewById(R.id.container4).setVisibility(View.VISIBLE); //show orientation ui
					//set yes no to no
					SetText.yes_no_set_text(findViewById(R.id.info1),"No");
					((View)findViewById(R.id.yes2)).setBackgroundColor(Color.WHITE);
				}
				else {
					//set orientation to default (-1)
					((View)findViewById(R.id.yes2)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
					findViewById(R.id.container4).setVisibility(View.GONE); //hide orientation ui
					SetText.yes_no_set_text(findViewById(R.id.info1),"Yes");
				}
				
				break;
			// Same steps as day_time using the night keys; day is cleared so later choices save to
			// the night keys.
			case R.id.night_time:
				((View)findViewById(R.id.night_time)).setBackgroundColor(App.getColorFromResource(R.color.background));
				((View)findViewById(R.id.day_time)).setBackgroundColor(Color.WHITE);

				//== brightness values ==
				float brightness3 = (float) Settings.get_as("custom_brightness_level_night_time","f",-1.0f);
				day = false;
				brightnessLevel = brightness3;
				if(brightness3>=0){ //brightness has been set for night time
					
					int percent1 = (int)(brightness3*100);
					textView.setText(""+percent1);
					
					SetText.yes_no_set_text(findViewById(R.id.info),"no");
					findViewById(R.id.container2).setVisibility(View.VISIBLE); //show change brightness ui
					findViewById(R.id.yes4).setBackgroundColor(Color.WHITE);
					
					
				}
				else{
					
					//set brightness to default (-1)
					SetText.yes_no_set_text(findViewById(R.id.info),"Yes");
					findViewById(R.id.container2).setVisibility(View.GONE); //hide change brightness ui
					findViewById(R.id.yes4).setBackgroundColor(App.getColorFromResource(R.color.background)); 
				}
				
				layoutParams.screenBrightness = brightnessLevel;
				getWindow().setAttributes(layoutParams);
				
				
				//== screen always on values ==
				boolean on_always = (boolean)Settings.get_as("screen_night_always_stays_on","b",false);
				if(on_always) //on always
				{
					screen_on = true;
					getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					SetText.yes_no_set_text(findViewById(R.id.screen_on),"yes");
					((View)findViewById(R.id.yes5)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
					((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //off
					SetText.yes_no_set_text(findViewById(R.id.info3),"No");
					findViewById(R.id.container3).setVisibility(View.VISIBLE); //show screen off ui
					findViewById(R.id.container5).setVisibility(View.GONE); //hide screen on ui
					
				}else{ //off always
					
					screen_on = false;
					SetText.yes_no_set_text(findViewById(R.id.screen_on),"No"); ((View)findViewById(R.id.yes5)).setBackgroundColor(Color.WHITE); 
					findViewById(R.id.container5).setVisibility(View.VISIBLE); //show screen on ui
					getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
					
					
				}
				
				//== screen timeout values ==
				boolean turn_off_timeout1 = !on_always; //hide the screen timeout ui unless something is chosen
				try {
					
					int screen_time_out = (int)Settings.get_as("custom_night_screen_time_out","i",-10);
					// The night timeout is written to system settings here, failing the same way
					// as in the day case.
					processRequest2(screen_time_out);
					if(screen_time_out>=0){ //screen time out applied for night time
						turn_off_timeout1 = false;
						SetText.yes_no_set_text(findViewById(R.id.screen_on),"No"); ((View)findViewById(R.id.yes5)).setBackgroundColor(Color.WHITE); 
						((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //off
						SetText.yes_no_set_text(findViewById(R.id.info3),"No");
						findViewById(R.id.container3).setVisibility(View.VISIBLE); //show screen off ui
						findViewById(R.id.container5).setVisibility(View.VISIBLE); //show screen on ui
					}
					
				} catch (Throwable e) { 
					
					//turn selected to none
					((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE); 
					((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE); 
					
					current_screen_timeout = -10;
					
					//turn all to default
					Settings.save_as("custom_night_screen_time_out",Integer.valueOf(-10),"i");
					Settings.save_as("custom_day_screen_time_out",Integer.valueOf(-10),"i");
					Settings.save_as("custom_screen_time_out",Integer.valueOf(-10),"i");
					
				}
				if(turn_off_timeout1) { //turn screen on timeout off
					
					
					findViewById(R.id.container3).setVisibility(View.GONE); //hide screen on timeout ui
					((View)findViewById(R.id.yes1)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
					SetText.yes_no_set_text(findViewById(R.id.info3),"Yes");
					
				}
				
				//orientation
				int orientation_ = (int)Settings.get_as("custom_night_orientation","i",-1);
				processOrientation2(orientation_);
				if(orientation_ >=0) //custom orientation applied
				{
					
					findViewById(R.id.container4).setVisibility(View.VISIBLE); //show orientation ui
					//set yes no to no
					SetText.yes_no_set_text(findViewById(R.id.info1),"No");
					((View)findViewById(R.id.yes2)).setBackgroundColor(Color.WHITE);
				}
				else {
					//set orientation to default (-1)
					((View)findViewById(R.id.yes2)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
					findViewById(R.id.container4).setVisibility(View.GONE); //hide orientation ui
					SetText.yes_no_set_text(findViewById(R.id.info1),"Yes");
				}
				
				break;

			// Switches back to shared mode: the current choices become the shared values and every
			// per-period key is reset.
			case R.id.yes:
				//yes, use same for both day and night time
				boolean same3 = (boolean)Settings.get_as("day_night_same","b",false);
				if(same3) return; //ignore as this view was closed
				Settings.save_as("day_night_same",true,"b");
				
				// Whatever the active period held becomes the shared brightness.
				Settings.save_as("custom_brightness_level",Float.valueOf(brightnessLevel),"f");
				
				
				Settings.save_as("screen_always_stays_on",Boolean.valueOf(screen_on),"b");
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				SetText.yes_no_set_text(findViewById(R.id.night_time_same),"yes");
				findViewById(R.id.container).setVisibility(View.GONE);
				findViewById(R.id.container1).setVisibility(View.GONE);
				
				// Any pending MusicService.brightness task is removed from the secondary thread's
				// handler.
				MusicService.secondary_thread_handler.removeCallbacks(MusicService.brightness); //end brightness callback from applying brightness
				
				// The fields hold the active period's choices, so those become the shared timeout
				// and orientation.
				Settings.save_as("custom_screen_time_out",Integer.valueOf(current_screen_timeout),"i");
				Settings.save_as("custom_orientation",Integer.valueOf(current_orientation),"i");
				
				
				
				//turn off day and night settings
				//screen
				Settings.save_as("screen_day_always_stays_on",Boolean.valueOf(false),"b");
				// Per-period keys are reset to the values onDestroy treats as unset: false, -10,
				// -1 and -1.
				Settings.save_as("custom_day_screen_time_out",Integer.valueOf(-10),"i");
				//orientation
				Settings.save_as("custom_day_orientation",Integer.valueOf(-1),"i");
				//brightness
				Settings.save_as("custom_brightness_level_day_time",Float.valueOf(-1),"f");
				
				//screen
				Settings.save_as("screen_night_always_stays_on",Boolean.valueOf(false),"b");
				Settings.save_as("custom_night_screen_time_out",Integer.valueOf(-10),"i");
				//orientation
				Settings.save_as("custom_night_orientation",Integer.valueOf(-1),"i");
				//brightness
				Settings.save_as("custom_brightness_level_night_time",Float.valueOf(-1),"f");
				
				break;

			// Closing triggers onPause and onDestroy, which restore the timeout and may merge the
			// modes.
			case R.id.okay_and_close:
				finish();
				break;

			}

	}


	/**
	 * Clears the static instance. In separate mode, if neither period has any custom value, it
	 * returns to shared mode. It then queues the brightness task again.
	 */
	@Override
	protected void onDestroy() {
		
		screen_settings = null;
		super.onDestroy();
		
		boolean same = (boolean)Settings.get_as("day_night_same","b",true);
		// The checks below are nested, so want_to_go ends up true only when every pair
		// (brightness, always-on, orientation, timeout) is unset for both periods.
		if(!same){ //go back to the same settings for day and night if nothing was chosen for either
		
			boolean want_to_go2 = true;
			//check for brightness
			float brightness1 = (float) Settings.get_as("custom_brightness_level_day_time","f",-1.0f);
			float brightness2 = (float) Settings.get_as("custom_brightness_level_night_time","f",-1.0f);
			// A level of 0 counts as set, so only negative levels for both periods allow the
			// merge.
			if(brightness1 >=0 ||  brightness2 >=0 ) want_to_go2 = false;

			boolean want_to_go = false;
			if(want_to_go2){ 
				
				
				//check for screen always on
				boolean day = (boolean)Settings.get_as("screen_day_always_stays_on","b",false);
				boolean night = (boolean)Settings.get_as("screen_night_always_stays_on","b",false);
				// Both always-on flags must be false to continue.
				if(!day && !night) want_to_go = true;
				if(want_to_go){
					

					//check for orientation
					want_to_go = false;
					int  day2 = (int)Settings.get_as("custom_day_orientation","i",-1);
					int  night2 = (int)Settings.get_as("custom_night_orientation","i",-1);
					// Orientation codes below 0 mean none, so -1 for both periods passes.
					if(day2<0 && night2<0) want_to_go = true;
					
					if(want_to_go){
						
						
						
						//check for screen time out
						want_to_go = false;
						int day_time_out = (int)Settings.get_as("custom_day_screen_time_out","i",-10);
						int night_time_out = (int)Settings.get_as("custom_night_screen_time_out","i",-10);
						// Timeouts below 0 mean none, so -10 for both periods passes.
						if(day_time_out<0 && night_time_out<0) want_to_go = true;
						
						
					
					} 
					
				}
				
			}
			
			if(want_to_go)  {
				
				
				// Because the merge happens only when both levels are negative, the night value
				// written here is itself negative.
				Settings.save_as("day_night_same",true,"b");
				//night time brightness is used for both
				Settings.save_as("custom_brightness_level",Float.valueOf(brightness2),"f");
				// The fields copy what this screen last loaded or chose, so the shared keys get
				// those values.
				Settings.save_as("screen_always_stays_on",Boolean.valueOf(screen_on),"b");
				Settings.save_as("custom_screen_time_out",Integer.valueOf(current_screen_timeout),"i");
				Settings.save_as("custom_orientation",Integer.valueOf(current_orientation),"i");
			}
		}
		// Removing first leaves one queued copy of the task; any exception, for example if the
		// handler is not ready, is ignored.
		try{
			//apply the brightness again
			MusicService.secondary_thread_handler.removeCallbacks(MusicService.brightness); //end brightness callback from applying brightness
			MusicService.secondary_thread_handler.post(MusicService.brightness);
		}catch(Throwable e){}
	}



	/**
	 * Handles the keep-screen-on answers, the timeout panel answers and the seven timeout options.
	 */
	public void onClick2(View view) {
		int id = view.getId();
			
			
			switch(id){
			// Always on replaces any timeout: the timeout panel hides and the stored timeout is
			// set to -10 for the active mode or period.
			case R.id.yes5:
				SetText.yes_no_set_text(findViewById(R.id.screen_on),"yes");
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); 
				
				findViewById(R.id.container5).setVisibility(View.GONE); //hide screen on timeout ui
				
				
				boolean same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same){
					Settings.save_as("screen_always_stays_on",Boolean.valueOf(true),"b");
					Settings.save_as("custom_screen_time_out",Integer.valueOf(-10),"i"); //there is no more screen timeout
				}
				else {
					
					if(day){
						Settings.save_as("screen_day_always_stays_on",Boolean.valueOf(true),"b");
						Settings.save_as("custom_day_screen_time_out",Integer.valueOf(-10),"i"); //there is no more screen timeout
					}else{
						Settings.save_as("screen_night_always_stays_on",Boolean.valueOf(true),"b");
						Settings.save_as("custom_night_screen_time_out",Integer.valueOf(-10),"i"); //there is no more screen timeout
					}

				}
				// The window keeps the screen on right away, and the field records the choice for
				// mode switches.
				getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				screen_on = true;
				try {
					// -10 falls into the default case, which restores the original system timeout
					// if one was saved and clears the highlights; failures are ignored.
					processRequest2(-10);
				} catch (Throwable e) {
					
				}
				break;
			// Only the always-on choice is turned off; any stored timeout is left as it is.
			case R.id.no5:
				screen_on = false;
				SetText.yes_no_set_text(findViewById(R.id.screen_on),"No"); findViewById(R.id.yes5).setBackgroundColor(Color.WHITE); 
				findViewById(R.id.container5).setVisibility(View.VISIBLE); //show screen on timeout ui
				
				
				boolean same1 = (boolean)Settings.get_as("day_night_same","b",true);
				if(same1){
					Settings.save_as("screen_always_stays_on",Boolean.valueOf(false),"b");
				}
				else { 
					//reset values of day or night 
					if(day)	Settings.save_as("screen_day_always_stays_on",Boolean.valueOf(false),"b");
					else Settings.save_as("screen_night_always_stays_on",Boolean.valueOf(false),"b");
				}
				getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
				break;
			// Only reveals the timeout options; nothing is stored until one of them is picked.
			case R.id.no1:
				findViewById(R.id.container3).setVisibility(View.VISIBLE); //show screen off timeout ui
				((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.info3),"No");
				break;
			// Chooses no timeout and no always-on: both are reset in storage for the active mode
			// or period, and the system timeout is restored.
			case R.id.yes1:
				findViewById(R.id.container3).setVisibility(View.GONE); //hide screen off timeout ui 
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); 
				SetText.yes_no_set_text(findViewById(R.id.info3),"Yes");
				
				boolean same2 = (boolean)Settings.get_as("day_night_same","b",true);
				if(same2){
					Settings.save_as("screen_always_stays_on",Boolean.valueOf(false),"b");
					Settings.save_as("custom_screen_time_out",Integer.valueOf(-10),"i"); //there is no more screen timeout
				}
				else { 
					//reset values of day or night 
					if(day){
						Settings.save_as("screen_day_always_stays_on",Boolean.valueOf(false),"b");
						Settings.save_as("custom_day_screen_time_out",Integer.valueOf(-10),"i"); //there is no more screen timeout
					}else{
						Settings.save_as("screen_night_always_stays_on",Boolean.valueOf(false),"b");
						Settings.save_as("custom_night_screen_time_out",Integer.valueOf(-10),"i"); //there is no more screen timeout
					}
				}
				SetText.yes_no_set_text(findViewById(R.id.screen_on),"No"); findViewById(R.id.yes5).setBackgroundColor(Color.WHITE); 
				findViewById(R.id.container5).setVisibility(View.VISIBLE); //show screen on timeout ui
				try {
					processRequest2(-10);
				} catch (Throwable e) {

				}
				// The field is updated last, after the stored values and the system timeout.
				screen_on = false;
				break;
			// Each option passes its length in milliseconds as the request code, so 15000 is 15
			// seconds and 1800000 is 30 minutes; onActivityResult then applies and stores it.
			case R.id.fifteen_seconds:
				onActivityResult(15000, 0, null);
				break;
			case R.id.one_minute:
				onActivityResult(60000, 0, null);
				break;
			case R.id.five_minutes:
				onActivityResult(300000, 0, null);
				break;
			case R.id.two_minutes:
				onActivityResult(120000, 0, null);
				break;
			case R.id.thirty_minutes:
				onActivityResult(1800000, 0, null);
				break;
			case R.id.thirty_seconds:
				onActivityResult(30000, 0, null);
				break;
			case R.id.ten_minutes:
				onActivityResult(600000, 0, null);
				break;
			}
	}


	/**
	 * Serves both the direct calls from onClick2 and the return from the write-settings screen. In
	 * both, requestCode carries the timeout in milliseconds.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		 
		 
		try{
			// The write comes first, so the choice is stored only if it succeeded; on failure the
			// catch below runs instead.
			processRequest2(requestCode);
			
			
			boolean same = (boolean)Settings.get_as("day_night_same","b",true);
			// The key follows the mode and the active period, as in the other handlers.
			if(same) Settings.save_as("custom_screen_time_out",Integer.valueOf(requestCode),"i");
			else {
				
				if(day) Settings.save_as("custom_day_screen_time_out",Integer.valueOf(requestCode),"i");
				
				else Settings.save_as("custom_night_screen_time_out",Integer.valueOf(requestCode),"i");
			}

		}catch(Throwable e){
			
			// A failure after the permission screen was already shown reports the error and clears
			// the flag, so the next attempt can open the screen again.
			if (tried) {
				ShowToast.showToast(this, "Could not write to system settings.");
				tried = false;

			} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) { //redirect to settings
				
				ShowToast.showToast(getApplicationContext(), "Turn the switch on to give the necessary permission.");
				
				// Android 6 and later let the user grant write-settings access on a system screen;
				// the package URI opens the entry for this app.
				Intent settings = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
				Uri uri = Uri.parse("package:" + getPackageName());
				settings.setData(uri);
				// Passing the timeout as the request code means that returning from the screen
				// calls onActivityResult again with the same value, which retries the write.
				startActivityForResult(settings, requestCode);
				tried = true;
			} 
			else {
				// Below Android 6 there is no such screen, so only the message is shown.
				ShowToast.showToast(this, "Could not write to system settings.");
			

			}
		}
	}

    /**
     * Highlights the option for the given code and whitens all six others; any other value, such
     * as -1, whitens all seven.
     */
    private void processOrientation2(int orientation) {
        // Recorded before any UI work, so later mode switches copy this code.
        current_orientation = orientation;
        switch (orientation) {

        case 0: //landscape
			findViewById(R.id.landscape).setBackgroundColor(App.getColorFromResource(R.color.background)); //landscape selected
			findViewById(R.id.portrait).setBackgroundColor(Color.WHITE);//portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
			findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
			findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
			break;

		case 1: //portrait
			findViewById(R.id.portrait).setBackgroundColor(App.getColorFromResource(R.color.background)); //portrait selected
			findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
			findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
			findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
			break;
		case 6: //sensor landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(App.getColorFromResource(R.color.background)); //sensor landscape selected
			findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
			findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
			findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
			break;
		case 7: //sensor portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(App.getColorFromResource(R.color.background)); //sensor portrait
			findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
			findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
			findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
			break;
		case 8: //reverse landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(App.getColorFromResource(R.color.background)); //reverse landscape
			findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
			findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
			findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
			break;
		case 9: //reverse portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(App.getColorFromResource(R.color.background)); //reverse portrait
			findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
			findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
			findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
			break;
		case 10: //auto rotate
			findViewById(R.id.auto_rotate).setBackgroundColor(App.getColorFromResource(R.color.background)); //auto rotate 
			findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
			findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
			break;
		default: //nothing selected
			findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
			findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
			findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
		}
    }

    /**
     * Highlights only the option for the code, as onCreate needs; other options are left untouched
     * and unknown codes change nothing.
     */
    private void processOrientation(int orientation) {
        current_orientation = orientation;
        switch (orientation) {

        case 0: //landscape
			findViewById(R.id.landscape).setBackgroundColor(App.getColorFromResource(R.color.background)); //landscape
			
			break;

		case 1: //portrait
			findViewById(R.id.portrait).setBackgroundColor(App.getColorFromResource(R.color.background)); //portrait
			
			break;
		case 6: //sensor landscape
			findViewById(R.id.sensor_landscape).setBackgroundColor(App.getColorFromResource(R.color.background)); //sensor landscape
			
			break;
		case 7: //sensor portrait
			findViewById(R.id.sensor_portrait).setBackgroundColor(App.getColorFromResource(R.color.background)); //sensor portrait
			
			break;
		case 8: //reverse landscape
			findViewById(R.id.reverse_landscape).setBackgroundColor(App.getColorFromResource(R.color.background)); //reverse landscape
			
			break;
		case 9: //reverse portrait
			findViewById(R.id.reverse_portrait).setBackgroundColor(App.getColorFromResource(R.color.background)); //reverse portrait
		
			break;
		case 10: //auto rotate
			findViewById(R.id.auto_rotate).setBackgroundColor(App.getColorFromResource(R.color.background)); //auto rotate 
			
			break;
		default:
			break;
		}

    }

	


	
    //applies the screen timeout to the system settings and updates the ui
    private void processRequest2(int requestCode) {
        // Set before the system write, so the field holds the requested value even when the write
        // throws.
        current_screen_timeout = requestCode;
        // Only the seven offered lengths write to system settings; each one highlights its own
        // option, whitens the rest and shows a short label such as 1m.
        switch (requestCode) {
        case 60000:
            // -10 means no original value is saved yet, so the system timeout is read and kept
            // only on the first override; later changes keep that first value.
            if (MusicService.default_screen_timeout == -10)
                MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
            // Writing a system setting needs the write-settings permission, and without it this
            // call throws, which the callers catch.
            android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode); ((View)findViewById(R.id.one_minute)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("1m");
            break; 
        case 120000:
            if (MusicService.default_screen_timeout == -10)
                MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
            android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode); ((View)findViewById(R.id.two_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("2m");
            break; 
        case 300000:
            if (MusicService.default_screen_timeout == -10)
                MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
            android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode); ((View)findViewById(R.id.five_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("5m");
            break; 
        case 600000:
            if (MusicService.default_screen_timeout == -10)
                MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
            android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode); ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("10m");
            break; 
        case 15000:
            if (MusicService.default_screen_timeout == -10)
                MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
            android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode); ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("15s");
            break; 
        case 1800000:
            if (MusicService.default_screen_timeout == -10)
                MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
            android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode); ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("30m");
            break; 
        case 30000:
            if (MusicService.default_screen_timeout == -10)
                MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
            android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode); ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("30s");
            break; 

        // Any other value, such as -10, restores the saved original and marks it unsaved again, so
        // the next override captures a new original.
        default:
            // Only a positive saved value is restored, so the -10 marker or a failed read never
            // reaches system settings.
            if (MusicService.default_screen_timeout > 0) {
                android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", MusicService.default_screen_timeout);
                MusicService.default_screen_timeout = -10;
            }
			//turn selected to none
			((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE); 
			((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE); 
			((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE); 
			((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE); 
			((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE); 
			((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE); 
			((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE); 
	        ((TextView)findViewById(R.id.time)).setText("00");
	        break; 
        }
    }
    
  //used by onCreate, only updates the ui
    private void processRequest(int requestCode) {
        // Used by onCreate: it touches only the UI and never writes system settings, so a missing
        // permission cannot fail here.
        current_screen_timeout = requestCode;
        // A stored timeout implies the screen is not simply left at default, so the timeout panel
        // is shown and its default answer unselected.
        findViewById(R.id.container3).setVisibility(View.VISIBLE); //show screen off timeout ui
        ((View)findViewById(R.id.yes1)).setBackgroundColor(Color.WHITE); //set screen always on status
        SetText.yes_no_set_text(findViewById(R.id.info3),"No");
        
        // Unknown lengths leave every option as it was.
        switch (requestCode) {
        case 15000:
           
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("15s");
            break; 
        case 30000:
            
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("30s");
            break; 
        case 60000:
           
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("1m");
            break; 
        case 120000:
           
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("2m");
            break;
        case 300000:
            
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("5m");
            break;
        case 600000:
           
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("10m");
            break; 
        case 1800000:
            
            ((View)findViewById(R.id.thirty_minutes)).setBackgroundColor(App.getColorFromResource(R.color.background)); 
            ((View)findViewById(R.id.fifteen_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.thirty_seconds)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.one_minute)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.two_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.five_minutes)).setBackgroundColor(Color.WHITE);
            ((View)findViewById(R.id.ten_minutes)).setBackgroundColor(Color.WHITE);
            ((TextView)findViewById(R.id.time)).setText("30m");
            break;
        default:
            break; 
        }
    }

  //used by onResume, only applies the system setting
	private void processRequest3(int requestCode) {
		// Used by onResume: it applies the stored timeout to the system without touching views,
		// saving the original the first time, as processRequest2 does.
		current_screen_timeout = requestCode;
		switch (requestCode) {
		case 60000:
			if (MusicService.default_screen_timeout == -10)
				MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
			android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode);
			break; 
		case 120000:
			if (MusicService.default_screen_timeout == -10)
				MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
			android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode);
			break; 
		case 300000:
			if (MusicService.default_screen_timeout == -10)
				MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
			android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode);
			break; 
		case 600000:
			if (MusicService.default_screen_timeout == -10)
				MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
			android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode);
			break; 
		case 15000:
			if (MusicService.default_screen_timeout == -10)
				MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
			android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode);
			break; 
		case 1800000:
			if (MusicService.default_screen_timeout == -10)
				MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
			android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode);
			break; 
		case 30000:
			if (MusicService.default_screen_timeout == -10)
				MusicService.default_screen_timeout = android.provider.Settings.System.getInt(getContentResolver(), "screen_off_timeout", -10);
			android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", requestCode);
			break; 

		// Restores the original when one was saved; called with a negative value from onResume in
		// separate mode.
		default:
			if (MusicService.default_screen_timeout > 0) {
				android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", MusicService.default_screen_timeout);
				MusicService.default_screen_timeout = -10;
			}
			
			break; 
		}
	}

	/**
	 * Handles the orientation answers and the seven orientation options, saving each code under
	 * the key for the current mode or period.
	 */
	public void onClick3(View view) {
		int id = view.getId();


			switch(id){
			// Back to no custom orientation: -1 is stored and all option highlights are cleared.
			case R.id.yes2://orientation
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				findViewById(R.id.container4).setVisibility(View.GONE); //hide orientation ui
				SetText.yes_no_set_text(findViewById(R.id.info1),"Yes");
				findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
				findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
				findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
				findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
				findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
				findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
				findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 

				boolean same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(-1),"i"); //there is no more custom orientation
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(-1),"i"); //there is no more custom orientation
					else Settings.save_as("custom_night_orientation",Integer.valueOf(-1),"i"); //there is no more custom orientation
				}
				current_orientation = -1;
				break;
			// Only reveals the options; nothing is stored until one is picked.
			case R.id.no2:
				findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
				findViewById(R.id.container4).setVisibility(View.VISIBLE);
				SetText.yes_no_set_text(findViewById(R.id.info1),"No");
				break;
			// Each option stores its code, highlights itself, whitens the other six and sets
			// current_orientation to the same code.
			case R.id.landscape:
				same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(0),"i");
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(0),"i");
					else Settings.save_as("custom_night_orientation",Integer.valueOf(0),"i");
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); //landscape selected
				findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
				findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
				findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
				findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
				findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
				findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate
				current_orientation = 0;
				break;
			case R.id.portrait:
				same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(1),"i");
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(1),"i");
					else Settings.save_as("custom_night_orientation",Integer.valueOf(1),"i");
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); //portrait selected
				findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
				findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
				findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
				findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
				findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
				findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
				current_orientation = 1;
				break;
			case R.id.sensor_landscape:
				same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(6),"i");
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(6),"i");
					else Settings.save_as("custom_night_orientation",Integer.valueOf(6),"i");
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); //sensor landscape selected
				findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
				findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
				findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
				findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
				findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
				findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
				current_orientation = 6;
				break;
			case R.id.sensor_portrait:
				same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(7),"i");
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(7),"i");
					else Settings.save_as("custom_night_orientation",Integer.valueOf(7),"i");
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); //sensor portrait selected
				findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
				findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
				findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
				findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
				findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
				findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
				
				
				current_orientation = 7;
				break;
			case R.id.reverse_landscape:
				same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(8),"i");
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(8),"i");
					else Settings.save_as("custom_night_orientation",Integer.valueOf(8),"i");
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); //reverse landscape selected
				findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
				findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
				findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
				findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
				findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
				findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
				current_orientation = 8;
				break;
			case R.id.reverse_portrait:
				same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(9),"i");
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(9),"i");
					else Settings.save_as("custom_night_orientation",Integer.valueOf(9),"i");
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); //reverse portrait selected
				findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
				findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
				findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
				findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
				findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape
				findViewById(R.id.auto_rotate).setBackgroundColor(Color.WHITE); //auto rotate 
				current_orientation = 9;
				break;
			case R.id.auto_rotate:
				same = (boolean)Settings.get_as("day_night_same","b",true);
				if(same) Settings.save_as("custom_orientation",Integer.valueOf(10),"i");
				else {
					if(day)
						Settings.save_as("custom_day_orientation",Integer.valueOf(10),"i");
					else Settings.save_as("custom_night_orientation",Integer.valueOf(10),"i");
				}
				view.setBackgroundColor(App.getColorFromResource(R.color.background)); //auto rotate 
				findViewById(R.id.portrait).setBackgroundColor(Color.WHITE); //portrait
				findViewById(R.id.reverse_portrait).setBackgroundColor(Color.WHITE); //reverse portrait
				findViewById(R.id.sensor_portrait).setBackgroundColor(Color.WHITE); //sensor portrait
				findViewById(R.id.landscape).setBackgroundColor(Color.WHITE); //landscape
				findViewById(R.id.reverse_landscape).setBackgroundColor(Color.WHITE); //reverse landscape
				findViewById(R.id.sensor_landscape).setBackgroundColor(Color.WHITE); //sensor landscape

				current_orientation = 10;
				break;
			}

	} 


	/**
	 * Applies the stored timeout to system settings again each time the screen comes forward,
	 * since onPause restores the original.
	 */
	@Override
	protected void onResume() {
			// A failed first call is retried once, so an exception from the second call is not
			// caught.
			try {
				super.onResume();
			} catch (Throwable e) {
				
				super.onResume();
			}
		
		try{
			boolean same = (boolean)Settings.get_as("day_night_same","b",true);
			
			// Shared mode applies only a stored non-negative value; separate mode passes the value
			// as is, and a negative one restores the original.
			if(same){
			
			int x =  (int)Settings.get_as("custom_screen_time_out","i",-10);
			if(x>=0) processRequest3(x);
			
			} else {
				
				if(day){
				
					int x =  (int)Settings.get_as("custom_day_screen_time_out","i",-10);
					processRequest3(x);
				
				} else{
					
					int x =  (int)Settings.get_as("custom_night_screen_time_out","i",-10);
					processRequest3(x);
					
				} 
			}
		} catch (Throwable e) {
			// Any failure, such as missing permission, resets every stored timeout to -10 so it is
			// not tried again.
			Settings.save_as("custom_night_screen_time_out",Integer.valueOf(-10),"i");
			Settings.save_as("custom_day_screen_time_out",Integer.valueOf(-10),"i");
			Settings.save_as("custom_screen_time_out",Integer.valueOf(-10),"i");
			
		}
	} 
	
	/**
	 * Puts the original system timeout back as soon as the screen loses focus, so the custom
	 * timeout is in force only while this screen is in front.
	 */
	@Override
	protected void onPause() {
	    
		super.onPause();  
		//revert to default value immediately
		if (MusicService.default_screen_timeout > 0) {
			
			// If restoring fails, all stored timeouts are reset to -10 and the saved original is
			// left unchanged.
			try {
				android.provider.Settings.System.putInt(getContentResolver(), "screen_off_timeout", MusicService.default_screen_timeout);
				MusicService.default_screen_timeout = -10;
			} catch (Throwable e) {
				Settings.save_as("custom_night_screen_time_out",Integer.valueOf(-10),"i");
				Settings.save_as("custom_day_screen_time_out",Integer.valueOf(-10),"i");
				Settings.save_as("custom_screen_time_out",Integer.valueOf(-10),"i");
				
			}

		}
		
	}
	
	/**
	 * Android 8 and later restrict starting background services, so service starts from this
	 * activity go through startForegroundService there and through the normal start below.
	 */
	@Override
	public ComponentName startService(Intent service) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
			return startForegroundService(service);
		} else {
			return super.startService(service);
		}
	}

}
