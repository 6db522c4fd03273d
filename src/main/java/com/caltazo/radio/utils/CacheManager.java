/*
 * Keeps JSON responses in a two-level cache. An in-memory map is keyed by request type, and each
 * entry maps keys to responses; each type's map is mirrored to a private app file named by the
 * prefix plus the request type. Reads try memory first and fall back to the file only when that
 * type's map is missing or empty, then load the file into memory. Saves stamp an expiry from the
 * request type's settings, prune the map when it is over its size limit, store the object and
 * rewrite that type's whole file.
 */
package com.caltazo.radio.utils;

import android.content.Context;

import com.caltazo.radio.App;
import com.caltazo.radio.constants.RequestType;
import com.caltazo.radio.model.JsonResponsObj;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Utility class that handles the caching
 *
 */
public class CacheManager {

	private static CacheManager instance; // Singleton instance of {@link CacheManager}
	/**
	 * The outer map is a plain HashMap; only the per-type inner maps are concurrent.
	 */
	private HashMap<String, ConcurrentHashMap<String, JsonResponsObj>> jsonDataCacheHM; // HashMap for the cache
	private final String JSON_DATA_CACHE_PREFIX = "jdata_cache_";

	private CacheManager() {
		jsonDataCacheHM = new HashMap<String, ConcurrentHashMap<String, JsonResponsObj>>();
	}

	/**
	 * Prunes only when the map already holds more than the type's limit: first the expired
	 * entries, then everything if it is still too big. It runs before the new entry is put, so a
	 * map can reach the limit plus one. Example: with limit 10 and ten entries, a save adds an
	 * 11th; the next save sees 11 > 10 and prunes.
	 */
	private void deleteObjectsFromCacheIfRequired(String requestType, String key,
                                                  ConcurrentHashMap<String, JsonResponsObj> jsonDataHM) {
		// Unknown request types fall back to DEFAULT's limit, the same fallback used when the
		// expiry is set.
		RequestType type = RequestType.getAllRequestTypes().get(requestType);
		if (type == null) {
			type = RequestType.DEFAULT;
		}

		int maxObjsInCache = type.getMaxObjectsInCache();
		if (jsonDataHM.size() > maxObjsInCache) {
			long currentTime = System.currentTimeMillis();
			Iterator<Map.Entry<String, JsonResponsObj>>	entryItr = jsonDataHM.entrySet().iterator();
			while (entryItr.hasNext()) {
				Map.Entry<String, JsonResponsObj> entry = entryItr.next();
				long expTimeInMS = entry.getValue().expirationTimeInMS;

				// -1 marks entries that never expire, so they survive this pass however old they
				// are.
				if (currentTime >= expTimeInMS && expTimeInMS != -1) {
					entryItr.remove();
				}
			}
			// Clearing the whole map keeps the size bound when too few entries have expired.
			if (jsonDataHM.size() > maxObjsInCache) {
				jsonDataHM.clear();
			}
		}
	}

	/**
	 * @return singleton instance
	 */
	public static CacheManager getInstance() {
		if (instance == null) {
			instance = new CacheManager();
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private ConcurrentHashMap<String, JsonResponsObj> getJsonDataCacheHMFromDisk(String requestType) {
		ConcurrentHashMap<String, JsonResponsObj> jsonDataHM = null;
		String filename = "";
		try {
			filename = JSON_DATA_CACHE_PREFIX + requestType;
			FileInputStream fis = App.getInstance().openFileInput(filename);
			ObjectInputStream ois = new ObjectInputStream(fis);
			jsonDataHM = (ConcurrentHashMap<String, JsonResponsObj>) ois.readObject();
			ois.close();
			fis.close();
		} catch (Exception e) {
			LogHelper.e("CacheManager", "filename " + filename + " does not exists!");
		}
		return jsonDataHM;
	}

	/**
	 * Sets an absolute expiry: now plus the type's TTL, or -1 when the TTL is negative. Example: a
	 * TTL of 60000 at now=1000000 gives 1060000. Types that do not cache responses leave the field
	 * untouched, and saveJsonDataToHMAndDiskCache skips objects whose field is still 0.
	 */
	private void setJsonDataCacheExpirationTime(String requestType, JsonResponsObj jdobj) {
		RequestType type = RequestType.getAllRequestTypes().get(requestType);
		if (type == null) {
			type = RequestType.DEFAULT;
		}

		if (type.isCacheResponse()) {
			long cacheInMS = type.getCacheTTLInMiliSeconds();

			if (cacheInMS < 0) {
				jdobj.expirationTimeInMS = -1; // never expires
			} else {
				jdobj.expirationTimeInMS = (System.currentTimeMillis() + cacheInMS);
			}
		}
	}

	/**
	 * Only an absent or empty in-memory map triggers a disk read. A file map that is null or empty
	 * is not put into memory, so the next call reads the disk again.
	 */
	private JsonResponsObj tryGettingJsonDataFromHashMapAndPopulateFromDiskIfRequired(String requestType,
																					  String key) {
		ConcurrentHashMap<String, JsonResponsObj> jsonDataHM = jsonDataCacheHM.get(requestType);
		JsonResponsObj jdobj = null;
		if (jsonDataHM == null || jsonDataHM.isEmpty()) {
			jsonDataHM = getJsonDataCacheHMFromDisk(requestType);
			if (jsonDataHM != null && !jsonDataHM.isEmpty()) {
				jdobj = jsonDataHM.get(key);
				jsonDataCacheHM.put(requestType, jsonDataHM);
			}
		} else {
			jdobj = jsonDataHM.get(key);

		}
		return jdobj;
	}

	private void writeJsonDataHMToDisk(String requestType,
									   ConcurrentHashMap<String, JsonResponsObj> jsonDataHM) {
		String filename = JSON_DATA_CACHE_PREFIX + requestType;
		try {
			FileOutputStream fos = App.getInstance().openFileOutput(filename, Context.MODE_PRIVATE);
			ObjectOutputStream oos = new ObjectOutputStream(fos);
			oos.writeObject(jsonDataHM);
			oos.close();
			fos.close();
		} catch (Exception e) {
			LogHelper.e("writeJsonDataHMToDisk", "failed writing file: " + filename + " to disk!");
		}
	}

	/**
	 * Remove object from cache
	 */
	public void deleteJsonDataFromCache(String requestType, String key) {
		// Works only on the in-memory map. If this type was never loaded into memory, nothing is
		// removed and the file keeps the entry; otherwise the type's file is rewritten after the
		// removal.
		ConcurrentHashMap<String, JsonResponsObj> jsonDataHM = jsonDataCacheHM.get(requestType);
		if (jsonDataHM != null && !jsonDataHM.isEmpty()) {
			jsonDataHM.remove(key);
			writeJsonDataHMToDisk(requestType, jsonDataHM);
		}
	}

	/**
	 * Returns null when the request type is known and does not cache responses; unknown types
	 * still go through the cache. An expired entry yields null but stays in memory and on disk
	 * until pruning or an overwrite.
	 */
	public JsonResponsObj getCachedJsonData(String requestType, String key) {
		RequestType type = RequestType.getAllRequestTypes().get(requestType);

		if (type != null && (type.isCacheResponse() == false)) {
			// We do not use cache for this type of object
			return null;
		}

		JsonResponsObj jdobj = tryGettingJsonDataFromHashMapAndPopulateFromDiskIfRequired(requestType, key);
		if (jdobj != null) {
			long nowInMS = System.currentTimeMillis();
			long jdobjExpInMS = jdobj.expirationTimeInMS;
			// Uses the same expiry test as pruning: expired at or past expirationTimeInMS, except
			// -1, which never expires.
			if (nowInMS >= jdobjExpInMS && jdobjExpInMS != -1) {
				return null;
			}
			LogHelper.i("CacheManager", "got json from key: key: " + requestType + ", val: " + key);
		}

		return jdobj;
	}

	/**
	 * Null objects, and objects with neither rTid nor a user location, are never stored.
	 */
	public void saveJsonDataToHMAndDiskCache(String requestType, String key,
											 JsonResponsObj jsonData) {
		if (jsonData == null
				|| (jsonData.rTid == null && jsonData.getUserLocation() == null)) {
			return;
		}

		ConcurrentHashMap<String, JsonResponsObj> jsonDataHM = jsonDataCacheHM.get(requestType);
		if (jsonDataHM == null) {
			// The empty map is created before the expiry check, so a type whose objects are all
			// skipped still leaves an empty map in memory.
			jsonDataCacheHM.put(requestType, new ConcurrentHashMap<String, JsonResponsObj>());
			jsonDataHM = jsonDataCacheHM.get(requestType);
		}

		setJsonDataCacheExpirationTime(requestType, jsonData);

		// objects without an expiration time are not saved to RAM or disk
		if (jsonData.expirationTimeInMS == 0) {
			return;
		}

		// Pruning runs before the put, so this call never evicts the object it is saving.
		deleteObjectsFromCacheIfRequired(requestType, key, jsonDataHM);
		jsonDataHM.put(key, jsonData);
		// Rewrites the type's whole map on every save; write failures are only logged.
		writeJsonDataHMToDisk(requestType, jsonDataHM);
	}
}
