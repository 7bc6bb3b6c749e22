/*
 * Checks ReportChannel routing. Nothing is sent until chooseReportChannel runs, and TDataMaster is
 * chosen when it is present. applyCloudChannel moves reporting to the component named in the cloud
 * config only when that component is available. The report uuid comes from the channel picked at
 * choose time and is kept when the cloud config switches channels.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.tencent.beacon.event.UserAction;
import com.tencent.gcloud.core.GCloudCore;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.report.ReportChannel;
import com.tencent.kgvmp.report.ReportEvent;
import com.tencent.kgvmp.report.TdmReporter;
import com.tencent.tdm.TDataMaster;

import java.util.HashMap;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ReportChannelTest {

    @Before
    @After
    public void reset() throws Exception {
        KgvmpReset.reset();
    }

    @Test
    public void eventsGoThroughTheChosenChannel() {
        HashMap<String, String> map = new HashMap<>();
        map.put("k", "v");
        ReportChannel.reportEvent(ReportEvent.DATA, map);
        // All three recorders together hold no events, because no channel has been chosen since
        // the reset.
        assertEquals(0, TDataMaster.events.size() + UserAction.events.size() + GCloudCore.events.size());

        ReportChannel.chooseReportChannel();
        assertEquals(TDataMaster.getInstance().getTDMUID(), ReportChannel.getReportUuid());
        ReportChannel.reportEvent(ReportEvent.DATA, map);
        // On the TDataMaster channel, a DATA event goes out with srcId 2007 and event id "1",
        // carrying the map's entries as values.
        assertEquals(2007, TDataMaster.events.get(0).srcId);
        assertEquals("1", TDataMaster.events.get(0).eventId);
        assertEquals("v", TDataMaster.events.get(0).values.get("k"));
        TdmReporter.setXid("x-1");
        assertEquals("x-1", TDataMaster.deviceInfo.get("xid"));

        // The cloud config switches to another channel found available; the uuid stays.
        GlobalConfig.getInstance().config.cloudReportComponentName = "beacon";
        ReportChannel.applyCloudChannel();
        ReportChannel.reportEvent(ReportEvent.FPS, map);
        // Both calls reach UserAction, but only reportEvent marks its event as real time.
        ReportChannel.reportEventNoFlags(ReportEvent.FPS, map);
        assertEquals(2, UserAction.events.size());
        assertTrue(UserAction.events.get(0).realTime);
        assertFalse(UserAction.events.get(1).realTime);
        assertEquals("TGPA_FPS", UserAction.events.get(0).name);
        assertEquals(TDataMaster.getInstance().getTDMUID(), ReportChannel.getReportUuid());

        GlobalConfig.getInstance().config.cloudReportComponentName = "gcloudtdm";
        ReportChannel.applyCloudChannel();
        // The four-argument form adds the response string as udpResponse and the elapsed 12 as the
        // string "12", next to the map's own entries.
        ReportChannel.reportEvent("pong", 12, ReportEvent.DATA, map);
        assertEquals("pong", GCloudCore.events.get(0).values.get("udpResponse"));
        assertEquals("12", GCloudCore.events.get(0).values.get("elapse"));

        // Without TDM, Beacon is chosen, and a cloud choice of the absent TDM is ignored.
        TDataMaster.present = false;
        ReportChannel.chooseReportChannel();
        assertEquals(UserAction.getQIMEI(), ReportChannel.getReportUuid());
        GlobalConfig.getInstance().config.cloudReportComponentName = "tdm";
        // Here "tdm" names an absent component, so applyCloudChannel keeps UserAction, and the
        // DATA event becomes the third one recorded there.
        ReportChannel.applyCloudChannel();
        ReportChannel.reportEvent(ReportEvent.DATA, map);
        assertEquals(3, UserAction.events.size());
        TdmReporter.setOaid("o-1");
        // setOaid adds no event: the only TDataMaster event is still the DATA report from the
        // start of the test.
        assertEquals(1, TDataMaster.events.size());
    }
}
