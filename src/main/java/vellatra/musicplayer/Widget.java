package vellatra.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class Widget
	extends AppWidgetProvider
{
	/**
	 * Static, so it lasts as long as the process does. It is null until onEnabled runs and again
	 * after onDisabled, and onUpdate relies on onEnabled to set it first.
	 */
	static RemoteViews remoteView;

	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds)
	{
		super.onUpdate(context,appWidgetManager,appWidgetIds);
		// Called directly because the field starts out null in a new process, and onUpdate
		// dereferences it right after this. The null check in onEnabled makes a repeated call
		// free.
		onEnabled(context);
		
		//setTextViewText
		if(!TextUtils.isEmpty(MusicService.a))
			remoteView.setTextViewText(R.id.point_a,MusicService.a);
		if(!TextUtils.isEmpty(MusicService.b))
			remoteView.setTextViewText(R.id.point_b,MusicService.b);
		
		if(MusicService.current_song_item != null)
				remoteView.setTextViewText(R.id.textView,MusicService.current_song_item.filename);
		
		// The same RemoteViews is sent to every id passed in, so all instances of this widget show
		// the same state.
		appWidgetManager.updateAppWidget(appWidgetIds,remoteView);
	}
	
	/**
	 * Replaces remoteView with a fresh layout, which discards any text set earlier. It then wires
	 * each button to its intent; note that the stop intent goes to the pause button.
	 */
	static void update(Context context,PendingIntent point_a,PendingIntent point_b,PendingIntent play,PendingIntent stop,PendingIntent next,PendingIntent previous,PendingIntent forward,PendingIntent reverse,PendingIntent pending_intent)
	{
		remoteView = new RemoteViews(context.getPackageName(),R.layout.widget);//получаем разметку для виджета
		remoteView.setOnClickPendingIntent(R.id.point_a,point_a);
		remoteView.setOnClickPendingIntent(R.id.point_b,point_b);
		remoteView.setOnClickPendingIntent(R.id.play,play);
		remoteView.setOnClickPendingIntent(R.id.pause,stop);
		remoteView.setOnClickPendingIntent(R.id.next,next);
		remoteView.setOnClickPendingIntent(R.id.previous,previous);
		remoteView.setOnClickPendingIntent(R.id.forward,forward);
		remoteView.setOnClickPendingIntent(R.id.reverse,reverse);
		remoteView.setOnClickPendingIntent(R.id.textView,pending_intent);
	}
	
	@Override
	public void onEnabled(Context context)
	{
		if(remoteView==null)
		{
			PendingIntent point_a;
			PendingIntent point_b;
			PendingIntent play;
			PendingIntent stop;
			PendingIntent next;
			PendingIntent previous;
			PendingIntent forward;
			PendingIntent reverse;
			PendingIntent pending_intent;
			// From Android O, a widget click that starts a service uses getForegroundService;
			// earlier versions use getService. Distinct request codes (1–8 and 10) keep these
			// PendingIntents separate. Intents that differ only in their extras would otherwise
			// match, and FLAG_UPDATE_CURRENT would let one overwrite another's extras.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
			{
				// The point and bring-to-front intents carry their command under the
				// "MusicService.this" key, while the transport buttons use the "action" key.
				point_a=PendingIntent.getForegroundService(context,1,new Intent(context,MusicService.class).putExtra("MusicService.this","point_a"),PendingIntent.FLAG_UPDATE_CURRENT);
				point_b=PendingIntent.getForegroundService(context,2,new Intent(context,MusicService.class).putExtra("MusicService.this","point_b"),PendingIntent.FLAG_UPDATE_CURRENT);
				play=PendingIntent.getForegroundService(context,3,new Intent(context,MusicService.class).putExtra("action","play"),PendingIntent.FLAG_UPDATE_CURRENT);
				stop=PendingIntent.getForegroundService(context,4,new Intent(context,MusicService.class).putExtra("action","stop"),PendingIntent.FLAG_UPDATE_CURRENT);
				next=PendingIntent.getForegroundService(context,5,new Intent(context,MusicService.class).putExtra("action","next"),PendingIntent.FLAG_UPDATE_CURRENT);
				previous=PendingIntent.getForegroundService(context,6,new Intent(context,MusicService.class).putExtra("action","previous"),PendingIntent.FLAG_UPDATE_CURRENT);
				forward=PendingIntent.getForegroundService(context,7,new Intent(context,MusicService.class).putExtra("action","forward"),PendingIntent.FLAG_UPDATE_CURRENT);
				reverse=PendingIntent.getForegroundService(context,8,new Intent(context,MusicService.class).putExtra("action","reverse"),PendingIntent.FLAG_UPDATE_CURRENT);
				pending_intent=PendingIntent.getForegroundService(context,10,new Intent(context,MusicService.class).putExtra("MusicService.this","bring_app_to_front"),PendingIntent.FLAG_UPDATE_CURRENT);
			}
			else
			{
				point_a=PendingIntent.getService(context,1,new Intent(context,MusicService.class).putExtra("MusicService.this","point_a"),PendingIntent.FLAG_UPDATE_CURRENT);
				point_b=PendingIntent.getService(context,2,new Intent(context,MusicService.class).putExtra("MusicService.this","point_b"),PendingIntent.FLAG_UPDATE_CURRENT);
				play=PendingIntent.getService(context,3,new Intent(context,MusicService.class).putExtra("action","play"),PendingIntent.FLAG_UPDATE_CURRENT);
				stop=PendingIntent.getService(context,4,new Intent(context,MusicService.class).putExtra("action","stop"),PendingIntent.FLAG_UPDATE_CURRENT);
				next=PendingIntent.getService(context,5,new Intent(context,MusicService.class).putExtra("action","next"),PendingIntent.FLAG_UPDATE_CURRENT);
				previous=PendingIntent.getService(context,6,new Intent(context,MusicService.class).putExtra("action","previous"),PendingIntent.FLAG_UPDATE_CURRENT);
				forward=PendingIntent.getService(context,7,new Intent(context,MusicService.class).putExtra("action","forward"),PendingIntent.FLAG_UPDATE_CURRENT);
				reverse=PendingIntent.getService(context,8,new Intent(context,MusicService.class).putExtra("action","reverse"),PendingIntent.FLAG_UPDATE_CURRENT);
				pending_intent=PendingIntent.getService(context,10,new Intent(context,MusicService.class).putExtra("MusicService.this","bring_app_to_front"),PendingIntent.FLAG_UPDATE_CURRENT);
			}
			// Runs only on the first build, so later onUpdate calls reuse the same click wiring
			// and only change the texts.
			update(context,point_a,point_b,play,stop,next,previous,forward,reverse,pending_intent);
		}
	}
	
	@Override  
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		remoteView=null;
	}
}
