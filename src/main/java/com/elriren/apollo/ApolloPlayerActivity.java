/*
 * Cocos2d-x activity that loads three native libraries when the class is initialized and relays
 * its lifecycle events to GCloudAppLifecycle.Instance. onCreate registers
 * ApolloAppLifecycleListener by class name before relaying onCreate, so the observer is registered
 * when that first event is dispatched. Most later callbacks call the superclass first and then the
 * GCloud relay inside a try block that logs and swallows any Exception, so a failure in either one
 * does not escape the callback. onSaveInstanceState and onConfigurationChanged only wrap the
 * superclass call.
 */
package com.elriren.apollo;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.tencent.gcloud.plugin.GCloudAppLifecycle;

import org.cocos2dx.lib.Cocos2dxActivity;

public class ApolloPlayerActivity extends Cocos2dxActivity {

	private static final int REQUEST_PERMISSION = 100;
	private static final String tag = "ApolloPlayerActivity";

	private boolean bEnableRequestPermission = true;

    protected ApolloPlayerActivity() {
	}

	static {
		// These load once, in this order, during class initialization and before any lifecycle
		// method runs; a missing library raises an UnsatisfiedLinkError that nothing here catches.
		System.loadLibrary("gcloudcore");
		System.loadLibrary("TDataMaster");
		// apollo 库
		System.loadLibrary("apollo");
	}
    
    @Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);

		Log.i(tag, "ApolloPlayerActivity onCreate1");

		// The observer is named by its class rather than passed as an object, and this line comes
		// before the onCreate relay below.
		GCloudAppLifecycle.Instance.addObserverByName(ApolloAppLifecycleListener.class.getName());
		
		GCloudAppLifecycle.Instance.onCreate(this, savedInstanceState);
    }
        
    @Override
	protected void onStart() {
		try {
			super.onStart();
			
			// Runs only if super.onStart returned normally; an exception from either call is
			// logged at warn level and dropped, the same pattern used by the callbacks that
			// follow.
			GCloudAppLifecycle.Instance.onStart();
		}
		catch (Exception ex) {
			Log.w("Exception", "onStart Exception:" + ex.toString());
		}
	}
    
	@Override
	protected void onResume(){
		try {
			super.onResume();

			GCloudAppLifecycle.Instance.onResume();
		} catch (Exception e) {
			Log.w("Exception", "onResume Exception:" + e.toString());
		}
	}

	@Override
	protected void onPause() {
		try {
			super.onPause();
			
			GCloudAppLifecycle.Instance.onPause();
		}
		catch (Exception ex) {
			Log.w("Exception", "onPause Exception:" + ex.toString());
		}
		
	}

	@Override
	protected void onStop() {
		try {
			super.onStop();

			GCloudAppLifecycle.Instance.onStop();
		}
		catch (Exception ex) {
			Log.w("Exception", "onStop Exception:" + ex.toString());
		}
		
	}

	@Override
	protected void onDestroy() {
		try {
			super.onDestroy();

			GCloudAppLifecycle.Instance.onDestroy();
		}
		catch (Exception ex) {
			Log.w("Exception", "onDestroy Exception:" + ex.toString());
		}
		
	}

	@Override
    protected void onRestart() {
        try {
            super.onRestart();

			GCloudAppLifecycle.Instance.onRestart();
        }
        catch (Exception ex) {
        	Log.w("Exception", "onRestart Exception:" + ex.toString());
        }
        
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		try {
			super.onActivityResult(requestCode, resultCode, intent);

			GCloudAppLifecycle.Instance.onActivityResult(requestCode, resultCode, intent);
			
		}
		catch (Exception ex) {
			Log.w("Exception", "onActivityResult Exception:" + ex.toString());
		}
	}

	@Override
    protected void onNewIntent(Intent newIntent) {
        try {
            super.onNewIntent(newIntent);
            
            // Logs under a tag that differs from the tag field used in onCreate.
            Log.i("ApolloActivity", "onNewIntent");
            
            GCloudAppLifecycle.Instance.onNewIntent(newIntent);
        }
        catch (Exception ex) {
        	Log.w("Exception", "onNewIntent Exception:" + ex.toString());
        }
    }

	@Override
	public void onRequestPermissionsResult(int requestCode,
			String[] permissions,
			int[] grantResults) {
		Log.i(tag,"onRequestPermissionsResult: "+requestCode);

		// Unlike the other callbacks, this relay has no try block and does not call the
		// superclass.
		GCloudAppLifecycle.Instance.onRequestPermissionsResult(
			requestCode,
			permissions,
			grantResults
			);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		try {
			super.onSaveInstanceState(outState);
		}
		catch (Exception ex) {
			Log.w("Exception", "onSaveInstanceState Exception:" + ex.toString());
		}
	}

	@Override
	 public void onConfigurationChanged(Configuration newConfig) {
		 try {
			 super.onConfigurationChanged(newConfig);
			 
		 }
		 catch (Exception ex) {
			 Log.w("Exception", "onConfigurationChanged Exception:" + ex.toString());
		 }

	 }

	public void setEnableRequestPermission(boolean permEnable) {
		bEnableRequestPermission = permEnable;
	}

}
