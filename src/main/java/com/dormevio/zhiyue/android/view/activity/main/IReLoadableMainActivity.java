/*
 * Contract for main screens that can switch in place to another column, data type or show mode;
 * CLIP_FEED is the only data type.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * 能就地换成另一个栏目、数据类型或显示方式的主界面
 */
public interface IReLoadableMainActivity {

	enum DataType {
		CLIP_FEED
	}

	void reload(CardLink.ShowType showType, String columnId, IReLoadableMainActivity.DataType datatype, String mode,
			boolean forceSplash, boolean jumpToTop, List<ClipMeta.Tag> tags, boolean forceOpen);
}
