/*
 * A single process-wide instance that caches Jce structs by key under the app's files directory in
 * bssdk/cache, passing no extension to CacheFile. Any exception, including one from getting the
 * SDK context, is printed and swallowed, so save reports nothing and load then returns null.
 */
package com.tencent.bs.network.cache;

import com.qq.taf.jce.JceStruct;
import com.tencent.bs.SdkContext;

public class StructCache {

	private static volatile StructCache instance;
	
	private StructCache(){
		
	}
	
	public static StructCache getInstance(){
		if(instance == null){
			synchronized(StructCache.class){
				if(instance == null){
					instance = new StructCache();
				}
			}
		}
		
		return instance;
	}
	
	public void save(String key, JceStruct struct){
		String rootPath;
		try {
			rootPath = SdkContext.getInstance().getContext().getFilesDir().getAbsolutePath()+"/bssdk/cache";
			
			CacheFile.saveStruct(rootPath, key,null, struct);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public <T extends JceStruct> T load(String key, Class<T> type){
		String rootPath;
		try {
			rootPath = SdkContext.getInstance().getContext().getFilesDir().getAbsolutePath()+"/bssdk/cache";
			return CacheFile.loadStruct(rootPath, key,null, type);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return null;
	}
}
