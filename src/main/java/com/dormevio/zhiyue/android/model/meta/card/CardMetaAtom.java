package com.dormevio.zhiyue.android.model.meta.card;

import com.dormevio.zhiyue.android.model.meta.article.Article;

public class CardMetaAtom {

	Article article;

	public Article getArticle() {
		return article;
	}
}
