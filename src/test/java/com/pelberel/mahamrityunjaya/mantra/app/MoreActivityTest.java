/*
 * Robolectric tests of MoreActivity. Before each test a fresh activity and the shadow alarm
 * manager are set up, and click() taps a view, then runs what the tap posted. The tests schedule
 * and cancel the alarm, change its time, and fire its PendingIntent, which starts MainActivity
 * with auto-play. The ringtone tests copy the mantra to external storage and register it as the
 * default ringtone through an in-memory MediaStore provider, or ask for storage permission first.
 * The last tests check the link intents, the shown version and the back action.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import static com.pelberel.mahamrityunjaya.mantra.app.MainActivityTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.TimePickerDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.provider.MediaStore;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MoreActivityTest {

    /**
     * These fields are set again before each test, so no state carries over between tests.
     */
    Application application;
    MoreActivity activity;
    ShadowAlarmManager alarms;

    @Before
    public void startMoreScreen() {
        application = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(MoreActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) application.getSystemService(Context.ALARM_SERVICE));
    }

    void click(int id) {
        activity.findViewById(id).performClick();
        // Runs tasks that the click posted and that are due now.
        idle(0);
    }

    /**
     * Checks the single scheduled alarm and returns it so the caller can fire it.
     */
    static ShadowAlarmManager.ScheduledAlarm assertScheduledAt(ShadowAlarmManager alarms, int hour, int minute, long interval) {
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        long now = System.currentTimeMillis();
        // The trigger must fall between a minute ago and a day ahead, that is the next time the
        // alarm occurs, not a past day.
        assertTrue(alarm.triggerAtTime > now - 60000 && alarm.triggerAtTime <= now + AlarmManager.INTERVAL_DAY);
        // The Calendar uses the default time zone, so hour and minute are compared in local time.
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        // An interval of 0 is a one-time alarm, and INTERVAL_DAY is a daily one.
        assertEquals(interval, alarm.interval);
        // Exactly one alarm must be scheduled, so a new time must have replaced the old alarm.
        assertEquals(1, alarms.getScheduledAlarms().size());
        return alarm;
    }

    @Test
    public void alarmEnablesDailyOrOnceNewTimeReplacesItDisableCancelsAndFiringPlaysTheMantra() throws Exception {
        // The first check uses the default time of 6:00 as a one-time alarm.
        click(R.id.setAlarmCheckBox);
        assertScheduledAt(alarms, 6, 0, 0);
        assertEquals(activity.getString(R.string.alarm_enable_message, 6, 0), ShadowToast.getTextOfLatestToast());
        // Hour and minute are shown without zero padding, so 6:00 reads as 6:0.
        assertEquals("Time:  6:0", ((TextView) activity.findViewById(R.id.alarmTime)).getText().toString());

        click(R.id.setAlarmCheckBox);
        assertNull(alarms.peekNextScheduledAlarm());
        click(R.id.dailyRepeatAlarm);
        click(R.id.setAlarmCheckBox);
        assertScheduledAt(alarms, 6, 0, AlarmManager.INTERVAL_DAY);

        // a time earlier in the day than now: the alarm goes off tomorrow
        Calendar earlier = Calendar.getInstance();
        // Thirty minutes ago, for example 14:20 when it is now 14:50.
        earlier.add(Calendar.MINUTE, -30);
        click(R.id.changeTimeButton);
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE));
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
        ShadowAlarmManager.ScheduledAlarm alarm = assertScheduledAt(alarms, earlier.get(Calendar.HOUR_OF_DAY), earlier.get(Calendar.MINUTE), AlarmManager.INTERVAL_DAY);
        // That time has passed today, so the trigger falls on the next day and is still later than
        // now.
        assertTrue(alarm.triggerAtTime > System.currentTimeMillis());

        // Sending the PendingIntent acts as the alarm firing.
        alarm.operation.send();
        idle(0);
        Intent started = shadowOf(application).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertTrue(started.getBooleanExtra("IsAutoPlayMantra", false));
        // NEW_TASK is set on the intent that starts MainActivity.
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }

    /** The host's part: a MediaStore that keeps what is inserted and opens its files. */
    static class MediaStoreProvider extends ContentProvider {
        /**
         * Rows are kept by their full row URI, and nothing ever removes them.
         */
        final Map<Uri, ContentValues> rows = new HashMap<>();

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) { return null; }
        @Override public String getType(Uri uri) { return rows.get(uri).getAsString(MediaStore.MediaColumns.MIME_TYPE); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }

        @Override public Uri insert(Uri uri, ContentValues values) {
            // Row ids count up from 1. The first insert gets /1 and the second /2.
            Uri row = ContentUris.withAppendedId(uri, rows.size() + 1);
            rows.put(row, values);
            return row;
        }

        @Override public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
            // Opens the file named in the row's DATA column read-only, so reading the ringtone
            // reads the copied file.
            return ParcelFileDescriptor.open(new File(rows.get(uri).getAsString(MediaStore.MediaColumns.DATA)), ParcelFileDescriptor.MODE_READ_ONLY);
        }
    }

    void confirmRingtone() {
        click(R.id.setMantraAsRingtone);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(0);
    }

    @Test
    public void ringtoneIsCopiedRegisteredAndSetAsDefault() throws Exception {
        MediaStoreProvider mediaStore = new MediaStoreProvider();
        // The MediaStore authority now resolves to this provider, so the app's inserts land in
        // rows.
        ShadowContentResolver.registerProviderInternal(MediaStore.AUTHORITY, mediaStore);
        // With the permission granted, no permission popup comes between the tap and the copy.
        shadowOf(application).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        confirmRingtone();
        String success = activity.getString(R.string.set_ringtone_success_message);
        // Waits at most 250 rounds of 20 ms real time plus 20 ms of looper time, about 5 s. The
        // toast comes only once the copy work is done.
        for (int wait = 0; wait < 250 && !success.equals(ShadowToast.getTextOfLatestToast()); wait++) {
            Thread.sleep(20);
            idle(20);
        }
        assertEquals(success, ShadowToast.getTextOfLatestToast());

        String appName = activity.getString(R.string.app_name);
        // The copy goes to a folder named after the app, holding a file named after the app, on
        // external storage.
        File copy = new File(Environment.getExternalStorageDirectory(), appName + "/" + appName + ".mp3");
        try (InputStream raw = application.getResources().openRawResource(R.raw.mahamrityunjaya_mantra)) {
            // The copy must match the raw resource byte for byte.
            assertArrayEquals(raw.readAllBytes(), Files.readAllBytes(copy.toPath()));
        }
        Uri ringtone = RingtoneManager.getActualDefaultRingtoneUri(application, RingtoneManager.TYPE_RINGTONE);
        // The default ringtone URI points at the provider row for the copy, marked as a ringtone.
        assertEquals(copy.getAbsolutePath(), mediaStore.rows.get(ringtone).getAsString(MediaStore.MediaColumns.DATA));
        assertTrue(mediaStore.rows.get(ringtone).getAsBoolean(MediaStore.Audio.Media.IS_RINGTONE));
    }

    @Test
    public void ringtoneWithoutStoragePermissionAsksAndADenialIsTold() {
        // No storage permission has been granted here, so confirming opens the permission popup.
        confirmRingtone();
        PermissionRequestPopup popup = (PermissionRequestPopup) ShadowDialog.getLatestDialog();
        assertEquals(activity.getString(R.string.storage_permission_request_text),
                ((TextView) popup.findViewById(R.id.permissionRequestInfo)).getText().toString());
        popup.findViewById(R.id.permissionRequestProceedButton).performClick();
        // The storage request uses code 112.
        assertEquals(112, shadowOf(activity).getLastRequestedPermission().requestCode);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);

        activity.onRequestPermissionsResult(112, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // A denied result makes the activity show the permission-denied toast.
        assertEquals(activity.getString(R.string.permission_denied_message), ShadowToast.getTextOfLatestToast());
    }

    void assertLink(int id, String action, String data) {
        click(id);
        // Takes the intent that the tap started and compares its action and data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(action, started.getAction());
        assertEquals(data, started.getDataString());
    }

    @Test
    public void linksOpenTheStoreShareMailAndBrowser() {
        // Rating and checking for an update both open the store page for this package.
        String store = "market://details?id=" + activity.getPackageName();
        assertLink(R.id.rateThisAppOption, Intent.ACTION_VIEW, store);
        assertLink(R.id.checkForUpdateLayout, Intent.ACTION_VIEW, store);
        assertLink(R.id.moreAppsOption, Intent.ACTION_VIEW, "market://search?q=pub:" + activity.getString(R.string.publisher_name));
        assertLink(R.id.sendEmailOption, Intent.ACTION_SENDTO, "mailto:" + activity.getString(R.string.support_email));
        assertLink(R.id.privacyPolicyOption, Intent.ACTION_VIEW, "http://privacy-policy.example/");

        click(R.id.shareThisAppOption);
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        // Sharing starts a chooser, and the share intent itself is held in EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains(activity.getPackageName()));
    }

    @Test
    public void showsTheInstalledVersionAndBackCloses() {
        // The screen shows the installed version name, here 1.0.
        assertEquals("Installed version: 1.0", ((TextView) activity.findViewById(R.id.currentInstalledVersion)).getText().toString());
        click(R.id.backAction);
        assertTrue(activity.isFinishing());
    }
}
