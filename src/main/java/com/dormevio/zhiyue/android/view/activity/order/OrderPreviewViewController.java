/*
 * Builds an order preview screen out of six sub-views and drives them as one. The constructor
 * creates each sub-view from the activity and its feature flags. initView, or initEmptyView, then
 * hands each sub-view its slice of the order data. The remaining methods forward image setup,
 * activity results and form queries to the sub-view that owns them. initView must run before the
 * field and cart queries, since it is what fills the buyer and product views those queries read
 * from.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderFieldMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class OrderPreviewViewController {

    Activity activity;
    boolean needTime;
    boolean canMessage;
    boolean canCall;
    boolean canEdit;
    boolean needShopCart;
    List<OrderFieldMeta> orderFieldMetas;
    ZhiyueScopedImageFetcher imageFetcher;
    /**
     * Request code passed to the vendor view; results for it come back through onActivityResult.
     */
    int requestCodeLoginForChatting;

    // 几个子View
    OrderPreviewBasicView basicView;
    OrderPreviewTimeClipView timeClipView;
    OrderPreviewVendorView vendorView;
    OrderPreviewBuyerView buyerView;
    OrderPreviewProductView productView;
    OrderPreviewShopView shopView;

    /**
     * needBuyer and needProduct go straight to the buyer and product views and are not kept as
     * fields.
     */
    public OrderPreviewViewController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean needBuyer, boolean needProduct,
                                      boolean needTime, boolean canMessage, boolean canCall, boolean canEdit, boolean needShopCart,
                                      int requestCodeLoginForChatting) {
        this.activity = activity;
        this.imageFetcher = imageFetcher;
        this.needTime = needTime;
        this.canMessage = canMessage;
        this.canCall = canCall;
        this.canEdit = canEdit;
        this.needShopCart = needShopCart;
        this.requestCodeLoginForChatting = requestCodeLoginForChatting;
        basicView = new OrderPreviewBasicView(activity, needTime, imageFetcher);
        timeClipView = new OrderPreviewTimeClipView(activity, needTime);
        vendorView = new OrderPreviewVendorView(activity, canMessage, canCall, requestCodeLoginForChatting);
        buyerView = new OrderPreviewBuyerView(activity, needBuyer, canEdit, orderFieldMetas);
        productView = new OrderPreviewProductView(activity, needProduct, canEdit);
        shopView = new OrderPreviewShopView(activity, needShopCart);

    }


    /**
     * Every result goes to the vendor view alone; the other sub-views never receive activity
     * results from here.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        vendorView.onActivityResult(requestCode, resultCode, data);
    }

    public void initEmptyView() {
        //这里的空页面，传入 商品列表参数为 null，初始化为一个空view
        initView(org.apache.commons.lang.StringUtils.EMPTY,org.apache.commons.lang.StringUtils.EMPTY,-1,-1,org.apache.commons.lang.StringUtils.EMPTY,
                org.apache.commons.lang.StringUtils.EMPTY,org.apache.commons.lang.StringUtils.EMPTY,org.apache.commons.lang.StringUtils.EMPTY,org.apache.commons.lang.StringUtils.EMPTY,
                org.apache.commons.lang.StringUtils.EMPTY,org.apache.commons.lang.StringUtils.EMPTY,null,null);
    }

    public void initView(String orderTitle, String orderMemo, long createTime, long updateTime, String clip,
            String ownerId, String ownerName, String ownerNickName, String ownerPhone,
            String ownerAddress, String ownerMemo,
            List<OrderFieldMeta> orderFieldMetas, Map<String, String> userInfo) {
        // Buyer-form entry point: the product list reaches the private initView as null.
        initView(orderTitle,orderMemo,createTime,updateTime,clip,ownerId,ownerName,ownerNickName,ownerPhone,ownerAddress,ownerMemo,orderFieldMetas,userInfo,null);
    }


    public void initView(String orderTitle, String orderMemo, long createTime, long updateTime, String clip,
            String ownerId, String ownerName, String ownerNickName, String ownerPhone,
            String ownerAddress, String ownerMemo,
            List<OrderProductMeta> orderProductMetas) {
        // Product entry point: field metas and user info reach the private initView as null.
        initView(orderTitle,orderMemo,createTime,updateTime,clip,ownerId,ownerName,ownerNickName,ownerPhone,ownerAddress,ownerMemo,null,null,orderProductMetas);

    }


    private void initView(String orderTitle, String orderMemo, long createTime, long updateTime, String clip,
            String ownerId, String ownerName, String ownerNickName, String ownerPhone,
            String ownerAddress, String ownerMemo,
            List<OrderFieldMeta> orderFieldMetas, Map<String, String> userInfo,
            List<OrderProductMeta> orderProductMetas) {
        // Overwritten on each call, so it is null after a call through the product entry point.
        this.orderFieldMetas = orderFieldMetas;


        if (canEdit) {
            // On ACTION_DOWN anywhere in the body the soft keyboard is hidden. Returning false
            // leaves the touch to normal handling, so taps on fields still work.
            activity.findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (event.getAction() == MotionEvent.ACTION_DOWN) {
                        ViewUtils.hideSoftInputMode(v, activity, true);
                    }
                    return false;
                }
            });
        }

		/*
         *  get UI Views
		 */

        if (canEdit) {
            // The notice is the inverse of canEdit: hidden while editing, shown in read-only mode.
            activity.findViewById(R.id.text_order_preview_notice)
                    .setVisibility(View.GONE);
        } else {
            activity.findViewById(R.id.text_order_preview_notice)
                    .setVisibility(View.VISIBLE);
        }


        // Both timeClipView and basicView receive the creation and update times.
        timeClipView.initView(createTime, updateTime, clip);
        basicView.initView(orderTitle, orderMemo, createTime, updateTime);
        vendorView.initView(ownerId, ownerName, ownerNickName, ownerPhone, ownerAddress, ownerMemo);
        buyerView.initView(orderFieldMetas, userInfo);
        productView.initView(orderProductMetas);
        // Runs after productView.initView, so the shop view receives a product view already filled
        // with this call's products.
        shopView.initView(productView);
    }

    public void initImageView(String imageId) {
        basicView.initImageView(imageId);
    }

    public void initImageView(ImageDraftImpl imageDraft) {
        basicView.initImageView(imageDraft);
    }

	/*
     * About Fields
	 */



    public Set<String> getUnfinishedFields() {
       // Field queries all delegate to the buyer view and read what initView gave it.
       return buyerView.getUnfinishedFields();
    }

    public boolean checkIsMobileNumber() {
        return buyerView.checkIsMobileNumber();
    }

    public TreeMap<String, String> getUserInput() {
        return buyerView.getUserInput();
    }
	/*
     * About product
	 */





    public TreeMap<String, OrderPreviewProductView.ShopCartItem> getShopCartProductInfo() {
        // Cart contents, keyed by string, come from the product view.
        return productView.getShopCartProductInfo();
    }


}
