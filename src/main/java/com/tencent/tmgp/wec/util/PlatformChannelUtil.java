/*
 * Reads the app's channel string through ChannelReader, logs it, and returns 1 when it is not
 * equal to "" and 0 otherwise.
 */
package com.tencent.tmgp.wec.util;

import android.util.Log;

import channel.reader.util.ChannelReader;

import com.tencent.tmgp.wec.WeCGame;

public class PlatformChannelUtil {
	public static int getPlatformChannelDetal(){
		String mPlatformChannelDetail = ChannelReader.getChannel(WeCGame.getInstance().getApplication());//不同渠道的platform channel编号
		Log.d("PlatformChannel", mPlatformChannelDetail);
		if (!"".equals(mPlatformChannelDetail)) {
			return 1;
		}
		return 0;	
	}
}
