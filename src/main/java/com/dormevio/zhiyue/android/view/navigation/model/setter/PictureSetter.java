/*
 * Puts a picture on a menu item, either an image fetched through ZhiyueScopedImageFetcher or a
 * built-in drawable chosen by the holder's dataType. Every image branch goes through
 * setUserDefinePicture, which applies the forceDefaultIm check. doSetUserDefinePicture then starts
 * the load and, when asked, resizes the view to itemSize. setSystemDefaultPicture maps each data
 * type to a resource id from ItemImgResIds.
 */
package com.dormevio.zhiyue.android.view.navigation.model.setter;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.model.holder.MenuAdapterViewHolder;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemImgResIds;
import com.dormevio.zhiyue.android.view.navigation.model.pojo.ItemSize;

/**
 * Sets a menu item's picture by clip showType. 3 and 2 load the clip image and resize the view to
 * itemSize, and 1 loads the icon at the view's current size. Any other type loads the image only
 * for user-defined data types and uses a built-in resource for the rest.
 * With forceDefaultIm, 3, 2 and 1 give a data type that is not user-defined its built-in resource.
 */
public class PictureSetter {

	public static void set(MenuAdapterViewHolder viewHolder, ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize, boolean forceDefaultIm) {
		switch (clipMeta.getShowType()) {
		case 3:
			setPicture3(viewHolder, clipMeta, imgResIds, imageFetcher, itemSize, forceDefaultIm);
			break;
		case 2:
			setPicture2(viewHolder, clipMeta, imgResIds, imageFetcher, itemSize, forceDefaultIm);
			break;
		case 1:
			setPicture1(viewHolder, clipMeta, imgResIds, imageFetcher, itemSize, forceDefaultIm);
			break;
		default:
			// Passing false has no effect on the result. setPicture0 reaches setUserDefinePicture
			// only for user-defined types, and for those the forceDefaultIm check is already
			// false.
			setPicture0(viewHolder, clipMeta, imgResIds, imageFetcher, itemSize, false);
			break;
		}
		
	}

	private static void setPicture3(MenuAdapterViewHolder viewHolder, ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize, boolean forceDefaultIm) {
		setUserDefinePicture(viewHolder, clipMeta.getImage(), true, imageFetcher, itemSize, forceDefaultIm, imgResIds);

	}

	private static void setPicture2(MenuAdapterViewHolder viewHolder, ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize, boolean forceDefaultIm) {

		setUserDefinePicture(viewHolder, clipMeta.getImage(), true, imageFetcher, itemSize, forceDefaultIm, imgResIds);
	}

	private static void setPicture1(MenuAdapterViewHolder viewHolder, ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize, boolean forceDefaultIm) {

		// chgSize is false, so the view keeps its layout size. The icon is still requested at
		// itemSize's width and height.
		setUserDefinePicture(viewHolder, clipMeta.getIcon(), false, imageFetcher, itemSize, forceDefaultIm, imgResIds);
	}

	private static void setPicture0(MenuAdapterViewHolder viewHolder, ClipMeta clipMeta, ItemImgResIds imgResIds,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize, boolean forceDefaultIm) {

		if (ClipMeta.userDefinedType(viewHolder.dataType)) {
			setUserDefinePicture(viewHolder, clipMeta.getImage(), true, imageFetcher, itemSize, forceDefaultIm,
					imgResIds);
		} else {
			setSystemDefaultPicture(viewHolder, imgResIds);
		}

	}

	private static void setUserDefinePicture(MenuAdapterViewHolder viewHolder, String image, boolean chgSize,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize, boolean forceDefaultIm, ItemImgResIds imgResIds) {

		// 不是用户自定义的类型且强制使用缺省图时，只显示缺省的图片
		if (!ClipMeta.userDefinedType(viewHolder.dataType) && forceDefaultIm) {

			setSystemDefaultPicture(viewHolder, imgResIds);
		} else {
			doSetUserDefinePicture(viewHolder, image, chgSize, imageFetcher, itemSize);
		}

	}

	private static void doSetUserDefinePicture(MenuAdapterViewHolder viewHolder, String image, boolean chgSize,
			ZhiyueScopedImageFetcher imageFetcher, ItemSize itemSize) {
		// For a blank URL no load starts and the view keeps whatever drawable it already has; the
		// resize below still runs.
		if (StringUtils.isNotBlank(image)) {
			imageFetcher.loadImage(image, itemSize.getWidth(), itemSize.getHeight(), viewHolder.img);
		}

		if (chgSize) {
			// The view's existing layout params are changed in place, so the view must already
			// have layout params.
			viewHolder.img.getLayoutParams().width = itemSize.getWidth();
			viewHolder.img.getLayoutParams().height = itemSize.getHeight();
		}
	}

	private static void setSystemDefaultPicture(MenuAdapterViewHolder viewHolder, ItemImgResIds imgResIds) {
		// A data type not listed here leaves the image view unchanged.
		switch (viewHolder.dataType) {
		case feed:
			viewHolder.img.setImageResource(imgResIds.getUserFeed());
			break;
		case user:
			viewHolder.img.setImageResource(imgResIds.getMyLiked());
			break;
		case contrib:
			viewHolder.img.setImageResource(imgResIds.getDiscuss());
			break;
		case chatting:
			viewHolder.img.setImageResource(imgResIds.getChatting());
			break;
		case post:
			viewHolder.img.setImageResource(imgResIds.getPostnew());
			break;
		case qr:
			viewHolder.img.setImageResource(imgResIds.getQr());
			break;
		case order:
			viewHolder.img.setImageResource(imgResIds.getOrder());
			break;
		}
	}

}
