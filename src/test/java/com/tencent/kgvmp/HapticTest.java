/*
 * Plays haptic scenes through the fallback Vibrator under Robolectric and reads back what was
 * played from ShadowVibrator's recorded step segments. The cases cover a prebaked effect sent as a
 * game-info map, a binary .act stream and JSON pattern files, including bad patterns played in a
 * loop. hapticEnabled gates play() and changes getStatus(). Looped patterns play on another
 * thread, so the test sleeps and polls before reading, and stop() cancels the vibrator.
 */
package com.tencent.kgvmp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.vibrator.StepSegment;

import com.tencent.kgvmp.config.MessageScene;
import com.tencent.kgvmp.control.HapticController;
import com.tencent.kgvmp.json.GlobalConfig;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class HapticTest {
    /**
     * Two events: a 40 ms prebaked effect at strength 100, and a 60 ms sine 100 ms later; played,
     * they come out as 40@255 and 60@255.
     */
    private static final String PATTERN = "{\"Pattern\":["
            + "{\"Event\":{\"EventType\":\"PREBAKED\",\"RelativeTime\":0,\"Duration\":40,\"SignalName\":\"EFFECT1\",\"Strength\":100}},"
            + "{\"Event\":{\"EventType\":\"SINE\",\"RelativeTime\":100,\"Duration\":60}}]}";

    @Before
    @After
    public void reset() throws Exception {
        // The shadow's segment list is static, so it is cleared before and after each test along
        // with the SDK statics.
        ShadowVibrator.reset();
        KgvmpReset.reset();
    }

    /** The steps played last, as "duration@amplitude(0..255)", rests left out. */
    @SuppressWarnings("unchecked")
    private static List<String> played() throws Exception {
        // vibrationEffectSegments is a private static list in the shadow holding the last effect's
        // steps, read by reflection.
        Field f = ShadowVibrator.class.getDeclaredField("vibrationEffectSegments");
        f.setAccessible(true);
        List<String> steps = new ArrayList<>();
        for (Object o : (List<Object>) f.get(null)) {
            StepSegment step = (StepSegment) o;
            // Zero-amplitude steps are the rests between events and are skipped. Amplitude is a
            // float in 0..1, so 1.0 prints as 255.
            if (step.getAmplitude() > 0) {
                steps.add(step.getDuration() + "@" + Math.round(step.getAmplitude() * 255));
            }
        }
        return steps;
    }

    private static HashMap<String, String> params(String... kv) {
        HashMap<String, String> map = new HashMap<>();
        // Pairs are taken two at a time, so an odd number of arguments throws
        // ArrayIndexOutOfBoundsException on the last key.
        for (int i = 0; i < kv.length; i += 2) {
            map.put(kv[i], kv[i + 1]);
        }
        return map;
    }

    private static File write(File file, byte[] data) throws Exception {
        // Creates missing folders, so paths like fx/hit.act work, and overwrites any earlier file
        // of the same name.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(data);
        }
        return file;
    }

    /** An .act file of 100 ms (8-bit rate) with two steps: 50 ms at 200, 50 ms at 100. */
    private static byte[] act() {
        // Little-endian buffer of 5 + 1 + 2 + 4 + 4 + 16 + 4800 + 4 + 8 = 4844 bytes, sized to
        // match exactly what the next three lines put.
        ByteBuffer b = ByteBuffer.allocate(5 + 1 + 2 + 4 + 4 + 16 + 4800 + 4 + 8).order(ByteOrder.LITTLE_ENDIAN);
        b.put("RTPAC".getBytes(StandardCharsets.US_ASCII)).put((byte) 0).putShort((short) 1);
        // The 4800 written as a header count matches the 4800-byte zero block that follows it.
        b.putInt(4800).putInt(2).put(new byte[16]).put(new byte[4800]).putInt(538968870);
        // Two steps as (duration, amplitude) shorts, 50/200 then 50/100, which the player should
        // report as "[50@200, 50@100]".
        b.putShort((short) 50).putShort((short) 200).putShort((short) 50).putShort((short) 100);
        return b.array();
    }

    @Test
    public void scenesPlayThroughTheFallbackVibrator() throws Exception {
        Context context = Robolectric.buildActivity(Cocos2dxActivity.class).create().get();
        HapticController haptics = HapticController.getInstance();
        GlobalConfig.getInstance().config.hapticEnabled = false;
        // With haptics off the status is 0 and play records nothing; turning it on changes the
        // status to -1.
        assertEquals(0, haptics.getStatus());
        haptics.play(MessageScene.RichtapHapticExtPrebaked.getValue(), params("effect", "EFFECT3"));
        assertEquals(0, played().size());
        GlobalConfig.getInstance().config.hapticEnabled = true;
        assertEquals(-1, haptics.getStatus());

        // The game's haptic command: a map with the haptic scene and its parameters.
        VmpManager.updateGameInfo(params(String.valueOf(MessageScene.RichtapHapticExtPrebaked.getValue()), "1",
                "effect", "EFFECT3", "strength", "50"));
        assertEquals("[35@127]", played().toString());
        // SCENE is not a haptic scene, so nothing new plays and the recorded steps stay as before.
        haptics.play(MessageScene.SCENE.getValue(), params("effect", "EFFECT1"));
        assertEquals("[35@127]", played().toString());

        File actFile = write(new File(context.getFilesDir(), "fx/hit.act"), act());
        // The steps keep the amplitudes from the file (200 and 100) even with amplitude 300 passed
        // in.
        haptics.play(MessageScene.RichtapHapticRTPStream.getValue(), params("path", actFile.getPath(), "amplitude", "300"));
        assertEquals("[50@200, 50@100]", played().toString());

        write(new File(context.getFilesDir(), "fx/p.json"), PATTERN.getBytes(StandardCharsets.UTF_8));
        // A relative path is read from the app's files folder, where fx/p.json was written.
        haptics.play(MessageScene.RichtapHapticPattern.getValue(), params("path", "fx/p.json", "loop", "1"));
        assertEquals("[40@255, 60@255]", played().toString());

        // Bad patterns (cut short, an envelope without points, no events) played in a loop leave
        // the loop thread able to play the next one.
        write(new File(context.getFilesDir(), "fx/bad.json"), "{\"Pattern\":".getBytes(StandardCharsets.UTF_8));
        haptics.play(MessageScene.RichtapHapticPattern.getValue(), params("path", "fx/bad.json", "loop", "3"));
        write(new File(context.getFilesDir(), "fx/bad2.json"), ("{\"Pattern\":[{\"Event\":{\"EventType\":\"ENVELOPE\","
                + "\"RelativeTime\":0,\"Duration\":40,\"Points\":[]}}]}").getBytes(StandardCharsets.UTF_8));
        haptics.play(MessageScene.RichtapHapticPattern.getValue(), params("path", "fx/bad2.json", "loop", "3"));
        write(new File(context.getFilesDir(), "fx/bad3.json"), "{\"Pattern\":[]}".getBytes(StandardCharsets.UTF_8));
        haptics.play(MessageScene.RichtapHapticPattern.getValue(), params("path", "fx/bad3.json", "loop", "3"));
        // The sleep gives the loop thread time to go through all three bad patterns before the
        // recorder is cleared.
        Thread.sleep(100);
        ShadowVibrator.reset();
        // Amplitude 102 scales both full-strength steps down to 102. The loop plays on another
        // thread, so the check below polls up to 100 × 20 ms.
        haptics.play(MessageScene.RichtapHapticPattern.getValue(), params("path", "fx/p.json", "loop", "2", "amplitude", "102"));
        for (int i = 0; i < 100 && played().isEmpty(); i++) {
            Thread.sleep(20);
        }
        assertEquals("[40@102, 60@102]", played().toString());
        haptics.stop();
        Thread.sleep(100);
        // stop() must cancel the fallback vibrator, checked after a short wait for the loop
        // thread.
        assertTrue(org.robolectric.Shadows.shadowOf(context.getSystemService(android.os.Vibrator.class)).isCancelled());
    }
}
