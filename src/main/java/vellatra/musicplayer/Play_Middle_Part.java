/*
 * Dialog-sized screen that edits the settings for playing only the middle part of tracks: an
 * on/off switch, a start and end percentage, and a start-after and end-before time. A digit keypad
 * and a delete key edit whichever of the four fields is selected. Each key press rewrites that
 * field's text through SetText and saves the parsed value in Settings straight away. The selected
 * field is held in four static flags shared by all instances, so the choice survives reopening the
 * screen. On destroy the percentages are checked, the switch is turned off when every value is at
 * its default, and MusicService is sent an action.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

public class Play_Middle_Part extends General_Activity
{
	/**
	 * After any selection click exactly one of these four static flags is true. onCreate and every
	 * digit or delete case test them in the order start1, end1, start2, end2, so the first true
	 * one wins. Because they are static they keep the last selection for the next time the screen
	 * opens, and start1 is selected on first use.
	 */
	private static boolean start1 = true;
	private static boolean end1 = false;
	private static boolean start2 = false;
	private static boolean end2 = false;
	/**
	 * Text views for the four fields: start1_ and end1_ show percentages with a % suffix, and
	 * start2_ and end2_ show times formatted by GetTimeSize.getTime.
	 */
	private TextView start1_;
	private TextView end1_;
	private TextView start2_;
	private TextView end2_;
	/**
	 * Pixels of the previous page left in view after a page scroll, set in onCreate from 31 dp.
	 */
	private float scrollOverlap=0;
	private ScrollView scrollView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) 
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.play_middle_part_only);
		// Width fills the screen while height wraps the content, so the window is only as tall as
		// its layout.
		getWindow().setLayout(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT);
		
		// Converts 31 dp to pixels; at density 2.0 this gives 62 px.
		scrollOverlap = 31 * this.getResources().getDisplayMetrics().density;
		scrollView = findViewById(R.id.scrollView);
		final View up = findViewById(R.id.up);
		final View down = findViewById(R.id.down);
		up.setOnTouchListener(new RepeatedAction(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Scrolls forward by one visible height less the overlap. With a 500 px tall view
				// and a 62 px overlap it moves 438 px, so the bottom 62 px of the old page stay
				// visible at the top. The cast truncates the overlap before it is subtracted.
				scrollView.smoothScrollBy(0,scrollView.getHeight()-(int) scrollOverlap);
			}
		}));
		down.setOnTouchListener(new RepeatedAction(new OnClickListener() 
		{	
			@Override
			public void onClick(View v) 
			{
				// Same distance in the opposite direction, toward the top of the content.
				scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int) scrollOverlap); 
			}
		}));
		
		start1_ = findViewById(R.id.start1); 
		end1_ = findViewById(R.id.end1);
		start2_ = findViewById(R.id.start2);
		end2_ = findViewById(R.id.end2);
		
		// When the feature is already on, this shows the Yes state and the editable container;
		// otherwise the layout's initial state is left as it is.
		if((boolean)Settings.get_as("play_middle_part_only", "b", false))
		{
			findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
			SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
			findViewById(R.id.container).setVisibility(View.VISIBLE);
		}

		// These defaults (times 0, percentages 0 and 100) are the same ones onDestroy treats as no
		// trimming at all.
		int start_after_time = (int)Settings.get_as("play_middle_part_only_start_after_time", "i", 0);
		int end_before_time = (int)Settings.get_as("play_middle_part_only_end_before_time", "i", 0);
		int start_percentage = (int)Settings.get_as("play_middle_part_only_start_percentage", "i", 0);
		int end_percentage = (int)Settings.get_as("play_middle_part_only_end_percentage", "i", 100);	

		// Times are stored as converted by GetTimeSize.getMilliSeconds in onClick and are shown
		// back here through GetTimeSize.getTime.
		start2_.setText(GetTimeSize.getTime(start_after_time));
		end2_.setText(GetTimeSize.getTime(end_before_time));
		start1_.setText(start_percentage+"%");
		end1_.setText(end_percentage+"%");
		
		// Highlights only the remembered field; the other three keep the layout's background.
		if(start1) start1_.setBackgroundColor(App.getColorFromResource(R.color.background));
		else if(end1) end1_.setBackgroundColor(App.getColorFromResource(R.color.background));
		else if(start2) start2_.setBackgroundColor(App.getColorFromResource(R.color.background));
		else if(end2) end2_.setBackgroundColor(App.getColorFromResource(R.color.background));
	}
	
	/**
	 * Single handler for every button in the layout. Selection cases change which field is active,
	 * and digit and delete cases edit only the active field. Each edit is saved at once, so the
	 * values typed so far are kept however the screen is closed.
	 */
	public void onClick(View view)
	{
		switch(view.getId())
		{
			// Yes and No both save the switch and show or hide the container. No repaints the yes
			// view white because that view carries the highlight for the on state.
			case R.id.yes:
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				SetText.yes_no_set_text(findViewById(R.id.info), "Yes");
				Settings.save_as("play_middle_part_only", true, "b");
				findViewById(R.id.container).setVisibility(View.VISIBLE);
			break;
			case R.id.no:
				findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.info), "No");
				Settings.save_as("play_middle_part_only", false, "b");
				findViewById(R.id.container).setVisibility(View.GONE);
			break;
			// The active field's text is shortened by SetText and the returned text is parsed with
			// Integer.valueOf. A percentage is saved as is, and a time is saved after
			// GetTimeSize.getMilliSeconds.
			case R.id.delete:
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.deleteText(start1_, null, "%")), "i");
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.deleteText(end1_, null, "%")), "i");
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.delete_dynamic_time_text(start2_))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.delete_dynamic_time_text(end2_))), "i");
			break;
			// Each selection case paints the clicked view with the highlight color and the other
			// three white. It sets its own flag and clears the others, which keeps exactly one
			// flag true.
			case R.id.start1:
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				start1 = true;
				start2_.setBackgroundColor(Color.WHITE); 
				start2 = false;
				end1_.setBackgroundColor(Color.WHITE); 
				end1 = false;
				end2_.setBackgroundColor(Color.WHITE); 
				end2 = false;
			break;
			case R.id.end1:
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				end1 = true;
				start1_.setBackgroundColor(Color.WHITE); 
				start1 = false;
				start2_.setBackgroundColor(Color.WHITE); 
				start2 = false;
				end2_.setBackgroundColor(Color.WHITE); 
				end2 = false;
			break;
			case R.id.start2:
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				start2 = true;
				start1_.setBackgroundColor(Color.WHITE); 
				start1 = false;
				end1_.setBackgroundColor(Color.WHITE); 
				end1 = false;
				end2_.setBackgroundColor(Color.WHITE); 
				end2 = false;
			break;
			case R.id.end2:
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				end2 = true;
				start1_.setBackgroundColor(Color.WHITE); 
				start1 = false;
				start2_.setBackgroundColor(Color.WHITE); 
				start2 = false;
				end1_.setBackgroundColor(Color.WHITE); 
				end1 = false;
			break;
			// Digit keys zero to nine all follow this pattern. The digit string goes to SetText
			// for the active field, with 100 passed for a percentage field and 2000 for a time
			// field. The returned text is then parsed and saved under that field's key.
			case R.id.zero:
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "0", null, "%")) , "i");
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "0", null, "%")) , "i");
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "0"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "0"))), "i");
			break;
			case R.id.one:
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "1", null, "%")) , "i"); 
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "1", null, "%")) , "i"); 
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "1"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "1"))), "i");
			break;
			case R.id.two: 
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "2", null, "%")) , "i");
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "2", null, "%")) , "i");
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "2"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "2"))), "i");
			break;
			case R.id.three: 
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "3", null, "%")) , "i"); 
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "3", null, "%")) , "i"); 
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "3"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "3"))), "i");
			break;
			case R.id.four:
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "4", null, "%")) , "i");
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "4", null, "%")) , "i");
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "4"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "4"))), "i");
			break;
			case R.id.five:
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "5", null, "%")) , "i");
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "5", null, "%")) , "i");
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "5"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "5"))), "i");
			break;
			case R.id.six:
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "6", null, "%")) , "i"); 
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "6", null, "%")) , "i"); 
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "6"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "6"))), "i");
			break; 
			case R.id.seven:
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "7", null, "%")) , "i");
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "7", null, "%")) , "i");
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "7"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "7"))), "i");
			break;
			case R.id.eight: 
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "8", null, "%")) , "i"); 
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "8", null, "%")) , "i"); 
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "8"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "8"))), "i");
			break;
			case R.id.nine: 
				if(start1) Settings.save_as("play_middle_part_only_start_percentage", Integer.valueOf(SetText.setText(start1_, 100, "9", null, "%")) , "i");
				else if(end1) Settings.save_as("play_middle_part_only_end_percentage", Integer.valueOf(SetText.setText(end1_, 100, "9", null, "%")) , "i");
				else if(start2) Settings.save_as("play_middle_part_only_start_after_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(start2_, 2000, "9"))), "i");
				else if(end2) Settings.save_as("play_middle_part_only_end_before_time", GetTimeSize.getMilliSeconds(Integer.valueOf(SetText.set_dynamic_time_text(end2_, 2000, "9"))), "i");
			break; 
			// Only closes the screen: values were already saved on each key press, and the checks
			// run in onDestroy.
			case R.id.okay_and_close:
				finish();
			break;
		}
	}
	
	@Override
	protected void onDestroy()
	{
		// Runs whichever button closed the screen, so the checks below see whatever was saved
		// during editing.
		super.onDestroy();
		int start_percentage = (int)Settings.get_as("play_middle_part_only_start_percentage", "i", 0); 
		int end_percentage = (int)Settings.get_as("play_middle_part_only_end_percentage", "i", 100);	
		// An empty or reversed range falls back to the full range: start 60 with end 40, or 50
		// with 50, both become 0 and 100 and are saved.
		if(start_percentage >= end_percentage)
		{
			start_percentage = 0;
			end_percentage = 100;
			Settings.save_as("play_middle_part_only_start_percentage", start_percentage, "i");
			Settings.save_as("play_middle_part_only_end_percentage", end_percentage, "i");
		}
		// If the switch is on but every value is at its default (times 0, percentages 0 and 100,
		// possibly just reset above), the switch is saved as off.
		if((boolean)Settings.get_as("play_middle_part_only", "b", false))
		{
			int start_after_time = (int)Settings.get_as("play_middle_part_only_start_after_time", "i", 0); 
			int end_before_time = (int)Settings.get_as("play_middle_part_only_end_before_time", "i", 0); 
			if(start_after_time==0&&end_before_time==0&&start_percentage==0&&end_percentage==100) 
			Settings.save_as("play_middle_part_only", false, "b");
		}
		// The service gets the play_middle_part_only action in every case, after the settings
		// above have been finalised.
		startService(new Intent(this,MusicService.class).putExtra("action", "play_middle_part_only"));
	}
}
