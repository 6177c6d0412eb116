package com.dormevio.zhiyue.android.api.model.meta;

public class ImageInfo {

	String imageId;
	int width;
	int height;

	public String getImageId() {
		return imageId;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
