/*
 * Drives VmpManager with scene and fps updates and checks what its observers report, mostly by
 * reading the recorded TDataMaster events. The tests cover the daily cloud config fetch against
 * StubServer, the net probe that runs while PLAYING, and reports of state transitions and fps
 * averages. They also cover scenes reaching the vendor chosen from the device brand. Every test
 * starts and ends with KgvmpReset, so channels, flags and recorded events never carry over from
 * one test to the next.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.oppo.oiface.OifaceManager;
import com.tencent.beacon.event.UserAction;
import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.observer.CloudConfigObserver;
import com.tencent.kgvmp.observer.ReportObserver;
import com.tencent.kgvmp.report.GameDataDealer;
import com.tencent.tdm.TDataMaster;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class ObserverTest {
    /**
     * SCENE is the message id for game state updates; map-based updates use its decimal string
     * form as the key.
     */
    private static final int SCENE = MessageScene.SCENE.getValue();

    @Before
    @After
    public void reset() throws Exception {
        KgvmpReset.reset();
    }

    /** Values of the TDM events with the given event id. */
    private static List<Map<String, String>> events(String eventId) {
        List<Map<String, String>> found = new ArrayList<>();
        // The scan holds the list's own lock, so a report added from a background thread, such as
        // the net probe, cannot interleave with the iteration.
        synchronized (TDataMaster.events) {
            for (TDataMaster.Event e : TDataMaster.events) {
                // Matches keep recording order, so index 0 is always the earliest event with that
                // id.
                if (e.eventId.equals(eventId)) {
                    found.add(e.values);
                }
            }
        }
        return found;
    }

    @Test
    public void cloudConfigIsFetchedOnceADayOnMainUiOrSceneLoad() throws Exception {
        StubServer.start();
        String url = "https://cloud.service.example/tgpa/cloudcontrl";
        // The PUT stores the JSON body that the stub server then answers on the cloud control
        // path: beacon as report component, plus a release-version property name.
        HttpURLConnection put = (HttpURLConnection) new URL(url).openConnection();
        put.setRequestMethod("PUT");
        put.setDoOutput(true);
        try (OutputStream out = put.getOutputStream()) {
            out.write("{\"cloudReportComponentName\":\"beacon\",\"versionPropertyConfig\":{\"releaseVersion\":\"ro.rom.version\"}}"
                    .getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, put.getResponseCode());
        // Earlier requests to the same path are counted first, because the stub server's received
        // map can hold requests made by other tests.
        int before = StubServer.received.getOrDefault("/tgpa/cloudcontrl", new ArrayList<>()).size();

        // The channel chosen at init (TDM) reports until the cloud config names Beacon.
        CloudConfigObserver.lastFetchTime = 0;
        VmpManager.init(null);
        VmpManager.updateGameInfo(SCENE, GameState.NO_SET.getValue());
        // An FPS message carrying MAIN_UI does not trigger the fetch, so lastFetchTime is still 0
        // afterwards; only a SCENE message does.
        VmpManager.updateGameInfo(MessageScene.FPS.getValue(), GameState.MAIN_UI.getValue());
        assertEquals(0, CloudConfigObserver.lastFetchTime);
        // This SCENE update starts the fetch and is reported as a cloudConfigScene event with id 1
        // on the TDM channel, before any channel switch.
        VmpManager.updateGameInfo(SCENE, GameState.MAIN_UI.getValue());
        assertEquals("cloudConfigScene", events("1").get(0).get("key"));
        // The fetch completes on its own thread, so the loop sends an fps update every 50 ms, up
        // to 100 times (5 s), until one lands on the UserAction channel.
        for (int i = 0; i < 100 && UserAction.events.isEmpty(); i++) {
            Thread.sleep(50);
            VmpManager.updateFps(MessageScene.FPS.getValue(), new float[] {60f});
        }
        assertEquals("TGPA_FPS", UserAction.events.get(0).name);
        assertEquals("ro.rom.version", GlobalConfig.getInstance().config.versionPropertyConfig.releaseVersion);
        VmpManager.updateGameInfo(SCENE, GameState.SCENE_LOAD.getValue());
        // The SCENE_LOAD on the same day makes no second request, so the whole test adds exactly
        // one request to the path.
        assertEquals(before + 1, StubServer.received.get("/tgpa/cloudcontrl").size());
    }

    @Test
    public void netProbeRunsWhilePlaying() throws Exception {
        StubServer.start();
        VmpManager.init(null);
        HashMap<String, String> map = new HashMap<>();
        map.put(String.valueOf(SCENE), GameState.PLAYING.getValue());
        // The map form and the single form both send PLAYING; the second one repeats the state and
        // is not reported again.
        VmpManager.updateGameInfo(map);
        VmpManager.updateGameInfo(SCENE, GameState.PLAYING.getValue());
        // The 300 ms pause gives the probe time to measure at least one delay before the state
        // leaves PLAYING.
        Thread.sleep(300);
        VmpManager.updateGameInfo(SCENE, GameState.MAIN_UI.getValue());
        VmpManager.updateGameInfo(SCENE, GameState.SCENE_LOAD.getValue());
        // Three events, in order: the PLAYING scene, one netDelay sample in digits, and the change
        // to MAIN_UI. The later SCENE_LOAD adds nothing.
        List<Map<String, String>> data = events("1");
        assertEquals(3, data.size());
        assertEquals("netProbeScene", data.get(0).get("key"));
        assertEquals(GameState.PLAYING.getValue(), data.get(0).get("value"));
        assertEquals("netDelay", data.get(1).get("key"));
        assertTrue(data.get(1).get("value"), data.get(1).get("value").matches("\\d+"));
        assertEquals(GameState.MAIN_UI.getValue(), data.get(2).get("value"));
    }

    @Test
    public void reportObserverReportsTransitionsAndFps() {
        VmpManager.init(null);
        VmpManager.updateGameInfo(SCENE, GameState.MAIN_UI.getValue());
        // The first state, coming from NO_SET, and the repeated MAIN_UI produce no transition
        // event; only MAIN_UI to SCENE_LOAD is reported under id 2.
        VmpManager.updateGameInfo(SCENE, GameState.MAIN_UI.getValue());
        HashMap<String, String> map = new HashMap<>();
        map.put(String.valueOf(SCENE), GameState.SCENE_LOAD.getValue());
        VmpManager.updateGameInfo(map);
        VmpManager.updateFps(MessageScene.FPS.getValue(), new float[] {30f, 60f});
        List<Map<String, String>> transitions = events("2");
        assertEquals(1, transitions.size());
        assertEquals(GameState.MAIN_UI.getValue(), transitions.get(0).get("from"));
        assertEquals(GameState.SCENE_LOAD.getValue(), transitions.get(0).get("to"));
        // FpsAvg is the mean of the samples sent in one call: (30 + 60) / 2 gives "45.0".
        assertEquals("45.0", events("3").get(0).get("FpsAvg"));

        // The listed games collect a match's fps into one report, sent when the match ends.
        GameDataDealer dealer = (GameDataDealer) new ReportObserver().createDealer("com.tencent.tmgp.sgame");
        dealer.onStringEvent(SCENE, GameState.PLAYING.getValue());
        dealer.onFloatsEvent(MessageScene.FPS.getValue(), new float[] {20f, 40f});
        dealer.onFloatsEvent(MessageScene.FPS.getValue(), new float[] {60f});
        dealer.onStringEvent(SCENE, GameState.MAIN_UI.getValue());
        // The match report is the second id-3 event; index 0 is the 45.0 report sent above.
        Map<String, String> match = events("3").get(1);
        // Each fps batch keeps its own average, and batches are joined by "|": (20 + 40) / 2 =
        // 30.0 and 60 / 1 = 60.0. Key "2" holds the raw samples to two decimals, with commas
        // inside a batch and "|" between batches.
        assertEquals("30.0|60.0", match.get("FpsAvg"));
        assertEquals("20.00,40.00|60.00", match.get("2"));
        assertEquals("1|1", match.get("SdkSceneIdSupport"));
    }

    @Test
    public void scenesReachTheVendorOfTheBrand() {
        VmpManager.init(null);
        // Before the brand is set, init registers no vendor, so this SCENE_LOAD reaches no
        // OifaceManager.
        VmpManager.updateGameInfo(SCENE, GameState.SCENE_LOAD.getValue());
        ShadowBuild.setBrand("OPPO");
        VmpManager.init(null);
        VmpManager.updateGameInfo(SCENE, GameState.SCENE_LOAD.getValue());
        HashMap<String, String> map = new HashMap<>();
        map.put(String.valueOf(MessageScene.OPEN_ID.getValue()), "open-1");
        VmpManager.updateGameInfo(map);
        // Only two messages arrive: the scene as key "1" and the open id as key "10", both as JSON
        // strings. The SCENE_LOAD sent before the brand was set adds none.
        assertEquals("{\"1\":\"2\"}", OifaceManager.sent.get(0));
        assertEquals("{\"10\":\"open-1\"}", OifaceManager.sent.get(1));
        assertEquals(2, OifaceManager.sent.size());
    }
}
