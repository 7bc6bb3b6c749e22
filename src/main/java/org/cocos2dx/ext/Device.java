/*
 * Collects device, app, locale, network and screen facts as static methods, most returning
 * strings. Most getters catch failures, report them via Tracker and return an empty string or a
 * default instead of throwing. The notch and safe-margin logic shares static state:
 * checkNotchScreen fills the margin, notch and TopNotch fields and sets IsNotchScreenChecked, the
 * getters run it lazily, and invalidNotchScreen clears the flag to force a recompute. Whether
 * full-screen adaptation is on depends on the screen aspect ratio, a stored preference and a
 * per-device JSON list that is loaded once. init must run before the clipboard, process-list and
 * APK-install calls, which use the fields it sets.
 */
package org.cocos2dx.ext;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.database.Cursor;
import android.graphics.Point;
import android.graphics.Rect;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.text.ClipboardManager;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Display;
import android.view.DisplayCutout;
import android.view.View;
import android.view.WindowInsets;
import android.view.WindowManager;

import com.tencent.android.tpush.XGPushConfig;
import com.tencent.tmgp.wec.WeCGame;

import cu_iipsmobile.CuIIPSMobile;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONArray;
import org.json.JSONObject;

public class Device {
	/**
	 * Context stored by init; getProcessName and installAPK use it, while most other methods use
	 * the game activity.
	 */
	private static Context _context;
	
	/**
	 * Text clipboard service obtained in init; without init the clipboard methods hit a caught
	 * exception.
	 */
	private static ClipboardManager clipboard;
	/**
	 * Must be called before the clipboard, process-list and install methods; calling again
	 * replaces both stored references.
	 */
	public static void init(Context context){
		Device._context = context;
		clipboard = (ClipboardManager)context.getSystemService(Context.CLIPBOARD_SERVICE);
	}


	/**
	 * Picks a script tag from the full locale: "zh_CN" gives "zh-Hans", any other zh locale such
	 * as "zh_TW" gives "zh-Hant", and other languages such as "en" pass through as the bare code.
	 */
	public static String getLanguage(){
		String cl = Locale.getDefault().getLanguage();
		if(cl.compareTo ("zh")==0){
			if(Locale.getDefault().toString().equals("zh_CN")){
				cl = "zh-Hans";
			}else {
				cl = "zh-Hant";
			}
		}
		
		return cl;
	}
	/**
	 * 获取剪切板内容
	 * 
	 * @return
	 */
	public static String clipboardGetText() {
		try {
			// A null clip makes toString throw, which the catch turns into an empty string, as it
			// does when init has not run.
			String text = clipboard.getText().toString();
			return text;
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}

	/**
	 * 设置剪切板内容
	 * 
	 * @param text
	 */
	public static void clipboardSetText(final String text) {
		// The write is posted to the UI thread, so this method returns before the clipboard
		// changes and failures are only reported, never returned.
		Jni.getGameActivity().runOnUiThread(new Runnable() {
			@Override
			public void run() {
				try {
					clipboard.setText(text);
				}
				catch(Exception e) {
					Tracker.reportException(Jni.getGameActivity(), e);
				}
			}
		});
	}

	/**
	 * 获取硬件型号
	 * 
	 * @return
	 */
	public static String getHandSetInfo(){
		try {
			// Builds e.g. "Model:Z9,SDKVersion:28,SYSVersion:9" from the model, the string SDK
			// field and the release name.
			String handSetInfo = "Model:" + android.os.Build.MODEL +
					",SDKVersion:" + android.os.Build.VERSION.SDK +
					",SYSVersion:" + android.os.Build.VERSION.RELEASE;
	
			Log.i("cocos2d-x java", "-------HandSetInfo:" + handSetInfo);
			return handSetInfo;
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}

	/**
	 * 获取版本包编号
	 * 
	 * @return
	 */
	
	public static String getVersionName() {
		try {
			String pkName = Jni.getGameActivity().getPackageName();
			// An unknown package name throws NameNotFoundException, which the catch turns into an
			// empty result.
			String versionName = Jni.getGameActivity().getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS).versionName;
			return versionName;
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}
	
	/**
	 * 获取版本的build版本号码
	 * 
	 * @return
	 */
	public static String getVersionCode() {
		try {
			String pkName = Jni.getGameActivity().getPackageName();
			int versionCode = Jni.getGameActivity().getPackageManager().getPackageInfo(pkName, PackageManager.GET_CONFIGURATIONS).versionCode;
			Log.i("cocos2d-x java", "-------versionCode:" + versionCode);
			return String.valueOf(versionCode);
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}
	/**
	 * 设备的唯一id
	 * 
	 * @return
	 */
	public static String getUid(){
		// Both start as the literal text "null" so that, if the telephony calls throw, a UUID is
		// still built from these fixed hashes plus the Android ID.
		String m_szDevIDShort = "null";
		String m_szLongID = "null";
		try {
			TelephonyManager tm = (TelephonyManager) Jni.getGameActivity().getSystemService(
					Context.TELEPHONY_SERVICE);
			// Concatenating with "" turns a null return into the text "null" instead of throwing.
			m_szDevIDShort = "" + tm.getDeviceId();
			m_szLongID = "" + tm.getSimSerialNumber();
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
		}
		try {
			String m_szAndroidID = "" + Settings.Secure.getString(Jni.getGameActivity().getContentResolver(),
					Settings.Secure.ANDROID_ID);
			// The Android ID hash fills the high 64 bits; the device-ID hash shifted left 32 and
			// combined with the SIM-serial hash fills the low 64 bits, so the same inputs always
			// give the same string.
			UUID deviceUuid = new UUID(m_szAndroidID.hashCode(),
					((long) m_szDevIDShort.hashCode() << 32) | m_szLongID.hashCode());
			return deviceUuid.toString();
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}
	
	public static String getGaid(){
		try {
			TelephonyManager tm = (TelephonyManager) Jni.getGameActivity().getSystemService(
					Context.TELEPHONY_SERVICE);
			// May return null; isActiveAllPlatformsFunction checks for that.
			return tm.getDeviceId();
		}catch (Exception e){
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}
	
	/**
	 * 获取androidID
	 * 
	 * @return
	 */
	public static String getAndroidId() {
		try {
			String m_szAndroidID = "" + Settings.Secure.getString(Jni.getGameActivity().getContentResolver(), Settings.Secure.ANDROID_ID);
			// The fixed constant and the empty string are both treated as no usable ID and yield
			// an empty result.
			if("9774d56d682e549c".equals(m_szAndroidID) || m_szAndroidID.isEmpty())
			{
				return "";
			}
				
			// The low half comes from two constant string hashes, so the result varies only with
			// the Android ID.
			UUID deviceUuid = new UUID(m_szAndroidID.hashCode(), ((long)"WecGame".hashCode() << 32) | "tencent".hashCode());
			return deviceUuid.toString();
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}
	
	
	
	/**
	 * 获取GoogleAdid
	 * 
	 * @return
	 */
	public static String getGoogleAdid() {
		return WeCGame.getInstance().getGoogleAdid();
	}
	
	/**
	 * 获取随机的uuid
	 * 
	 * @return
	 */
	public static String getUuid() {
		try {
			// Fresh random value on every call, unlike getUid and getAndroidId, which are stable
			// for the same inputs.
			return UUID.randomUUID().toString();
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}
	
	/**
	 * 获取机器imei
	 * 
	 * @return
	 */
	public static String getIMEI() {
		try {
			TelephonyManager tm = (TelephonyManager)Jni.getGameActivity().getSystemService(Context.TELEPHONY_SERVICE);
			// From API 26 getImei is used and null maps to ""; older releases return getDeviceId
			// as-is, which may be null.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O){
				String imei = tm.getImei();				
				return imei == null ? "" : imei;
			}else{
				return tm.getDeviceId();
			}
		}
		catch(Exception e) {
			Tracker.reportException(Jni.getGameActivity(), e);
			return "";
		}
	}	
	
	/**
	 * Returns the names of running app processes visible to this app, skipping null entries; a
	 * missing service, a missing init context or any exception gives an empty array.
	 */
	public static String[] getProcessName(){
		try
		{
			List<String> vList = new ArrayList<String>();
			ActivityManager activityManager = (ActivityManager)_context.getSystemService(Context.ACTIVITY_SERVICE);
			if( activityManager == null ){
				return new String[0];
			}
			List<ActivityManager.RunningAppProcessInfo>  processInfos = activityManager.getRunningAppProcesses();
			for( ActivityManager.RunningAppProcessInfo info : processInfos ){
				if( info != null && info.processName != null ){
					vList.add(info.processName);
				}
			}
			return vList.toArray(new String[vList.size()]);
		}
		catch( Exception ex ){
			return new String[0];
		}
	}
	/**
	 * 获取packagename
	 */
	public static String getPackageName() {
		return WeCGame.getInstance().getPackageName();
	}
	
	/**
	 * 获取device name
	 */
	public static String getDeviceName() {
		return Build.MODEL;
	}
	
	/**
	 * 获取device full name
	 */
	public static String getDeviceFullName() {
		String manufacturer = Build.MANUFACTURER; 
		String model = Build.MODEL;
		// A model that already starts with the manufacturer is used alone, so manufacturer "maker"
		// with model "maker Z9" gives "Maker Z9", and model "Z9" also gives "Maker Z9".
		if (model.startsWith(manufacturer)) {
			return capitalize(model);
		}else{
			return capitalize(manufacturer) + " " + model;
		}
	}
	
	/**
	 * Uppercases only the first character; null or empty gives "", and a string already starting
	 * in uppercase is returned unchanged.
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return "";
		}
		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}
	/**
	 * 获取device  Manufacturer
	 */
    public static String getDeviceManufacturer() {
        return  Build.MANUFACTURER;
    }
	
	/**
	 * 获取os-version
	 */
	 public static String getOsVersion() {
		  // The API level as text, e.g. "28", not the release name.
		  return String.valueOf(Build.VERSION.SDK_INT);
	}
	 
	/**
	 * 获取device country
	 */
	public static String getCountry() {
		return WeCGame.getInstance().getResources().getConfiguration().locale.getCountry();
	}
	 
	/**
	 * 获取DisplayWidth
	 */
    public static String getDisplayWidth() {
	    // Width from the current display metrics, which can differ from the real panel size that
	    // getAllScreenSize reports.
	    return String.valueOf(WeCGame.getInstance().getResources().getDisplayMetrics().widthPixels);
    }

	/**
     * 获取DisplayHeight
     */
	public static String getDisplayHeight() {
		return String.valueOf(WeCGame.getInstance().getResources().getDisplayMetrics().heightPixels);
	}

    public static boolean installAPK(String path)
    {
    	CuIIPSMobile mobile = new CuIIPSMobile();
    	// Uses the context from init and treats a zero return from CuIIPSMobile as success.
    	return mobile.installAPK(path,_context)==0;
    }
    
    public static String getDeviceBrand()
    {
    	return android.os.Build.BRAND;
    }
    
    public static boolean isTencentMobileHelperVersion()
    {
    	String manufacturer = Build.MANUFACTURER;
    	String model = Build.MODEL;
    	
    	Log.d("cocos2d-x java","manufacturer:"+manufacturer+" model:"+model);
        // True only when the capitalized manufacturer and the model both exactly equal the fixed
        // strings.
        if(capitalize(manufacturer).equals("Tencent") && model.equals("virtual machine 2"))
            return true;
        else
        	return false;
    }
    



	
	/**
	 * A device ID beginning with "66666" turns the feature on; a null ID, or one without that
	 * prefix, gives false.
	 */
	public static boolean isActiveAllPlatformsFunction(){
		String soleId = getGaid();
		if( soleId != null ){
			return soleId.startsWith("66666");
		}
		return false;
	}

	//全面屏设备
	public static boolean isAllScreen(){
		// Height over width of the real panel: 1080x2340 gives about 2.17 and counts, 1080x1920
		// gives about 1.778 and does not; a zero width counts as not full screen.
		Point screenSize = getAllScreenSize();
		if(screenSize.x > 0){
			if((float)screenSize.y / (float)screenSize.x > 1.78f){
				return true;
			}
		}
		return false;
	}

	public static Point getAllScreenSize(){
		int x = 0;
		int y = 0;

		WeCGame gameActivity = WeCGame.getInstance();
		WindowManager windowManager = (WindowManager)gameActivity.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();

		// Chooses the size API by level: getRealSize from API 17 includes system bars, getSize
		// from API 13 excludes them, and older levels use the deprecated width and height getters.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2){
			Point size = new Point();
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
				display.getRealSize(size);
				x = size.x;
				y = size.y;
			}else {
				display.getSize(size);
				x = size.x;
				y = size.y;
			}
		}else {
			x = display.getWidth();
			y = display.getHeight();
		}
		Log.i("cocos2d-x java","ScreenSize Width:"+x+" ScreenSize Height:"+y);
		return new Point(x,y);
	}
	
	/**
	 * Real height minus usable height, e.g. 2340 real and 2210 usable give 130; below API 17, or
	 * when the difference is not positive, the result is 0.
	 */
	public static int getNavHeight(){
		int navigationBarHeight = 0;
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1){
			WeCGame gameActivity = WeCGame.getInstance();
			WindowManager windowManager = gameActivity.getWindowManager();
			Display display = windowManager.getDefaultDisplay();
			
			DisplayMetrics realDisplayMetrics = new DisplayMetrics();
			display.getRealMetrics(realDisplayMetrics);
			int realHeight = realDisplayMetrics.heightPixels;
			int realWidth = realDisplayMetrics.widthPixels;
			
			DisplayMetrics displayMetrics = new DisplayMetrics();
			display.getMetrics(displayMetrics);
			int displayHeight = displayMetrics.heightPixels;
			int displayWidth = displayMetrics.widthPixels;
			
			int delHeight = realHeight - displayHeight;
			if(delHeight > 0){
				navigationBarHeight = delHeight;
			}
		}
		return navigationBarHeight;
	}
	
	
	
	
	/**
	 * Pixel results cached by checkNotchScreen, valid while IsNotchScreenChecked is true.
	 */
	private static int ConfigBottomMargin;
	private static int ConfigTopMargin;
	/**
	 * True when a cutout, a brand-specific notch, a round screen or a height-to-width ratio of 2
	 * or more was found.
	 */
	private static boolean ConfigIsNotchScreen;	
	private static boolean IsNotchScreenChecked;
	/**
	 * Default adaptation choice from the JSON device list; IsInitConfigList below marks that the
	 * list was read.
	 */
	private static boolean ConfigAllScreenAdapter;
	private static boolean IsInitConfigList;
	/**
	 * Written only on the brand-specific path below API 28 and not reset by checkNotchScreen, so
	 * it keeps its last value.
	 */
	private static boolean ConfigNotchScreenHidden;
	/**
	 * x holds the left edge and y the right edge of the top cutout, not a coordinate pair.
	 */
	private static Point TopNotch = new Point(0,0);
	
	/**
	 * Floor for both margins on round or very tall screens; MIN_BOTTOM_MARGIN_ANDROID is the last
	 * floor for the bottom margin.
	 */
	private static int DEFAULT_MARGIN_ANDROID = 30;
	private static int MIN_BOTTOM_MARGIN_ANDROID = 4;
	
	/**
	 * Preference key for the stored adaptation choice; AllScreenConfigList names the per-device
	 * JSON file.
	 */
	private static final String Key_AdapterAllScreen = "AdapterAllScreen";
	private static final String AllScreenConfigList = "AllScreenList_android.json";

	//判断设备是否显示刘海屏
	public static void invalidNotchScreen(){
		// Only clears the flag; the next notch or margin query reruns checkNotchScreen.
		IsNotchScreenChecked = false;
	}

	public static boolean isNotchScreen(){
		if(!IsNotchScreenChecked){
			checkNotchScreen();
		}
		return ConfigIsNotchScreen;
	}
	
	//判断是否隐藏了刘海屏
	public static boolean isNotchHidden(){
		if(!IsNotchScreenChecked){
			checkNotchScreen();
		}
		return ConfigNotchScreenHidden;
	}

	/**
	 * 获取设备底部应该padding高度
	 * return
	 */
	public static int getBottomMargin(){
		// On every API level the result is the cached bottom margin when adaptation is on or a
		// notch was found, otherwise 0.
		if(!IsNotchScreenChecked){
			checkNotchScreen();
		}

		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.P){
			return (isAdapterAllScreen() || ConfigIsNotchScreen)?ConfigBottomMargin:0;
		}else{
			return (isAdapterAllScreen() || ConfigIsNotchScreen)?ConfigBottomMargin:0;
		}
	}



	/**
	 * 获取设备顶部应该padding高度
	 * return
	 */
	public static int getTopMargin(){
		if(!IsNotchScreenChecked){
			checkNotchScreen();
		}

		if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.P){
			return (isAdapterAllScreen() || ConfigIsNotchScreen)?ConfigTopMargin:0;
		}else{
			return (isAdapterAllScreen() || ConfigIsNotchScreen)?ConfigTopMargin:0;
		}
	}

	/**
	 * 判断网络状态
	 * return
	 */
	public static boolean isNetworkConnected() {
		ConnectivityManager connMgr = (ConnectivityManager) Jni.getGameActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		// No active network gives false; otherwise the network must also report itself connected.
		return connMgr.getActiveNetworkInfo() != null && connMgr.getActiveNetworkInfo().isConnected();
	}

	public static void checkNotchScreen(){
		// Resets the cached values first so a rerun after invalidNotchScreen does not mix old and
		// new results.
		ConfigIsNotchScreen = false;
		ConfigTopMargin = 0;
		ConfigBottomMargin = 0;
		TopNotch.x = 0;
		TopNotch.y = 0;

		WeCGame weCGame = WeCGame.getInstance();

		// From API 28 the cutout comes from the decor view's root insets, which are null before
		// the view is attached, leaving this branch with no notch.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			View decorView = weCGame.getWindow().getDecorView();
			WindowInsets windowInsets = decorView.getRootWindowInsets();
			if(windowInsets != null){
				DisplayCutout cutOut = windowInsets.getDisplayCutout();

				if(cutOut != null){
					List<Rect> boundingRects = cutOut.getBoundingRects();

					if(boundingRects != null && boundingRects.size() > 0){
						ConfigIsNotchScreen = true;
						ConfigTopMargin = cutOut.getSafeInsetTop();
						ConfigBottomMargin = cutOut.getSafeInsetBottom();

						float ratio = 1.0f;
						int statusbarHeight = windowInsets.getStableInsetTop();
						// When the cutout's safe top exceeds the stable top inset, both margins
						// are scaled to it: safe top 100, status bar 80 and bottom 50 give ratio
						// 0.8, top 80 and bottom 40.
						if(statusbarHeight > 0 && ConfigTopMargin > 0 && ConfigTopMargin > statusbarHeight){
							Log.i("cocos2d-x java","StatusBarHeight:"+statusbarHeight+" Origin ConfigTopMargin:"+ConfigTopMargin);
							ratio = (float)statusbarHeight/ConfigTopMargin;
							ConfigTopMargin = statusbarHeight;
							ConfigBottomMargin = (int)(ConfigBottomMargin*ratio);
						}

						// The first rect touching the top edge whose bottom equals the unscaled
						// safe top is taken as the top notch, and its left and right edges get the
						// same ratio.
						for(int i=0;i<boundingRects.size();i++){
							Rect rect = boundingRects.get(i);
							if(rect.top == 0 && rect.bottom == cutOut.getSafeInsetTop()){
								TopNotch.x = (int)(rect.left*ratio);
								TopNotch.y = (int)(rect.right*ratio);
								break;
							}
						}
					}
				}
			}
		}else {
			// Below API 28 the check uses brand-specific NotchUtil helpers for four brand strings;
			// other brands get no notch here and keep zero margins.
			String deviceBrand = Device.getDeviceBrand();
			ConfigBottomMargin = 0;

			if("vivo".equals(deviceBrand)){
				ConfigIsNotchScreen = NotchUtil.HasNotchVivo(weCGame);
				if(ConfigIsNotchScreen){
					ConfigTopMargin = NotchUtil.getVivoNotchHeight(weCGame);
				}
			}else if("HUAWEI".equals(deviceBrand) || "HONOR".equals(deviceBrand) )
			{
				ConfigIsNotchScreen  = NotchUtil.hasNotchAtHuawei(weCGame);
				if(ConfigIsNotchScreen){
					// Index 1 of the returned size array becomes the top margin.
					ConfigTopMargin = NotchUtil.getNotchSizeAtHuawei(weCGame)[1];
					ConfigNotchScreenHidden = NotchUtil.isNotchHidden(weCGame);
				}
			}else if("OPPO".equals(deviceBrand)){
				ConfigIsNotchScreen = NotchUtil.HasNotchOPPO(weCGame);
				if(ConfigIsNotchScreen){
					ConfigTopMargin =  NotchUtil.getOppoNotchHeight();
				}
			}else if("Xiaomi".equals(deviceBrand)){
				ConfigIsNotchScreen = NotchUtil.HasNotchXiaoMi(weCGame);
				if(ConfigIsNotchScreen){
					ConfigTopMargin = NotchUtil.getXiaoMiNotchHeight(weCGame);
				}
			}
		}

		Boolean isround = NotchUtil.isScreenRound(weCGame);
		// Round screens get at least 30 px at top and bottom; otherwise the tall-screen fallback
		// can still mark the device.
		if(isround){
			ConfigIsNotchScreen = true;

			ConfigTopMargin = Math.max(ConfigTopMargin,DEFAULT_MARGIN_ANDROID);
			ConfigBottomMargin = Math.max(ConfigBottomMargin,DEFAULT_MARGIN_ANDROID);
		}else{
			//判断是否是没有兼容的全面屏，如果是按安全距离
			Point screenSize = getAllScreenSize();
			if (screenSize.x > 0) {
				// A ratio of 2 or more, e.g. 1080x2160, marks the screen as needing safe margins
				// even when no notch was found.
				if((float) screenSize.y / (float) screenSize.x >= 2) {
					ConfigIsNotchScreen = true;

					// Worked cases: navigation 0 and top 0 give navDiff 0 and bottom at least 30;
					// navigation 20 gives bottom at least 10; navigation 130 leaves only the 4 px
					// floor. The top margin then becomes at least 30.
					int navDiff = getNavHeight() - ConfigTopMargin;
					if(navDiff <= 0){//没有导航栏的按底部4个像素配置
						navDiff = 0;
					}
					//虚拟键非默认高度处理
					if(navDiff >= 0 && navDiff < DEFAULT_MARGIN_ANDROID){
						ConfigBottomMargin = Math.max(ConfigBottomMargin,DEFAULT_MARGIN_ANDROID - navDiff);
					}

					ConfigTopMargin = Math.max(ConfigTopMargin,DEFAULT_MARGIN_ANDROID);
					ConfigBottomMargin = Math.max(ConfigBottomMargin,MIN_BOTTOM_MARGIN_ANDROID);

				}
			}
		}

		// Set after every field is written, so the lazy getters skip the check from now on.
		IsNotchScreenChecked = true;

		Log.i("cocos2d-x java","NotchScreen:"+ConfigIsNotchScreen+" ConfigTopMargin:"+ConfigTopMargin+" ConfigBottomMargin:"+ConfigBottomMargin+" TopNotchX:"+TopNotch.x+" TopNotchY:"+TopNotch.y);
	}

	/**
	 * Returns the cached left edge of the top cutout, running the check first if needed; 0 when no
	 * top cutout matched.
	 */
	public static int getTopNotchLeft(int ratio){
		if(!IsNotchScreenChecked){
			checkNotchScreen();
		}
		return TopNotch.x;
	}

	public static int getTopNotchRight(int ratio){
		if(!IsNotchScreenChecked){
			checkNotchScreen();
		}
		return TopNotch.y;
	}

	/**
	 * A full-screen aspect ratio is required first; then a stored preference wins, and the
	 * per-device list default applies only when none is stored.
	 */
	public static boolean isAdapterAllScreen(){
		boolean isAllScreen = isAllScreen();
		if(!isAllScreen){
			return false;
		}

		// The default argument is evaluated first, so the JSON list is loaded even when a
		// preference exists.
		boolean isAdapter = Cocos2dxHelper.getBoolForKey(Key_AdapterAllScreen, getConfigAllScreenAdapter());
		return isAdapter;
	}

	public static void setAdapterAllScreen(boolean isAdapter){
		// Writes under the same key that isAdapterAllScreen reads; it only has an effect on
		// screens that pass isAllScreen.
		Cocos2dxHelper.setBoolForKey(Key_AdapterAllScreen, isAdapter);
	}

	public static boolean getConfigAllScreenAdapter(){
		if(!IsInitConfigList){
			InitAdapterConfigList();
		}

		return ConfigAllScreenAdapter;
	}

	private static void InitAdapterConfigList(){
		// Default is on from API 28 and off below; a matching list entry overrides it.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P){
			ConfigAllScreenAdapter = true;
		}else {
			ConfigAllScreenAdapter = false;
		}

		InputStream in = null;
		try
		{
			{
				String resPath = Native.nativeGetResourceDir();
				// A copy in the native resource directory takes precedence over the bundled asset
				// of the same name.
				File file = new File(resPath,AllScreenConfigList);
				if(file != null && file.exists())
				{
					in = new FileInputStream(file);
				}else {
					AssetManager assetManager = Jni.getGameActivity().getAssets();
					in = assetManager.open(AllScreenConfigList);
				}
			}
			// A missing asset makes open throw, and the catch keeps the default.
			String result = convertStreamToString(in);

			if(result != null && !result.isEmpty()){
				String lowerCaseDeviceFullName = getDeviceFullName().toLowerCase();

				JSONObject jo = new JSONObject(result);
				JSONArray deviceList = jo.getJSONArray("DeviceList");
				// Entries are checked in order and the first whose lower-cased Name appears in the
				// lower-cased full device name wins, so "z9" also matches "maker z9 pro".
				for(int i=0;i<deviceList.length();i++){
					JSONObject deviceObject = deviceList.getJSONObject(i);
					String deviceNameFromJson = deviceObject.getString("Name").toLowerCase();

					if(lowerCaseDeviceFullName.contains(deviceNameFromJson)){
						ConfigAllScreenAdapter = deviceObject.getBoolean("Adapter");
						Log.i(Key_AdapterAllScreen,"Found Match Device:"+ getDeviceFullName()+" Adapter:"+ConfigAllScreenAdapter);

						break;
					}
				}
			}

		}catch (Exception ex){
			Tracker.reportException(Jni.getGameActivity(), ex);
		}
		finally {
			if(in != null){
				try
				{
					in.close();
				}
				catch (IOException e) {
				}
			}
		}

		// Set even after a failure, so the list is not read again in this process.
		IsInitConfigList = true;
	}

	// convert InputStream to String
	public static String convertStreamToString(java.io.InputStream is) throws Exception {
		// Reads UTF-8 and joins lines with no separator, so line breaks are dropped; closing the
		// reader also closes the stream.
		BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"));
		StringBuilder sb = new StringBuilder();
		String line = null;
		while ((line = reader.readLine()) != null) {
			sb.append(line);
		}
		reader.close();
		return sb.toString();
	}
	
	public static void openWXMiniApp(String soureId, String userName,
            String path, String customData)
    {
    	String uri = "content://com.tencent.mm.sdk.comm.provider/launchWXMiniprogram";
    	// The four values go to the content URI as selection arguments; the result is not read and
    	// the cursor is closed at once, and a null cursor is ignored.
    	Cursor cursor = Jni.getGameActivity().getContentResolver().query(Uri.parse(uri), null, null, 
				new String[]{soureId,userName,path,customData}, null);
		if (cursor != null) {
			cursor.close();
		}
    }
	
	
	public static void openSystemPermissionSetting() {
		Context context = Jni.getGameActivity();
		Intent intent = new Intent();   
        // NEW_TASK lets startActivity work from a non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);  
        // API 9 and up open this package's app-details screen; the other branch covers API 8 and
        // older.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD){  
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS");  
            intent.setData(Uri.fromParts("package", context.getPackageName(), null));  
        } else if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.FROYO) {  
        	
            intent.setAction(Intent.ACTION_VIEW);  
            intent.setClassName("com.android.settings", "com.android.setting.InstalledAppDetails");  
            intent.putExtra("com.android.settings.ApplicationPkgName", context.getPackageName());
        } 
        context.startActivity(intent);
	}
	
	/*
	 * 1 = 电话状态权限
	 * 2 = 存储权限
	 * 3 = 麦克风权限
	 * */
	public static boolean isSystemPermissionOpen(int type){
		Cocos2dxActivity context = Jni.getGameActivity();

		if(type == 1){
			return ContextCompat.checkSelfPermission(context,
					android.Manifest.permission.READ_PHONE_STATE)
					== PackageManager.PERMISSION_GRANTED;
		}else if(type == 2){
			return ContextCompat.checkSelfPermission(context,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
					== PackageManager.PERMISSION_GRANTED;
		} else if(type == 3){
			return ContextCompat.checkSelfPermission(context,
					android.Manifest.permission.RECORD_AUDIO)
					== PackageManager.PERMISSION_GRANTED;
		}
		
		// Any type other than 1, 2 or 3 gives false.
		return false;
	}

	public static String getSystemProp(String key) {
		String env = "";
		try {
			// A non-empty Java system property wins; otherwise SystemProperties.get is called by
			// reflection with "" as the default.
			env = System.getProperty(key, "");
			if (!env.isEmpty()) return env;
			try {
				Class<?> spClz = Class.forName("android.os.SystemProperties");
				Method method = spClz.getDeclaredMethod("get", String.class, String.class);
				method.setAccessible(true);
				env = (String) method.invoke(null, key, "");
			} catch (Exception ex) {
				Tracker.reportException(Jni.getGameActivity(), ex);
			}
		}catch (Exception ex) {
			Tracker.reportException(Jni.getGameActivity(), ex);
		}
		return env;
	}
	
	public static String getXGPushToken(){
		String token = "";
		try {
			// On failure the token stays the empty default.
			token = XGPushConfig.getToken(Jni.getGameActivity().getApplicationContext());
		} catch (Exception ex) {
			Tracker.reportException(Jni.getGameActivity(), ex);
		}
		return token;
	}	
	
	public static String getOsName(){
    	return "android";
    }
}
