/*
 * Hands out sequential ids per object, starting at 1; an object keeps its id while the map holds
 * it.
 */
package com.welvitix.util;

import java.util.Map;
import java.util.WeakHashMap;

public class DebugObjectIdGenerator {
	private static int counter = 0;
	private static Map<Object, Integer> objectIds;

	public synchronized static int getId(Object obj) {
		if (objectIds == null) {
			objectIds = new WeakHashMap<Object, Integer>();
		}
		// WeakHashMap compares keys with equals, so equal objects share one id.
		if (objectIds.containsKey(obj)) {
			return objectIds.get(obj);
		}
		int newId = ++counter;
		objectIds.put(obj, newId);
		return newId;
	}
}
