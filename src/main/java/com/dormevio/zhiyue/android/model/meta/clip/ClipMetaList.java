package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.List;

public class ClipMetaList {

	List<ClipMeta> items;

	public int size() {
		return items.size();
	}

	public ClipMeta get(int i) {
		return items.get(i);
	}

	public List<ClipMeta> getItems() {
		return items;
	}

	/**
	 * The name of the clip with this id, or an empty string when there is none.
	 */
	public String getClipName(String clipId) {
		for (ClipMeta clip : items) {
			if (clip.getId() != null && clip.getId().equals(clipId)) {
				return clip.getName();
			}
		}
		return "";
	}
}
