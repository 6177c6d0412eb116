/*
 * A screen for creating or editing an order item of a given type, such as a reservation or a
 * product order. onCreate reads the item id and type from the intent, builds the views and asks
 * the server for the type's default fields. DefaultsCallback then fills the form from a cached
 * item, a fetched item or blank defaults, and shows the next button. onActivityResult routes each
 * result by request code. Main pictures can pass through a square crop into DraftImageController,
 * product requests go to OrderProductInsertView, and an OK preview closes this screen. doNext
 * validates the form, then opens the preview; for products it first uploads the product info.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderDefaultsMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderTypeMeta;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.ClipSpinner;
import com.dormevio.zhiyue.android.utils.DensityUtil;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.admin.ClipSpinAdapter;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderDetailEditActivity extends FrameActivity {
	
	//next requestCode
    static final int REQUEST_NEXT = 0;

    //parameter
    static final String OrderItemId = "orderItemId";
    /**
     * Intent extra keys written by start and read back in onCreate.
     */
    static final String OrderTypeId = "orderTypeId";
    static final String OrderTypeName = "orderTypeName";

    /**
     * These request codes must stay distinct, since onActivityResult dispatches on them alone:
     * picture pick 1/2, crop 4, product pictures 6/7/8, product screens 3/5, preview 0.
     */
    static final int PEEK_PICTURE_FLAG = 2;
    static final int TAKE_PICTURE_FLAG = 1;
    
    static final int PRODUCT_TAKE_PICTURE_FLAG = 6;
    static final int PRODUCT_PEEK_PICTURE_FLAG = 7;
    static final int PRODUCT_CROP_PICTURE_FLAG = 8;
    
    static final int REQUEST_ADD_PRODUCT = 3;
    static final int REQUEST_VIEW_PRODUCT = 5;
    static final int CROP_PICTURE_FLAG = 4;

    //view components
    EditText textOrderName;
    EditText textOrderMemo;
    OrderProductInsertView productInsertView;
    DraftImageController imageController;
    ClipSpinner clipSpinner;
    ListView listView;
    OrderItemFieldsListAdapter adapter;
    EditText textOwnerName;
    EditText textOwnerAddress;
    EditText textOwnerPhone;
    EditText textOwnerMemo;

    LayoutInflater layoutInflater;

    String orderItemId;
    String orderTypeId;
    String orderTypeName;
    long createTime;
    OrderAsyncTask orderAsyncTask;
    /**
     * Holds the picked picture between the pick result and the crop result. cropedFileName is where
     * the crop writes.
     */
    ImageDraftImpl newImage = null;
    String cropedFileName;
    
    /**
     * A blank or null orderItemId opens the screen in create mode; otherwise the item is edited.
     * The caller gets RESULT_OK only when the preview finishes with OK.
     */
    public static void start(Activity fromActivity, String orderItemId, String orderTypeId, String orderTypeName, int requestCode) {
        Intent it = new Intent(fromActivity, OrderDetailEditActivity.class);
        it.putExtra(OrderItemId, orderItemId);
        it.putExtra(OrderTypeId, orderTypeId);
        it.putExtra(OrderTypeName, orderTypeName);
        fromActivity.startActivityForResult(it, requestCode);
    }

    /**
     * Closes without setting a result.
     */
    public void btnActionHeaderLeft(View view) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PEEK_PICTURE_FLAG || requestCode == TAKE_PICTURE_FLAG) {
        	// Only an OK gallery pick clears the old images first, so the new pick replaces them;
        	// camera results go straight to the controller.
        	if (requestCode == PEEK_PICTURE_FLAG && resultCode == Activity.RESULT_OK) {//选择来自相册的图片
  	    	   imageController.clearImages();
  	     	}
        	// After the controller handles the result, entry 0 of its list is taken as the new
        	// picture. With a maximum of one image, that is the only entry.
        	imageController.onActivityResult(requestCode, resultCode, data);
    	    List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
    	    if(imageDraftList != null && imageDraftList.size() > 0){
    	        newImage = imageDraftList.get(0);
                //修改图片
                Bitmap bm = BitmapFactory.decodeFile(newImage.getPath());
               	// Non-square images go to the crop screen with side equal to the shorter edge,
               	// e.g. 800x600 crops to 600x600. The result returns as CROP_PICTURE_FLAG.
               	// Square images are used as they are.
               	if (bm.getWidth() != bm.getHeight()) {
                    int need = Math.min(bm.getHeight(),bm.getWidth());
                    File targetDir = ((ZhiyueApplication) getApplication()).getSystemManager().getAppImageDir();
                    // Unique name inside the app image dir, made from the current time in
                    // milliseconds. The crop result reads it back.
                    cropedFileName = targetDir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis();
                    ImageCrop.cropImageUri(this, Uri.fromFile(new File(newImage.getPath())), Uri.fromFile(new File(cropedFileName)), need, need, CROP_PICTURE_FLAG);
                } else {
                    List<ImageDraftImpl> selectedImageInfos = new ArrayList<ImageDraftImpl>();
	        		selectedImageInfos.add(newImage);
	        		imageController.resetImageInfos(selectedImageInfos);
                }
               	// The bitmap was decoded only to compare its sides, so it is freed right away.
               	bm.recycle();
    	    }
        }  else if(  (requestCode == PRODUCT_PEEK_PICTURE_FLAG) ||
      		      (requestCode == PRODUCT_TAKE_PICTURE_FLAG) ||
      		      (requestCode == PRODUCT_CROP_PICTURE_FLAG)){
        	// Product picture results are forwarded whatever their resultCode.
        	productInsertView.onActivityResult(requestCode, resultCode, data);
        } else if(requestCode == CROP_PICTURE_FLAG){
	        // If the crop returned data, or no picked picture is held, the draft becomes a local
	        // file at cropedFileName. When data is null and a pick is held, the uncropped pick is
	        // kept.
	        if(data != null || newImage == null){
				newImage = new ImageDraftImpl();
	    		newImage.setLocal(true);
	    		newImage.setPath(cropedFileName);
			}
	        List<ImageDraftImpl> selectedImageInfos = new ArrayList<ImageDraftImpl>();
     		selectedImageInfos.add(newImage);
     		// Replaces the controller's list with this single picture.
     		imageController.resetImageInfos(selectedImageInfos);
     		findViewById(R.id.et_none).requestFocus();
     	} else if ((requestCode == REQUEST_NEXT) && (resultCode == RESULT_OK)) {
            setResult(RESULT_OK);
            finish();
        }
        else if ( ((requestCode == REQUEST_ADD_PRODUCT) || (requestCode == REQUEST_VIEW_PRODUCT)) && (resultCode == RESULT_OK) ){
        	productInsertView.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.order_detail_edit);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);

        orderItemId = getIntent().getStringExtra(OrderItemId);
        orderTypeId = getIntent().getStringExtra(OrderTypeId);
        orderTypeName = getIntent().getStringExtra(OrderTypeName);
        layoutInflater = (LayoutInflater) getSystemService(Activity.LAYOUT_INFLATER_SERVICE);

        initActivityView();
    }

    private void initActivityView() {
        Spinner spinner = (Spinner) findViewById(R.id.post_clip);

        ZhiyueModel model = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        clipSpinner = new ClipSpinner();
        // Returns true when contrib is 0, or when contrib is not 1 and the type is not normal. For
        // example, contrib 1 of any type gives false, contrib 2 of normal type gives false, and
        // contrib 2 of another type gives true.
        clipSpinner.init(spinner, model.getAppClips(), new ClipSpinner.ClipCallback() {
            @Override
            public boolean filter(ClipMeta clip) {
                if (clip.getContrib() == 0) {
                    return true;
                }

                if (clip.getContrib() != 1
                        && clip.getType() != ClipMeta.ColumnType.normal.ordinal()) {
                    return true;
                }

                return false;
            }
        });
        ClipSpinAdapter clipSpinAdapter = new ClipSpinAdapter(this, android.R.layout.simple_spinner_item,
                clipSpinner.getClipArray(), getLayoutInflater(), getResources(), spinner);
        clipSpinner.setAdapter(clipSpinAdapter);

        // Create mode preselects the clip this user last published to. Edit mode fixes the clip
        // later from the item and makes the spinner not clickable.
        if(StringUtils.isBlank(orderItemId)){
            ((TextView)findViewById(R.id.text_header_title)).setText(String.format(getString(R.string.order_create_order), orderTypeName));
            String lastClipId = ((ZhiyueApplication) getApplication()).getUserSettings().getLastPublishClip(model.getUser().getId());
            clipSpinner.setClipPos(model.getAppClips(), lastClipId);
        }
        else{
            ((TextView)findViewById(R.id.text_header_title)).setText(String.format(getString(R.string.order_modify_order), orderTypeName));
            clipSpinner.setClickable(false);
        }

        // Product mode is on when the type equals PRODUCT. orderTypeId must be non-null here,
        // since equals is called on it.
        productInsertView = new OrderProductInsertView(getActivity(), findViewById(R.id.lay_product), orderTypeId.equals(OrderTypeMeta.PRODUCT),
                REQUEST_ADD_PRODUCT, REQUEST_VIEW_PRODUCT,
                PRODUCT_TAKE_PICTURE_FLAG, PRODUCT_PEEK_PICTURE_FLAG, PRODUCT_CROP_PICTURE_FLAG);

        textOrderName = (EditText) findViewById(R.id.text_order_item_name);
        textOrderMemo = (EditText) findViewById(R.id.text_order_item_memo);

        listView = (ListView) findViewById(R.id.list_order_fields);

        textOwnerName = (EditText) findViewById(R.id.text_owner_name);
        textOwnerAddress = (EditText) findViewById(R.id.text_owner_address);
        textOwnerPhone = (EditText) findViewById(R.id.text_owner_phone);
        textOwnerMemo = (EditText) findViewById(R.id.text_owner_memo);

        ViewUtils.setViewHideSoftInputModeOnCancel(textOrderName, getActivity());
        ViewUtils.setViewHideSoftInputModeOnCancel(textOrderMemo, getActivity());
        ViewUtils.setViewHideSoftInputModeOnCancel(textOwnerName, getActivity());
        ViewUtils.setViewHideSoftInputModeOnCancel(textOwnerAddress, getActivity());
        ViewUtils.setViewHideSoftInputModeOnCancel(textOwnerPhone, getActivity());
        ViewUtils.setViewHideSoftInputModeOnCancel(textOwnerMemo, getActivity());


        // Starts empty; initViewData fills it once the defaults arrive.
        adapter = new OrderItemFieldsListAdapter(new ArrayList<>(0), null, layoutInflater);

        listView.setAdapter(adapter);

        orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
        // Asynchronous. DefaultsCallback loads the item data and shows the next button, so nothing
        // can be submitted until then.
        orderAsyncTask.getDefaults(orderTypeId, new DefaultsCallback());
        
        final View body = this.findViewById(R.id.body);
        
        // Hides the keyboard on each touch-down on the body. Returning false leaves the touch to
        // other handlers.
        body.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				
				if(event.getAction()==MotionEvent.ACTION_DOWN){
					ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
				}
				return false;
			}
		});

    		imageController = new DraftImageController(this, 
    				 ((ZhiyueApplication) getApplication()).getSystemManager(), 
    				((ZhiyueApplication) getApplication()).createScopedImageFetcher(), 
    				(LinearLayout) findViewById(R.id.post_img_holder), 
    				findViewById(R.id.btn_add_img), 
    				TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
    		// With at most one image, index 0 is always the picture passed to the preview.
    		imageController.setMaxImageCount(1);
    		
    }



    /**
     * Edit mode uses the cached item when one exists, otherwise it fetches the item from the
     * server with a progress indicator. Create mode only sets the default fields. In every path
     * the adapter gets defaultsMeta's fields, marked with the item's fields where an item is
     * known.
     */
    private void initViewData(final OrderDefaultsMeta defaultsMeta) {
        if(StringUtils.isNotBlank(orderItemId)){
            OrderItemMeta orderItemMeta = ((ZhiyueApplication) getApplication()).getZhiyueModel().
                    getOrderManagers().getOrderDefinedListManager().findOrderItem(orderTypeId, orderItemId);
            if(orderItemMeta == null){
                orderAsyncTask.getOrderInfo(orderItemId, new OrderAsyncTask.OrderItemCallback() {
                    @Override
                    public void onBegin() {
                        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void handle(Exception e, OrderItemMeta orderItemMeta) {
                        findViewById(R.id.header_progress).setVisibility(View.GONE);
                        if (e == null && orderItemMeta != null) {
                            // 异步准备图片
                            imageController.addRemoteImage(orderItemMeta.getImageId());

                            setTextData(orderItemMeta);

                            adapter.setList(defaultsMeta.getFields(), orderItemMeta.getFields());

                            // The fetched item gives its clip through getClip().getId(), while the
                            // cached branch below uses getClipId().
                            clipSpinner.setClipPos(((ZhiyueApplication) getApplication()).getZhiyueModel().getAppClips(), orderItemMeta.getClip().getId());

                        	productInsertView.setItems(orderItemMeta.getProducts());
                        	
                            createTime = orderItemMeta.getCreateTime();
                        } else {
                            // On a failed fetch, the form keeps the default fields with no saved
                            // selection. createTime keeps its earlier value.
                            notice(R.string.error_unknown);
                            adapter.setList(defaultsMeta.getFields(), null);
                        }
                    }
                });
            }
            else{
                // 异步准备图片
                imageController.addRemoteImage(orderItemMeta.getImageId());

                setTextData(orderItemMeta);

                adapter.setList(defaultsMeta.getFields(), orderItemMeta.getFields());

                clipSpinner.setClipPos(((ZhiyueApplication) getApplication()).getZhiyueModel().getAppClips(), orderItemMeta.getClipId());

                productInsertView.setItems(orderItemMeta.getProducts());
                createTime = orderItemMeta.getCreateTime();
            }

        }
        else{
            // -1 is passed to the preview as the create time of an item that does not exist yet.
            createTime = -1L;
            adapter.setList(defaultsMeta.getFields(), null);
        }
    }

    private void setTextData(OrderItemMeta orderItemMeta) {
        textOrderName.setText(orderItemMeta.getTitle());
        textOrderMemo.setText(orderItemMeta.getMemo());

        listView = (ListView) findViewById(R.id.list_order_fields);

        textOwnerName.setText(orderItemMeta.getOwner().getName());
        textOwnerAddress.setText(orderItemMeta.getOwner().getAddress());
        textOwnerPhone.setText(orderItemMeta.getOwner().getTel());
        textOwnerMemo.setText(orderItemMeta.getOwner().getMemo());
    }

    /**
     * Called only after the defaults have loaded, so doNext always runs with the adapter already
     * given its fields.
     */
    private void initActivityBtn(){
        View button = findViewById(R.id.lay_btn_next);
        button.setVisibility(View.VISIBLE);

        button = findViewById(R.id.btn_next);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doNext();
            }
        });
    }

    /**
     * Checks run in order: clip, title, content, contact name, then at least one selected field,
     * and the first failure stops with a notice. Address, phone, owner memo and picture are
     * optional; with no picture the preview gets null.
     */
    private void doNext() {
        if(StringUtils.isBlank(clipSpinner.getClipId())){
            notice("必须选择栏目");
            return;
        }

        if(StringUtils.isBlank(textOrderName.getText().toString())){
            notice("必须输入订单标题");
            textOrderName.setFocusable(true);
            textOrderName.requestFocus();
            return;
        }

        if(StringUtils.isBlank(textOrderMemo.getText().toString())){
            notice("必须输入订单内容");
            textOrderMemo.setFocusable(true);
            textOrderMemo.requestFocus();
            return;
        }

        if(StringUtils.isBlank(textOwnerName.getText().toString())){
            notice("必须输入联系人姓名");
            textOwnerName.setFocusable(true);
            textOwnerName.requestFocus();
            return;
        }
        
        // Fetched before the field check; only the reservation branch uses it.
        List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
        
        if(adapter.getSelectedFields() == null || adapter.getSelectedFields().size() == 0) {
            notice("必须至少选择一个要用户输入的信息");
            listView.setFocusable(true);
            listView.requestFocus();
            return;
        }

        if(orderTypeId.equals(OrderTypeMeta.RESERVATION)){
            OrderPreviewActivityFactory.start(getActivity(), orderItemId, orderTypeId, orderTypeName,
                textOrderName.getText().toString(), textOrderMemo.getText().toString(),
                textOwnerName.getText().toString(), textOwnerPhone.getText().toString(),
                textOwnerAddress.getText().toString(), textOwnerMemo.getText().toString(),
                adapter.getSelectedFields(), imageController.isEmpty()? null:imageDraftList.get(0), clipSpinner.getClipId(), createTime, REQUEST_NEXT);
        }
        else if(orderTypeId.equals(OrderTypeMeta.PRODUCT)){
            // Products need at least one item. The upload is asynchronous, and
            // SubmitProductInfoCallback opens the preview and records the clip. The return skips
            // the recording below so it is not done twice.
            if(productInsertView.getCount() == 0){
                notice("必须至少添加一个商品");
                return;
            }
            else {
            	productInsertView.submitProductInfo(new SubmitProductInfoCallback());
            }
            return;
        }

        //记录上一次选中的clip
        ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
        ((ZhiyueApplication) getApplication()).getUserSettings().
                setLastPublishClip(zhiyueModel.getUser().getId(), clipSpinner.getClipId());
    }

    /**
     * Runs the product upload step. The next button is disabled while uploading, so a second tap
     * cannot start another upload. Success opens the preview with the product items; failure
     * offers a retry dialog.
     */
    class SubmitProductInfoCallback implements OrderProductInsertView.SubmitProductInfoCallback {
		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			findViewById(R.id.btn_next).setEnabled(false);
		}

		@Override
		public void handle(Boolean productInfoUpload) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_next).setEnabled(true);
			if (productInfoUpload) {
	            OrderPreviewActivityFactory.start(getActivity(), orderItemId, orderTypeId, orderTypeName,
	                    textOrderName.getText().toString(), textOrderMemo.getText().toString(),
	                    textOwnerName.getText().toString(), textOwnerPhone.getText().toString(),
	                    textOwnerAddress.getText().toString(), textOwnerMemo.getText().toString(),
	                    adapter.getSelectedFields(), imageController.isEmpty() ? null:imageController.getImageInfos().get(0), clipSpinner.getClipId(), createTime,
	                    productInsertView.getItems(), REQUEST_NEXT);

	            //记录上一次选中的clip
	            ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
	            ((ZhiyueApplication) getApplication()).getUserSettings().
	                    setLastPublishClip(zhiyueModel.getUser().getId(), clipSpinner.getClipId());				
			} else {
				onPostFail();
			}
		}
    }
    
    class DefaultsCallback implements OrderAsyncTask.GetDefaultsCallback {
        @Override
        public void handle(Exception e, OrderDefaultsMeta orderDefaults) {
            findViewById(R.id.header_progress).setVisibility(View.GONE);
            // On error the list stays hidden and the next button is never shown, so the form
            // cannot be submitted.
            if (e != null) {
                notice("获取订单默认字段失败:" + e.getMessage());
            } else {
            	initViewData(orderDefaults);
                initActivityBtn();
                // The list height is fixed at count × 45dp, assuming 45dp rows, e.g. 4 fields give
                // 180dp. The count is taken from the defaults, since an item fetched from the
                // server fills the adapter only later.
                int heightLine = DensityUtil.dp2px(getActivity(), 45);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(listView.getLayoutParams());
                // Sized from the defaults' field count, because a server-fetched item fills the
                // adapter only later.
                layoutParams.height = orderDefaults.getFields().size() * heightLine;
                listView.setLayoutParams(layoutParams);
                listView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void onBegin() {
                // The list stays hidden until the defaults are handled.
                listView.setVisibility(View.GONE);
                findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Retry runs doNext again from the start, including every validation, before uploading again.
     */
    void onPostFail() {
        CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), getString(R.string.action_fail),
                getString(R.string.action_fail_retry), getString(R.string.action_retry), new CuttDialog.ConfirmCallback() {
                    @Override
                    public void onClick(View v) {
                        doNext();
                    }
                });
    }
}
