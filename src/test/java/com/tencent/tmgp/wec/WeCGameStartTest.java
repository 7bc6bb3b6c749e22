/*
 * Checks the first launch when the policy has not yet been agreed: the consent dialog shows and
 * setup waits, then agreeing stores the flag and runs the one-time setup.
 */
package com.tencent.tmgp.wec;

import android.content.Intent;
import android.widget.ImageView;

import com.tencent.tmgp.wec.common.BatteryChangedReceiver;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import static com.tencent.tmgp.wec.GameTestSupport.get;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class WeCGameStartTest {
    @Test
    public void firstStartShowsConsentAndAgreeRunsSetup() throws Exception {
        WeCGame game = GameTestSupport.launch(false).get();

        // Before consent, sHasInit is still false and the battery level still reads 0.
        assertSame(PolicyDialog.dialog, ShadowDialog.getLatestDialog());
        assertTrue(PolicyDialog.dialog.isShowing());
        assertFalse((Boolean) get(WeCGame.class, "sHasInit"));
        assertEquals(0, WeCGame.getBatteryLevel());

        // In this dialog, cancelButton is the agree action: clicking it is what sets
        // isPolicyAgreed and sHasInit, as the assertions below show.
        PolicyDialog.cancelButton.performClick();
        GameTestSupport.idle();

        assertTrue(game.getSharedPreferences("Cocos2dxPrefsFile", 0).getBoolean("isPolicyAgreed", false));
        assertTrue((Boolean) get(WeCGame.class, "sHasInit"));
        ImageView front = game.mFrontImage;
        assertNotNull(front);
        // Setup puts the launch image in the same parent as the GL surface view, requests
        // permissions with request code 100, and registers a BatteryChangedReceiver.
        assertSame(game.getGLSurfaceView().getParent(), front.getParent());
        assertEquals(100, shadowOf(game).getLastRequestedPermission().requestCode);
        boolean battery = false;
        // Every registered receiver is scanned because others may exist; the flag turns true only
        // for one matching both the receiver type and the battery action.
        for (ShadowApplication.Wrapper w : shadowOf(game.getApplication()).getRegisteredReceivers()) {
            battery |= w.getBroadcastReceiver() instanceof BatteryChangedReceiver
                    && w.getIntentFilter().hasAction(Intent.ACTION_BATTERY_CHANGED);
        }
        assertTrue(battery);
    }
}
