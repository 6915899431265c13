/*
 * Keeps the app's settings and flags in one SharedPreferences file under fixed keys. Each getter
 * returns a default while its key has never been written, so a fresh install starts with a 5
 * second image switch, 11 repeats, alarm off at 6:00 one time, and no push registration sent. Each
 * setter writes through apply(), so a later getter in the same process sees the new value at once
 * while the disk write happens in the background.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's saved settings and flags, kept in SharedPreferences.
 */
public class AppPreferences {

	/**
	 * Every instance opens the file by this one name, so an AppPreferences made anywhere, such as
	 * the one made on the push thread in Utilities, reads what another wrote.
	 */
	private static final String PREFERENCES_NAME = "mahamrityunjaya_mantra_preferences";
	private static final String IMAGE_SWITCH_COUNT = "image_switch_count";
	private static final String MANTRA_REPEAT_COUNT = "mantra_repeat_count";
	private static final String PHONE_PERMISSION_REQUEST_COMPLETED = "phone_permission_request_completed";
	private static final String STORAGE_PERMISSION_REQUEST_COMPLETED = "storage_permission_request_completed";
	private static final String GCM_KEY_SENT_TO_SERVER = "gcm_key_sent_to_server";
	private static final String ALARM_ENABLE = "alarm_enable";
	private static final String ALARM_HOUR = "alarm_hour";
	private static final String ALARM_MINUTE = "alarm_minute";
	private static final String ALARM_TYPE = "alarm_type";
	private static final String RINGTONE_ENABLE = "ringtone_enable";

	// seconds between two background images: one of 1, 3, 5 and 10
	private static final int DEFAULT_IMAGE_SWITCH_COUNT = 5;
	// nothing in the app changes the repeat count
	private static final int DEFAULT_MANTRA_REPEAT_COUNT = 11;
	/**
	 * Together with the minute default of 0 in getAlarmMinute, an alarm never set reads as 6:00.
	 */
	private static final int DEFAULT_ALARM_HOUR = 6;

	private final SharedPreferences preferences;

	public AppPreferences(Context context) {
		// MODE_PRIVATE makes the file readable only by this app.
		preferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}

	public int getImageSwitchCount() {
		return preferences.getInt(IMAGE_SWITCH_COUNT, DEFAULT_IMAGE_SWITCH_COUNT);
	}

	public void saveImageSwitchCount(int count) {
		// apply() returns nothing, so a failed write to disk is not reported to the caller.
		preferences.edit().putInt(IMAGE_SWITCH_COUNT, count).apply();
	}

	public int getMantraRepeatCount() {
		return preferences.getInt(MANTRA_REPEAT_COUNT, DEFAULT_MANTRA_REPEAT_COUNT);
	}

	public boolean isPhonePermissionRequestCompleted() {
		return preferences.getBoolean(PHONE_PERMISSION_REQUEST_COMPLETED, false);
	}

	public void savePhonePermissionRequestStatus(boolean completed) {
		preferences.edit().putBoolean(PHONE_PERMISSION_REQUEST_COMPLETED, completed).apply();
	}

	public void saveStoragePermissionRequestStatus(boolean completed) {
		preferences.edit().putBoolean(STORAGE_PERMISSION_REQUEST_COMPLETED, completed).apply();
	}

	/**
	 * Stays false until Utilities.getGCMRegistrationToken gets an answer whose "success" is true,
	 * so a fresh install or a failed send registers again.
	 */
	public boolean isGCMKeySentToServer() {
		return preferences.getBoolean(GCM_KEY_SENT_TO_SERVER, false);
	}

	public void saveGCMKeySentToServerStatus(boolean sent) {
		preferences.edit().putBoolean(GCM_KEY_SENT_TO_SERVER, sent).apply();
	}

	public boolean isAlarmEnable() {
		return preferences.getBoolean(ALARM_ENABLE, false);
	}

	public void saveAlarmEnableStatus(boolean enable) {
		preferences.edit().putBoolean(ALARM_ENABLE, enable).apply();
	}

	public int getAlarmHour() {
		return preferences.getInt(ALARM_HOUR, DEFAULT_ALARM_HOUR);
	}

	public void saveAlarmHour(int hour) {
		preferences.edit().putInt(ALARM_HOUR, hour).apply();
	}

	public int getAlarmMinute() {
		return preferences.getInt(ALARM_MINUTE, 0);
	}

	public void saveAlarmMinute(int minute) {
		preferences.edit().putInt(ALARM_MINUTE, minute).apply();
	}

	// 0: one time, 1: daily
	public int getAlarmType() {
		// scheduleAlarm checks only for 1, so any other stored value schedules a single alarm.
		return preferences.getInt(ALARM_TYPE, 0);
	}

	public void saveAlarmType(int type) {
		preferences.edit().putInt(ALARM_TYPE, type).apply();
	}

	public void saveRingtomeEnableStatus(boolean enable) {
		preferences.edit().putBoolean(RINGTONE_ENABLE, enable).apply();
	}
}
