/*
 * Limits how fast a wrapped InputStream can be read. ThrottledInputStream splits each bulk read
 * into chunks of at most limitKbps × 1024 bytes, and sleeps after any chunk that arrived faster
 * than its allotted time. A lazily created shared BandwidthThrottler keeps a public list of such
 * streams, and setSpeedLimit can change a stream's limit while it is being read.
 */
package com.tencent.sdk.download.manager;

import android.os.SystemClock;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public final class BandwidthThrottler
{
  private static BandwidthThrottler instance;
  private int activeCount = 0;
  public ArrayList<ThrottledInputStream> streams = new ArrayList<ThrottledInputStream>();

  /**
   * Any stream that is not a ThrottledInputStream is left unchanged; a value of 0 or below makes
   * later bulk reads go straight to the source without pacing.
   */
  public static void setSpeedLimit(InputStream stream, int limitKbps) {
    if ((stream instanceof ThrottledInputStream)) {
      ((ThrottledInputStream)stream).limitKbps = limitKbps;
    }
  }

  public final void unregister(InputStream stream) {
    if ((stream instanceof ThrottledInputStream)) {
      if (this.streams.contains(stream)) {
        this.streams.remove(stream);
      }
    }
  }

  public static synchronized BandwidthThrottler getInstance() {
    if (instance == null) {
      instance = new BandwidthThrottler();
    }
    return instance;
  }

  public final class ThrottledInputStream extends InputStream
  {
    final InputStream source;
    int limitKbps;

    public ThrottledInputStream(InputStream source, int speedLimit)
    {
      this.source = source;
      if (speedLimit <= 0)
        speedLimit = 0;
      limitKbps = speedLimit;
    }

		@Override
    public final int read() throws IOException
    {
      return source.read();
    }

		@Override
    public final void close() throws IOException {
      source.close();
    }

		@Override
    public final int read(byte[] buffer) throws IOException {
      return read(buffer, 0, buffer.length);
    }

		@Override
    public final int read(byte[] buffer, int offset, int length) throws IOException {
      if (this.limitKbps <= 0) {
        return source.read(buffer, offset, length);
      }

      int maxBytesPerRead = limitKbps * 1024;

      int totalBytesRead = 0;

      while (totalBytesRead < length) {
        int bytesToRead = Math.min(maxBytesPerRead, length - totalBytesRead);
        long startTime = System.currentTimeMillis();

        int bytesRead = source.read(buffer, offset + totalBytesRead, bytesToRead);

        // End of stream or a zero-byte read returns the bytes this call has already copied, or -1
        // if it has copied none.
        if (bytesRead <= 0) {
          return totalBytesRead > 0 ? totalBytesRead : -1;
        }

        totalBytesRead += bytesRead;
        long elapsedTime = System.currentTimeMillis() - startTime;
				// This is the time in ms one chunk may take at the limit. With limitKbps 100 a
				// chunk can hold 102400 bytes, so a read of 51200 bytes is allowed 500 ms; if it
				// took 200 ms, the loop sleeps 300.
				long expectedMax = (1000L * bytesRead / maxBytesPerRead);

        // Sleep away the rest of the time this chunk is allowed to take
        if (elapsedTime < expectedMax) {
          long sleepTime = expectedMax - elapsedTime;
          if (sleepTime > 0L) SystemClock.sleep(sleepTime);
        }
      }

      return totalBytesRead;
    }
  }
}
