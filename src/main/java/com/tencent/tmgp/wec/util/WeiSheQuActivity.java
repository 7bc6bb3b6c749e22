/*
 * Forwards the "routeInfo" extra of its launching intent to Native.WeiSheQuEvent on the GL thread,
 * then finishes inside onCreate without any layout of its own.
 */
package com.tencent.tmgp.wec.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tencent.tmgp.wec.WeCGame;

import org.cocos2dx.ext.Native;

public class WeiSheQuActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		final String routeInfo = intent.getStringExtra("routeInfo");
		
		WeCGame.getInstance().runOnGLThread(new Runnable() {			
			@Override
			public void run() 
			{
				//处理微社区唤起事件
				Native.WeiSheQuEvent(routeInfo);
			}
		});

		finish();
	}
}
