/*
 * Process-wide singleton that caches byte arrays in memory by string key. get returns null for an
 * absent key, and the map holds the caller's array references.
 */
package com.dorvilia;

import java.util.HashMap;

public class MemCache{
	private final String TAG = "MemCache";
	
	private static final MemCache INSTANCE = new MemCache();
	private HashMap<String, byte[]> mMemCache;
	
	private MemCache(){
		mMemCache = new HashMap<String, byte[]>();
	}

	public static MemCache getInstance(){
		return INSTANCE;
	}
	
	public byte[] get(String key){
		return mMemCache.get(key);
	}
	
	public void put(String key, byte[] value){
		mMemCache.put(key, value);
	}
	
	public void remove(String key){
		mMemCache.remove(key);
	}
	
	public void clear(){
		mMemCache.clear();
	}
}
