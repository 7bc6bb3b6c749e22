/*
 * Stores Jce structs as files and reads them back. saveStruct serializes with JceSerializer and
 * writes through writeBytes, and loadStruct reads the bytes and decodes them into the requested
 * type. Both locate the file through buildPath, so the same name gives the same file for writing
 * and reading.
 */
package com.tencent.bs.network.cache;

import android.text.TextUtils;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.network.codec.JceSerializer;
import com.tencent.bs.util.FileUtils;
import com.tencent.bs.util.Md5Utils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;

public class CacheFile {

	/**
	 * Returns false without touching the disk when struct is null; otherwise it creates the
	 * directory if missing and reports whether the write succeeded.
	 */
	public static boolean saveStruct(String path, String fileName, String ext, JceStruct struct){
		if(struct == null){
			return false;
		}
		
		File pathFile = new File(path);
		if(!pathFile.exists()){
			pathFile.mkdirs();
		}
		
		byte[] buf = JceSerializer.serialize(struct);
		return writeBytes(path, fileName,ext, buf);
	}
	
	public static boolean writeBytes(String path, String fileName, String ext, byte[] data){
		return FileUtils.writeFile(data, buildPath(path,fileName,ext));
	}
	
	/**
	 * Yields null if the read fails or if anything throws while decoding, because every Throwable
	 * is caught.
	 */
	@SuppressWarnings("resource")
	public static <T extends JceStruct> T loadStruct(String path, String fileName,String ext,Class<T> type){
        T ret = null;
        ByteArrayOutputStream baos = null;
        
        try {
            baos = new ByteArrayOutputStream();
            boolean ok = FileUtils.readFile(buildPath(path, fileName,ext), baos);
            if(ok){
            	byte[] rspBuf = baos.toByteArray();
            	ret = JceSerializer.decode(rspBuf, type);
            }

        } catch (Throwable e) {
        } finally {
        	if(baos != null){
        		try {
					baos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
        	}
        }
        return ret;
    }
	
	/**
	 * Example: path "/a", fileName "k", ext "bin" gives "/a/" + md5Hex("k") + ".bin"; a null or
	 * empty ext leaves off both the dot and the extension.
	 */
	public static String buildPath(String path, String fileName,String ext){
		StringBuffer sb = new StringBuffer();
		sb.append(path).append(File.separator);
		sb.append(Md5Utils.md5Hex(fileName));
		if(!TextUtils.isEmpty(ext)){
			sb.append(".").append(ext);
		}
		
		return sb.toString();
	}
}
