/*
 * Receives activity lifecycle callbacks as a GCloud lifecycle observer, logs each one and forwards
 * most of them to Apollo.Instance; onCreate(Bundle) and onNewIntent only log. onCreate(Activity,
 * Bundle) can first ask for phone-state and external-storage permissions that are not yet granted,
 * then stores the activity and initializes Apollo with it, and onDestroy forwards the call and
 * then drops the stored activity. Permission replies arrive in onRequestPermissionsResult, which
 * only logs, for each permission, whether it was granted under this class's request code.
 */
package com.elriren.apollo;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.tencent.gcloud.plugin.GCloudAppLifecycleObserver;

import java.util.ArrayList;
import java.util.List;

public class ApolloAppLifecycleListener extends GCloudAppLifecycleObserver {

	private static final String TAG = "ApolloAppLifecycleListener";
	private static final int REQUEST_CODE_ASK_PERMISSION = 100;

	public static ApolloAppLifecycleListener instance = new ApolloAppLifecycleListener();

	private Activity mActivity;
	private boolean bEnableRequestPermission = false;

	@Override
    @SuppressLint("LongLogTag")
	public void onCreate(Bundle savedInstanceState) {
		Log.i(TAG, "onCreate args 1");
	}

	@Override
    @SuppressLint("LongLogTag")
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		Log.i(TAG, "onCreate args 2");

		// The flag starts false and only setEnableRequestPermission changes it, so no permission
		// prompt appears unless that setter is called on this same object before onCreate runs.
		if (bEnableRequestPermission)
		{
			List<String> perm = new ArrayList<String>();
			perm.add(Manifest.permission.READ_PHONE_STATE);
			perm.add(Manifest.permission.READ_EXTERNAL_STORAGE);

			// The permission request is asynchronous, so Apollo is initialized below without
			// waiting for the user's answer.
			RequestPermission(activity, perm, ApolloAppLifecycleListener.REQUEST_CODE_ASK_PERMISSION);
		}

		mActivity = activity;

		// Initialize receives the activity just stored, so Apollo gets its activity before any of
		// the later lifecycle calls reach it.
		Apollo.Instance.Initialize(mActivity);
	}

	@Override
    @SuppressLint("LongLogTag")
	public void onStart() {
		Log.i(TAG, "onStart");

		Apollo.Instance.OnStart();
	}

    @Override
    @SuppressLint("LongLogTag")
    public void onResume() {
        Log.i(TAG, "onResume");

        Apollo.Instance.OnResume();
    }

	@Override
	@SuppressLint("LongLogTag")
	public void onPause() {
		Log.i(TAG, "onPause");

		Apollo.Instance.OnPause();
	}

	@Override
    @SuppressLint("LongLogTag")
	public void onStop() {
		Log.i(TAG, "onStop");

		Apollo.Instance.OnStop();
	}
	
	@Override
    @SuppressLint("LongLogTag")
	public void onDestroy() {
		Log.i(TAG, "onDestroy");

		Apollo.Instance.OnDestroy();

		// Cleared only after Apollo.OnDestroy has run, so the listener no longer holds the
		// destroyed activity; the next onCreate sets it again.
		mActivity = null;
	}
	
	@Override
    @SuppressLint("LongLogTag")
	public void onRestart() {
		Log.i(TAG, "onRestart");

		Apollo.Instance.OnRestart();
	}
	
	@Override
    @SuppressLint("LongLogTag")
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.i(TAG, "onActivityResult");

		Apollo.Instance.OnActivityResult(requestCode, resultCode, data);
	}
	
	@Override
    @SuppressLint("LongLogTag")
	public void onNewIntent(Intent intent) {
		Log.i(TAG, "onNewIntent");
	}

	@Override
	@SuppressLint("LongLogTag")
	@TargetApi(Build.VERSION_CODES.M)
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		Log.i(TAG,"onRequestPermissionsResult: "+requestCode );
		switch (requestCode) {
			// Replies to other request codes fall through to default and are ignored.
			case REQUEST_CODE_ASK_PERMISSION: {
				// If request is cancelled, the result arrays are empty.
				if (permissions.length > 0 && grantResults.length > 0) {
					for (int i = 0; i < permissions.length; ++i) {
						// The index check counts a permission with no matching result as denied;
						// for example, two permissions with one result logs the second as Denied.
						if (i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED) {
							Log.i(TAG, "onRequestPermissionsResult: " + permissions[i] + " Granted!");
						}
						else {
							Log.i(TAG, "onRequestPermissionsResult: " + permissions[i] + " Denied!");
						}
					}
				} else {
					Log.e(TAG, "onRequestPermissionsResult: permissions or grantResults is empty");
				}
				break;
			}
			default:
				break;
		}
	}

	/**
	 * Requests only the permissions that still need granting, in one system call with reqCode. A
	 * null activity or list does nothing, null entries are skipped, and if every permission is
	 * already granted no request is made.
	 */
	private void RequestPermission(Activity activity, List<String> perms, int reqCode)
	{
		if (activity == null) {
			return;
		}
		if (perms == null) {
			return;
		}

		List<String> requestPermissionList = new ArrayList<String>();
		for (int i = 0; i < perms.size(); ++i) {
			String perm = perms.get(i);
			if (perm != null) {
				// Permission state is checked against the application context rather than the
				// activity itself.
				int state = ContextCompat.checkSelfPermission(activity.getApplicationContext(), perm);
				if (state != PackageManager.PERMISSION_GRANTED) {
					requestPermissionList.add(perm);
				}
			}
		}

		if (requestPermissionList.size() > 0) {
			ActivityCompat.requestPermissions(activity, requestPermissionList.toArray(new String[requestPermissionList.size()]), reqCode);
		}
	}

	public void setEnableRequestPermission(boolean permEnable) {
		bEnableRequestPermission = permEnable;
	}
}
