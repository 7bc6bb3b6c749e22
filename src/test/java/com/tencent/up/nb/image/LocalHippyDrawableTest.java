/*
 * Checks that DrawableTarget.getImage decodes an image given as a base64 data URL or as a file
 * path, and that it gives a null bitmap for a missing asset, a data URL without the base64 marker,
 * a network URL and an empty string. A 3×2 red PNG built in memory serves both as the inline data
 * and as the file's contents.
 */
package com.tencent.up.nb.image;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.Base64;

import com.tencent.mtt.hippy.utils.ContextHolder;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LocalHippyDrawableTest {
    /**
     * getImage gets null as its second argument, and getBitmap is called on its result at once.
     * The null cases below therefore need getImage to return a drawable whose bitmap is null, not
     * null itself.
     */
    private static Bitmap load(String url) {
        return new DrawableTarget().getImage(url, null).getBitmap();
    }

    @Test
    public void decodeUrls() throws Exception {
        ContextHolder.initAppContext(RuntimeEnvironment.getApplication());
        Bitmap red = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect and the decoded image keeps its 3×2
        // size.
        red.compress(Bitmap.CompressFormat.PNG, 100, png);
        Bitmap fromData = load("data:image/png;base64," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP));
        assertEquals(3, fromData.getWidth());
        assertEquals(2, fromData.getHeight());
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "red.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            out.write(png.toByteArray());
        }
        assertEquals(3, load("file://" + file.getPath()).getWidth());
        assertNull(load("assets://missing.png"));
        // The same bytes without the base64 marker must not decode.
        assertNull(load("data:image/png," + Base64.encodeToString(png.toByteArray(), Base64.NO_WRAP)));
        assertNull(load("https://sdk.robot-service.example/red.png"));
        assertNull(load(""));
    }
}
