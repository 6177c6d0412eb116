package com.dormevio.zhiyue.android.model.meta.article;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;

import java.util.List;

public class Content {

	List<ImageInfo> imageInfos;

	public List<ImageInfo> getImageInfos() {
		return imageInfos;
	}
}
