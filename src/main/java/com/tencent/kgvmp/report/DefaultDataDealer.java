package com.tencent.kgvmp.report;

import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.config.VendorKey;

import java.util.HashMap;

/**
 * Reports scene transitions and the average of each fps sample.
 */
public class DefaultDataDealer extends Reporter {

    @Override
    public void onStringEvent(int cmd, String extras) {
        if (cmd != MessageScene.SCENE.getValue()) {
            return;
        }
        boolean playing = GameState.PLAYING.getValue().equals(extras);
        if (playing && !GameState.PLAYING.getValue().equals(FeatureFlags.sceneId)) {
            FeatureFlags.matchMark++;
        }
        FeatureFlags.sceneId = extras;
        FeatureFlags.matchState = playing ? "1" : "0";
        reportTransition(extras);
        FeatureFlags.lastState = extras;
    }

    @Override
    public void onFloatsEvent(int cmd, float[] params) {
        if (cmd != MessageScene.FPS.getValue() || params == null || params.length == 0) {
            return;
        }
        HashMap<String, String> map = new HashMap<>();
        map.put(VendorKey.FPS_AVG.getKey(), String.valueOf(average(params)));
        map.put(String.valueOf(MessageScene.SCENE.getValue()), FeatureFlags.getSceneId());
        ReportChannel.reportEvent(ReportEvent.FPS, map);
    }
}
