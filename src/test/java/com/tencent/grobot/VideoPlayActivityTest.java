/*
 * Runs VideoPlayActivity on its own, started with a video URL and a name. The test checks that the
 * WebView loads the URL, the title shows the name and the activity registers itself as the current
 * context. It checks how touches toggle the top bar with a hide after 3 s, and that closing
 * destroys the WebView and drops the pending hide.
 */
package com.tencent.grobot;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class VideoPlayActivityTest {
    @Test
    public void playVideo() throws Exception {
        // Clearing the application singleton makes the activity register with a fresh instance, so
        // assertSame checks only what this activity set.
        GrobotTestSupport.setStatic(GRobotApplication.class, "instance", null);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayActivity.class)
                .putExtra("videoUrl", "https://sdk.robot-service.example/video/intro.mp4")
                .putExtra("videoName", "Intro");
        ActivityController<VideoPlayActivity> controller = Robolectric.buildActivity(VideoPlayActivity.class, intent).setup();
        VideoPlayActivity video = controller.get();
        WebView web = video.findViewById(R.id.web);
        View top = video.findViewById(R.id.topLayout);
        assertEquals("https://sdk.robot-service.example/video/intro.mp4", shadowOf(web).getLastLoadedUrl());
        assertEquals("Intro", ((TextView) video.findViewById(R.id.title)).getText().toString());
        assertSame(video, GRobotApplication.getInstance().getCurrContext());
        // a touch hides the bar, the next shows it for 3 s
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.GONE, top.getVisibility());
        // The second touch shows the bar and queues its hide: still visible at 2900 ms, gone by
        // 3100 ms.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        assertEquals(View.VISIBLE, top.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertEquals(View.VISIBLE, top.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(View.GONE, top.getVisibility());
        // closed while the bar shows: the player ends and the queued hide is dropped
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        video.findViewById(R.id.iv_close).performClick();
        assertTrue(video.isFinishing());
        controller.pause().stop().destroy();
        assertTrue(shadowOf(web).wasDestroyCalled());
        // The clock moves past the 3 s delay after destroy; the bar is still visible, so the
        // queued hide was removed rather than run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(View.VISIBLE, top.getVisibility());
    }
}
