/*
 * Splits a clip list into fixed-size pages and maps a page and position pair to an index in that
 * list. The list can be swapped with setAppClips, and every count follows it at once.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/**
 * 把栏目列表按 pageSize 分页；没有栏目（或为 null）时没有页
 */
public class ClipMetaPage {

	private ClipMetaList appClips;
	private final int pageSize;

	public ClipMetaPage(ClipMetaList appClips, int pageSize) {
		this.appClips = appClips;
		this.pageSize = pageSize;
	}

	public void setAppClips(ClipMetaList appClips) {
		this.appClips = appClips;
	}

	public int getPageCount() {
		int size = size();
		if (size == 0) {
			return 0;
		}
		// Ceiling division: 13 clips with pageSize 6 give 12 / 6 + 1 = 3 pages, and 12 clips give
		// 2.
		return (size - 1) / pageSize + 1;
	}

	/**
	 * 第 page 页上的栏目数
	 */
	public int getCount(int page) {
		int start = page * pageSize;
		// For 13 clips and pageSize 6, page 2 starts at 12 and holds min(6, 1) = 1 clip, and a
		// page past the end gives max(0, negative) = 0.
		return Math.max(0, Math.min(pageSize, size() - start));
	}

	public ClipMeta get(int page, int position) {
		// No bounds check is made here, so callers keep position below getCount(page), as the
		// adapter does through its count.
		return appClips.get(page * pageSize + position);
	}

	private int size() {
		return appClips == null ? 0 : appClips.size();
	}
}
