/*
 * Shows a yes/no exit dialog built from the exit_popup layout, with this class listening to both
 * buttons. Either button first dismisses the dialog. Yes then stops the player that the App object
 * shares, if one is playing, and finishes the activity passed to the constructor. Errors in either
 * step are logged and not rethrown.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;

/**
 * Asks whether to leave the app. Yes stops the mantra if it plays and closes the activity; no
 * keeps it.
 */
public class ExitPopup extends Dialog implements View.OnClickListener
{
	private final String TAG = "ExitPopup";
	private final Context ctx;
	private final Activity act;

	public ExitPopup(Context context, Activity activity)
	{
		super(context);
		ctx = context;
		act = activity;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
			// requestFeature must run before setContentView, or Android throws; the catch below
			// would then only log it.
			getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.exit_popup);
			findViewById(R.id.exitYesButton).setOnClickListener(this);
			findViewById(R.id.exitNoButton).setOnClickListener(this);
		}
		catch(Exception e)
		{
			Log.e(TAG, "onCreate(): "+e.toString(), e);
		}
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			dismiss();
			if(view.getId() == R.id.exitYesButton)
			{
				MediaPlayer currentMediaPlayer = ((App)ctx.getApplicationContext()).getCurrentMediaPlayer();
				// The player is null while nothing has been played yet; a paused player reports
				// isPlaying() false and is not stopped here.
				if(currentMediaPlayer != null && currentMediaPlayer.isPlaying())
				{
					currentMediaPlayer.stop();
				}
				act.finish();
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "onClick(): "+e.toString(), e);
		}
	}
}
