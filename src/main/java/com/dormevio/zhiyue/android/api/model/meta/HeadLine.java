package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;

/**
 * 一条头条：图片、标题和点击时打开的文章
 */
public class HeadLine {

	String imageId;
	String title;
	CardMetaAtom atom;

	public String getImageId() {
		return imageId;
	}

	public String getTitle() {
		return title;
	}

	public CardMetaAtom getAtom() {
		return atom;
	}
}
