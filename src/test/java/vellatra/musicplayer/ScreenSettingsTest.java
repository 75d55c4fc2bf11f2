/*
 * Robolectric tests drive the app through Host, which starts the main screen, clicks views by id
 * on whatever screen is on top, advances the clock, and keeps the intents sent outside the app in
 * Host.outside. Each test then checks what the clicks produced: window attributes, texts, toasts,
 * stored preferences or recorded intents. Some tests turn on static switches of App and reset them
 * in a finally block, because statics outlive a test in this process. The nested App subclass
 * installs a second package with its own preferences before the app's own onCreate runs, and one
 * test selects it through @Config. The last test measures the custom layouts directly, without
 * clicks.
 */
package vellatra.musicplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.File;
import java.time.Duration;
import java.util.Calendar;

/** Screen settings, about, the donation prompt and billing, the licence check, store and share, settings import, Warning. */
@RunWith(RobolectricTestRunner.class)
public class ScreenSettingsTest {

    // ---- one test a job ----

    @Test
    public void the_day_or_night_profile_reaches_the_main_screen() {
        MainActivity main = Host.start();
        // The system brightness is set before the dialog opens so the own-brightness choice has
        // 102 to take; 102/255 is 0.4, the value the window's screenBrightness is later checked
        // against.
        android.provider.Settings.System.putInt(Host.app.getContentResolver(), android.provider.Settings.System.SCREEN_BRIGHTNESS, 102);
        Host.click(R.id.options_for_all);
        Host.click(R.id.brightness);
        Host.click(R.id.no); // separate day and night settings (start times 6:30 am and 7:00 pm)
        Host.click(R.id.no4); // own brightness for the period the clock is in: the system's 102/255
        Host.click(R.id.day_time);
        Host.click(R.id.no2);
        Host.click(R.id.landscape);
        Host.click(R.id.night_time);
        Host.click(R.id.no2);
        Host.click(R.id.portrait);
        Host.click(R.id.okay_and_close);
        // The expected orientation follows the real clock: the minute of the day is compared with
        // 6:30 (390) and 19:00 (1140); 14:05 gives 845, a day minute, so landscape (0) is
        // expected, while 20:00 gives 1200 and portrait (1).
        Calendar now = Calendar.getInstance();
        int minute = now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
        boolean day = minute >= 6 * 60 + 30 && minute < 19 * 60;
        assertEquals(day ? 0 : 1, main.getRequestedOrientation());
        assertEquals(0.4f, main.getWindow().getAttributes().screenBrightness, 0.001f);
    }

    @Test
    public void about_shows_english_or_bengali_and_more_or_less() {
        Host.start();
        Host.click(R.id.options_for_all);
        Host.click(R.id.about_the_app_developer);
        // The about screen is fetched after the click opens it, and its heading and info views are
        // kept so the same views can be checked across the language and info taps.
        AboutTheDeveloper about = Host.newest(AboutTheDeveloper.class);
        TextView heading = about.findViewById(R.id.textView2), info = about.findViewById(R.id.info);
        Host.click(R.id.bengali);
        assertEquals(about.getString(R.string.about_the_developer_bengali), heading.getText().toString());
        // Each tap on info switches its label between the two texts, and the first tap also hides
        // the heading.
        Host.click(R.id.info);
        assertEquals(View.GONE, heading.getVisibility());
        assertEquals("Know more", info.getText().toString());
        Host.click(R.id.info);
        assertEquals("Know less", info.getText().toString());
        Host.click(R.id.english);
        assertEquals(about.getString(R.string.about_the_developer_english), heading.getText().toString());
    }

    @Test
    public void the_donation_prompt_comes_daily_and_again_after_remind_me_and_billing_stays_unpaid() {
        Host.start();
        // One simulated day with the main screen open is enough to bring the donation screen on
        // top.
        Host.advance(Duration.ofDays(1));
        assertTrue(Host.top_activity() instanceof Donate_The_Developer_And_Or_See_Ads);
        Host.click(R.id.remind_me_fifteen_minutes_later);
        assertFalse(Host.top_activity() instanceof Donate_The_Developer_And_Or_See_Ads);
        // The reminder waits exactly fifteen minutes before the donation screen returns.
        Host.advance(Duration.ofMinutes(15));
        assertTrue(Host.top_activity() instanceof Donate_The_Developer_And_Or_See_Ads);
        // No purchase completes in the test's billing, so donating ends in the failure toast,
        // leaves the donation screen open and stores no next purchase time.
        Host.click(R.id.donate);
        assertEquals("The payment was not completed.", ListsTest.toast());
        assertTrue(Host.top_activity() instanceof Donate_The_Developer_And_Or_See_Ads);
        assertFalse(App.sharedPreferences.contains("nextPurchaseTime"));
    }

    @Test
    public void the_licence_check_refuses_and_the_app_closes() {
        // The finally block restores the static flag even when an assertion fails; otherwise every
        // later test in the process would start a licence-checking build.
        App.verify_licence = true; // a build that checks its licence
        try {
            assertEquals(null, Host.start()); // no main screen stays open
            assertEquals("The licence could not be verified.", ListsTest.toast());
            assertEquals(null, Host.top());
            assertEquals(null, Host.service()); // the player ends too, with its notification
            // The shadow notification manager counts posted notifications; zero shows the player's
            // notification went away with the service.
            assertEquals(0, shadowOf(Host.app.getSystemService(android.app.NotificationManager.class)).size());
        } finally {
            App.verify_licence = false;
        }
    }

    @Test
    public void options_open_the_store_page_and_share_the_app() {
        // A non-null handler marks the ad build; it is reset right after the click, since only the
        // click needs it.
        App.handler_for_ad_service = new Handler(Looper.getMainLooper()); // the build with ads offers the paid version
        try {
            Host.start();
            Host.click(R.id.options_for_all);
            Host.click(R.id.buy_the_paid_version);
        } finally {
            App.handler_for_ad_service = null;
        }
        // The last recorded outside intent is the one the latest click sent.
        Intent store = Host.outside.get(Host.outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.example.musicplayer", store.getDataString());
        Host.click(R.id.share_this_app);
        // The recorded intent wraps the ACTION_SEND intent in EXTRA_INTENT, as a chooser does, so
        // it is unwrapped before checking.
        Intent send = Host.outside.get(Host.outside.size() - 1).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("https://play.google.com/store/apps/details?id=vellatra.musicplayer", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The free version is on the device, with settings of its own, before this app first starts. */
    public static class WithFreeVersion extends App {
        /**
         * Builds a package record for the free version with a data directory beside this app's,
         * registers it with the shadow package manager so createPackageContext can find it, writes
         * its "Settings" preferences, and only then runs the app's own onCreate so startup finds
         * them.
         */
        @Override
        public void onCreate() {
            PackageInfo free = new PackageInfo();
            free.packageName = "created_by_example_dev.musicplayer.ad";
            free.applicationInfo = new ApplicationInfo();
            free.applicationInfo.packageName = free.packageName;
            // The data directory sits next to this app's own, giving the free package's
            // preferences file a path of its own.
            free.applicationInfo.dataDir = new File(getDataDir().getParentFile(), free.packageName).getPath();
            shadowOf(getPackageManager()).installPackage(free);
            try {
                // commit writes synchronously, so the values are on disk before super.onCreate
                // reads them.
                createPackageContext(free.packageName, 0).getSharedPreferences("Settings", 0).edit()
                        .putInt("forward", 5000).putLong("nextPurchaseTime", Long.MAX_VALUE).commit();
            } catch (Exception e) {
                // createPackageContext throws a checked exception that onCreate cannot declare, so
                // it is rethrown unchecked.
                throw new RuntimeException(e);
            }
            super.onCreate();
        }
    }

    @Test
    @Config(application = WithFreeVersion.class)
    public void the_first_start_takes_the_free_versions_settings_but_not_its_donation_schedule() {
        MainActivity main = Host.start();
        // The free version's forward of 5000 ms shows as "5s", proving the setting came across,
        // while its nextPurchaseTime of Long.MAX_VALUE must stay behind.
        assertEquals("5s", ((TextView) main.findViewById(R.id.forward_time)).getText().toString());
        assertFalse(App.sharedPreferences.contains("nextPurchaseTime"));
    }

    @Test
    public void sort_info_shows_the_warning_with_its_one_button() {
        Host.start();
        Host.click(R.id.options_for_all);
        Host.click(R.id.sort_songs);
        Host.click(R.id.info);
        // The info tap opens the Warning screen, which is reused here with a single button.
        Warning warning = Host.newest(Warning.class);
        assertTrue(((TextView) warning.findViewById(R.id.textView)).getText().toString().startsWith("Note: Sorting a list multiple times"));
        // The choose_sd_usb button carries "Got it" and cancel is GONE; tapping the button returns
        // to the sort screen.
        assertEquals("Got it", ((TextView) warning.findViewById(R.id.choose_sd_usb)).getText().toString());
        assertEquals(View.GONE, warning.findViewById(R.id.cancel).getVisibility());
        Host.click(R.id.choose_sd_usb);
        assertTrue(Host.top_activity() instanceof Sort_Songs);
    }

    // ---- faults in the rules and branches ----

    @Test
    public void a_turned_main_screen_applies_the_shared_profile_itself() {
        // A landscape profile is set for everyone, then the main screen is rebuilt; the new
        // instance must apply the profile itself, since the settings dialog is already closed.
        Host.start();
        Host.click(R.id.options_for_all);
        Host.click(R.id.brightness);
        Host.click(R.id.no2);
        Host.click(R.id.landscape);
        Host.click(R.id.okay_and_close);
        // Each live main screen is recreated, as a rotation would do; screens already gone are
        // skipped.
        for (Host.Screen screen : Host.screens)
            if (!screen.gone && screen.controller.get() instanceof MainActivity) screen.controller.recreate(); // the main screen turns
        // Pending messages run before the newest main screen is checked for landscape (0).
        Host.pump();
        assertEquals(0, Host.newest(MainActivity.class).getRequestedOrientation());
    }

    @Test
    @Config(instrumentedPackages = "vellatra.musicplayer") // the app reads the device's clock
    public void a_day_period_over_midnight_holds_the_hours_before_its_end() {
        // Only the hour is set, so the time is 16:MM; when that is not later than the current
        // shadow time it moves a day ahead, so 17:30 now gives 16:30 tomorrow.
        Calendar four_pm = Calendar.getInstance();
        four_pm.setTimeInMillis(org.robolectric.shadows.ShadowSystem.currentTimeMillis());
        four_pm.set(Calendar.HOUR_OF_DAY, 16);
        if (four_pm.getTimeInMillis() <= org.robolectric.shadows.ShadowSystem.currentTimeMillis()) four_pm.add(Calendar.DAY_OF_MONTH, 1);
        android.os.SystemClock.setCurrentTimeMillis(four_pm.getTimeInMillis()); // the device's clock at 4:00 PM
        // A day from 18:00 and a night from 17:00 makes the day run over midnight to 17:00, so
        // 16:xx is inside it; reversed, the day is 17:00 to 18:00 and excludes 16:xx.
        assertTrue(GetTimeSize.within_given_period("6:00", "pm", "5:00", "pm")); // day from 6:00 PM, night from 5:00 PM
        assertFalse(GetTimeSize.within_given_period("5:00", "pm", "6:00", "pm"));
    }

    @Test
    public void a_reminder_due_while_the_user_is_away_comes_on_the_return() {
        Host.start();
        Host.advance(Duration.ofDays(1));
        Host.click(R.id.remind_me_fifteen_minutes_later);
        // The reminder falls due while the app is in the background, so the main screen stays on
        // top until the user comes back.
        Host.home(true); // the user has left the app
        Host.advance(Duration.ofMinutes(15));
        assertTrue(Host.top_activity() instanceof MainActivity);
        Host.home(false);
        assertTrue(Host.top_activity() instanceof Donate_The_Developer_And_Or_See_Ads);
    }

    @Test
    public void custom_layouts_give_their_children_the_room_inside_padding_and_margins() {
        MainActivity main = Host.start();
        // density times 5 is truncated for each side and doubled; at density 1 that is 10, so the
        // filler gets 300 - 20 - 10 = 270.
        int margins = 2 * (int) (main.getResources().getDisplayMetrics().density * 5); // the default 5dp a side
        CustomLayout_Horizontal row = new CustomLayout_Horizontal(main, org.robolectric.Robolectric.buildAttributeSet().build());
        row.setPadding(10, 10, 10, 10);
        View filler = new View(main);
        // -1 is MATCH_PARENT.
        row.addView(filler, new CustomLayout_Horizontal.LayoutParams(-1, -1)); // match_parent both ways
        row.measure(exactly(300), exactly(100));
        assertEquals(300 - 20 - margins, filler.getMeasuredWidth());
        // wrapped to its children: two 100 px ones, with the padding, stay in one row
        CustomLayout wrapped = new CustomLayout(main, org.robolectric.Robolectric.buildAttributeSet().addAttribute(R.attr.width_wrap_when_possible, "true").build());
        wrapped.setPadding(10, 0, 10, 0);
        View first = new View(main), second = new View(main);
        wrapped.addView(first, new CustomLayout.LayoutParams(100, 40));
        wrapped.addView(second, new CustomLayout.LayoutParams(100, 40));
        // AT_MOST 400 lets the wrap attribute shrink the width to the children; two 100 px
        // children plus 20 px of padding fit in 400, so both share one top.
        wrapped.measure(View.MeasureSpec.makeMeasureSpec(400, View.MeasureSpec.AT_MOST), exactly(200));
        wrapped.layout(0, 0, wrapped.getMeasuredWidth(), 200);
        assertEquals(first.getTop(), second.getTop());
        // shown in full size or not at all: too wide once, shown when the layout grows
        CustomLayout full = new CustomLayout(main, org.robolectric.Robolectric.buildAttributeSet().addAttribute(R.attr.show_in_full_size_or_dont_show, "true").build());
        View wide = new View(main);
        full.addView(wide, new CustomLayout.LayoutParams(150, 40));
        // The first pass at 100 px is narrower than the 150 px child and the second at 300 px is
        // wide enough; the child must then show at its full 150, not stay hidden after the first
        // pass.
        for (int width : new int[]{100, 300}) {
            full.measure(exactly(width), exactly(200));
            full.layout(0, 0, width, 200);
        }
        assertEquals(150, wide.getWidth());
    }

    /**
     * Builds an EXACTLY spec, so the layout under test must take that size.
     */
    private static int exactly(int size) {
        return View.MeasureSpec.makeMeasureSpec(size, View.MeasureSpec.EXACTLY);
    }

}
