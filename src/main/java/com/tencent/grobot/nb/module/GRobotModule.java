/*
 * Building a module has side effects beyond the base class: each construction adds a new
 * VoiceService bound to the given engine context to GRobotManager and hands that context to
 * NativeManager. The other methods pass page calls unchanged to GRobot's statics, or start the
 * player activity with the two strings the page passed.
 */
package com.tencent.grobot.nb.module;

import android.content.Context;
import android.content.Intent;

import com.tencent.grobot.GRobot;
import com.tencent.grobot.GRobotApplication;
import com.tencent.grobot.VideoPlayActivity;
import com.tencent.grobot.core.GRobotManager;
import com.tencent.grobot.nb.NativeManager;
import com.tencent.grobot.voice.VoiceService;
import com.tencent.mtt.hippy.HippyEngineContext;
import com.tencent.mtt.hippy.modules.nativemodules.HippyNativeModuleBase;

/**
 * The panel page's calls into the host: voice recording and showing go to the game's native side,
 * videos open in VideoPlayActivity. Registers the page's VoiceService and keyboard events.
 */
public class GRobotModule extends HippyNativeModuleBase {
    public GRobotModule(HippyEngineContext context) {
        super(context);
        GRobotManager.getInstance().addService(new VoiceService(context));
        NativeManager.getInstance().setEngineContext(context);
    }

    public void startRecord() {
        GRobot.onStartRecord();
    }

    public void stopRecord(int ret) {
        GRobot.onStopRecord(ret);
    }

    public void onShow() {
        GRobot.onGRobotShow();
    }

    public void playVideo(String videoUrl, String videoName) {
        Context context = GRobotApplication.self();
        Intent intent = new Intent(context, VideoPlayActivity.class);
        // Both strings go into the intent as they are, with no check for null or empty.
        intent.putExtra("videoUrl", videoUrl);
        intent.putExtra("videoName", videoName);
        // Starting an activity from a context that is not an Activity needs
        // FLAG_ACTIVITY_NEW_TASK, or Android refuses the start with an exception.
        if (!(context instanceof android.app.Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }
}
