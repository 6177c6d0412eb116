/*
 * Manages the images attached to a draft as a list of image entries plus a row of thumbnail views
 * inside imageList. The two are kept in the same order, so an entry's index is also its view's
 * index. Images arrive through the picture dialog and onActivityResult, through addRemoteImage, or
 * from a saved list given to setImageInfos or resetImageInfos and drawn by reload. Each change
 * ends in checkMax, which hides the add button once the count reaches the limit. Tapping a
 * thumbnail opens a dialog that removes the entry and the view at the same index.
 */
package com.dormevio.zhiyue.android.service.draft;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;
import com.dormevio.zhiyue.android.view.activity.ZhiyueActivity;

import java.util.ArrayList;
import java.util.List;

public class DraftImageController {

    ZhiyueActivity activity;
    ZhiyueScopedImageFetcher imageFetcher;
    LinearLayout imageList;
    View addImageButton;
    PictureDialogController pictureDialogController;
    PictureDialogBuilder pictureDialogBuilder;
    /**
     * Entries in display order; the view at index i of imageList shows entry i, which findPos and
     * the delete dialog rely on.
     */
    List<ImageDraftImpl> selectedImageInfos;
    int imageCountLimit;
    /**
     * Thumbnail side in pixels, 60dp converted for the screen density; used for the view size and
     * for remote image URLs.
     */
    int FIXPX;
    /**
     * Requested bitmap width and height for decoding local files and loading remote ones,
     * independent of the view size FIXPX.
     */
    private static final int FIX_HEIGHT = 200;

    public DraftImageController(ZhiyueActivity activity, SystemManagers systemManagers,
                                ZhiyueScopedImageFetcher imageFetcher, LinearLayout imageList, View addImageButton, int takePictureFlag,
                                int peekPictureFlag) {
        super();
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.imageList = imageList;
        this.addImageButton = addImageButton;
        this.addImageButton.setOnClickListener(chooseImageOnClickListener);
        this.pictureDialogController = new PictureDialogController(activity, systemManagers,
                takePictureFlag, peekPictureFlag);
        this.pictureDialogBuilder = new PictureDialogBuilder(activity,
                pictureDialogController);

        this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);

        FIXPX = DensityUtil.dp2px(activity, 60.0F);
        // The default limit of 20 applies until setMaxImageCount changes it. checkMax is not
        // called here, so the button keeps its current visibility until the first change.
        this.imageCountLimit = 20;
    }

    /**
     * 加载图片
     */
    public void reload() {
        // Walks the entries from last to first and inserts each view at position 0, so the views
        // end up in list order. For [A, B, C], C goes in first, then B before it, then A, giving
        // A, B, C. Entries with blank paths get no view.
        if (this.selectedImageInfos != null) {
            for (int i = this.selectedImageInfos.size() - 1; i >= 0; i--) {
                ImageDraftImpl imageInfo = selectedImageInfos.get(i);
                LocalImgInfo localImgInfo = new LocalImgInfo(imageInfo.getPath(), imageInfo.getRotate());
                if (StringUtils.isNotBlank(imageInfo.getPath())) {
                    reloadLocalImage(localImgInfo, imageInfo.isLocal());
                }
            }
        }
    }

    /**
     * 设置图片
     *
     * @param imageInfos
     */
    public void setImageInfos(List<ImageDraftImpl> imageInfos) {
        // Only stores the list and updates the add button; it draws no views, so reload must be
        // called afterwards for thumbnails to appear. A null list becomes empty.
        this.selectedImageInfos = imageInfos;
        if (this.selectedImageInfos == null) {
            this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
        }
        checkMax();
    }

    public void resetImageInfos(List<ImageDraftImpl> imageInfos) {
        // clearImages runs first because it counts the views to remove from the old list's size;
        // replacing the list first would remove a different number of views.
        clearImages();
        this.selectedImageInfos = imageInfos;
        if (this.selectedImageInfos == null) {
            this.selectedImageInfos = new ArrayList<ImageDraftImpl>(0);
        }
        reload();
        checkMax();
    }

    /**
     * 获取图片
     *
     * @return
     */
    public List<ImageDraftImpl> getImageInfos() {
        return selectedImageInfos;
    }

    public boolean isEmpty() {
        return selectedImageInfos == null || selectedImageInfos.isEmpty();
    }

    public void setMaxImageCount(int maxImageCount) {
        this.imageCountLimit = maxImageCount;
    }

    /**
     * 达到图片数量上限时隐藏添加按钮
     */
    private void checkMax() {
        // INVISIBLE hides the button but keeps its space in the layout, so the row does not shift
        // when it reappears.
        if (selectedImageInfos.size() >= imageCountLimit) {
            addImageButton.setVisibility(View.INVISIBLE);
        } else {
            addImageButton.setVisibility(View.VISIBLE);
        }
    }

    public View.OnClickListener chooseImageOnClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            if (selectedImageInfos.size() >= imageCountLimit) {
                Notice.notice(activity, "图片不能大于" + imageCountLimit + "张");
            } else {
                // Opens the picture dialog in multi-select mode only when the limit is above 1,
                // passing the limit and the paths already chosen.
                pictureDialogBuilder.show(imageCountLimit > 1,
                        imageCountLimit, toImageArrayList());
            }

        }
    };

    private ArrayList<String> toImageArrayList() {
        ArrayList<String> result = new ArrayList<String>(0);
        for (ImageDraftImpl imgInfo : selectedImageInfos) {
            result.add(imgInfo.getPath());
        }
        return result;
    }

    private void reloadLocalImage(LocalImgInfo localImageFetched,
                                  boolean localStore) {
        // A null info shows a failure notice; otherwise the view is inserted at the front, as
        // reload's reverse walk requires.
        if (localImageFetched == null) {
            Notice.notice(activity, "选择图片失败");
        } else {
            onGotImageSuccess(localImageFetched, true, localStore);
        }
    }

    /**
     * 添加远程图片ID
     */
    public void addRemoteImage(final String imageId) {
        // The view goes at once where the entry will go, after the current entries, tagged so that
        // a tap on it finds no entry yet. The entry is appended to the list only when the fetcher
        // calls back, so until then the views outnumber the entries.
        if (!StringUtils.isBlank(imageId)) {
            final ImageView imageView = inflateImageView();
            imageView.setTag(new LocalImgInfo(imageId, 0));
            // The URL asks for a FIXPX square, matching the thumbnail view size.
            String imageUrl = ZhiyueUrl.genImageUrl(imageId, FIXPX, FIXPX);
            imageFetcher.loadImageByUrl(imageUrl, imageView, new
                    ImageWorker.ImageQuery.Callback() {

                        @Override
                        public void handle(ImageWorker.ImageQuery item, Bitmap bitmap) {
                            ImageDraftImpl imgDraft = new ImageDraftImpl();
                            imgDraft.setLocal(false);
                            imgDraft.setPath(imageId);
                            selectedImageInfos.add(imgDraft);
                            // The entry is created only once the fetcher calls back, whatever
                            // bitmap it delivers, and checkMax then counts it.
                            imageView.setTag(new LocalImgInfo(imageId, 0));
                            checkMax();
                        }
                    });
            imageList.addView(imageView, selectedImageInfos.size());
        }
    }

    private ImageView inflateImageView() {
        // Each thumbnail is a FIXPX square with 8 pixel side margins, cropped to fill, and opens
        // the delete dialog when tapped. setFocusable(false) keeps it out of focus navigation.
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(FIXPX, FIXPX);
        lp.setMargins(8, 0, 8, 0);
        ImageView imageShow = new ImageView(activity);
        imageShow.setLayoutParams(lp);
        imageShow.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageShow.setFocusable(false);
        imageShow.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                showDeleteImageDialog(view);
            }
        });
        return imageShow;
    }

    /**
     * @param imageInfo
     * @param oldInsert         是否需要将图片放在最前面
     * @return
     */
    protected boolean onGotImageSuccess(final LocalImgInfo imageInfo,
                                        boolean oldInsert, boolean isLocal) {
        final ImageView imageShow = inflateImageView();
        imageShow.setTag(imageInfo);
        if (isLocal) {
            final Bitmap postBitmap = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), FIX_HEIGHT,
                    FIX_HEIGHT);
            // A file that no longer decodes is dropped. During reload its entry already exists and
            // is removed by path; for a new pick there is no entry yet, and findPos returns -1.
            if (postBitmap == null) {
                Notice.notice(activity, "图片原始数据失效");
                int pos = findPos(imageInfo);
                if (pos != -1) {
                    selectedImageInfos.remove(pos);
                }
                checkMax();
                return false;
            } else {
                Bitmap bitmap = ImageResizer.rotateBitmap(postBitmap,
                        imageInfo.getRotate());
                if (bitmap != null) {
                    // When rotateBitmap returns a new bitmap, the source is recycled. When it
                    // returns the same object, recycling it would free the bitmap about to be
                    // shown.
                    if (bitmap != postBitmap) {
                        postBitmap.recycle();
                        imageShow.setImageBitmap(bitmap);
                    } else {
                        imageShow.setImageBitmap(postBitmap);
                    }
                } else {
                    Notice.notice(activity, "图片旋转失败,使用未旋转图片");
                    imageShow.setImageBitmap(postBitmap);
                }
            }
        } else {
            imageFetcher.loadImage(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT, imageShow,
                    new ImageWorker.ImageQuery.Callback() {

                        @Override
                        public void handle(ImageWorker.ImageQuery item, Bitmap bitmap) {
                            // A failed load removes both the entry and the view. The tag is set
                            // again in either case, so the delete dialog can find the entry by
                            // path.
                            if (bitmap == null) {
                                int pos = findPos(imageInfo);
                                if (pos != -1) {
                                    selectedImageInfos.remove(pos);
                                }
                                imageList.removeView(imageShow);
                                checkMax();
                            }
                            imageShow.setTag(imageInfo);
                        }
                    });
        }
        // For a new pick the entry is appended only after this method returns, so size() here is
        // the index it will take: with 2 entries, the view goes at 2. Reload inserts at 0 instead.
        if (!oldInsert) {
            imageList.addView(imageShow, selectedImageInfos.size());
        } else {
            imageList.addView(imageShow, 0);
        }
        return true;
    }

    private void showDeleteImageDialog(final View view) {
        final CharSequence[] items = {activity.getString(R.string.btn_delete),
                activity.getString(R.string.btn_cancel)};

        AlertDialog dialog = new AlertDialog.Builder(activity).setTitle("删除图片?")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int item) {
                        switch (item) {
                            case 0:
                                // The tag holds the path the view was created for. findPos turns
                                // it into an index that is used for both the list and imageList,
                                // relying on both being in the same order.
                                LocalImgInfo localImageFetched = (LocalImgInfo) view
                                        .getTag();

                                int i = findPos(localImageFetched);
                                if (i != -1) {
                                    selectedImageInfos.remove(i);
                                    imageList.removeViewAt(i);

                                    checkMax();
                                    dialog.dismiss();
                                }
                                break;
                            case 1:
                                dialog.dismiss();
                                break;
                        }
                    }
                }).create();
        dialog.show();
        dialog.setCanceledOnTouchOutside(true);
    }

    /**
     * 清除图片
     */
    public void clearImages() {
        // Removes the first view once per entry, then empties the list. Views beyond the entry
        // count, such as remote images still loading, stay in place.
        for (int i = 0; i < selectedImageInfos.size(); i++) {
            imageList.removeViewAt(0);
        }
        selectedImageInfos.clear();
        checkMax();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The picture controller turns the activity result into image infos; a null list is
        // ignored.
        List<LocalImgInfo> localImageFetchedList = pictureDialogController
                .onActivityResult(requestCode, resultCode, data);
        onSelectedImages(localImageFetchedList);
    }

    private void onSelectedImages(List<LocalImgInfo> localImageFetchedList) {
        if (localImageFetchedList != null) {
            for (LocalImgInfo localImageFetched : localImageFetchedList) {
                if (localImageFetched == null) {
                    Notice.notice(activity, "选择图片失败");
                } else {
                    // The entry is added only when the view was added, which keeps the list and
                    // the views aligned.
                    if (onGotImageSuccess(localImageFetched, false, true)) {
                        selectedImageInfos.add(new ImageDraftImpl(localImageFetched, true, FIXPX,
                                FIXPX));
                        checkMax();
                    }

                }
            }
        }
    }

    /**
     * Returns the index of the first entry whose path equals the given one, or -1. With duplicate
     * paths the first match wins. The argument's path must not be null.
     */
    private int findPos(LocalImgInfo localImageFetched) {
        int pos = -1;
        for (int i = 0; i < selectedImageInfos.size(); i++) {
            if (localImageFetched.getPath().equals(
                    selectedImageInfos.get(i).getPath())) {
                pos = i;
                break;
            }
        }
        return pos;
    }
}
