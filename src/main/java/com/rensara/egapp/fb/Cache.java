/*
 * Keeps string-keyed objects in a bounded map, wrapping each value in a CacheItem and recording an
 * insertion counter per key alongside it. A put of a new key bumps the counter and, once the count
 * has gone past the limit, drops every entry at once rather than evicting a single one. get
 * unwraps the stored item and logs a miss.
 */
package com.rensara.egapp.fb;

import com.rensara.utils.LogUtils;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class Cache {
	private static final String TAG = "Cache";
	private HashMap<String, Object> mCache;
	private HashMap<String, Integer> mCacheIndex;
	private Object mLock = new Object();
	private int mSize = 100;
	/**
	 * Number of live keys; put, remove and clear keep it in step with mCache.
	 */
	int curCnt = 0;

	private class CacheItem {
		public Object mObj;
	}

	private int mIndex = 0;

	public Cache() {
		mCache = new HashMap<String, Object>();
		mCacheIndex = new HashMap<String, Integer>();
	}

	public Cache(int size) {
		mSize = size;
		mCache = new HashMap<String, Object>();
		mCacheIndex = new HashMap<String, Integer>();
	}

	public void clear() {
		mCache.clear();
		mCacheIndex.clear();
		curCnt = 0;
	}

	public boolean exists(String key) {
		return mCache.containsKey(key);
	}

	public void remove(String key) {
		// Only a key that was actually present lowers the count, so removing an absent key leaves
		// it unchanged.
		if (mCache.remove(key) != null) {
			curCnt--;
		}
		mCacheIndex.remove(key);
	}

	public void put(String key, Object obj) {
		// Stored values are always CacheItem objects, so null here means the key is new;
		// re-putting an existing key replaces its item and stamps it with the current mIndex
		// without counting it again.
		if (mCache.get(key) == null) {
			mIndex++;
			// when full, the whole cache is dropped
			if (curCnt > mSize) {
				mCache.clear();
				mCacheIndex.clear();
				curCnt = 0;
			}
			curCnt++;
		}

		CacheItem item = new CacheItem();
		item.mObj = obj;
		mCache.put(key, item);
		mCacheIndex.put(key, mIndex);
	}

	public Object get(String key) {

		CacheItem item = (CacheItem) mCache.get(key);
		// A key stored with a null object also returns null, indistinguishable from a miss to the
		// caller.
		if (item == null) {
			LogUtils.e(TAG, "cache not hit " + key);
			return null;
		}
		return item.mObj;
	}

	private String findOldestKey() {
		String leastKey = null;
		int mIndex = this.mIndex;
		Iterator<Map.Entry<String, Integer>> iter = mCacheIndex.entrySet()
				.iterator();
		while (iter.hasNext()) {
			Map.Entry<String, Integer> entry = iter.next();
			String key = entry.getKey();
			Integer value = entry.getValue();
			if (value < this.mIndex) {
				this.mIndex = value;
				leastKey = key;
			}
		}

		return leastKey;
	}

}
