/*
 * Downloads cloud config in response to scene messages, at most once per 24 hours across all
 * instances. When onScene sees the SCENE key with the main-UI or scene-load value,
 * fetchCloudConfig checks the shared timestamp in seconds and records the new time. It then runs a
 * CloudControl request whose callback hands the response text to JsonParser. FPS and data-map
 * events are ignored.
 */
package com.tencent.kgvmp.observer;

import com.tencent.kgvmp.config.DataType;
import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.json.CloudRequest;
import com.tencent.kgvmp.json.JsonParser;
import com.tencent.kgvmp.json.ResultCallback;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.util.Logger2;
import com.tencent.kgvmp.util.ReportSender;

import java.util.HashMap;

public class CloudConfigObserver implements Observer {

    /**
     * Epoch seconds of the last attempt. Because it starts at 0, the first check always passes. It
     * is public and static, so setting it back to 0 forces the next qualifying scene to fetch
     * again.
     */
    public static long lastFetchTime = 0;

    private void fetchCloudConfig() {
        // Fetch the cloud config at most once a day
        if ((System.currentTimeMillis() / 1000L - lastFetchTime) < 24 * 60 * 60) {
            return;
        }
        // The time is stored before the request runs, so a failed download still blocks retries.
        // For example, an attempt at t=1000 that fails means a call at t=50000 returns early,
        // since 49000 < 86400.
        lastFetchTime = System.currentTimeMillis() / 1000L;
        CloudRequest cloudConfigRequest = new CloudRequest(CloudRequest.RequestType.CloudContrl);
        cloudConfigRequest.execute(new ResultCallback() {
            @Override
            public boolean onResult(ResultCode result, String data) {
                // The callback returns false for a non-success code or null data; otherwise it
                // returns whether parsing succeeded.
                if (result != ResultCode.VMP_SUCCESS) {
                    Logger2.error("TGPA_DownloadObserver",
                            "download config failed, result: " + result.getValue(), true);
                    return false;
                }
                if (data == null) {
                    Logger2.error("TGPA_DownloadObserver",
                            "download config failed, data is null.", true);
                    return false;
                }
                JsonParser jsonParser = new JsonParser();
                result = jsonParser.parse(data);
                return (result == ResultCode.VMP_SUCCESS);
            }
        });
        // This report is sent right after execute is called and does not depend on the callback's
        // result.
        ReportSender.send(DataType.SCENE.getValue(), "cloudConfigScene", ResultCode.VMP_SUCCESS.getValue());
    }

    @Override
    public void onScene(int key, String value) {
        if (key == MessageScene.SCENE.getValue()) {
            // When the key is SCENE, value must be non-null, or equals throws.
            if (value.equals(GameState.MAIN_UI.getValue()) || value.equals(GameState.SCENE_LOAD.getValue())) {
                fetchCloudConfig();
            }
        }
    }

    @Override
    public void onFps(int key, float[] values) {

    }

    @Override
    public void onDataMap(HashMap<String, String> valueMap) {
    }
}
