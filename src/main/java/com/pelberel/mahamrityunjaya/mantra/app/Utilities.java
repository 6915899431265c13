/*
 * Static helpers with no state but constants, used by the screens for ads, the ongoing
 * notification, push registration, pictures, permissions, messages, store and mail links, and the
 * alarm. Two of them read or write AppPreferences: getGCMRegistrationToken sets the sent flag only
 * after the push server answers with success, and scheduleAlarm reads the alarm type to choose
 * between a daily and a single alarm. The alarm fires AlarmReceiver, which opens MainActivity with
 * the auto play extra. The ongoing notification's tap also leads back to MainActivity.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.NotificationCompat;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;

import org.json.JSONObject;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/**
 * Helpers shared by the screens: ads, the ongoing notification, push registration, pictures,
 * permissions, messages, links and the mantra alarm.
 */
public class Utilities {

	private static final String TAG = "Utilities";
	/**
	 * Shared by the channel created below and the builder; from Android O on, a notification whose
	 * channel does not exist is not shown.
	 */
	private static final String NOTIFICATION_CHANNEL_ID = "mantra";
	/**
	 * A fixed id makes each call replace the earlier ongoing notification instead of adding
	 * another.
	 */
	private static final int ONGOING_NOTIFICATION_ID = 1;

	public static void loadGoogleBannerAds(AdView adView, Context context) {
		// Failures are logged, not thrown, so a failed ad load leaves the screen working.
		try {
			adView.loadAd(new AdRequest.Builder().build());
		} catch (Exception e) {
			Log.e(TAG, "loadGoogleBannerAds(): " + e, e);
		}
	}

	/**
	 * Posts an ongoing notification whose tap brings MainActivity back.
	 */
	public static void showOnGoingNotification(Context context) {
		try {
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				// Creating a channel that already exists keeps the existing one, so this can run
				// on every call.
				notificationManager.createNotificationChannel(new NotificationChannel(NOTIFICATION_CHANNEL_ID,
						context.getString(R.string.notification_channel_name), NotificationManager.IMPORTANCE_LOW));
			}
			Intent mainIntent = new Intent(context, MainActivity.class);
			// CLEAR_TOP with SINGLE_TOP brings back the MainActivity already at the top of its
			// task instead of stacking a new one.
			mainIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
			// Request code 0 with FLAG_UPDATE_CURRENT reuses the same PendingIntent on each call
			// and refreshes its intent.
			PendingIntent contentIntent = PendingIntent.getActivity(context, 0, mainIntent, PendingIntent.FLAG_UPDATE_CURRENT);
			NotificationCompat.Builder builder = new NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(context.getString(R.string.notification_text))
					.setContentIntent(contentIntent)
					.setOngoing(true);
			notificationManager.notify(ONGOING_NOTIFICATION_ID, builder.build());
		} catch (Exception e) {
			Log.e(TAG, "showOnGoingNotification(): " + e, e);
		}
	}

	/**
	 * Off the main thread: gets the push token and sends it with the app's API id, key and secret
	 * to the push server. Only a send that the server accepts is remembered, so a failed one is
	 * tried again at the next start.
	 */
	public static void getGCMRegistrationToken(final Context context) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					// getToken blocks on the network, which is why this runs on its own thread;
					// its failures end in the catch below and leave the sent flag false.
					String token = InstanceID.getInstance(context).getToken(MainActivity.GCM_SENDER_ID, GoogleCloudMessaging.INSTANCE_ID_SCOPE);
					// Encoding keeps an "&" or "=" inside a value from splitting the form into
					// other fields.
					String form = "token=" + URLEncoder.encode(token, "UTF-8")
							+ "&api_id=" + MainActivity.ApiID
							+ "&api_key=" + URLEncoder.encode(MainActivity.ApiKey, "UTF-8")
							+ "&api_secret=" + URLEncoder.encode(MainActivity.ApiSecret, "UTF-8");
					HttpURLConnection connection = (HttpURLConnection) new URL(context.getString(R.string.push_server_url)).openConnection();
					connection.setRequestMethod("POST");
					connection.setDoOutput(true);
					// A connect or read taking over 10 seconds throws, and the flag stays false.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
					OutputStream out = connection.getOutputStream();
					out.write(form.getBytes("UTF-8"));
					out.close();
					// Any answer other than 200 is not read, and the flag stays false.
					if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
						InputStream in = connection.getInputStream();
						// The "\\A" delimiter makes Scanner return the whole body as one token; an
						// empty body throws NoSuchElementException, which is caught below.
						String answer = new Scanner(in, "UTF-8").useDelimiter("\\A").next();
						in.close();
						// optBoolean gives false when "success" is missing or not a boolean; a
						// body that is not JSON throws JSONException.
						if (new JSONObject(answer).optBoolean("success")) {
							new AppPreferences(context).saveGCMKeySentToServerStatus(true);
						}
					}
					connection.disconnect();
				} catch (Exception e) {
					Log.e(TAG, "getGCMRegistrationToken(): " + e, e);
				}
			}
		}).start();
	}

	public static boolean isNetworkAvailable(Context context) {
		try {
			ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo activeNetwork = connectivityManager.getActiveNetworkInfo();
			// getActiveNetworkInfo returns null when there is no default network.
			return activeNetwork != null && activeNetwork.isConnected();
		} catch (Exception e) {
			Log.e(TAG, "isNetworkAvailable(): " + e, e);
			return false;
		}
	}

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	/**
	 * The id of the resource with this name and type (drawable, raw, ...) in the app's package,
	 * 0 where there is none.
	 */
	public static int getResourceID(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	/**
	 * The power of two by which a picture of options' size is shrunk so that it is still at least
	 * as large as the screen.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, Context context) {
		// Example: a 4320x7680 picture on a 1080x1920 screen gives halves of 2160x3840; 1 passes
		// (2160>=1080, 3840>=1920), 2 passes (1080, 1920), 4 fails (540), so 4 is returned and the
		// picture decodes at 1080x1920. outWidth and outHeight must already be filled; zero sizes
		// give 1.
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int inSampleSize = 1;
		int halfWidth = options.outWidth / 2;
		int halfHeight = options.outHeight / 2;
		while ((halfWidth / inSampleSize) >= displayMetrics.widthPixels && (halfHeight / inSampleSize) >= displayMetrics.heightPixels) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static void startPermissionRequestProcess(Activity activity, String permission, int requestCode) {
		// The answer arrives in the activity's onRequestPermissionsResult under requestCode.
		ActivityCompat.requestPermissions(activity, new String[]{permission}, requestCode);
	}

	public static void showToastMessage(Context context, int messageId) {
		Toast.makeText(context, messageId, Toast.LENGTH_SHORT).show();
	}

	public static ProgressDialog showProgressDialog(Context context, String title, String message) {
		ProgressDialog progressDialog = new ProgressDialog(context);
		progressDialog.setTitle(title);
		progressDialog.setMessage(message);
		// Not cancelable, so the caller must dismiss the returned dialog itself.
		progressDialog.setCancelable(false);
		progressDialog.show();
		return progressDialog;
	}

	/** The app's page in the store, where it can be rated or updated. */
	public static void rateOurApp(Context context) {
		// The market scheme needs an app that handles it; without one startActivity throws
		// ActivityNotFoundException, which the caller has to handle.
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + context.getPackageName())));
	}

	public static void shareOurApp(Context context) {
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		shareIntent.setType("text/plain");
		shareIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		shareIntent.putExtra(Intent.EXTRA_TEXT, context.getString(R.string.share_text,
				"https://play.google.com/store/apps/details?id=" + context.getPackageName()));
		context.startActivity(Intent.createChooser(shareIntent, context.getString(R.string.share_label)));
	}

	/** The publisher's other apps, through a store search. */
	public static void getMoreFreeApps(Context context) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://search?q=pub:" + context.getString(R.string.publisher_name))));
	}

	public static void openEmailClient(Context context) {
		// ACTION_SENDTO with a mailto URI offers only apps that send mail.
		Intent emailIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + context.getString(R.string.support_email)));
		emailIntent.putExtra(Intent.EXTRA_SUBJECT, context.getString(R.string.app_name));
		context.startActivity(emailIntent);
	}

	public static void openURLInDefaultBrowser(Context context, String url) {
		context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
	}

	/**
	 * Schedules AlarmReceiver at alarmTime, daily when the saved alarm type is 1 and once
	 * otherwise. The PendingIntent is the one that MoreActivity's cancelAlarm cancels.
	 */
	public static void scheduleAlarm(Context context, long alarmTime, int hour, int minute, boolean showMessage) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// The same request code, flags and AlarmReceiver intent each time give back the same
		// PendingIntent, so a new schedule replaces the earlier alarm rather than adding one.
		PendingIntent pending = PendingIntent.getBroadcast(context, 0, new Intent(context, AlarmReceiver.class), 0);
		if (new AppPreferences(context).getAlarmType() == 1) {
			// RTC_WAKEUP takes wall-clock milliseconds and wakes the device; the alarm repeats
			// every 24 hours from alarmTime.
			alarmManager.setRepeating(AlarmManager.RTC_WAKEUP, alarmTime, AlarmManager.INTERVAL_DAY, pending);
		} else {
			// A time already past fires at once.
			alarmManager.set(AlarmManager.RTC_WAKEUP, alarmTime, pending);
		}
		if (showMessage) {
			// hour and minute fill the two format arguments of alarm_enable_message.
			Toast.makeText(context, context.getString(R.string.alarm_enable_message, hour, minute), Toast.LENGTH_SHORT).show();
		}
	}
}
