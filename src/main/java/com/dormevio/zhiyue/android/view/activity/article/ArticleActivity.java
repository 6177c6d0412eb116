/*
 * Shows one article: the header title comes from the Intent, and the article atom read through
 * ArticleActivityFactory is kept for subclasses such as the gallery.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.os.Bundle;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;

/**
 * 文章界面：标题栏显示传来的标题，正文处显示文章标题
 */
public class ArticleActivity extends ZhiyueActivity {

	/**
	 * Set in onCreate, so subclasses can use it once super.onCreate returns.
	 */
	protected CardMetaAtom atom;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.article);
		((TextView) findViewById(R.id.text_header_title)).setText(ArticleActivityFactory.getInputTitle(getIntent()));
		// The atom and its article must be present, since the next line reads the title without a
		// null check.
		atom = ArticleActivityFactory.getInputAtom(getIntent());
		((TextView) findViewById(R.id.text_article_title)).setText(atom.getArticle().getTitle());
	}
}
