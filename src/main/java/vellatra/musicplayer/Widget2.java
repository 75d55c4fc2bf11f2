package vellatra.musicplayer;

import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.TextUtils;
import android.widget.RemoteViews;

public class Widget2
	extends AppWidgetProvider
{
	/**
	 * Separate from Widget.remoteView, so the two widget kinds are built and cleared
	 * independently; it is null before the first enable and after onDisabled.
	 */
	static RemoteViews remoteView2;
	
	@Override
	public void onUpdate(Context context,AppWidgetManager appWidgetManager,int[] appWidgetIds)
	{
		super.onUpdate(context,appWidgetManager,appWidgetIds);
		// Makes sure remoteView2 exists before it is used below, even in a freshly started
		// process.
		onEnabled(context);
		
		//setTextViewText
		if(!TextUtils.isEmpty(MusicService.a))
			remoteView2.setTextViewText(R.id.point_a,MusicService.a);
		if(!TextUtils.isEmpty(MusicService.b))
			remoteView2.setTextViewText(R.id.point_b,MusicService.b);
		
		if(MusicService.current_song_item != null)
		{
			remoteView2.setTextViewText(R.id.textView,MusicService.current_song_item.filename);
			try
			{
				// Any failure, including a null MusicService.musicService, is ignored and leaves any
				// earlier image in place. A song without a picture shows the layout's placeholder.
				Bitmap bitmap=MusicService.musicService.getAlbumImage(MusicService.current_song_item.path_to_the_file);
				if(bitmap!=null)
					remoteView2.setImageViewBitmap(R.id.album_art,bitmap);
				else remoteView2.setImageViewResource(R.id.album_art,R.drawable.app_icon);
			}
			catch(Throwable e){}
		}
		
		//при ошибке пересоздаём разметку без обложки и пробуем снова
		try
		{
			// enable replaces remoteView2 as a whole, so in the retry the point texts and the
			// image are gone; only the file name is set again.
			appWidgetManager.updateAppWidget(appWidgetIds,remoteView2);
		}
		catch(Throwable e)
		{
			enable(context);
			if(MusicService.current_song_item!=null)
				remoteView2.setTextViewText(R.id.textView,MusicService.current_song_item.filename);
			// The retry has no catch of its own, so a second failure is thrown out of onUpdate.
			appWidgetManager.updateAppWidget(appWidgetIds,remoteView2);
		}
	}
	
	/**
	 * Same wiring as Widget.update, applied to the widget2 layout; it discards any text or image
	 * set earlier.
	 */
	static void update(Context context,PendingIntent point_a,PendingIntent point_b,PendingIntent play,PendingIntent stop,PendingIntent next,PendingIntent previous,PendingIntent forward,PendingIntent reverse,PendingIntent pending_intent)
	{
		remoteView2 = new RemoteViews(context.getPackageName(),R.layout.widget2);//получаем разметку для виджета
		remoteView2.setOnClickPendingIntent(R.id.point_a,point_a);
		remoteView2.setOnClickPendingIntent(R.id.point_b,point_b);
		remoteView2.setOnClickPendingIntent(R.id.play,play);
		remoteView2.setOnClickPendingIntent(R.id.pause,stop);
		remoteView2.setOnClickPendingIntent(R.id.next,next);
		remoteView2.setOnClickPendingIntent(R.id.previous,previous);
		remoteView2.setOnClickPendingIntent(R.id.forward,forward);
		remoteView2.setOnClickPendingIntent(R.id.reverse,reverse);
		remoteView2.setOnClickPendingIntent(R.id.textView,pending_intent);
	}
	
	/**
	 * Builds unconditionally, unlike onEnabled, so the onUpdate retry always gets a fresh
	 * RemoteViews. Request codes and intents match those in Widget, so both providers wire their
	 * buttons to equal PendingIntents.
	 */
	private static void enable(Context context)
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
		// From Android O the foreground-service form is used, and before that plain getService.
		// The distinct request codes stop intents that differ only in extras from sharing one
		// PendingIntent.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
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
		update(context,point_a,point_b,play,stop,next,previous,forward,reverse,pending_intent);
	}
	
	@Override
	public void onEnabled(Context context)
	{
		// The guard keeps repeated onUpdate calls from rebuilding the views and losing the text
		// they already hold.
		if(remoteView2==null)enable(context);
	}
	
	@Override  
	public void onDisabled(Context context)
	{
		super.onDisabled(context);
		// The next onEnabled or onUpdate sees null and rebuilds the views from scratch.
		remoteView2=null;
	}
}
