/*
 * Checks the vendor SDK wrappers: which VendorType init registers, the JSON messages each one
 * sends to GameManager or OifaceManager, and how system replies become strings for the listener
 * passed to VmpManager.init. For Huawei it also checks the level that is reported to TDataMaster.
 * notified collects the listener strings of one test, and the shared recorders are emptied by
 * KgvmpReset.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.huawei.game.gamekit.GameManager;
import com.oppo.oiface.OifaceManager;
import com.tencent.kgvmp.config.GameState;
import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.report.ResultCode;
import com.tencent.kgvmp.vendor.HuaweiSdk;
import com.tencent.kgvmp.vendor.KoghuaweiSdk;
import com.tencent.kgvmp.vendor.OppoSdk;
import com.tencent.kgvmp.vendor.VendorRegistry;
import com.tencent.kgvmp.vendor.VendorType;
import com.tencent.tdm.TDataMaster;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBuild;

@RunWith(RobolectricTestRunner.class)
public class VendorBridgeTest {
    private static final int SCENE = MessageScene.SCENE.getValue();
    /**
     * notified is a per-instance list, fed through the method reference passed to init or
     * registerGame.
     */
    private final List<String> notified = new ArrayList<>();

    @Before
    @After
    public void reset() throws Exception {
        KgvmpReset.reset();
    }

    @Test
    public void huaweiSendsScenesAndMapPartsAndRelaysNewLevels() throws Exception {
        ShadowBuild.setBrand("HUAWEI");
        // With the HUAWEI brand, init registers HuaweiSdk and sends the opening message with
        // MessageType 10001 before any scene.
        VmpManager.init(notified::add);
        HuaweiSdk sdk = HuaweiSdk.getInstance();
        assertEquals(VendorType.HUAWEI, VendorRegistry.vendor);
        sdk.reportScene(SCENE, GameState.PLAYING.getValue());
        sdk.reportScene(SCENE, GameState.PLAYING.getValue());
        sdk.reportScene(99, "x");
        sdk.forwardScene(SCENE, GameState.MAIN_UI.getValue());
        // sent records every message in order. Indexes 1 to 5 come from the calls above, with
        // PLAYING carried as "3" and MAIN_UI as "1" under key "1", and status messages in between.
        List<String> sent = GameManager.sent;
        assertEquals("{\"MessageType\": 10001}", sent.get(0));
        assertEquals(1, new JSONObject(sent.get(1)).getInt("MessageType"));
        assertEquals("3", new JSONObject(sent.get(1)).getString("1"));
        assertEquals(1, new JSONObject(sent.get(2)).getInt("Status"));
        assertEquals(3, new JSONObject(sent.get(2)).getInt("MessageType"));
        assertEquals("3", new JSONObject(sent.get(3)).getString("1"));
        assertEquals("1", new JSONObject(sent.get(4)).getString("1"));
        assertEquals(0, new JSONObject(sent.get(5)).getInt("Status"));
        assertEquals(6, sent.size());

        // A map of six scene values goes out in two parts, each with its own entries.
        HashMap<String, String> map = new HashMap<>();
        for (int i = 1; i <= 6; i++) {
            map.put(String.valueOf(i), "v" + i);
        }
        // The lengths count every JSON key of a part, so a part holds more keys than just its
        // scene entries; entry 6 appears only in the second part.
        sdk.forwardMap(map);
        assertEquals(8, sent.size());
        JSONObject first = new JSONObject(sent.get(6));
        JSONObject second = new JSONObject(sent.get(7));
        assertEquals(5, first.length());
        assertEquals(3, second.length());
        assertEquals("v6", second.getString("6"));
        assertTrue(!first.has("6"));

        // Two identical level updates give one notification, and the invalid JSON gives neither a
        // notification nor an event.
        GameManager.getGameManager().phoneInfoUpdated("{\"TempCurLevel\":3}");
        GameManager.getGameManager().phoneInfoUpdated("{\"TempCurLevel\":3}");
        GameManager.getGameManager().phoneInfoUpdated("not json");
        assertEquals(1, notified.size());
        JSONObject info = new JSONObject(notified.get(0));
        // A vendor level of 3 is relayed to the listener as "2" in both fields, while the TDM
        // event keeps the raw "3".
        assertEquals("2", info.getString("FrequencySignal"));
        assertEquals("2", info.getString("FrequencyLevel"));
        assertEquals(1, TDataMaster.events.size());
        assertEquals(2007, TDataMaster.events.get(0).srcId);
        assertEquals("3", TDataMaster.events.get(0).values.get("VendorLevel"));

        // The vendor's strategy limits later messages to the scene ids it supports.
        GameManager.getGameManager().phoneInfoUpdated("{\"IsSupport\":[\"2\"]}");
        sdk.reportScene(SCENE, GameState.PLAYING.getValue());
        // Once IsSupport lists only "2", the scene report is not in the supported list and no
        // message is sent, so the count stays at 8.
        assertEquals(8, sent.size());
    }

    @Test
    public void koghuaweiRegistersWithoutTheOpeningMessage() {
        // Unlike HuaweiSdk, KoghuaweiSdk registers KOGHUAWEI and sends no opening message; its
        // first scene produces the only message.
        KoghuaweiSdk.getInstance().init();
        assertEquals(VendorType.KOGHUAWEI, VendorRegistry.vendor);
        assertEquals(0, GameManager.sent.size());
        KoghuaweiSdk.getInstance().reportScene(SCENE, GameState.SCENE_LOAD.getValue());
        assertEquals(1, GameManager.sent.size());
    }

    @Test
    public void oppoRelaysRawLevelsAndNeedsItsService() throws Exception {
        OppoSdk sdk = OppoSdk.getInstance();
        OifaceManager.present = false;
        sdk.init();
        // Without OifaceManager present, registerGame fails with OPPO_MOBILE_NOT_SUPPORT_SDK, no
        // vendor is registered, and the scene below is dropped.
        assertEquals(ResultCode.OPPO_MOBILE_NOT_SUPPORT_SDK, sdk.registerGame(null, notified::add));
        sdk.reportScene(SCENE, GameState.PLAYING.getValue());
        assertEquals(VendorType.NONE, VendorRegistry.vendor);
        assertEquals(0, OifaceManager.sent.size());

        OifaceManager.present = true;
        ShadowBuild.setBrand("OPPO");
        VmpManager.init(notified::add);
        assertEquals(VendorType.OPPO, VendorRegistry.vendor);
        sdk.reportScene(SCENE, GameState.PLAYING.getValue());
        assertEquals("{\"1\":\"3\"}", OifaceManager.sent.get(0));
        // The value under key "4" is relayed unchanged as FrequencyLevel; the repeated "1" and the
        // following "0" produce no further notification.
        OifaceManager.getInstance().notifySystem("{\"4\":\"1\"}");
        OifaceManager.getInstance().notifySystem("{\"4\":\"1\"}");
        OifaceManager.getInstance().notifySystem("{\"4\":\"0\"}");
        assertEquals(1, notified.size());
        assertEquals("1", new JSONObject(notified.get(0)).getString("FrequencyLevel"));
    }
}
