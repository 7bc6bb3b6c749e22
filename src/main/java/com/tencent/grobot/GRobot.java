/*
 * Static entry points for the hosting game. Showing and closing the native view go to the shared
 * XYEnterManager. URL, recording and show/close events go to the JNIManager singleton. Speech
 * results go to the registered voice service.
 */
package com.tencent.grobot;

import android.app.Activity;

import com.tencent.component.ComponentContext;
import com.tencent.grobot.common.TLog;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.jni.JNIManager;
import com.tencent.grobot.voice.VoiceService;

public class GRobot {

    /**
     * Fetched once when the class loads, so both view calls below reuse this same manager
     * reference.
     */
    private static XYEnterManager mXYEnterManager = XYEnterManager.getInstance();

    public static void showNativeView(String url) {
        mXYEnterManager.showMainView(url);
    }

    public static void closeNativeView() {
        mXYEnterManager.closeMainView();
    }

    public static void urlCallback(String url) {
        JNIManager.getsInstance().urlCallback(url);
    }

    public static void onStartRecord() {
        JNIManager.getsInstance().startRecord();
    }

    public static void onStopRecord(int ret) {
        JNIManager.getsInstance().stopRecord(ret);
    }

    public static void onGRobotClose() {
        JNIManager.getsInstance().onGRobotClose();
    }

    public static void onGRobotShow() {
        JNIManager.getsInstance().onGRobotShow();
    }

    public static void OnSpeechToText(String result, int completeCode) {
        TLog.d("Voice_SDK", "onSpeechToText completeCode:" + completeCode+",result:"+result);
        // The service is looked up by its simple class name, and if the lookup returns null the
        // result is only logged. The arguments are passed on in the reverse order: code first,
        // then text.
        VoiceService voiceService = (VoiceService) GRobotManager.getInstance().getServices(VoiceService.class.getSimpleName());
        if(voiceService != null) {
            voiceService.onSpeechToText(completeCode,result);
        }
    }

    public static boolean isShowing(){
        return XYEnterManager.isShowMainView();
    }

    public static void setActivity(Activity activity) {
        ComponentContext.init(activity);
        mXYEnterManager.setActivity(activity);
    }
}
