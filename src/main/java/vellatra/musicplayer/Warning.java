/*
 * Shows a full-width dialog whose message, button labels and button visibility all come from
 * extras of the launching intent. If the dialog is confirmed, it forwards the intent carried in
 * the "reply" extra. onCreate reads the extras and stores the reply in a field. onClick either
 * just closes the dialog or dispatches the stored reply and then closes it.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

public class Warning
	extends General_Activity
{
	private Intent intent;
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialogue_for_sd_card_write_access);
		
		TextView text_view = (TextView)findViewById(R.id.textView);
		text_view.setText(getIntent().getStringExtra("warning_message"));
		// Capitals are switched off only when the caller sets "text_not_all_caps"; otherwise the
		// layout's own setting stays.
		if(getIntent().getBooleanExtra("text_not_all_caps",false))text_view.setAllCaps(false);
		
		TextView choose_sd_usb = (TextView)findViewById(R.id.choose_sd_usb);
		if(getIntent().getBooleanExtra("hide_confirmation_text",false))
			choose_sd_usb.setVisibility(View.GONE);
		else
		{
			String text_for_confirmation_button = getIntent().getStringExtra("confirmation_button_text");
			// A missing or empty label leaves the layout's default text on the button.
			if(!TextUtils.isEmpty(text_for_confirmation_button))choose_sd_usb.setText(text_for_confirmation_button);
		}
		
		// Null when no "reply" extra was passed; confirming then only closes the dialog.
		intent = getIntent().getParcelableExtra("reply");
		
		TextView cancel = (TextView)findViewById(R.id.cancel);
		if(getIntent().getBooleanExtra("hide_cancel",false))
			cancel.setVisibility(View.GONE);
		else
		{
			String text_for_cancel_button = getIntent().getStringExtra("text_for_cancel");
			if(!TextUtils.isEmpty(text_for_cancel_button))cancel.setText(text_for_cancel_button);
		}
		
		//окно на всю ширину, высота по содержимому
		getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,WindowManager.LayoutParams.WRAP_CONTENT);
	}
	
	public void onClick(View view)
	{
		switch(view.getId())
		{
			case R.id.cancel:finish();break;
			case R.id.choose_sd_usb:
				if(intent!=null)
				{
					//"a" - activity, "b" - broadcast, иначе - service
					String type = intent.getStringExtra("type");
					// A missing "type" extra is handled like "s" or any unknown value: the reply
					// is started as a service.
					if(type!=null)
						switch(type)
						{
							case "a":startActivity(intent);break;
							case "b":sendBroadcast(intent);break;
							case "s":
							default:startService(intent);break;
						}
					else startService(intent);
				}
				finish();
			break;
		}
	}
}
