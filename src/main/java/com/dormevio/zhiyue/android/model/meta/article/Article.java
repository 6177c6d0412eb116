package com.dormevio.zhiyue.android.model.meta.article;

/**
 * 文章；likeAble、share、href、cmtAble 为 1 时打开
 */
public class Article {

	String title;
	int likeAble;
	int share;
	int href;
	int cmtAble;
	int action;
	SellItem sellItem;
	Content content;

	public String getTitle() {
		return title;
	}

	public int getLikeAble() {
		return likeAble;
	}

	public int getShare() {
		return share;
	}

	public int getHref() {
		return href;
	}

	public int getCmtAble() {
		return cmtAble;
	}

	public int getAction() {
		return action;
	}

	public SellItem getSellItem() {
		return sellItem;
	}

	public Content getContent() {
		return content;
	}
}
