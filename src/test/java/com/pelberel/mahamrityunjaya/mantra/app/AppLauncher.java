/*
 * Starts the push server replacement on port 8765, then finds the app's launcher activity through
 * a PackageManager query and drives it through setup(). It idles the main looper so that work
 * posted during start runs. It then prints the pager's current page, all page titles, the first
 * line of the Hindi lyrics and each notification posted. Last, it polls for a push registration,
 * which the app sends from its own thread, before stopping the server.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import pushserver.PushServer;

/**
 * The app's start in its host: the push server replacement beside it, then Robolectric launching
 * the manifest's launcher activity; prints what the first screen shows. Run by the README's start
 * command, not by the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class AppLauncher {

    @Test
    public void launch() throws Exception {
        // Listening before the activity is built, so a registration sent during launch finds it.
        PushServer pushServer = PushServer.start(8765);
        Context context = RuntimeEnvironment.getApplication();
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(context.getPackageName());
        List<ResolveInfo> launchers = context.getPackageManager().queryIntentActivities(main, 0);
        // The first matching activity is taken; asSubclass throws ClassCastException if that class
        // is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launchers.get(0).activityInfo.name).asSubclass(Activity.class);
        // setup() takes the activity through create, start, post-create and resume, and makes it
        // visible.
        Activity activity = Robolectric.buildActivity(launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        System.out.println("Started " + launcher.getSimpleName());

        ViewPager pager = activity.findViewById(R.id.pager);
        StringBuilder titles = new StringBuilder();
        for (int i = 0; i < pager.getAdapter().getCount(); i++) {
            titles.append(i == 0 ? "" : " | ").append(pager.getAdapter().getPageTitle(i));
        }
        System.out.println("Page in view: " + pager.getCurrentItem() + " (" + pager.getAdapter().getPageTitle(pager.getCurrentItem()) + ")");
        System.out.println("Page titles: " + titles);
        // split keeps only the first line, as a row can span two lines.
        System.out.println("First lyric line: " + ((TextView) activity.findViewById(R.id.homeScreenHindiLyrics)).getText().toString().split("\n")[0]);
        NotificationManager notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        for (Notification notification : shadowOf(notifications).getAllNotifications()) {
            System.out.println("Notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE) + " - "
                    + notification.extras.getCharSequence(Notification.EXTRA_TEXT)
                    + ((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0 ? " (ongoing)" : ""));
        }
        // At most 50 waits of 100 ms, so up to 5 seconds, ending at the first registration.
        for (int wait = 0; wait < 50 && pushServer.registrations().isEmpty(); wait++) {
            Thread.sleep(100);
        }
        System.out.println("Push registrations: " + pushServer.registrations().size());
        // Stopping frees port 8765 for the next run.
        pushServer.stop();
    }
}
