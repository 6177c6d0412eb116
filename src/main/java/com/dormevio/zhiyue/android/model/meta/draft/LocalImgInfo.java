package com.dormevio.zhiyue.android.model.meta.draft;

/**
 * 选中的本地图片：路径和旋转角度
 */
public class LocalImgInfo {

	String path;
	int rotate;

	public LocalImgInfo(String path, int rotate) {
		this.path = path;
		this.rotate = rotate;
	}

	public String getPath() {
		return path;
	}

	public int getRotate() {
		return rotate;
	}
}
