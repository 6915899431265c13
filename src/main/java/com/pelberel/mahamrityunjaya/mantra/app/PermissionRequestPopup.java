/*
 * Shows a non-cancelable dialog explaining why a runtime permission is needed, with text and
 * action chosen by request code: 111 for phone state, 112 for storage. Proceed dismisses and
 * passes the matching permission and the same code to Utilities.startPermissionRequestProcess for
 * the owning activity, which can match the answer by that code. No dismisses and records in
 * AppPreferences that the request was made. Any other code keeps the layout's default text, and
 * both buttons only dismiss.
 */
package com.pelberel.mahamrityunjaya.mantra.app;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

public class PermissionRequestPopup extends Dialog implements View.OnClickListener
{
	Button permissionRequestNoButton, permissionRequestProceedButton;
	TextView permissionRequestInfo;
	View permissionRequest;

	/**
	 * Set only by the Fragment constructor and not read elsewhere in this class.
	 */
	Fragment parentFragment;
	private Context ctx;
	int permissionReqCode;
	/**
	 * The activity used for the permission request and for AppPreferences.
	 */
	private Activity act;
	
	private final String TAG = "PermissionRequestPopup";
	
	/**
	 * ctx and act are the same activity; parentFragment stays null.
	 */
	public PermissionRequestPopup(Activity _act, int permissionRequestCode)
	{
		super(_act);
		this.act = _act;
		this.ctx = act;
		permissionReqCode = permissionRequestCode;
	}
	
	public PermissionRequestPopup(Fragment fragment, int permissionRequestCode)
	{
		// The fragment must be attached, since getContext and getActivity return null otherwise.
		super(fragment.getContext());
		parentFragment = fragment;
		act = fragment.getActivity();
		ctx = parentFragment.getContext();
		permissionReqCode = permissionRequestCode;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		try
		{
			super.onCreate(savedInstanceState);
	        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        permissionRequest = inflater.inflate(R.layout.permission_request_popup, null);
	        Window permissionRequestWindow = getWindow();
	        // requestFeature must come before setContentView, or Android throws.
	        permissionRequestWindow.requestFeature(Window.FEATURE_NO_TITLE);
	        permissionRequestWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	        // A transparent window background lets only the layout's own drawing show.
	        permissionRequestWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	        // Neither back nor outside taps close it, so it closes through one of the two buttons.
	        this.setCanceledOnTouchOutside(false);
	        this.setCancelable(false);
	        setContentView(permissionRequest);
	        // Copies the current window attributes and changes only the size to wrap the content.
	        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
	        lp.copyFrom(permissionRequestWindow.getAttributes());
	        lp.width = WindowManager.LayoutParams.WRAP_CONTENT;
	        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
	        permissionRequestWindow.setAttributes(lp);
	        initializeViews();
		}
		catch(Exception e)
		{
			Log.e(TAG, "onCreate(): "+e.toString(), e);
		}
	}
	
	private void initializeViews()
	{
		try
		{
			permissionRequestInfo = (TextView) permissionRequest.findViewById(R.id.permissionRequestInfo);
			permissionRequestProceedButton = (Button) permissionRequest.findViewById(R.id.permissionRequestProceedButton);
			permissionRequestNoButton = (Button) permissionRequest.findViewById(R.id.permissionRequestNoButton);
			
			permissionRequestProceedButton.setTransformationMethod(null);
			permissionRequestNoButton.setTransformationMethod(null);

			permissionRequestProceedButton.setOnClickListener(this);
			permissionRequestNoButton.setOnClickListener(this);
			
			// 111: phone permission, 112: storage permission
			if(permissionReqCode == 111)
				permissionRequestInfo.setText(R.string.phone_permission_request_text);
			else if(permissionReqCode == 112)
				permissionRequestInfo.setText(R.string.storage_permission_request_text);
		}
		catch(Exception e)
		{
			Log.e(TAG, "initializeViews(): "+e.toString(), e);
		}
	}

	@Override
	public void onClick(View view)
	{
		try
		{
			int viewID = view.getId();
			if(viewID == R.id.permissionRequestProceedButton)
			{
				// The popup closes before the permission request starts.
				dismiss();
				if(permissionReqCode == 111)
					Utilities.startPermissionRequestProcess(act, Manifest.permission.READ_PHONE_STATE, permissionReqCode);
				else if(permissionReqCode == 112)
					Utilities.startPermissionRequestProcess(act, Manifest.permission.WRITE_EXTERNAL_STORAGE, permissionReqCode);
			}
			else if(viewID == R.id.permissionRequestNoButton)
			{
				dismiss();
				// Recording the status lets other code see that this permission was already asked
				// for.
				AppPreferences appPreferences = new AppPreferences(act);
				if(permissionReqCode == 111)
					appPreferences.savePhonePermissionRequestStatus(true);
				else if(permissionReqCode == 112)
					appPreferences.saveStoragePermissionRequestStatus(true);
			}
		}
		catch(Exception e)
		{
			Log.e(TAG, "onClick(): "+e.toString(), e);
		}
	}
}
