/*
 * Edits a single order product (image, name, description and price) and returns the result to the
 * calling activity. Callers launch it through either start method. With a non-blank id the fields
 * are prefilled from intent extras and a delete button is wired up. The image goes through
 * DraftImageController, capped at one. onActivityResult routes camera, gallery, crop and preview
 * results by request code, sending non-square picks to the cropper first. Preview validates the
 * form and opens OrderProductDetailPreviewActivity; when that returns OK, its data is passed back
 * to the caller with the old id added.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.service.draft.DraftImageController;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderProductDetailEditActivity extends FrameActivity {

    /**
     * Intent extra keys shared by the start methods, initViewData and the results sent back to the
     * caller.
     */
    static final String OrderProductId = "orderProductId";
    static final String OrderProductOldId = "orderProductOldId";
    static final String OrderProductTitle = "orderProductTitle";
    static final String OrderProductDesc = "orderProductDesc";
    static final String OrderProductPrice = "orderProductPrice";
    static final String OrderProductImageId = "orderProductImageId";


    String orderProductId;

    /**
     * The four request codes (0, 1, 2 and 4) are distinct, so onActivityResult can tell camera,
     * gallery, crop and preview results apart.
     */
    final static int TAKE_PICTURE_FLAG = 1;// 新增图片的标志，拍照
    final static int PEEK_PICTURE_FLAG = 2;// 新增图片的标志，选择
    final static int CROP_PICTURE_FLAG= 4;


    /**
     * The image picked last; reused when a crop result arrives without data.
     */
    ImageDraftImpl newImage = null;
    DraftImageController imageController;
    /**
     * Path of the crop output, set before the cropper starts and read when CROP_PICTURE_FLAG comes
     * back.
     */
    String cropedFileName;
    final static int REQUEST_PREVIEW = 0;


    EditText textProductName;
    EditText textProductDesc;
    EditText textProductPrice;

    TextView textProductNameFixedHint;
    TextView textProductDescFixedHint;

    /**
     * Kept as strings because they are only shown in the length hints, not enforced here.
     */
    static final String PRODUCT_NAME_MAX_LENGTH = "30";
    static final String PRODUCT_DESC_MAX_LENGTH = "150";

    /**
     * Carries only the id, so the form fields get no prefill extras.
     */
    public static void start(Activity from, String orderProductId,int requestCode) {
        Intent intent = new Intent(from, OrderProductDetailEditActivity.class);
        intent.putExtra(OrderProductId, orderProductId);
        from.startActivityForResult(intent,requestCode);
    }

    /**
     * Passes the product's current values as extras; initViewData applies them only when
     * orderProductId is not blank.
     */
    public static void start(Activity from, String orderProductId, String image, String name, String desc,String price, int requestCode) {
        Intent intent = new Intent(from, OrderProductDetailEditActivity.class);
        intent.putExtra(OrderProductId, orderProductId);
        intent.putExtra(OrderProductImageId, image);
        intent.putExtra(OrderProductTitle, name);
        intent.putExtra(OrderProductDesc,desc);
        intent.putExtra(OrderProductPrice,price);
        from.startActivityForResult(intent,requestCode);
    }


    public void btnActionHeaderLeft(View v) {
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == PEEK_PICTURE_FLAG
                || requestCode == TAKE_PICTURE_FLAG) {
            // A successful gallery pick clears the current images first, so under the one-image
            // cap the new pick replaces the old one.
            if (requestCode == PEEK_PICTURE_FLAG && resultCode == RESULT_OK) {
                imageController.clearImages();
            }
            imageController.onActivityResult(requestCode, resultCode, data);


            List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
            if (imageDraftList != null && imageDraftList.size() > 0) {
                // Only the first draft is used, matching the one-image cap.
                newImage = imageDraftList.get(0);
                // not square,crop
                Bitmap bitmap = BitmapFactory
                        .decodeFile(newImage.getPath());
                if (bitmap.getWidth() != bitmap.getHeight()) {
                    // A non-square image goes to the cropper with the shorter edge as the square
                    // side, so 800x600 gives 600x600. The crop result comes back under
                    // CROP_PICTURE_FLAG.
                    final int need = Math.min(bitmap.getHeight(),
                            bitmap.getWidth());
                    final File dir = ((ZhiyueApplication) getApplication())
                            .getSystemManager().getAppImageDir();
                    cropedFileName = dir.getAbsolutePath() + File.separator
                            + "crop-" + System.currentTimeMillis();
                    ImageCrop.cropImageUri(this,
                            Uri.fromFile(new File(newImage.getPath())),
                            Uri.fromFile(new File(cropedFileName)), need, need, CROP_PICTURE_FLAG);
                }else{
                    // Square images skip cropping and become the sole image right away.
                    List<ImageDraftImpl> localImageList = new ArrayList<>();
                    localImageList.add(newImage);
                    imageController.resetImageInfos(localImageList);
                }
                // The bitmap was decoded only to read its size, so it is freed after either
                // branch.
                bitmap.recycle();
            }
        } else if (requestCode == REQUEST_PREVIEW) {
            if (resultCode == RESULT_OK) {
                // The preview's result data is returned to the caller with this screen's starting
                // id added under OrderProductOldId.
                data.putExtra(OrderProductOldId,orderProductId);
                setResult(RESULT_OK, data);
                finish();
            }
        }else if(requestCode == CROP_PICTURE_FLAG){
            // A new local draft pointing at the crop file is built when the cropper returned data
            // or no image was picked; otherwise the picked image is reused.
            if (data != null || newImage == null) {
                newImage = new ImageDraftImpl();
                newImage.setLocal(true);
                newImage.setPath(cropedFileName);
            }

            List<ImageDraftImpl> localImageList = new ArrayList<>();
            localImageList.add(newImage);
            // In both cases the controller's list is reset to that single image.
            imageController.resetImageInfos(localImageList);

            findViewById(R.id.et_none).requestFocus();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.order_product_detail_edit);
        super.initSlidingMenu();
        menu.setTouchModeAbove(0);
        // A blank id means a new product: initViewData skips the prefill and the delete button is
        // hidden.
        orderProductId = getIntent().getStringExtra(OrderProductId);
        initActivityView();
    }

    private void initActivityView() {
        // Same as the preview screen: a touch down on the body hides the keyboard without
        // consuming the event.
        findViewById(R.id.body).setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ViewUtils.hideSoftInputMode(v, getApplicationContext(), true);
                }
                return false;
            }
        });

        textProductName = (EditText)findViewById(R.id.text_order_product_name);
        ViewUtils.setViewHideSoftInputModeOnCancel(textProductName, getActivity());
        // After every change the name hint is redrawn with the current length against the maximum
        // of 30.
        textProductName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textProductNameFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint),
                        textProductName.getText().toString().length(),PRODUCT_NAME_MAX_LENGTH));
            }
        });

        textProductDesc = (EditText)findViewById(R.id.text_order_product_desc);
        ViewUtils.setViewHideSoftInputModeOnCancel(textProductDesc, getActivity());
        textProductDesc.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                textProductDescFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint),
                        textProductDesc.getText().toString().length(),PRODUCT_DESC_MAX_LENGTH));
            }
        });
        // Returning true for an Enter key event marks the action handled, so Enter in the
        // description triggers no default action. Editor actions without a key event return false.
        textProductDesc.setOnEditorActionListener(new EditText.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER){
                    return true;
                }
                return false;
            }
        });

        textProductPrice = (EditText)findViewById(R.id.text_order_product_price);
        ViewUtils.setViewHideSoftInputModeOnCancel(textProductPrice, getActivity());

        textProductNameFixedHint = (TextView)findViewById(R.id.text_order_product_name_fixed_hint);
        textProductDescFixedHint = (TextView)findViewById(R.id.text_order_product_desc_fixed_hint);




        // The controller gets the image holder, the add button and the camera and gallery request
        // codes that onActivityResult later routes back to it.
        imageController = new DraftImageController(
                this,
                ((ZhiyueApplication) getApplication())
                        .getSystemManager(),
                ((ZhiyueApplication) getApplication())
                        .createScopedImageFetcher(),
                (LinearLayout) findViewById(R.id.post_img_holder),
                findViewById(R.id.btn_add_img), TAKE_PICTURE_FLAG, PEEK_PICTURE_FLAG);
        imageController.setMaxImageCount(1);

        // Must run after imageController exists, since setTextData adds the remote image to it,
        // and after the hint views are found.
        initViewData();

        initActivityBtn();

        if (StringUtils.isBlank(orderProductId)) {
            findViewById(R.id.btn_delete).setVisibility(View.GONE);
        } else {
            // After confirmation the screen returns RESULT_OK with only the OrderProductId extra.
            // Unlike the preview path, no OrderProductOldId is added.
            findViewById(R.id.btn_delete).setOnClickListener(
                    new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            CuttDialog.createDeleteDialog(
                                    getActivity(),
                                    getLayoutInflater(),
                                    getString(R.string.order_product_delete),
                                    getString(R.string.order_product_delete_confirm),
                                    new CuttDialog.ConfirmCallback() {
                                        @Override
                                        public void onClick(View dialogView) {
                                            Intent intent  = new Intent();
                                            intent.putExtra(OrderProductId,orderProductId);
                                            setResult(RESULT_OK,intent);
                                            finish();
                                        }
                                    });
                        }
                    });
        }

    }

    private void initViewData() {
        if (StringUtils.isNotBlank(orderProductId)) {
            String name = getIntent().getStringExtra(OrderProductTitle);
            String desc = getIntent().getStringExtra(OrderProductDesc);
            String image = getIntent().getStringExtra(OrderProductImageId);
            String price = getIntent().getStringExtra(OrderProductPrice);
            setTextData(name,desc,image,price);
        }
        // Sets both hints directly, which covers a new product where no text change has fired the
        // watchers. For example, an empty name shows length 0 with max 30.
        textProductNameFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint),
                textProductName.getText().toString().length(),PRODUCT_NAME_MAX_LENGTH));

        textProductDescFixedHint.setText(String.format(getString(R.string.order_product_fixed_hint),
                textProductDesc.getText().toString().length(),PRODUCT_DESC_MAX_LENGTH));

    }

    private void setTextData(String name, String desc, String image,String price) {
        textProductName.setText(name);
        textProductPrice.setText(price);
        // A null description becomes an empty string; name and price are set as given.
        textProductDesc.setText(desc == null ? "" : desc);
        imageController.addRemoteImage(image);
    }

    private void initActivityBtn() {
        Button btn_preview = (Button) findViewById(R.id.btn_preview);
        btn_preview.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                List<ImageDraftImpl> imageDraftList = imageController.getImageInfos();
                // Checks run in the order image, name, price. The first failure shows a notice,
                // focuses that field and stops.
                if (imageDraftList.size()  == 0) {
                    notice(R.string.order_product_img_necessary);
                    findViewById(R.id.btn_add_img).requestFocus();
                } else if (StringUtils.isBlank(textProductName.getText().toString())) {
                    notice(R.string.order_product_name_necessary);
                    textProductName.setFocusable(true);
                    textProductName.requestFocus();
                } else if (StringUtils.isBlank(textProductPrice.getText().toString())) {
                    notice(R.string.order_product_price_necessary);
                    textProductPrice.setFocusable(true);
                    textProductPrice.requestFocus();
                } else {
                    // Starts at -1, so unparsable text such as "abc" leaves -1 and fails the range
                    // check below.
                    double price  = -1;
                    try{
                        price = Double.valueOf(textProductPrice.getText().toString());
                    }catch (Exception e){

                    }

                    // Accepted prices run from 0 to 9999999 inclusive. "12.5" passes, while "-1"
                    // or "10000000" shows the invalid-price notice.
                    if ( price < 0 || price > 9999999 ){
                        notice(R.string.order_product_price_invalid);
                        textProductPrice.setFocusable(true);
                        textProductPrice.requestFocus();
                    }else{
                        // Only the first image goes to the preview, whose OK result comes back
                        // under REQUEST_PREVIEW.
                        OrderProductDetailPreviewActivity.start(getActivity(), null,
                                textProductName.getText().toString(),
                                textProductDesc.getText().toString(),price,null,imageDraftList.get(0),REQUEST_PREVIEW);
                    }

                }
            }


        });

    }
}
