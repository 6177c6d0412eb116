/*
 * Decides which screen the app opens as its main screen and gives that screen a MainMeta
 * describing the starting column, carried as JSON under the MAIN_META key. buildMeta derives the
 * meta from the application's clip list, falling back to a default column with id "1001".
 * superStart then routes by app type and navigation type to the matching activity. On the
 * receiving side, readMeta restores the meta from saved state or from the launching intent and
 * rebuilds it with buildMeta when neither yields one. onSaveInstanceState writes the meta back, so
 * the two round-trip across recreation.
 */
package com.dormevio.zhiyue.android.view.activity.factory;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.json.JsonObjectMapper;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.fixnav.FixNavActivity;
import com.dormevio.zhiyue.android.view.activity.main.IReLoadableMainActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameActivity;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.mommy.MommyActivity;
import com.dormevio.zhiyue.android.view.activity.square.AppSquareActivity;
import com.dormevio.zhiyue.android.view.navigation.GridMenuActivity;
import com.dormevio.zhiyue.android.view.navigation.SplitMenuWithHeadLineActivity;
import com.dormevio.zhiyue.android.view.navigation.VerticalMenuActivity;

public class MainActivityFactory {
	public static final String MAIN_META = "MAIN_META";

	/**
	 * Opens MainFrameActivity with FLAG_ACTIVITY_CLEAR_TOP; the NotOnlyPush variants leave that
	 * flag off.
	 */
	public static void startMainFrameOnlyPush(Context from, MainMeta meta) {
		Intent intent = buildMainFrameIntent(from, meta, true);
		from.startActivity(intent);
	}

	/**
	 * Leaves the meta's remote value as it already is; the overloads below set it explicitly.
	 */
	public static void startMainFrameNotOnlyPush(Context from, MainMeta meta) {
		Intent intent = buildMainFrameIntent(from, meta, false);
		from.startActivity(intent);
	}

	public static void startMainFrameNotOnlyPush(Context from, MainMeta meta,
			boolean remote) {
		Intent intent = buildMainFrameIntent(from, meta, false, remote);
		from.startActivity(intent);
	}

	public static void startMainFrameNotOnlyPushForResult(Activity from,
			MainMeta meta, boolean isRemote, int requestCode) {
		Intent intent = buildMainFrameIntent(from, meta, false, isRemote);
		from.startActivityForResult(intent, requestCode);
	}

	/**
	 * 返回第一个有类型且不是分隔符的栏目
	 */
	private static ClipMeta findFirstClip(ClipMetaList clips) {
		// Example: for [splitter, clip with no column type, normal clip] the third clip is
		// returned; an empty list, or one holding only skipped entries, gives null.
		for (int i = 0; i < clips.size(); i++) {
			ClipMeta clipMeta = clips.get(i);

			ClipMeta.ColumnType columnType = clipMeta.getColumnType();

			if (columnType == null)
				continue;

			if (columnType == ClipMeta.ColumnType.splitter) {
				continue;
			}

			return clipMeta;
		}

		return null;
	}

	private static MainMeta buildMeta(ZhiyueApplication application,
			String noticeJson, String noticeTag, String draft) {
		ClipMetaList clips = application.getZhiyueModel().getAppClips();

		MainMeta meta;
		// With no clips, or below with no usable clip, the meta is the default column "1001" named
		// by getAppChName and carrying no tags.
		if (clips == null || clips.size() == 0) {
			meta = new MainMeta("1001", application.getAppChName(),
					application.getMainDefaultDataType(),
					application.getDefaultShowType(), true, false, null);

		} else {

			ClipMeta clipMeta = findFirstClip(clips);
			if (clipMeta == null) {
				meta = new MainMeta("1001", application.getAppChName(),
						application.getMainDefaultDataType(),
						application.getDefaultShowType(), true, false, null);
			} else {

				ClipMeta.ColumnType columnType = clipMeta.getColumnType();

				// && binds tighter than ||, so this reads ((MEDIA or VIP) and FIX) or a normal
				// first column. For example, a PORTAL app whose first clip is normal takes this
				// branch, while a MEDIA app with CUBE navigation and a non-normal first clip falls
				// to the else branch.
				if ((application.getAppType() == AppParams.AppType.MEDIA || application
						.getAppType() == AppParams.AppType.VIP)
						&& application.getNavType() == AppParams.NavType.FIX
						|| columnType == ClipMeta.ColumnType.normal) { // 固定导航的媒体/VIP应用或普通栏目：以第一个栏目启动
					IReLoadableMainActivity.DataType dataType = application.getMainDefaultDataType();
					boolean headForMain = false;
					// Only a first clip whose id is not "1001", compared ignoring case, switches
					// to CLIP_FEED; a clip with that id keeps the app's default data type.
					// headForMain stays false either way.
					if (!"1001".equalsIgnoreCase(clipMeta.getId())) {
						dataType = IReLoadableMainActivity.DataType.CLIP_FEED;


					}
					// The show type comes from the clip's template, with the app's default show
					// type passed as the second argument.
					CardLink.ShowType showType = CardLink.ShowType.getType(
							clipMeta.getTemplate(),
							application.getDefaultShowType());
					meta = new MainMeta(clipMeta.getId(), clipMeta.getName(),
							dataType, showType, true, headForMain,
							clipMeta.getTags());
				} else {
					// Keeps the default column but still takes the first clip's tags.
					meta = new MainMeta("1001", application.getAppChName(),
							application.getMainDefaultDataType(),
							application.getDefaultShowType(), true, false,
							clipMeta.getTags());
				}
			}
		}
		// These are set after the branches so every path carries the notice and draft values;
		// readMeta passes null for all three.
		meta.setDraft(draft);
		meta.setNoticeJson(noticeJson);
		meta.setNoticeType(noticeTag);

		return meta;
	}

	public static void superStart(Context context,
			ZhiyueApplication application, String noticeJson, String noticeTag, String draft) {
		MainMeta meta = buildMeta(application, noticeJson, noticeTag, draft);
		if (meta != null)
			superStart(context, application, meta);
		else
			Notice.notice(context, "缺少栏目数据，无法启动");
	}

	private static void superStart(Context context,
			ZhiyueApplication application, MainMeta meta) {

		// MEDIA and VIP apps branch again on navigation type, while PORTAL and MOMMY open a fixed
		// activity without the meta. A type or navigation value not listed starts nothing.
		AppParams.AppType type = application.getAppType();
		switch (type) {
		case MEDIA:
		case VIP:
			AppParams.NavType navType = application.getNavType();
			switch (navType) {
			case FIX:
				Intent intent = buildFixNavIntent(context, meta);
				context.startActivity(intent);
				break;

			case CUBE:
				// The block type selects the grid, vertical or split-with-headline menu activity,
				// each opened with clear-top.
				Intent cubeIntent = buildCubeNavIntent(context, meta,
						application.getBlockType());
				context.startActivity(cubeIntent);
				break;
			case MENU:
				// The MENU path marks the meta as main before it is serialized and opens
				// MainFrameActivity with clear-top.
				meta.setMain(true);
				MainActivityFactory.startMainFrameOnlyPush(context, meta);
			}
			break;
		case PORTAL:
			Intent intent = new Intent(context, AppSquareActivity.class);

			context.startActivity(intent);
			break;
		case MOMMY:
			intent = new Intent(context, MommyActivity.class);
			context.startActivity(intent);
			break;
		}
	}

	public static void onSaveInstanceState(MainMeta meta, Bundle outState) {
		// A null meta stores nothing, and a serialization error is swallowed so the key stays
		// absent; readMeta then rebuilds the meta from the application.
		if (meta != null) {
			try {
				String value = JsonWriter.writeValue(meta);
				outState.putString(MAIN_META, value);
			} catch (JsonFormaterException e) {
			}
		}
	}

	public static MainMeta readMeta(Activity context, Bundle savedInstanceState,
			ZhiyueApplication application) {
		MainMeta meta = null;
		String json = null;
		// Saved state wins over the intent: once a bundle exists, the intent extra is not
		// consulted, even if the bundle lacks the key.
		if (savedInstanceState != null) {
			json = savedInstanceState.getString(MAIN_META);
		} else {
			json = context.getIntent().getStringExtra(MAIN_META);
		}

		if (json != null) {
			try {
				meta = JsonParser.getValue(JsonObjectMapper.getObjectMapper(),
						json, MainMeta.class);
			} catch (DataParserException e) {
				// A parse failure is only logged, which leaves meta null so the fallback below
				// applies.
				e.printStackTrace();
			}
		}

		// 建一个默认导航
		if (meta == null) {
			meta = buildMeta(application, null, null, null);

		}

		return meta;
	}

	private static Intent buildFixNavIntent(Context context, MainMeta meta) {
		return buildIntent(FixNavActivity.class, context, meta, true);
	}

	private static Intent buildCubeNavIntent(Context context, MainMeta meta,
			AppParams.NavBlockType blockType) {
		Intent intent;
		switch (blockType) {
		case NORMAL:
			intent = buildIntent(GridMenuActivity.class, context, meta, true);
			break;
		case VERTICAL:
			intent = buildIntent(VerticalMenuActivity.class, context, meta,
					true);
			break;
		case HORIZONTAL:
			intent = buildIntent(SplitMenuWithHeadLineActivity.class, context,
					meta, true);
			break;
		default:
			intent = null;
			break;
		}

		return intent;
	}

	private static Intent buildIntent(@SuppressWarnings("rawtypes") Class cls,
			Context context, MainMeta meta, boolean clearTop) {
		Intent intent = new Intent(context, cls);
		if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			String value = JsonWriter.writeValue(meta);
			// If serialization fails the intent still goes out without MAIN_META, and readMeta
			// treats that like a missing extra.
			intent.putExtra(MAIN_META, value);
		} catch (JsonFormaterException e) {
		}

		return intent;
	}

	private static Intent buildMainFrameIntent(Context context, MainMeta meta,
			boolean clearTop) {
		return buildIntent(MainFrameActivity.class, context, meta, clearTop);
	}

	private static Intent buildMainFrameIntent(Context context, MainMeta meta,
			boolean clearTop, boolean remote) {
		return buildIntent(MainFrameActivity.class, context, meta, clearTop,
				remote);
	}

	private static Intent buildIntent(@SuppressWarnings("rawtypes") Class cls,
			Context context, MainMeta meta, boolean clearTop, boolean remote) {
		Intent intent = new Intent(context, cls);
		if (clearTop)
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		try {
			// remote is set on the meta before writing so it becomes part of the JSON; the change
			// also stays on the caller's object after the call.
			meta.setRemote(remote);
			String value = JsonWriter.writeValue(meta);
			intent.putExtra(MAIN_META, value);
		} catch (JsonFormaterException e) {
		}

		return intent;
	}

}
