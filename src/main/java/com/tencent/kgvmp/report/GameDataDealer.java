package com.tencent.kgvmp.report;

import com.tencent.kgvmp.config.CloudUrls;
import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.util.JoinUtils;

/**
 * For the listed games: fps samples of a match are collected into one report, sent when the match
 * ends or maxSamples samples were collected.
 */
public class GameDataDealer extends DefaultDataDealer {

    private ReportAggregator aggregator = null;

    @Override
    public void onStringEvent(int cmd, String extras) {
        boolean wasPlaying = GameState.PLAYING.getValue().equals(FeatureFlags.sceneId);
        super.onStringEvent(cmd, extras);
        if (cmd == MessageScene.SCENE.getValue() && wasPlaying
                && !GameState.PLAYING.getValue().equals(extras)) {
            flush();
        }
    }

    @Override
    public void onFloatsEvent(int cmd, float[] params) {
        if (cmd != MessageScene.FPS.getValue() || params == null || params.length == 0) {
            return;
        }
        if (aggregator == null) {
            aggregator = new ReportAggregator(FeatureFlags.getMatchMark());
        }
        aggregator.appendReport(JoinUtils.joinFloats(params, ","), String.valueOf(average(params)));
        if (aggregator.getReportCount() >= CloudUrls.maxSamples) {
            flush();
        }
    }

    private void flush() {
        if (aggregator != null && aggregator.getReportCount() > 0) {
            ReportChannel.reportEvent(ReportEvent.FPS, aggregator.fields);
        }
        aggregator = null;
        FeatureFlags.values.clear();
    }
}
