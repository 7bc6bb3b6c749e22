/*
 * Checks that IdentityProvider answers with negative string codes before it has a context, then,
 * once an activity exists, produces a 66-character uid and xid. Each id is a two-character prefix
 * followed by a 64-character value, and that value is also saved in the shared preferences under
 * UID and XID. The second half flips config switches, overwrites the xid cache and marks the
 * native library as not loaded, to drive each error path in turn.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Build;

import com.tencent.kgvmp.identity.IdentityProvider;
import com.tencent.kgvmp.json.GlobalConfig;
import com.tencent.kgvmp.util.KeyValueStore;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

    @Before
    @After
    public void reset() throws Exception {
        KgvmpReset.reset();
    }

    @Test
    public void idsComeFromTheLibraryAndAreStored() throws Exception {
        // Before any Context is built, both getters return codes instead of ids; the test pins the
        // exact codes.
        assertEquals("-10", IdentityProvider.getUid());
        assertEquals("-2", IdentityProvider.getXidPrefix());
        // Creating the Cocos2dxActivity is what gives the provider a context, so every getter
        // below depends on this line running first.
        Context context = Robolectric.buildActivity(Cocos2dxActivity.class).create().get();

        String uid = IdentityProvider.getUid();
        String xid = IdentityProvider.getXid();
        assertEquals(66, uid.length());
        assertEquals(66, xid.length());
        // The two values must differ after their two-character prefix, so the uid and the xid
        // cannot come from one shared value.
        assertNotEquals(uid.substring(2), xid.substring(2));
        assertEquals(uid.substring(2), IdentityProvider.getUidValue());
        assertEquals(xid.substring(2), IdentityProvider.getXidValue());
        assertEquals("1", IdentityProvider.getUidPrefix());
        assertEquals(xid.substring(0, 2), IdentityProvider.getXidPrefix());
        // The xid type is the single character at index 1, the second character of the xid prefix.
        assertEquals(xid.substring(1, 2), IdentityProvider.getXidType());
        assertEquals(uid.substring(2), context.getSharedPreferences(KeyValueStore.NAME, 0).getString("UID", null));
        assertEquals(xid.substring(2), context.getSharedPreferences(KeyValueStore.NAME, 0).getString("XID", null));
        assertEquals(Build.BRAND, IdentityProvider.queryByType(1));
        assertEquals("-11", IdentityProvider.queryByType(99));
        // Debug info stays a code while debugEnabled is false and becomes a string starting with
        // TGPALib as soon as the flag is set, with no reload in between.
        assertEquals("-13", IdentityProvider.getDebugInfo());
        GlobalConfig.getInstance().config.debugEnabled = true;
        assertTrue(IdentityProvider.getDebugInfo().startsWith("TGPALib"));

        // Turning off uidEnabled makes getUid and getUidPrefix return codes even though a uid was
        // already created and stored above.
        GlobalConfig.getInstance().config.uidEnabled = false;
        assertEquals("-13", IdentityProvider.getUid());
        assertEquals("-1", IdentityProvider.getUidPrefix());

        // The cached xid becomes "2" plus the 37 characters at uid indexes 3 to 39, which is 38
        // characters instead of 66, so getXid rejects it and getXidType returns "-1".
        KgvmpReset.set("com.tencent.kgvmp.identity.IdentityProvider", "xidCache", "2" + uid.substring(3, 40));
        assertEquals("-12", IdentityProvider.getXid());
        assertEquals("-1", IdentityProvider.getXidType());

        // The finally block restores TGPANative.loaded, so a failing assert cannot leave later
        // tests without the native library.
        KgvmpReset.set("com.tencent.kgvmp.TGPANative", "loaded", false);
        try {
            assertEquals("-9", IdentityProvider.getXidValue());
        } finally {
            KgvmpReset.set("com.tencent.kgvmp.TGPANative", "loaded", true);
        }
    }
}
