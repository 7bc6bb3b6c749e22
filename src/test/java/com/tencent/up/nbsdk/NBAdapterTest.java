/*
 * Exercises NBAdapter end to end on a Robolectric host activity: opening a page with each mode
 * argument, closing it, failed opens and the preload path. page() and close() poll through
 * GrobotTestSupport.waitFor until the view tagged NB_VIEW_TAG holds a HippyRootView or has left
 * the window, because showing and removing the page do not complete within the call. The checks
 * rely on logged lines, recorded native calls and NBApplication's hasShowMainView flag, all set up
 * fresh by GrobotTestSupport.setUp before each test.
 */
package com.tencent.up.nbsdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.grobot.GrobotTestSupport;
import com.tencent.mtt.hippy.HippyRootView;
import com.tencent.up.nb.NBApplication;
import com.tencent.up.nb.NBLoader;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NBAdapterTest {
    private static final String PACKAGE = "https://sdk.robot-service.example/native/pack/NBPackage.zip";
    private static final String DESCRIPTION = "https://sdk.robot-service.example/native/pack/url";
    private static final String PARAMS = "{\"appKey\":\"mall\",\"gameId\":\"g7\",\"openId\":\"o7\"}";
    private Activity host;

    @Before
    public void setUp() throws Exception {
        GrobotTestSupport.setUp();
        host = GrobotTestSupport.host();
    }

    private HippyRootView page() throws Exception {
        // The lambda yields null until the tagged view exists and has at least one child. Its
        // first child, cast to HippyRootView, is the page.
        return GrobotTestSupport.waitFor(() -> {
            View nb = host.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG);
            return nb != null && ((ViewGroup) nb).getChildCount() > 0 ? (HippyRootView) ((ViewGroup) nb).getChildAt(0) : null;
        });
    }

    private void close() throws Exception {
        NBAdapter.closeView();
        // Waits until the tagged view has left the decor view, so the next open starts with no
        // page present.
        GrobotTestSupport.waitFor(() -> host.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG) == null);
    }

    @Test
    public void openPages() throws Exception {
        // The activity must be set before openUrl. openMistakesAndPreload shows that an open made
        // without one shows nothing.
        NBAdapter.setActivity(host);
        NBAdapter.setModuleName("Mall");
        // "1": the package from the url itself
        NBAdapter.openUrl(PACKAGE, PARAMS, "1");
        assertEquals("Mall", page().getComponentName());
        // the game's surface no longer covers the page
        ViewGroup frame = (ViewGroup) ((ViewGroup) host.findViewById(android.R.id.content)).getChildAt(0);
        // The content frame's second child is expected to be GrobotTestSupport's GameSurface, and
        // its onTop must be false while the page is shown.
        assertFalse(((GrobotTestSupport.GameSurface) frame.getChildAt(1)).onTop);
        close();
        // Closing is expected to show up among the recorded native calls as reportClose().
        assertTrue(GrobotTestSupport.nativeCalls().contains("reportClose()"));
        // "2": the description first; the package is in place
        NBAdapter.openUrl(DESCRIPTION, PARAMS, "2");
        page();
        assertTrue(GrobotTestSupport.logged("NBLoader", "package in place"));
        close();
        // others: at once from what is there
        NBAdapter.openUrl(PACKAGE, PARAMS, "0");
        page();
        assertTrue(NBApplication.getInstance().hasShowMainView);
    }

    @Test
    public void openMistakesAndPreload() throws Exception {
        // no activity yet: nothing opens and the next open is not blocked
        NBAdapter.openUrl(PACKAGE, "", "0");
        assertFalse(NBApplication.getInstance().hasShowMainView);
        NBAdapter.setActivity(host);
        // no parameters: the server refuses the description and there is no package to fall back on
        NBAdapter.openUrl(DESCRIPTION, "", "2");
        GrobotTestSupport.waitFor(() -> GrobotTestSupport.logged("NBLoader", "load result false"));
        GrobotTestSupport.waitFor(() -> !NBApplication.getInstance().hasShowMainView);
        assertNull(host.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG));
        // a package that is not the one described is not taken
        stubserver.GrobotEndpoints.md5 = "0123456789abcdef0123456789abcdef";
        NBAdapter.openUrl(DESCRIPTION, PARAMS, "2");
        GrobotTestSupport.waitFor(() -> GrobotTestSupport.logged("NBLoader", "code 1007"));
        GrobotTestSupport.waitFor(() -> !NBApplication.getInstance().hasShowMainView);
        assertFalse(NBLoader.alreadyHasPackage());
        assertNull(host.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG));
        // preload: downloaded, not shown
        EnterManager.preloadPackage(host, PACKAGE);
        // preloadPackage is given the package URL itself. The test waits until alreadyHasPackage
        // turns true, then checks that no page view was added.
        GrobotTestSupport.waitFor(() -> NBLoader.alreadyHasPackage());
        assertNull(host.getWindow().getDecorView().findViewWithTag(EnterManager.NB_VIEW_TAG));
    }
}
