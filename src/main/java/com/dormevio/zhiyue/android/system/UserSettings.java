/*
 * Stores per-user values in one private preferences file, keyed by a fixed prefix plus the user
 * id; the only value kept is the last clip the user published to.
 */
package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Per-user settings kept in SharedPreferences.
 */
public class UserSettings {

	static final String PREFS_NAME = "user_settings";
	/**
	 * Prefix of the per-user key: for user id "42" the key is "last_publish_clip_42", so each
	 * user's value is kept apart.
	 */
	static final String LAST_PUBLISH_CLIP = "last_publish_clip_";

	SharedPreferences prefs;

	public UserSettings(Context context) {
		prefs = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * The clip this user last published to, or null.
	 */
	public String getLastPublishClip(String userId) {
		return prefs.getString(LAST_PUBLISH_CLIP + userId, null);
	}

	public void setLastPublishClip(String userId, String clipId) {
		// apply() writes to disk in the background, but the next read already sees the new value.
		prefs.edit().putString(LAST_PUBLISH_CLIP + userId, clipId).apply();
	}
}
