/*
 * Carries what a main screen opens: the column, its data type and show mode, plus any pending
 * notice and draft text. The JSON mapper reads and writes the fields directly and needs the
 * constructor without arguments. The constructor with arguments sets the column part, and the
 * setters add the rest.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * 主界面打开哪个栏目、用什么数据类型和显示方式，以及待处理的通知和草稿。
 * 以 JSON 放进 Intent（按字段读写）。
 */
public class MainMeta {

	String id;
	String name;
	IReLoadableMainActivity.DataType dataType;
	CardLink.ShowType showType;
	boolean showMenu;
	boolean headForMain;
	List<ClipMeta.Tag> tags;
	String draft;
	/**
	 * The notice is kept as JSON text, so it is passed on without being parsed here.
	 */
	String noticeJson;
	String noticeType;
	boolean main;
	boolean remote;

	/**
	 * Used when JSON is mapped back into an object.
	 */
	public MainMeta() {
	}

	public MainMeta(String id, String name, IReLoadableMainActivity.DataType dataType, CardLink.ShowType showType,
			boolean showMenu, boolean headForMain, List<ClipMeta.Tag> tags) {
		this.id = id;
		this.name = name;
		this.dataType = dataType;
		this.showType = showType;
		this.showMenu = showMenu;
		this.headForMain = headForMain;
		this.tags = tags;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public void setDraft(String draft) {
		this.draft = draft;
	}

	public void setNoticeJson(String noticeJson) {
		this.noticeJson = noticeJson;
	}

	public void setNoticeType(String noticeType) {
		this.noticeType = noticeType;
	}

	public void setMain(boolean main) {
		this.main = main;
	}

	public void setRemote(boolean remote) {
		this.remote = remote;
	}
}
