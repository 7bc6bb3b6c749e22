/* Stand-in for the channel reader library: the channel is the zip comment of the app's own APK, "" when there is none. */
package channel.reader.util;

import android.content.Context;

import java.io.RandomAccessFile;
import java.nio.charset.StandardCharsets;

public class ChannelReader {
    public static String getChannel(Context context) {
        try (RandomAccessFile f = new RandomAccessFile(context.getApplicationInfo().sourceDir, "r")) {
            long len = f.length();
            int tail = (int) Math.min(len, 22 + 65535);
            byte[] b = new byte[tail];
            f.seek(len - tail);
            f.readFully(b);
            for (int i = tail - 22; i >= 0; i--) {
                if (b[i] == 0x50 && b[i + 1] == 0x4b && b[i + 2] == 5 && b[i + 3] == 6) {
                    int n = (b[i + 20] & 0xff) | (b[i + 21] & 0xff) << 8;
                    return new String(b, i + 22, Math.min(n, tail - i - 22), StandardCharsets.UTF_8).trim();
                }
            }
        } catch (Exception e) {
            // no readable APK: no channel
        }
        return "";
    }
}
