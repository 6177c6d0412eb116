package com.dormevio.zhiyue.android.view.activity.article.gallery;

import com.dormevio.zhiyue.android.view.activity.article.ArticleGallaryActivity;

/**
 * 照片图集（action 2）：和文章图集一样显示文章标题和图片
 */
public class PhotoGalleryActivity extends ArticleGallaryActivity {
}
