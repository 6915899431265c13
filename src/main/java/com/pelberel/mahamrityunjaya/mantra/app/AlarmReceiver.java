package com.pelberel.mahamrityunjaya.mantra.app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * The mantra alarm went off: opens the main screen, which plays the mantra by itself.
 */
public class AlarmReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Intent mainIntent = new Intent(context, MainActivity.class);
		mainIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mainIntent.putExtra("IsAutoPlayMantra", true);
		context.startActivity(mainIntent);
	}
}
