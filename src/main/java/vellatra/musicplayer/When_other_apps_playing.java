package vellatra.musicplayer;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public class When_other_apps_playing
	extends General_Activity
{
	/**
	 * Page overlap in pixels: 31 dp scaled by the display density. For example, at density 2.0 it
	 * is 62 px.
	 */
	private float scroll_step=0F;
	private ScrollView scrollView;
	private TextView volume_level_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		scroll_step = getResources().getDisplayMetrics().density * 31F;
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.when_other_apps_playing);
		
		scrollView = (ScrollView)findViewById(R.id.scrollView);
		volume_level_tv = (TextView)findViewById(R.id.volume_level);
		View up = findViewById(R.id.up);
		View down = findViewById(R.id.down);
		
		// The flags are checked in this order, so if several were stored as true, only the first
		// one found is marked. With none set, pause and resume is shown as chosen.
		if((boolean) Settings.get_as("continue_playing","b",false))
		{
			SetText.yes_no_set_text(findViewById(R.id.continue_playing),"yes");
			findViewById(R.id.yes1).setBackgroundColor(App.getColorFromResource(R.color.background));
		}
		else if((boolean) Settings.get_as("reduce_volume_only","b",false))
		{
			SetText.yes_no_set_text(findViewById(R.id.reduce_volume_only),"yes");
			findViewById(R.id.yes2).setBackgroundColor(App.getColorFromResource(R.color.background));
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			// The stored fraction is shown as a whole percent, truncated by the int cast; the
			// default 0.4 shows as 40.
			volume_level_tv.setText(""+(int)(((float)Settings.get_as("reduced_volume","f",0.4f)*100f)));
		}
		else if((boolean) Settings.get_as("pause_permanently","b",false))
		{
			SetText.yes_no_set_text(findViewById(R.id.stop_playback_permanently),"yes");
			findViewById(R.id.yes4).setBackgroundColor(App.getColorFromResource(R.color.background));
		}
		else
		{
			SetText.yes_no_set_text(findViewById(R.id.pause_playback_and_resume),"yes");
			findViewById(R.id.yes3).setBackgroundColor(App.getColorFromResource(R.color.background));
		}
		
		// This flag does not depend on the mode chosen above, so it is checked on its own.
		if((boolean) Settings.get_as("play_within_call","b",false))
		{
			SetText.yes_no_set_text(findViewById(R.id.play_within_call),"yes");
			findViewById(R.id.yes).setBackgroundColor(App.getColorFromResource(R.color.background));
		}
		
		// Scrolls by the visible height minus scroll_step, so consecutive pages overlap by that
		// much. For example, a 500 px view with a 62 px step moves 438 px. A positive offset moves
		// toward the end of the list.
		up.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				scrollView.smoothScrollBy(0,scrollView.getHeight()-(int)scroll_step);
			}
		}));
		
		down.setOnTouchListener(new RepeatedAction(new View.OnClickListener(){
			@Override
			public void onClick(View view)
			{
				// Mirror of the other scroll button: a negative offset of the same size moves
				// toward the top of the list.
				scrollView.smoothScrollBy(0,-scrollView.getHeight()+(int)scroll_step);
			}
		}));
		
		//окно на всю ширину, высота по содержимому
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	public void onClick(View view)
	{
		switch(view.getId())
		{
			// Digit keys and delete edit the typed percent through SetText. The text is only read
			// back and stored when okay_and_close is pressed.
			case R.id.one:SetText.setText(volume_level_tv,100,"1");break;
			case R.id.two:SetText.setText(volume_level_tv,100,"2");break;
			case R.id.three:SetText.setText(volume_level_tv,100,"3");break;
			case R.id.four:SetText.setText(volume_level_tv,100,"4");break;
			case R.id.five:SetText.setText(volume_level_tv,100,"5");break;
			case R.id.six:SetText.setText(volume_level_tv,100,"6");break;
			case R.id.seven:SetText.setText(volume_level_tv,100,"7");break;
			case R.id.eight:SetText.setText(volume_level_tv,100,"8");break;
			case R.id.nine:SetText.setText(volume_level_tv,100,"9");break;
			case R.id.zero:SetText.setText(volume_level_tv,100,"0");break;
			case R.id.delete:SetText.deleteText(volume_level_tv);break;
			case R.id.okay_and_close:
				// The typed value is saved only while reduce-volume-only is the stored mode; in
				// any other mode the okay button just closes the dialog.
				if((boolean) Settings.get_as("reduce_volume_only","b",false))
				{
					float reduced_volume=0.4f;
					// Parses the text as an integer percent and divides it by 100, so "25" gives
					// 0.25. Empty or non-numeric text throws before the assignment, which keeps
					// the 0.4 default.
					try{reduced_volume=Integer.valueOf(volume_level_tv.getText().toString());reduced_volume=reduced_volume/100f;}
					catch(Throwable e){}
					Settings.save_as("reduced_volume",reduced_volume,"f");
				}
				finish();
			break;
			// Each of the four mode buttons writes all three flags, so at most one of them is
			// true. It then highlights its own button and whitens the other three.
			case R.id.yes1:
				Settings.save_as("continue_playing",true,"b");
				Settings.save_as("reduce_volume_only",false,"b");
				Settings.save_as("pause_permanently",false,"b");
				SetText.yes_no_set_text(findViewById(R.id.continue_playing),"yes");
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				SetText.yes_no_set_text(findViewById(R.id.reduce_volume_only),"no");
				findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
				findViewById(R.id.container).setVisibility(View.GONE);
				SetText.yes_no_set_text(findViewById(R.id.stop_playback_permanently),"no");
				findViewById(R.id.yes4).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.pause_playback_and_resume),"no");
				findViewById(R.id.yes3).setBackgroundColor(Color.WHITE);
			break;
			case R.id.yes2:
				Settings.save_as("continue_playing",false,"b");
				Settings.save_as("reduce_volume_only",true,"b");
				Settings.save_as("pause_permanently",false,"b");
				SetText.yes_no_set_text(findViewById(R.id.continue_playing),"no");
				findViewById(R.id.yes1).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.reduce_volume_only),"yes");
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				findViewById(R.id.container).setVisibility(View.VISIBLE);
				// Shows the stored fraction, not text typed earlier, because typed text reaches
				// storage only through okay_and_close.
				volume_level_tv.setText(""+(int)(((float)Settings.get_as("reduced_volume","f",0.4f)*100f)));
				SetText.yes_no_set_text(findViewById(R.id.stop_playback_permanently),"no");
				findViewById(R.id.yes4).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.pause_playback_and_resume),"no");
				findViewById(R.id.yes3).setBackgroundColor(Color.WHITE);
			break;
			case R.id.yes3:
				Settings.save_as("continue_playing",false,"b");
				Settings.save_as("reduce_volume_only",false,"b");
				// All three flags are written false here, because pause and resume is the mode
				// with no flag set.
				Settings.save_as("pause_permanently",false,"b");
				SetText.yes_no_set_text(findViewById(R.id.continue_playing),"no");
				findViewById(R.id.yes1).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.reduce_volume_only),"no");
				findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
				findViewById(R.id.container).setVisibility(View.GONE);
				SetText.yes_no_set_text(findViewById(R.id.stop_playback_permanently),"no");
				findViewById(R.id.yes4).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.pause_playback_and_resume),"yes");
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
			break;
			case R.id.yes4:
				Settings.save_as("continue_playing",false,"b");
				Settings.save_as("reduce_volume_only",false,"b");
				Settings.save_as("pause_permanently",true,"b");
				SetText.yes_no_set_text(findViewById(R.id.continue_playing),"no");
				findViewById(R.id.yes1).setBackgroundColor(Color.WHITE);
				SetText.yes_no_set_text(findViewById(R.id.reduce_volume_only),"no");
				findViewById(R.id.yes2).setBackgroundColor(Color.WHITE);
				findViewById(R.id.container).setVisibility(View.GONE);
				SetText.yes_no_set_text(findViewById(R.id.stop_playback_permanently),"yes");
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				SetText.yes_no_set_text(findViewById(R.id.pause_playback_and_resume),"no");
				findViewById(R.id.yes3).setBackgroundColor(Color.WHITE);
			break;
			// Only the "yes" button carries the highlight for this setting, so the "no" branch
			// whitens "yes" rather than highlighting itself.
			case R.id.yes:
				SetText.yes_no_set_text(findViewById(R.id.play_within_call),"yes");
				view.setBackgroundColor(App.getColorFromResource(R.color.background));
				Settings.save_as("play_within_call",true,"b");
			break;
			case R.id.no:
				SetText.yes_no_set_text(findViewById(R.id.play_within_call),"no");
				findViewById(R.id.yes).setBackgroundColor(Color.WHITE);
				Settings.save_as("play_within_call",false,"b");
		}
	}
}
