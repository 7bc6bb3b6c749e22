/*
 * Converts byte arrays to and from zlib-wrapped deflate data in memory, using the JDK Deflater and
 * Inflater with a 1 KB scratch buffer; each call creates its own codec object and ends it in a
 * finally block, so the two methods share no state.
 */
package com.tencent.bs.network.codec;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.DataFormatException;
import java.util.zip.Deflater;
import java.util.zip.Inflater;

public class Compressor {
	
	public static byte[] compress(byte[] data) {
		Deflater compresser = new Deflater();
		ByteArrayOutputStream bos = null;
		try {
			bos = new ByteArrayOutputStream(data.length);
			compresser.setLevel(Deflater.BEST_COMPRESSION);
			compresser.setInput(data);
			// finish marks the input as complete, which is what lets finished() become true once
			// all output is drained; without it the loop below would never end.
			compresser.finish();
			byte[] buf = new byte[1024];
			while (!compresser.finished()) {
				int i = compresser.deflate(buf);
				bos.write(buf, 0, i);
			}
		}  finally {
			compresser.end();
			if (bos != null) {
				try {
					bos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		// A ByteArrayOutputStream stays readable after close, so taking its contents here still
		// returns the full compressed data.
		return bos.toByteArray();
		
	}
	
	/**
	 * Inflates a zlib stream. On DataFormatException, or a stream that ends early, it returns
	 * null.
	 */
	public static byte[] decompress(byte[] data) {
		 Inflater decompresser = new Inflater();
		 ByteArrayOutputStream bos = null;
		    try {
		     bos = new ByteArrayOutputStream(data.length);
		     byte[] buf = new byte[1024];
		     decompresser.setInput(data);
		     while (!decompresser.finished()) {
		      int i = decompresser.inflate(buf);
		      // Empty, cut or dictionary input inflates nothing and would loop forever.
		      if (i == 0 && (decompresser.needsInput() || decompresser.needsDictionary())) {
		       throw new DataFormatException("incomplete zlib stream");
		      }
		      bos.write(buf, 0, i);
		     }
		    } catch (DataFormatException e) {
		     e.printStackTrace();
		     return null;
		    } finally {
		     // end runs on every path, including the null return, so the Inflater's native memory
		     // is released.
		     decompresser.end();
		     if (bos != null) {
		      try {
		       bos.close();
		      } catch (IOException e) {
		      }
		     }
		    }
		    return bos.toByteArray();
		
	}
	
}
