package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;

/**
 * 要提交的产品：新的本地图片（imageDraft）或已上传的图片（imageId）
 */
public class OrderProductPostMeta {

	ImageDraftImpl imageDraft;
	String imageId;
	String name;
	String desc;
	String price;

	public OrderProductPostMeta(ImageDraftImpl imageDraft, String name, String desc, String price) {
		this.imageDraft = imageDraft;
		this.name = name;
		this.desc = desc;
		this.price = price;
	}

	public OrderProductPostMeta(String imageId, String name, String desc, String price) {
		this.imageId = imageId;
		this.name = name;
		this.desc = desc;
		this.price = price;
	}

	public ImageDraftImpl getImageDraft() {
		return imageDraft;
	}

	public String getImageId() {
		return imageId;
	}

	public String getName() {
		return name;
	}

	public String getDesc() {
		return desc;
	}

	public String getPrice() {
		return price;
	}
}
