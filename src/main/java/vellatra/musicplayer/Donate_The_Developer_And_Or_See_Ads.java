/*
 * Shows a donation prompt as a full-width dialog whose key handlers consume every key event
 * without calling the superclass. The static field points to the live instance from onCreate until
 * that same instance is destroyed. The remind-later button posts a delayed Runnable that sends the
 * "Donate_The_Developer_And_Or_See_Ads" action to MusicService after 15 minutes, then closes the
 * dialog. The donate button opens Billing, and close just finishes.
 */
package vellatra.musicplayer;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ScrollView;
import android.widget.TextView;

public class Donate_The_Developer_And_Or_See_Ads extends General_Activity {


    TextView textView;
    ScrollView scrollView;
    float scrollStep=0;

    /**
     * onDestroy clears this only if it still refers to the instance being destroyed, so a newer
     * instance's reference survives an older one's destroy.
     */
    static Donate_The_Developer_And_Or_See_Ads donate_the_developer_and_or_see_ads_Activity;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        setContentView(R.layout.donate_the_developer_or_see_ad);

        // Created on the thread running onCreate, using that thread's looper; the reminder
        // Runnable is posted through it.
        handler = new Handler();

        textView = findViewById(R.id.textView2);

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);

        scrollStep = getResources().getDisplayMetrics().density * 31f;
        scrollView=findViewById(R.id.scrollView);
        View up=findViewById(R.id.up);
        View down=findViewById(R.id.down);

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

        donate_the_developer_and_or_see_ads_Activity = this;
        // This is reset each time the dialog is created.
        App.nextPurchaseTimeOccurred = false;

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(donate_the_developer_and_or_see_ads_Activity == this){
            donate_the_developer_and_or_see_ads_Activity = null;
        }
    }

    Handler handler;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true without calling super consumes every key down, including back;
        // onKeyLongPress below does the same for long presses.
        return true;
    }

    @Override
    public boolean onKeyLongPress(int keyCode, KeyEvent event) {
        return true;
    }

    public void onClick(View view) {
        switch(view.getId()){

            case R.id.remind_me_fifteen_minutes_later:
                final Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        Intent intent = new Intent(Donate_The_Developer_And_Or_See_Ads.this,MusicService.class).putExtra("action","Donate_The_Developer_And_Or_See_Ads");
                        startService(intent);
                    }
                };
                // 15 * 60 * 1000 = 900000 ms. Nothing here removes the Runnable when the activity
                // finishes, so it can still run after the dialog has closed.
                handler.postDelayed(runnable,15*60*1000);
                finish();
                break;

            case R.id.donate:
                // Unlike the other buttons, donate leaves this dialog open.
                startActivity(Billing.class);
                break;

            case R.id.close:
                finish();
                break;

        }
    }

}
