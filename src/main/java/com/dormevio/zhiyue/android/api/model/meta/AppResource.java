package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 应用资源：头条和导航标题图片
 */
public class AppResource {

	List<HeadLine> headLines;
	String naviTitleImg;

	public List<HeadLine> getHeadLines() {
		return headLines;
	}

	public String getNaviTitleImg() {
		return naviTitleImg;
	}
}
