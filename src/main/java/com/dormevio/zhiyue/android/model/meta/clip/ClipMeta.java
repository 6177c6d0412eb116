package com.dormevio.zhiyue.android.model.meta.clip;

import java.util.List;

/**
 * 应用的一个栏目；type 是 ColumnType 的序号
 */
public class ClipMeta {

	public enum ColumnType {
		normal, splitter, feed, user, contrib, chatting, post, qr, order
	}

	public static class Tag {
		String id;
		String name;
	}

	String id;
	String name;
	String template;
	List<Tag> tags;
	int type;
	int contrib;
	int showType;
	String image;
	String icon;

	/**
	 * Only a normal column shows its own image.
	 */
	public static boolean userDefinedType(ColumnType dataType) {
		return dataType == ColumnType.normal;
	}

	/**
	 * The ColumnType of type, or null when type is not one.
	 */
	public ColumnType getColumnType() {
		ColumnType[] values = ColumnType.values();
		if (type < 0 || type >= values.length) {
			return null;
		}
		return values[type];
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getTemplate() {
		return template;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public int getType() {
		return type;
	}

	public int getContrib() {
		return contrib;
	}

	public int getShowType() {
		return showType;
	}

	public String getImage() {
		return image;
	}

	public String getIcon() {
		return icon;
	}
}
