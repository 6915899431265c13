/*
 * Robolectric tests that drive MainActivity through the main looper and check its pages,
 * slideshow, animations, sounds, popups and push token send. The helpers pause frame delivery, so
 * frames and delayed tasks only run as idle() moves the clock. They register the raw sounds with
 * the shadow media player and reach AppPreferences, so a test can preset a value before start()
 * and read what the activity saved afterwards. Each test builds its own activity with start(), or
 * with startWithoutPopup() to skip the phone permission popup. The push test starts a local
 * PushServer and waits with real sleeps, because idling the looper does not finish the send.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;

import pushserver.PushServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Moves the paused main looper's clock forward by millis and runs each task due by then, so
     * idle(0) runs only what is already due.
     */
    static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Robolectric draws an animated view once: the rest of its animation is run here. */
    static void endAnimation(View view) {
        // The view must already have an animation, since the loop reads from it at once.
        Animation animation = view.getAnimation();
        // The first call fixes the start time if the animation has not started, and each later
        // call jumps one minute ahead. An animation shorter than a minute therefore ends on the
        // second call, and its end work runs there.
        for (long time = SystemClock.uptimeMillis(); !animation.hasEnded(); time += 60000) {
            animation.getTransformation(time, new Transformation());
        }
        // Runs whatever the end of the animation posted to the main looper, such as a click
        // listener being set again.
        idle(0);
    }

    /** The host's part: Robolectric's media player plays only sounds that it is told of. */
    static void registerSounds() {
        Context context = RuntimeEnvironment.getApplication();
        // The media player matches sounds by data source, so each URI is built from the package
        // name and the raw resource id, as a resource URI is.
        for (int sound : new int[]{R.raw.bell, R.raw.shankhsound, R.raw.mahamrityunjaya}) {
            Uri uri = Uri.parse("android.resource://" + context.getPackageName() + "/" + sound);
            // Each sound is given a 60000 ms length and no preparation delay, so a start takes
            // effect at once.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(context, uri), new ShadowMediaPlayer.MediaInfo(60000, 0));
        }
    }

    static AppPreferences preferences() {
        return new AppPreferences(RuntimeEnvironment.getApplication());
    }

    /** Frames come only as the test moves the clock, so that animations can be seen running. */
    static MainActivity start() {
        // With frames paused, animations only advance as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        // setup() takes the activity through create, start and resume to visible before the first
        // idle.
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets work posted during the first 100 ms of start-up run, such as showing the first
        // picture.
        idle(100);
        return activity;
    }

    /** Starts past the first-start phone permission popup. */
    static MainActivity startWithoutPopup() {
        // Saved before the activity is built, so its start-up check finds the request already
        // done.
        preferences().savePhonePermissionRequestStatus(true);
        return start();
    }

    @Test
    public void startShowsHomePageFirstPictureAnimationsNotificationAndFont() {
        MainActivity activity = startWithoutPopup();

        // Page index 2 is the one the app opens on, and the adapter holds the home fragment there.
        assertEquals(2, activity.viewPager.getCurrentItem());
        assertTrue(activity.viewPagerAdapter.home instanceof ViewPagerHomeFragment);
        assertNotNull(activity.backgroundImage.getDrawable());
        assertEquals(0, activity.currentBGImageIndex);
        assertNotNull(activity.bell_1.getAnimation());
        assertNotNull(activity.bell_2.getAnimation());
        assertNotNull(activity.shankh.getAnimation());
        assertNotNull(activity.flower.getAnimation());

        NotificationManager manager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
        // The ongoing notification is the first one posted at start.
        Notification notification = shadowOf(manager).getAllNotifications().get(0);
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // The notification's PendingIntent leads back to MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // The tab strip's first child is a page title, and its typeface family is the bundled font
        // file.
        TextView title = (TextView) activity.pagerTabStrip.getChildAt(0);
        assertEquals("MANGAL.TTF", shadowOf(title.getTypeface()).getFontDescription().getFamilyName());
    }

    /** The centre colour of the picture shown, as Android's own decoding made it. */
    static int centreColour(MainActivity activity) {
        // Needs the NATIVE graphics mode that the slideshow test sets, so that the bitmap holds
        // real decoded pixels.
        Bitmap bitmap = ((BitmapDrawable) activity.backgroundImage.getDrawable()).getBitmap();
        assertNotNull("the picture decodes", bitmap);
        // Samples the middle pixel. For a 1080 by 1920 bitmap that is (540, 960).
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void slideshowSwitchesAfterTheChosenSecondsAndTheChoiceIsMarkedAgain() {
        // A switch count of 3 means a new picture every 3 seconds.
        preferences().saveImageSwitchCount(3);
        MainActivity activity = startWithoutPopup();
        Drawable first = activity.backgroundImage.getDrawable();
        assertEquals("bg_image_1", Color.rgb(128, 0, 0), centreColour(activity));
        // Start-up has used 100 ms, so the clock is now at 2.5 s and the first switch is not yet
        // due.
        idle(2400);
        assertSame(first, activity.backgroundImage.getDrawable());
        // At 3.1 s the 3 s switch has run.
        idle(600);
        assertNotSame(first, activity.backgroundImage.getDrawable());
        assertEquals("bg_image_2", Color.rgb(0, 77, 64), centreColour(activity));
        assertEquals(1, activity.currentBGImageIndex);

        activity.viewPager.setCurrentItem(0);
        // The switch-count buttons are on page 0, so the pager is moved there before the tap.
        activity.findViewById(R.id.imageSwitchCount10).performClick();
        assertEquals(10, preferences().getImageSwitchCount());
        // The test expects the switch already set for 3 s later to still come, at about 6 s, which
        // brings index 2.
        idle(3100);
        assertEquals(2, activity.currentBGImageIndex);
        // The clock is then at about 15.2 s, and the 10 s interval puts the next switch near 16 s,
        // so the index stays at 2.
        idle(9000);
        assertEquals(2, activity.currentBGImageIndex);

        // A new activity reads the saved count and marks only its button as selected.
        MainActivity again = start();
        assertTrue(again.findViewById(R.id.imageSwitchCount10).isSelected());
        assertFalse(again.findViewById(R.id.imageSwitchCount3).isSelected());
    }

    @Test
    public void bellAndConchPlayTheirSoundAndIgnoreTapsWhileSwinging() {
        registerSounds();
        MainActivity activity = startWithoutPopup();
        idle(1500);

        activity.bell_1.performClick();
        idle(50);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.bell1MP).getState());
        // While bell_1 swings, its click listener is removed, so taps are ignored. bell_2 keeps
        // its own listener.
        assertFalse(activity.bell_1.hasOnClickListeners());
        assertTrue(activity.bell_2.hasOnClickListeners());
        endAnimation(activity.bell_1);
        // Running the swing to its end gives bell_1 its listener back.
        assertTrue(activity.bell_1.hasOnClickListeners());

        activity.shankh.performClick();
        idle(50);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(activity.shankhMP).getState());
        assertFalse(activity.shankh.hasOnClickListeners());
        // Only the tapped instrument's player starts, and bell 2's player stays idle.
        assertEquals(ShadowMediaPlayer.State.IDLE, shadowOf(activity.bell2MP).getState());
    }

    @Test
    public void flowerTapShowsFiftyFlowersAndASecondTapRemovesThem() {
        MainActivity activity = startWithoutPopup();
        idle(1500);

        activity.flower.performClick();
        assertEquals(View.VISIBLE, activity.fullonKiMalaLayout.getVisibility());
        assertEquals(50, activity.fullonKiMalaLayout.getChildCount());
        idle(50);
        endAnimation(activity.flower);

        activity.flower.performClick();
        // The second tap both hides the garland layout and empties it, leaving no children.
        assertEquals(View.GONE, activity.fullonKiMalaLayout.getVisibility());
        assertEquals(0, activity.fullonKiMalaLayout.getChildCount());
    }

    @Test
    public void phonePermissionPopupAsksOnceAndAnyAnswerIsRemembered() {
        MainActivity activity = start();
        // The status was not saved before start, so start showed the popup.
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof PermissionRequestPopup);
        assertEquals(activity.getString(R.string.phone_permission_request_text),
                ((TextView) popup.findViewById(R.id.permissionRequestInfo)).getText().toString());

        popup.findViewById(R.id.permissionRequestProceedButton).performClick();
        assertFalse(popup.isShowing());
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.READ_PHONE_STATE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        // Proceeding only asks for the permission. The request counts as done only once the result
        // comes back.
        assertFalse(preferences().isPhonePermissionRequestCompleted());

        // Even a denial marks the request as done.
        activity.onRequestPermissionsResult(111, new String[]{Manifest.permission.READ_PHONE_STATE}, new int[]{PackageManager.PERMISSION_DENIED});
        assertTrue(preferences().isPhonePermissionRequestCompleted());
        // Resetting first means that a null latest dialog shows the second start opened no popup.
        ShadowDialog.reset();
        start();
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void noOnThePhonePermissionPopupIsRememberedAndAPagesPopupAsksThroughItsActivity() {
        MainActivity activity = start();
        ShadowDialog.getLatestDialog().findViewById(R.id.permissionRequestNoButton).performClick();
        // Answering No also marks the request as done.
        assertTrue(preferences().isPhonePermissionRequestCompleted());

        // A popup built from a page fragment sends its request through that fragment's activity,
        // with the same code 111.
        PermissionRequestPopup fromPage = new PermissionRequestPopup(activity.viewPagerAdapter.home, 111);
        fromPage.show();
        fromPage.findViewById(R.id.permissionRequestProceedButton).performClick();
        assertEquals(111, shadowOf(activity).getLastRequestedPermission().requestCode);
    }

    @Test
    public void backAsksAndOnlyYesLeaves() {
        MainActivity activity = startWithoutPopup();
        activity.onBackPressed();
        Dialog popup = ShadowDialog.getLatestDialog();
        assertTrue(popup instanceof ExitPopup);
        popup.findViewById(R.id.exitNoButton).performClick();
        assertFalse(popup.isShowing());
        // No only closes the popup and the activity stays open.
        assertFalse(activity.isFinishing());

        activity.onBackPressed();
        ShadowDialog.getLatestDialog().findViewById(R.id.exitYesButton).performClick();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void pushTokenIsSentOnceAndAFailedSendIsTriedAgain() throws Exception {
        startWithoutPopup();
        Thread.sleep(1000);
        // With no server listening, the send fails and the sent flag stays false, so a later start
        // tries again.
        assertFalse("no push server: nothing is remembered", preferences().isGCMKeySentToServer());

        // Port 8765 must be the port the app posts to.
        PushServer server = PushServer.start(8765);
        try {
            startWithoutPopup();
            // Polls at most 100 times at 50 ms, about 5 s in all.
            for (int wait = 0; wait < 100 && !preferences().isGCMKeySentToServer(); wait++) {
                Thread.sleep(50);
            }
            assertTrue(preferences().isGCMKeySentToServer());
            assertEquals(1, server.registrations().size());
            // The form carries ApiID as text, ApiKey and a non-empty token.
            assertEquals(String.valueOf(MainActivity.ApiID), server.registrations().get(0).get("api_id"));
            assertEquals(MainActivity.ApiKey, server.registrations().get(0).get("api_key"));
            assertFalse(server.registrations().get(0).get("token").isEmpty());

            startWithoutPopup();
            Thread.sleep(500);
            // The flag is now true, so a third start sends nothing and the count stays at 1.
            assertEquals(1, server.registrations().size());
        } finally {
            // Stopped in finally so the port is freed even when an assertion fails.
            server.stop();
        }
    }
}
