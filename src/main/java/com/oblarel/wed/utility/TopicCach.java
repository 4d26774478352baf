/*
 * Holds entries in a static list that lives as long as the process: setCache appends, getCache
 * returns the same list whatever its argument, and clearAll is the only way entries leave.
 */
package com.oblarel.wed.utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The logged-in user as the detail screens read it (keys userid, telephone). It lives in memory for the life of the process.
 */
public class TopicCach {
	private static final List<Map<String, String>> cache = new ArrayList<Map<String, String>>();

	public static void setCache(HashMap<String, String> map) {
		cache.add(map);
	}

	/**
	 * Returns every entry set since the last clearAll. The callers pass null: the key is not used.
	 */
	public static List<Map<String, String>> getCache(String key) {
		return cache;
	}

	public static void clearAll() {
		cache.clear();
	}
}
