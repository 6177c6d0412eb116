/*
 * Keeps a filtered list of clips whose indexes match the positions of a Spinner. init builds the
 * list, getClipArray gives the names for the adapter, and setClipPos and getClipId turn ids into
 * positions and back. init must run first, because the other methods use the spinner it stores.
 * The adapter should be built from getClipArray so that its positions match the list.
 */
package com.dormevio.zhiyue.android.utils;

import android.widget.Spinner;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills a Spinner with the app's clips that the callback lets through and tracks the selected one.
 */
public class ClipSpinner {

	public interface ClipCallback {
		/**
		 * Returns true to leave the clip out of the spinner.
		 */
		boolean filter(ClipMeta clip);
	}

	Spinner spinner;
	List<ClipMeta> clips = new ArrayList<ClipMeta>();

	public void init(Spinner spinner, ClipMetaList clipMetaList, ClipCallback callback) {
		this.spinner = spinner;
		// Clearing first lets init run again with a new list without keeping the old clips.
		clips.clear();
		if (clipMetaList != null) {
			for (int i = 0; i < clipMetaList.size(); i++) {
				ClipMeta clip = clipMetaList.get(i);
				// The callback is called for every clip, so it must not be null when the list is
				// not null.
				if (!callback.filter(clip)) {
					clips.add(clip);
				}
			}
		}
	}

	/**
	 * The names of the shown clips, in spinner order.
	 */
	public List<String> getClipArray() {
		List<String> names = new ArrayList<String>(clips.size());
		for (ClipMeta clip : clips) {
			names.add(clip.getName());
		}
		return names;
	}

	public void setAdapter(ClipSpinAdapter adapter) {
		spinner.setAdapter(adapter);
	}

	/**
	 * Selects the clip with this id when it is shown; otherwise the selection stays.
	 */
	public void setClipPos(ClipMetaList clipMetaList, String clipId) {
		if (clipId == null) {
			return;
		}
		// Searches the shown clips, because spinner positions are indexes into them.
		for (int i = 0; i < clips.size(); i++) {
			if (clipId.equals(clips.get(i).getId())) {
				spinner.setSelection(i);
				return;
			}
		}
	}

	public void setClickable(boolean clickable) {
		spinner.setClickable(clickable);
		spinner.setEnabled(clickable);
	}

	/**
	 * The id of the selected clip, or null when nothing is shown.
	 */
	public String getClipId() {
		int pos = spinner.getSelectedItemPosition();
		// No selection (-1) or a position past the list, as after init with a shorter list, gives
		// null.
		if (pos < 0 || pos >= clips.size()) {
			return null;
		}
		return clips.get(pos).getId();
	}
}
