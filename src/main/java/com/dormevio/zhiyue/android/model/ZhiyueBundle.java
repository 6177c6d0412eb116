package com.dormevio.zhiyue.android.model;

import java.util.HashMap;
import java.util.Map;

/**
 * In-process registry from a long handle to an object, so objects can travel between activities
 * with only the handle in the Intent. Handles start at 1, so they are never 0 or -1; peek leaves
 * the entry in place.
 */
public class ZhiyueBundle {

	private static final ZhiyueBundle instance = new ZhiyueBundle();

	private final Map<Long, Object> objects = new HashMap<Long, Object>();
	private long lastId = 0;

	public static ZhiyueBundle getInstance() {
		return instance;
	}

	public synchronized long put(Object object) {
		lastId++;
		objects.put(lastId, object);
		return lastId;
	}

	/**
	 * The object stored under id, or null for an unknown id.
	 */
	public synchronized Object peek(long id) {
		return objects.get(id);
	}
}
