/*
 * Turns a card atom and a set of display flags into an intent for an article, gallery or order
 * screen, and reads those flags back on the receiving side. The start methods share buildIntent,
 * which picks the target from the action code; a null intent means nothing is launched and false
 * is returned. The atom itself is not placed in the intent: buildIntent stores it in the
 * ZhiyueBundle singleton and sends only the returned long id, which getInputAtom later looks up
 * through the same singleton with peek.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;
import com.dormevio.zhiyue.android.view.activity.article.gallery.PhotoGalleryActivity;

import java.util.List;

public class ArticleActivityFactory {

	public static final String KEY_ATOM = "atom";
	private static final String KEY_NEED_MORE = "needMore";
	private static final String KEY_NEED_AD = "needAd";
	private static final String KEY_NEED_COMMENT = "needComment";
	private static final String KEY_NEED_SHARE = "needShare";
	private static final String KEY_NEED_LIKE = "needLike";
	private static final String KEY_SHOW_LINK = "showLink";
	private static final String KEY_TITLE = "title";

	/**
	 * Variant of startForResult that lets the caller choose needMore; on success the new screen
	 * slides in from the right while the current one fades out.
	 */
	public static boolean startForResult(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare, boolean showLink,
			boolean needComment, boolean needAd, boolean needMore,
			int action, int requestCode) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, action);
		// No target was chosen, for example action 1 with an image lacking an id, or a sell item
		// whose type the order factory rejects, so neither the launch nor the transition happens.
		if (intent == null)
			return false;

		activity.startActivityForResult(intent, requestCode);
		// Must come right after the start call, since it replaces the animation of the transition
		// just requested.
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);

		return true;
	}

	/**
	 * Convenience overload that always passes needMore as false.
	 */
	public static boolean start(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare, boolean showLink,
			boolean needComment, boolean needAd, int action) {
		return start(activity, title, atom, needLike, needShare, showLink, needComment,
				needAd, false, action);
	}

	public static boolean start(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare, boolean showLink,
			boolean needComment, boolean needAd, boolean needMore,
			int action) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, needComment, needAd, needMore, action);
		if (intent == null)
			return false;

		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);

		return true;
	}

	/**
	 * Same as the first startForResult except that needMore is always false.
	 */
	public static boolean startForResult(Activity activity, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare, boolean showLink,
			boolean needComment, boolean needAd,
			int action, int requestCode) {
		Intent intent = buildIntent(activity, title, atom, needLike, needShare,
				showLink, needComment, needAd, false, action);
		if (intent == null)
			return false;

		activity.startActivityForResult(intent, requestCode);
		activity.overridePendingTransition(R.anim.push_right_in,
				R.anim.fade_out);

		return true;
	}

	public static String getInputTitle(Intent intent) {
		return intent.getStringExtra(KEY_TITLE);
	}

	public static boolean getInputShowLink(Intent intent) {
		return intent.getBooleanExtra(KEY_SHOW_LINK, false);
	}

	public static boolean getInputNeedLike(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_LIKE, false);
	}

	public static boolean getInputNeedShare(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_SHARE, false);
	}

	public static boolean getInputNeedAd(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_AD, false);
	}

	public static boolean getInputNeedComment(Intent intent) {
		// Unlike the other flags this defaults to true, so an intent built without the key still
		// reads needComment as true.
		return intent.getBooleanExtra(KEY_NEED_COMMENT, true);
	}

	public static boolean getInputNeedMore(Intent intent) {
		return intent.getBooleanExtra(KEY_NEED_MORE, false);
	}

	public static CardMetaAtom getInputAtom(Intent intent) {
		// A missing extra yields -1; whatever peek returns for that id is cast straight to
		// CardMetaAtom.
		long atomId = intent.getLongExtra(KEY_ATOM, -1);
		return (CardMetaAtom) ZhiyueBundle.getInstance().peek(atomId);
	}

	private static Intent buildIntent(Context context, String title,
			CardMetaAtom atom, boolean needLike, boolean needShare, boolean showLink, boolean needComment,
			boolean needAd, boolean needMore, int action) {
		Class<?> cls = null;
		// Action codes: 0 picks ArticleActivity unless the article has a sell item, 1 picks
		// ArticleGallaryActivity, 2 picks PhotoGalleryActivity, and any other value picks
		// ArticleActivity.
		switch (action) {
		case 0:
			// 有售卖商品时打开订单预览，否则打开文章
			cls = ArticleActivity.class;
			// This path returns the order factory's intent as is, so none of the extras below are
			// added and the atom is not stored in ZhiyueBundle. The int type becomes its decimal
			// string, for example 2 becomes "2", because the order factory compares type ids as
			// strings.
			if (atom.getArticle().getSellItem() != null) {
				String itemId = atom.getArticle().getSellItem().getItemId();
				int type = atom.getArticle().getSellItem().getType();
				return OrderPreviewActivityFactory.buildIntent(context, itemId, Integer.toString(type));
			}
			break;
		case 1:
			// 所有图片都有 imageId 时才打开图集
			List<ImageInfo> list = atom.getArticle().getContent().getImageInfos();
			// A null or empty image list gives no intent. So does a single image with a blank id,
			// for example three images where the second has an empty id.
			if (list == null || list.size() == 0)
				return null;
			for (ImageInfo item : list) {
				if (StringUtils.isBlank(item.getImageId())) {
					return null;
				}
			}
			cls = ArticleGallaryActivity.class;
			break;
		case 2:
			cls = PhotoGalleryActivity.class;
			break;
		default:
			cls = ArticleActivity.class;
			break;
		}

		if (cls == null)
			return null;

		Intent intent = new Intent(context, cls);

		intent.putExtra(KEY_TITLE, title);
		intent.putExtra(KEY_SHOW_LINK, showLink);
		intent.putExtra(KEY_NEED_LIKE, needLike);
		intent.putExtra(KEY_NEED_SHARE, needShare);
		intent.putExtra(KEY_NEED_COMMENT, needComment);
		intent.putExtra(KEY_NEED_AD, needAd);
		intent.putExtra(KEY_NEED_MORE, needMore);
		// The atom is registered only after a target is known, so rejected actions and the
		// sell-item path leave nothing in ZhiyueBundle.
		long atomId = ZhiyueBundle.getInstance().put(atom);
		intent.putExtra(KEY_ATOM, atomId);

		return intent;
	}

}
