/*
 * Lets a screen pick one picture through a picture dialog, then shows a small decoded copy of it
 * in a given ImageView. change(iv) records the target view and opens the dialog. The host activity
 * must pass its onActivityResult calls here; they go to the dialog controller, and only a result
 * of exactly one image is accepted. A successful decode shows the bitmap and keeps an
 * ImageDraftImpl for getSelectedImage, while a failed decode clears it. change must run before a
 * result arrives, because imageView is used then.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageResizer;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.PictureDialogBuilder;
import com.dormevio.zhiyue.android.view.activity.PictureDialogController;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片更改辅助类
 * 功能：弹出选择框选择图片(拍照或者查看图片)，然后显示最终选择的图片
 */
public class ImageChanger {
    ImageView imageView;
    Activity activity;

    ZhiyueScopedImageFetcher imageFetcher;
    PictureDialogController pictureDialogController;
    PictureDialogBuilder pictureDialogBuilder;
    /**
     * Passed as both the width and the height target to decodeSampledBitmapFromFile. It only
     * bounds the displayed bitmap; the draft gets FIXPX instead.
     */
    private static final int FIX_HEIGHT = 200;

    /**
     * 60dp converted to pixels for the current display, passed as both sizes of each new
     * ImageDraftImpl.
     */
    int FIXPX;
    /**
     * Null until a pick decodes; set back to null when a later pick's file fails to decode.
     */
    ImageDraftImpl selectedImage; 

    public ImageChanger(Activity activity, SystemManagers sm, ZhiyueScopedImageFetcher imageFetcher,
                        int takePictureFlag, int peekPictureFlag) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        pictureDialogController = new PictureDialogController(activity, sm, takePictureFlag, peekPictureFlag);
        pictureDialogBuilder = new PictureDialogBuilder(activity, pictureDialogController);
        FIXPX = DensityUtil.dp2px(activity, 60);
    }

    /**
     * Stores the view that later results paint into, then opens the dialog with an empty image
     * list.
     */
    void change(ImageView iv) {
        imageView = iv;
        ArrayList<String> images = new ArrayList<String>(0);
        pictureDialogBuilder.show(false, 1, images);
    }
    
    public ImageDraftImpl getSelectedImage() {
        return selectedImage;
    }
    

    /**
     * 接收activity的结果回调
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        List<LocalImgInfo> selectedInputedImageInfos = pictureDialogController.onActivityResult(requestCode, resultCode, data);
        onSelectedImages(selectedInputedImageInfos);
    }
    
    /**
     * 选择到了本地图库中的图片
     */
    private void onSelectedImages(List<LocalImgInfo> selectedInputedImageInfos) {
        // A null result or any count other than one is ignored silently, so the previous selection
        // and picture stay.
        if (selectedInputedImageInfos == null || selectedInputedImageInfos.size() != 1) {
            return;
        }

        LocalImgInfo selectedImageInfo = selectedInputedImageInfos.get(0);
        if (selectedImageInfo == null) {
            Notice.notice(activity,"选择图片失败");
            return;
        }
        // The draft is created only when the picture decoded and is on screen.
        if(onGotImageSuccess(selectedImageInfo)){
            selectedImage = new ImageDraftImpl(selectedImageInfo, true, FIXPX, FIXPX);
        }
    }

    /**
     * 图片选择回调方法 
     */
    protected boolean onGotImageSuccess(LocalImgInfo imageInfo) {
        // The tag is set before decoding, so the view carries the info even when the decode fails.
        imageView.setTag(imageInfo);
        Bitmap oriBmp = ImageResizer.decodeSampledBitmapFromFile(imageInfo.getPath(), FIX_HEIGHT, FIX_HEIGHT);
        if (oriBmp != null) {
            Bitmap rotateBmp = ImageResizer.rotateBitmap(oriBmp, imageInfo.getRotate());
            if (rotateBmp == null) {
                Notice.notice(activity,"图片旋转失败,使用未旋转图片");
                rotateBmp = oriBmp;
            } else {
                // rotateBitmap may hand back the same instance; recycling it then would free the
                // bitmap about to be shown.
                if (rotateBmp != oriBmp) {
                    oriBmp.recycle();
                }
            }
            imageView.setImageBitmap(rotateBmp);
            return true;
        } else {
            Notice.notice(activity,"图片原始数据失效");
            selectedImage = null;
            return false ;
        }
    }
    
    /**
     * Treats url as a file path, with no rotation and no tag. selectedImage is left as it was.
     */
    public boolean onGotImageSuccess(String url) {
        Bitmap oriBmp = ImageResizer.decodeSampledBitmapFromFile(url, FIX_HEIGHT, FIX_HEIGHT);
        if (oriBmp != null) {
            imageView.setImageBitmap(oriBmp);
            return true;
        } else {
            return false;
        }
    }

}
