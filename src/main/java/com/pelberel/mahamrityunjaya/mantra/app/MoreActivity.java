/*
 * Builds a screen of extra options: an alarm checkbox with a time and a one-time/daily choice kept
 * in AppPreferences, a flow that sets the bundled mantra audio as the device ringtone, and links
 * handed to Utilities for rating, sharing, more apps, email and a privacy page. Every click
 * arrives at onClick, which dispatches on view id. The ringtone flow is a chain: a yes/no dialog,
 * then on Android M and later the storage permission (PermissionRequestPopup with code 112,
 * answered in onRequestPermissionsResult) and the write-settings permission (system screen,
 * answered in onActivityResult), and only then StartSetRingtoneProcess runs. Most methods wrap
 * their body in try/catch and only log, so a failure leaves the screen as it was.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.TimePicker;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Calendar;

/**
 * Lint's new-API warnings are suppressed for every member of the class, so calls above the minimum
 * SDK are not flagged here.
 */
@SuppressLint("NewApi")
public class MoreActivity extends AppCompatActivity implements View.OnClickListener {

	ImageView backAction;

	CheckBox setAlarmCheckBox;
	LinearLayout alarmLayout, checkForUpdateLayout;
	RadioGroup alarmRadioGroup;
	RadioButton oneTimeAlarm, dailyRepeatAlarm;
	/**
	 * The option TextViews take clicks; alarmTime and currentInstalledVersion are only written to.
	 */
	TextView shareThisAppOption, rateThisAppOption, alarmTime, privacyPolicyOption,
			currentInstalledVersion, moreAppsOption, sendEmailOption, setMantraAsRingtone;
	Button changeTimeButton;
	/**
	 * Set to this in onCreate; dialogs, the AsyncTask and Utilities calls all use it.
	 */
	Context context;
	/**
	 * Source of the alarm enable flag, hour, minute and type, and of the ringtone and permission
	 * statuses; created in onCreate before any callback reads it.
	 */
	AppPreferences appPreferences;
	AdView moreScreenAdView;
	
	/**
	 * False until StartSetRingtoneProcess succeeds, then set true and saved.
	 */
	boolean isRingtoneEnabled;
	
	private final  String TAG = "MoreActivity";

    /**
     * Ties the write-settings screen started in showChangeSystemSettingAlertDialog to
     * onActivityResult; results with any other code are ignored there.
     */
    private final int WRITE_SYSTEM_SETTINGS_REQUEST_CODE = 1245;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		try
		{
			super.onCreate(savedInstanceState);
			// The layout must be set before the findViewById calls below, or they return null.
			setContentView(R.layout.more_activity);
			
			appPreferences = new AppPreferences(this);
			context = this;
			
			backAction = (ImageView) findViewById(R.id.backAction);
			setAlarmCheckBox = (CheckBox) findViewById(R.id.setAlarmCheckBox);
			alarmLayout = (LinearLayout) findViewById(R.id.alarmLayout);
			checkForUpdateLayout = (LinearLayout) findViewById(R.id.checkForUpdateLayout);
			oneTimeAlarm = (RadioButton) findViewById(R.id.oneTimeAlarm);
			dailyRepeatAlarm = (RadioButton) findViewById(R.id.dailyRepeatAlarm);
			alarmTime = (TextView) findViewById(R.id.alarmTime);
			setMantraAsRingtone = (TextView) findViewById(R.id.setMantraAsRingtone);
			currentInstalledVersion = (TextView) findViewById(R.id.currentInstalledVersion);
			shareThisAppOption = (TextView) findViewById(R.id.shareThisAppOption);
			rateThisAppOption = (TextView) findViewById(R.id.rateThisAppOption);
			moreAppsOption = (TextView) findViewById(R.id.moreAppsOption);
			sendEmailOption = (TextView) findViewById(R.id.sendEmailOption);
			privacyPolicyOption = (TextView) findViewById(R.id.privacyPolicyOption);
			moreScreenAdView = (AdView) findViewById(R.id.moreScreenAdView);
			changeTimeButton = (Button) findViewById(R.id.changeTimeButton);
			
			// A null transformation shows the button text as written instead of the theme's
			// all-caps form.
			changeTimeButton.setTransformationMethod(null);
			Utilities.loadGoogleBannerAds(moreScreenAdView, this);

			// Each clickable view routes to this class's onClick.
			setAlarmCheckBox.setOnClickListener(this);
			setMantraAsRingtone.setOnClickListener(this);
			oneTimeAlarm.setOnClickListener(this);
			dailyRepeatAlarm.setOnClickListener(this);
			backAction.setOnClickListener(this);
			changeTimeButton.setOnClickListener(this);
			checkForUpdateLayout.setOnClickListener(this);
			rateThisAppOption.setOnClickListener(this);
			shareThisAppOption.setOnClickListener(this);
			moreAppsOption.setOnClickListener(this);
			sendEmailOption.setOnClickListener(this);
			privacyPolicyOption.setOnClickListener(this);
			
			// Runs last, once views exist and appPreferences is set, since it reads both.
			invalidateViews();
		}
		catch(Exception e)
		{
			Log.e(TAG, "onCreate(): "+e, e);
		}
	}
	
	/**
	 * Refreshes the alarm section from preferences, then shows the version label followed by the
	 * versionName of this app's own package.
	 */
	private void invalidateViews()
	{
		try
		{
			invalidateAlarmView();
			
			PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);			
			currentInstalledVersion.setText(context.getText(R.string.installed_ver_label).toString() + pInfo.versionName);
		}
		catch(Exception e)
		{
			Log.e(TAG, "invalidateViews(): "+e, e);
		}
	}
	
	/**
	 * Mirrors the stored alarm state. Disabled unchecks the box and hides alarmLayout; enabled
	 * shows it with the label, two spaces and hour:minute, e.g. hour 7, minute 30 gives label + "
	 * 7:30". Type 0 checks one-time, 1 checks daily, and any other value leaves both radio buttons
	 * as they are.
	 */
	private void invalidateAlarmView()
	{
		try
		{
			if(!(appPreferences.isAlarmEnable()))
			{
				setAlarmCheckBox.setChecked(false);
				alarmLayout.setVisibility(View.GONE);
			}
			else
			{
				setAlarmCheckBox.setChecked(true);
				alarmLayout.setVisibility(View.VISIBLE);
				alarmTime.setText(context.getText(R.string.time_label).toString() + "  "+appPreferences.getAlarmHour()+":"+appPreferences.getAlarmMinute());
				
				if(appPreferences.getAlarmType() == 0)
				{
					oneTimeAlarm.setChecked(true);
					dailyRepeatAlarm.setChecked(false);
				}
				else if(appPreferences.getAlarmType() == 1)
				{
					oneTimeAlarm.setChecked(false);
					dailyRepeatAlarm.setChecked(true);
				}
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "invalidateAlarmView(): "+e, e);
		}	
	}
	
	private void checkRingtoneAction()
	{
		try
		{
			showRingtoneAlertDialog();
		}
		catch(Exception e)
		{
			Log.e(TAG, "checkRingtoneAction(): "+e, e);
		}
	}

    /**********************************************************************************************************
     Method Name   :  showRingtoneAlertDialog
     Arguments     :  None
     Action        :  Shows an alert dialog to let user choose if this mantra is to be set as a ringtone or not
     ***********************************************************************************************************/
    private void showRingtoneAlertDialog()
    {
        try
        {
            // Yes dismisses and moves on to the permission checks; No only dismisses, so nothing
            // is saved or changed.
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(R.string.set_ringtone_alert_message);
            alertDialogBuilder.setPositiveButton(R.string.yes_label, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    showPermissionRequestPopup();
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(dialog != null)
                        dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch(Exception e)
        {
            Log.e(TAG, "showRingtoneAlertDialog(): "+e, e);
        }
    }


    /**
     * On M and later, without storage permission it shows the popup with code 112 and stops here;
     * the flow resumes in onRequestPermissionsResult. With it, write-settings is the next gate,
     * and the copy task runs only when both pass. Below M runtime permissions do not apply, so the
     * task starts at once.
     */
    @SuppressLint("NewApi")
    private void showPermissionRequestPopup()
    {
        try
        {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
            {
                boolean mPermissionGranted = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
                if(!mPermissionGranted)
                {
                    // 112 is the storage permission request code
                    PermissionRequestPopup permissionRequestPopup = new PermissionRequestPopup(this, 112);
                    permissionRequestPopup.show();
                }
                else
                {
                    if(!Settings.System.canWrite(this))
                        showChangeSystemSettingAlertDialog();
                    else
                        new StartSetRingtoneProcess().execute();
                }
            }
            else
            {
                new StartSetRingtoneProcess().execute();
            }
        }
        catch(Exception e)
        {
            Log.e(TAG, "showPermissionRequestPopup(): "+e.toString(), e);
        }
    }

    /**
     * Only code 112 is handled. A grant saves the status and applies the same write-settings gate
     * as showPermissionRequestPopup; a denial shows a toast. Empty grantResults, as when the
     * request is interrupted, takes neither branch.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        if (requestCode == 112)
        {
            try
            {
                if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_GRANTED))
                {
                    appPreferences.saveStoragePermissionRequestStatus(true);
                    if(!Settings.System.canWrite(this))
                        showChangeSystemSettingAlertDialog();
                    else
                        new StartSetRingtoneProcess().execute();
                }
                else if(grantResults.length > 0 && (grantResults[0] == PackageManager.PERMISSION_DENIED))
                    Utilities.showToastMessage(context, R.string.permission_denied_message);
            }
            catch(Exception e)
            {
                Log.e(TAG, "onRequestPermissionsResult(): "+e.toString(), e);
            }
        }
    }

    @SuppressLint("NewApi")
    private void showChangeSystemSettingAlertDialog()
    {
        try
        {
            AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
            alertDialogBuilder.setMessage(R.string.change_system_settings_alert_message);
            // Proceed opens the system write-settings screen scoped to this package by the
            // "package:" URI; No only dismisses, so the ringtone is not set.
            alertDialogBuilder.setPositiveButton(R.string.proceed_label, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                    intent.setData(Uri.parse("package:" + context.getPackageName()));
                    startActivityForResult(intent, WRITE_SYSTEM_SETTINGS_REQUEST_CODE);
                }
            });
            alertDialogBuilder.setNegativeButton(R.string.no_label, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    if(dialog != null)
                        dialog.dismiss();
                }
            });
            AlertDialog alertDialog = alertDialogBuilder.create();
            alertDialog.show();
        }
        catch(Exception e)
        {
            Log.e(TAG, "showChangeSystemSettingAlertDialog(): "+e, e);
        }
    }

    @Override
    @SuppressLint("NewApi")
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {

            // resultCode is not checked; canWrite is queried again, so only the actual permission
            // state decides. If it is still off, nothing happens and no message is shown.
            if(requestCode == WRITE_SYSTEM_SETTINGS_REQUEST_CODE && Settings.System.canWrite(context))
                new StartSetRingtoneProcess().execute();
        }
        catch(Exception e)
        {
            Log.e(TAG, "onActivityResult(): "+e.toString(), e);
        }
    }

	@Override
	public void onClick(View v) {
		try
		{
			int viewID = v.getId();
			if(viewID == R.id.setAlarmCheckBox)
			{
				// Read after the click has already toggled the box. Saving first lets
				// invalidateAlarmView show the new state; then the alarm is scheduled at the
				// stored time or cancelled, both with a message.
				boolean isChecked = setAlarmCheckBox.isChecked();
				appPreferences.saveAlarmEnableStatus(isChecked);
				invalidateAlarmView();
				if(isChecked)
					startAlarm(context, appPreferences.getAlarmHour(),appPreferences.getAlarmMinute(), true);
				else
					cancelAlarm(true);
			}
			else if(viewID == R.id.oneTimeAlarm)
			{
				// Only the stored type changes here; no alarm is rescheduled from this branch.
				appPreferences.saveAlarmType(0);
			}
			else if(viewID == R.id.dailyRepeatAlarm)
			{
				appPreferences.saveAlarmType(1);
			}
			else if(viewID == R.id.setMantraAsRingtone)
			{
				checkRingtoneAction();
			}
			else if(viewID == R.id.backAction)
			{
				finish();
			}
			else if(viewID == R.id.changeTimeButton)
			{
				// The picker opens on the stored time; the last argument false picks the 12-hour
				// view.
				int oldHour = appPreferences.getAlarmHour();
				int oldMinute = appPreferences.getAlarmMinute();

				TimePickerDialog mTimePicker;
				mTimePicker = new TimePickerDialog(this, new TimePickerDialog.OnTimeSetListener()
				{
					@Override
					public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute)
					{
						// The new time is saved and shown before rescheduling. The old alarm is
						// cancelled with showMessage false, so only the new schedule's message
						// appears.
						appPreferences.saveAlarmHour(selectedHour);
						appPreferences.saveAlarmMinute(selectedMinute);
						alarmTime.setText(context.getText(R.string.time_label).toString() + "  "+selectedHour+":"+selectedMinute);
						// schedule a new alarm here
                        cancelAlarm(false);
						startAlarm(context, selectedHour,selectedMinute, true);
					}
				}, oldHour, oldMinute, false);
				mTimePicker.setTitle(R.string.time_picker_label);
				mTimePicker.show();
			}
			else if(viewID == R.id.rateThisAppOption || viewID == R.id.checkForUpdateLayout)
			{
				// Both the rate option and the update layout lead to rateOurApp.
				Utilities.rateOurApp(context);
			}
			else if(viewID == R.id.shareThisAppOption)
			{
				Utilities.shareOurApp(context);
			}
			else if(viewID == R.id.moreAppsOption)
			{
				Utilities.getMoreFreeApps(context);
			}
			else if(viewID == R.id.sendEmailOption)
			{
			    Utilities.openEmailClient(context);
			}
			else if(viewID == R.id.privacyPolicyOption)
			{
				// Opens the privacy policy page in the default browser.
				Utilities.openURLInDefaultBrowser(context, "http://privacy-policy.example/");
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "onClick(): "+e.toString(), e);
		}
	}

    /**********************************************************************************************************
     Method Name   :  startAlarm
     Arguments     :  Context, hour and minute to set alarm, whether to show a confirmation message
     Action        :  To start an alarm with the interval calculated from the hour/minute to be set
     ***********************************************************************************************************/
    private void startAlarm(Context context, int selectedHour, int selectedMinute, boolean showMessage)
    {
        try
        {
            // Turns hour:minute into an absolute time: the delay to its next occurrence is added
            // to now with the seconds removed. Example: at 22:50:40 with 7:10 chosen, nextHour is
            // 7+24-22 = 9, minute 10 < 50 gives 10+60-50 = 20 and borrows to 8 hours, so 8h20m
            // after 22:50:00 is 07:10. The same hour and minute as now gives a delay of 0, the
            // start of the current minute.
            long currentSysTime = System.currentTimeMillis();

            Calendar mcurrentTime = Calendar.getInstance();
            int currentHour = mcurrentTime.get(Calendar.HOUR_OF_DAY);
            int currentMinute = mcurrentTime.get(Calendar.MINUTE);
            int currentSecond = mcurrentTime.get(Calendar.SECOND);

            // Dropping the seconds puts the alarm at the start of the minute; milliseconds are not
            // removed.
            currentSysTime = currentSysTime - (currentSecond * 1000);

            int nextHour, nextMinutes;
            // Same hour counts as 0 hours ahead; an earlier hour wraps into the next day.
            if(selectedHour > currentHour || selectedHour == currentHour)
                nextHour = selectedHour - currentHour;
            else
                nextHour = (selectedHour + 24) - currentHour;

            if(selectedMinute > currentMinute || selectedMinute == currentMinute)
                nextMinutes = selectedMinute - currentMinute;
            else
            {
                // Example: at 10:30 with 10:15 chosen, nextHour is 0, minutes become 45, the
                // borrow makes -1 and the wrap makes 23, so 23h45m later is 10:15 the next day.
                nextMinutes = (selectedMinute + 60) - currentMinute;
                // borrow the hour that the minute wrap-around added
                nextHour = nextHour - 1;
                if(nextHour < 0)
                    nextHour = nextHour + 24;
            }

            int totalMillisInOnHour = (60* 60 * 1000);
            int totalMillisInOneMinute = (60 * 1000);

            // Both terms are cast to long before multiplying; the largest delay, 23h59m, is
            // 86,340,000 ms.
            long nextTimeInMillis = ((long)nextHour * (long)totalMillisInOnHour) + ((long)nextMinutes * (long)totalMillisInOneMinute);
            long alarmTime = currentSysTime + nextTimeInMillis;

            // Utilities.scheduleAlarm receives both the absolute time and the chosen hour and
            // minute.
            Utilities.scheduleAlarm(context, alarmTime, selectedHour, selectedMinute, showMessage);

        }
        catch(Exception e)
        {
            Log.e(TAG, "startAlarm(): "+e.toString(), e);
        }
    }

    /**********************************************************************************************************
     Method Name   :  cancelAlarm
     Arguments     :  Whether to show a confirmation message
     Action        :  Cancel all pending alarms set up for playing mantra
     ***********************************************************************************************************/
    private void cancelAlarm(boolean showMessage)
    {
        try
        {
            AlarmManager manager = (AlarmManager) this.getSystemService(Context.ALARM_SERVICE);
            Intent myIntent;
            PendingIntent pending;
            myIntent = new Intent(this, AlarmReceiver.class);
            // AlarmManager.cancel removes alarms whose PendingIntent matches this one: a broadcast
            // Intent to AlarmReceiver with request code 0; extras are not compared.
            pending = PendingIntent.getBroadcast(this, 0, myIntent, 0);
            manager.cancel(pending);

            // The time-change path passes false so its cancel stays silent.
            if(showMessage)
                Utilities.showToastMessage(context, R.string.alarm_disable_message);
        }
        catch(Exception e)
        {
            Log.e(TAG, "cancelAlarm(): "+e.toString(), e);
        }
    }

	/**
	 * onPreExecute shows a progress dialog, doInBackground copies the audio and registers it as
	 * ringtone off the UI thread, and onPostExecute closes the dialog and reports. The Boolean
	 * arguments are never read; every execute call in this class passes none.
	 */
	private class StartSetRingtoneProcess extends AsyncTask<Boolean, Void, Boolean>
	{
		/**
		 * Created in onPreExecute and dismissed in onPostExecute.
		 */
		ProgressDialog progressDialog;

		@Override
		protected Boolean doInBackground(Boolean... params)
        {
			boolean result = false;

			try
			{
				ContentResolver mCr = context.getContentResolver();
				ContentValues  values = new ContentValues();

				String appName = context.getText(R.string.app_name).toString();
				// The target is external storage root / app_name / app_name.mp3; folder and file
				// share the same string.
				String filePath = Environment.getExternalStorageDirectory() + File.separator+ appName + File.separator;
				String fileName = context.getText(R.string.app_name).toString();

				// An android.resource URI lets the ContentResolver open the raw resource as a file
				// descriptor.
				Uri songUri = Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.mahamrityunjaya_mantra);

				File audioFileObj = new File(filePath+fileName + ".mp3");
				if(!audioFileObj.exists())
				{
					File parent = audioFileObj.getParentFile();
					// mkdirs returns false when the folder exists or cannot be made; mkdir is then
					// tried once.
					if(!parent.mkdirs())
						parent.mkdir();
					audioFileObj.createNewFile();
				}

				byte[] readData = new byte[1024];
				// append is false, so a repeated run overwrites the earlier copy instead of
				// growing it. All three are closed, also when the copy fails.
				try(AssetFileDescriptor soundFile = mCr.openAssetFileDescriptor(songUri,"r");
					FileInputStream fis = soundFile.createInputStream();
					FileOutputStream fos = new FileOutputStream(audioFileObj, false))
				{
					// read returns the byte count or -1 at the end; writing only i bytes keeps the
					// stale tail of the 1 KB buffer out of the last chunk.
					int i = fis.read(readData);

					while(i != -1)
					{
						fos.write(readData, 0, i);
						i = fis.read(readData);
					}
				}

				// The MediaStore row points at the copied file and is flagged as a ringtone only;
				// SIZE is read after the copy finishes.
				values.put(MediaStore.MediaColumns.DATA, audioFileObj.getAbsolutePath());
				values.put(MediaStore.MediaColumns.TITLE, fileName);
				values.put(MediaStore.MediaColumns.MIME_TYPE, "audio/mp3");
				values.put(MediaStore.MediaColumns.SIZE, audioFileObj.length());
				values.put(MediaStore.Audio.Media.ARTIST, appName);
				values.put(MediaStore.Audio.Media.IS_RINGTONE, true);
				values.put(MediaStore.Audio.Media.IS_NOTIFICATION, false);
				values.put(MediaStore.Audio.Media.IS_ALARM, false);
				values.put(MediaStore.Audio.Media.IS_MUSIC, false);

				// Picks the MediaStore audio content URI for the volume that holds the file path.
				Uri uri = MediaStore.Audio.Media.getContentUriForPath (audioFileObj.getAbsolutePath());

				if(values != null)
				{
					if (audioFileObj != null)
						context.getContentResolver().delete(uri, MediaStore.MediaColumns.DATA + "=\"" + audioFileObj.getAbsolutePath() + "\"", null);

					// insert returns the new row's URI, which becomes the default ringtone; result
					// turns true only if no step threw.
					Uri newUri = mCr.insert(uri, values);
					RingtoneManager.setActualDefaultRingtoneUri(context, RingtoneManager.TYPE_RINGTONE, newUri);
					result = true;
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "doInBackground(): "+e.toString(), e);
			}
			return result;
		}

		@Override
		protected void onPostExecute(Boolean result)
        {
			try
			{
				// Dismisses the dialog shown in onPreExecute, on success or failure.
				progressDialog.dismiss();

				// On success the status is saved through appPreferences; on failure only an error
				// toast appears.
				if(result)
				{
					isRingtoneEnabled = true;
					Utilities.showToastMessage(context, R.string.set_ringtone_success_message);
					appPreferences.saveRingtomeEnableStatus(isRingtoneEnabled);
				}
				else
				{
					Utilities.showToastMessage(context, R.string.set_ringtone_error_message);
				}
			}
			catch(Exception e)
			{
				Log.e(TAG, "onPostExecute(): "+e.toString(), e);
			}
		}

		@Override
		protected void onPreExecute()
        {
			progressDialog = Utilities.showProgressDialog(context, context.getText(R.string.setting_ringtone_progress_title).toString(),
					context.getText(R.string.setting_ringtone_progress_message).toString());
		}
	}
}
