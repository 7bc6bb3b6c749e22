/*
 * Feeds SystemEventManager simulated connectivity changes and checks which listener callbacks fire
 * and in what order. broadcast sets the shadow ConnectivityManager's active network and sends
 * CONNECTIVITY_ACTION carrying the same NetworkInfo. It then idles the main looper so the receiver
 * has run before the next step.
 */
package com.tencent.bs.monitor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.tencent.bs.BsTestSupport;
import com.tencent.bs.util.NetworkInfoProvider;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class NetworkMonitorTest {
    private final List<String> events = new ArrayList<String>();
    private final NetworkMonitor.MonitorListener listener = new NetworkMonitor.MonitorListener() {
        public void onChanged(MonitorEvent oldState, MonitorEvent newState) {
            events.add("changed " + oldState + ">" + newState);
        }

        public void onConnected(MonitorEvent state) {
            events.add("connected " + state);
        }

        public void onDisconnected(MonitorEvent state) {
            events.add("disconnected " + state);
        }
    };

    @Before
    public void setUp() throws Exception {
        BsTestSupport.setUp();
    }

    private void broadcast(NetworkInfo info) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
        Intent intent = new Intent(ConnectivityManager.CONNECTIVITY_ACTION);
        intent.putExtra(ConnectivityManager.EXTRA_NETWORK_INFO, info);
        app.sendBroadcast(intent);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void connectivityBroadcastsReachListeners() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // Mobile with subtype 13, which the assertion below expects to be reported as MOBILE_4G.
        NetworkInfo lte = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.CONNECTED);
        NetworkInfo down = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_MOBILE, 13, true, NetworkInfo.State.DISCONNECTED);
        SystemEventManager.getInstance().addListener(listener);
        broadcast(wifi);
        // The first WIFI broadcast only sets the starting state; clearing drops whatever it
        // produced so the trace starts from WIFI.
        events.clear();
        broadcast(down);
        broadcast(lte);
        broadcast(wifi);
        broadcast(wifi);
        // Trace: down gives disconnected with the state it left, WIFI; lte gives connected
        // MOBILE_4G; the first wifi gives changed MOBILE_4G>WIFI; the repeated wifi changes
        // nothing and adds no event.
        assertEquals(java.util.Arrays.asList("disconnected WIFI", "connected MOBILE_4G", "changed MOBILE_4G>WIFI"), events);
        // The provider's state follows the last broadcast, WIFI.
        assertEquals(MonitorEvent.WIFI, NetworkInfoProvider.getNetworkState());
    }
}
