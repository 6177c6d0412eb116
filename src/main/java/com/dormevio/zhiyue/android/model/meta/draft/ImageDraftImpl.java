package com.dormevio.zhiyue.android.model.meta.draft;

import java.io.Serializable;

/**
 * 草稿图片：local 为 true 时 path 是本地文件，否则 path 是已上传的图片 id
 */
public class ImageDraftImpl implements Serializable {

	String path;
	boolean local;
	int rotate;
	int width;
	int height;

	public ImageDraftImpl() {
	}

	public ImageDraftImpl(LocalImgInfo info, boolean local, int width, int height) {
		this.path = info.getPath();
		this.rotate = info.getRotate();
		this.local = local;
		this.width = width;
		this.height = height;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public boolean isLocal() {
		return local;
	}

	public void setLocal(boolean local) {
		this.local = local;
	}

	public int getRotate() {
		return rotate;
	}
}
