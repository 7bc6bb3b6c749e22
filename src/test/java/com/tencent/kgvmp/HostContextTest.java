/*
 * Checks that ContextProvider takes its application context and activity from Cocos2dxActivity
 * creation, that setActivity replaces the activity, and that sendToUnity passes a JSON string to
 * UnityPlayer as a target object, a method name and the payload.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.app.Activity;

import com.tencent.kgvmp.util.ContextProvider;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HostContextTest {

    @Before
    @After
    public void reset() throws Exception {
        KgvmpReset.reset();
    }

    @Test
    public void contextComesFromTheCocosActivity() {
        // Both are null after the reset, since no Cocos activity has been created yet.
        assertNull(ContextProvider.getContext());
        assertNull(ContextProvider.getActivity());
        Cocos2dxActivity game = Robolectric.buildActivity(Cocos2dxActivity.class).create().get();
        assertSame(game.getApplicationContext(), ContextProvider.getContext());
        assertSame(game, ContextProvider.getActivity());
        Activity other = Robolectric.buildActivity(Activity.class).create().get();
        ContextProvider.setActivity(other);
        assertSame(other, ContextProvider.getActivity());
        ContextProvider.sendToUnity("{\"FrequencyLevel\":\"1\"}");
        // Only the last message is checked; its three parts are the target object, the method and
        // the payload, passed through unchanged.
        String[] sent = com.unity3d.player.UnityPlayer.sentMessages.get(com.unity3d.player.UnityPlayer.sentMessages.size() - 1);
        assertEquals("TGPAGameObject|notifySystemInfo|{\"FrequencyLevel\":\"1\"}", String.join("|", sent));
    }
}
