/*
 * Holds seven drawable ids, one for each kind of built-in menu entry, passed by position through
 * the constructor and read back through the getters.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 系统栏目（非自定义类型）的缺省图标
 */
public class ItemImgResIds {

	private final int userFeed;
	private final int myLiked;
	private final int discuss;
	private final int chatting;
	private final int postnew;
	private final int qr;
	private final int order;

	/**
	 * All parameters are ints, so callers must pass them in exactly this order, as SplitImgGetter
	 * does.
	 */
	public ItemImgResIds(int userFeed, int myLiked, int discuss, int chatting, int postnew, int qr, int order) {
		this.userFeed = userFeed;
		this.myLiked = myLiked;
		this.discuss = discuss;
		this.chatting = chatting;
		this.postnew = postnew;
		this.qr = qr;
		this.order = order;
	}

	public int getUserFeed() {
		return userFeed;
	}

	public int getMyLiked() {
		return myLiked;
	}

	public int getDiscuss() {
		return discuss;
	}

	public int getChatting() {
		return chatting;
	}

	public int getPostnew() {
		return postnew;
	}

	public int getQr() {
		return qr;
	}

	public int getOrder() {
		return order;
	}
}
