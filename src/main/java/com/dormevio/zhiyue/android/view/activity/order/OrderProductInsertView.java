/*
 * Manages an editable list of order products, shown as inflated rows inside a LinearLayout. It
 * keeps three structures in step: items (the metas), viewsList (the row views in screen order) and
 * each row's ProductChanges tag, which holds that row's current meta and any newly picked image.
 * Adding and editing run in other activities started with the request codes passed in, and their
 * results come back through onActivityResult, which the host activity must forward. Tapping a
 * loaded product image starts an image change, records the row in changingImageInfo, and crops
 * non-square picks to a square before storing them on that row. submitProductInfo validates the
 * rows, posts only the modified ones in one async request, and writes the returned metas back into
 * the tags and items.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductPostMeta;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.utils.MoveShowViewAnimation;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class OrderProductInsertView {
	/**
	 * 提交商品信息的监听器
	 */
	public interface SubmitProductInfoCallback {
		/**
		 * Called when the async request starts; not called when nothing needed posting.
		 */
		public void onBegin();
		/**
		 * Receives true after a successful request or when no row was modified, and false when the
		 * request reports an exception.
		 */
		public void handle(Boolean requestSuccess);
	}

	Activity activity;
	/**
	 * Container the rows are added to; it is assigned only when enable is true.
	 */
	LinearLayout listRoot;
	
	List<OrderProductMeta> items;
	/**
	 * Row views in display order; the indexes submitProductInfo posts refer to positions in this
	 * list.
	 */
	List<View> viewsList;
	
	boolean enable;
	int addProductRequestCode;
	int viewProductRequestCode;

	ImageChanger imageChanger;
	/**
	 * Row whose image is being replaced; it is set when a product image is tapped, read when pick
	 * and crop results arrive, and null until the first tap.
	 */
	ProductChanges changingImageInfo = null;
	int takePictureRequestCode;
	int peekPictureRequestCode;
	int cropPictureRequestCode;
	/**
	 * Output path of the pending crop, set before the crop activity is launched and read back when
	 * its result returns.
	 */
	String cropedFileName;
	int successCount = 0;
	int failCount = 0;
	/**
	 * All three are reset at the start of each submit; submitCount also serves as the next free
	 * slot in postIndexs.
	 */
	int submitCount = 0;
	
	View root;
	LayoutInflater layoutInflater;
	
	public OrderProductInsertView(final Activity activity, View root,
            boolean enable, final int addProductRequestCode, int viewProductRequestCode, int takePictureRequestCode, int peekPictureRequestCode, int cropPictureRequestCode) {
		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();
		this.root = root;
		this.enable = enable;
		// When enabled, the header text becomes an add button that opens the edit activity with no
		// product id, so its result arrives under addProductRequestCode.
		if (enable) {
			((TextView)root.findViewById(R.id.text_create_order)).setText(R.string.order_add_product);
			root.findViewById(R.id.text_create_order).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					OrderProductDetailEditActivity.start(activity, null, addProductRequestCode);
				}
			});
			
			root.setVisibility(View.VISIBLE);
			listRoot = (LinearLayout) root.findViewById(R.id.lay_products);
		} else {
			root.setVisibility(View.GONE);
		}
		
		this.addProductRequestCode = addProductRequestCode;
		this.viewProductRequestCode = viewProductRequestCode;
		this.takePictureRequestCode = takePictureRequestCode;
		this.peekPictureRequestCode = peekPictureRequestCode;
		this.cropPictureRequestCode = cropPictureRequestCode;
		
		this.items = new ArrayList<OrderProductMeta>();
		this.viewsList = new ArrayList<View>();
		
		// 上传商品图片相关功能
		imageChanger = new ImageChanger(activity, ((ZhiyueApplication)activity.getApplication()).getSystemManager(), ((ZhiyueApplication)activity
				.getApplication()).createScopedImageFetcher(), takePictureRequestCode, peekPictureRequestCode);
	}
	
	/**
	 * Replaces the list and rebuilds every row from scratch, so unsaved text and picked image
	 * drafts on the old rows are dropped. Null becomes an empty list, and when disabled nothing
	 * changes at all, not even items.
	 */
	public void setItems(List<OrderProductMeta> items){
		if (enable) {
			if(items == null)
				this.items = new ArrayList<OrderProductMeta>();
			else
				this.items = items;
			listRoot.removeAllViews();
			viewsList.clear();
			for(OrderProductMeta item : this.items) {
				addViewItem(item);
			}
		}
	}
	
	public List<OrderProductMeta> getItems(){
		return this.items;
	}
	
	public int getCount(){
		return items == null ? 0 : items.size();
	}
	
	/**
	 * Only RESULT_OK results are handled; the if-else chain matches requestCode in turn, so the
	 * request codes must be distinct.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			if (requestCode == addProductRequestCode && data.hasExtra(OrderProductDetailPreviewActivity.OrderProductMeta)) {
				OrderProductMeta newItem = (OrderProductMeta) data.getSerializableExtra(OrderProductDetailPreviewActivity.OrderProductMeta);
				items.add(newItem);
				addViewItem(newItem);
			} else if (requestCode == peekPictureRequestCode || requestCode == takePictureRequestCode) {
				// 裁剪正方形图片
				imageChanger.onActivityResult(requestCode, resultCode, data);
				// Read after ImageChanger has processed the result, so it reflects this pick.
				ImageDraftImpl imageDraft = imageChanger.getSelectedImage();
				// A failed first pick leaves no draft; ImageChanger has already told the user.
				if (imageDraft == null)
					return;
				// The uncropped draft is stored first, so a square image needs no further step; a
				// crop result later replaces it.
				if (changingImageInfo != null) {
					changingImageInfo.setImageDraft(imageDraft);
				}

				Bitmap bm = BitmapFactory.decodeFile(imageDraft.getPath());
				// A non-square image is cropped to a square of its shorter side. For a 1200x800
				// image, length is 800 and the crop requests 800x800, and the result returns under
				// cropPictureRequestCode.
				if (bm.getWidth() != bm.getHeight()) {
					int length = Math.min(bm.getHeight(), bm.getWidth());
					File dir = ((ZhiyueApplication)activity.getApplication()).getSystemManager().getAppImageDir();
					
					// The timestamp gives each crop its own file in the app image directory.
					cropedFileName = dir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis(); 
					ImageCrop.cropImageUri(activity, Uri.fromFile(new File(imageDraft.getPath())), 
							Uri.fromFile(new File(cropedFileName)), length, length, cropPictureRequestCode);
				}
				// The bitmap was decoded only to read its size.
				bm.recycle();
				
			} else if(requestCode == viewProductRequestCode) {
				if(data != null){
					List<OrderProductMeta> tempList = new ArrayList<OrderProductMeta>();
					String orderProductId;
					// The old id is used when present to find the row being replaced. All rows
					// with that id are dropped and the returned meta, if any, is appended at the
					// end. An edited product therefore moves to the bottom, and a result with no
					// meta acts as a delete.
					if(data.hasExtra(OrderProductDetailEditActivity.OrderProductOldId))
						orderProductId = data.getStringExtra(OrderProductDetailEditActivity.OrderProductOldId);
					else
						orderProductId = data.getStringExtra(OrderProductDetailEditActivity.OrderProductId);
					for(OrderProductMeta item : items) {
						if(!item.getId().equals(orderProductId))
							tempList.add(item);
					}
					if(data.hasExtra(OrderProductDetailPreviewActivity.OrderProductMeta)) {
						OrderProductMeta newMeta = (OrderProductMeta) data.getSerializableExtra(OrderProductDetailPreviewActivity.OrderProductMeta);
						tempList.add(newMeta);
					}
					// Rebuilds all rows from the new list.
					setItems(tempList);
				}
			} else if(requestCode == cropPictureRequestCode){
				if(data != null){
					// A new local draft points at the crop output and replaces the uncropped draft
					// on the row; onGotImageSuccess then shows the cropped file.
					ImageDraftImpl imageDraft = new ImageDraftImpl();
					imageDraft.setLocal(true);
					imageDraft.setPath(cropedFileName);
					if (changingImageInfo != null) {
						changingImageInfo.setImageDraft(imageDraft);
						// 修改图片
						imageChanger.onGotImageSuccess(cropedFileName);
					}
				}
				// 让占位控件获得焦点，防止页面中的控件获得焦点
				EditText view = (EditText) activity.findViewById(R.id.et_none);
				if (view != null)
					view.requestFocus();
			}
		}
	}
	
	private void addViewItem(OrderProductMeta item) {
		// Each row's tag starts as a ProductChanges wrapping the item with no image draft.
		final View view = layoutInflater.inflate(R.layout.order_product_insert_view, null);
		final ProductChanges viewProductChanges = new ProductChanges(item);
		// 放置修改名称、价格、描述等状态
		view.setTag(viewProductChanges);
		((EditText) view.findViewById(R.id.text_product_name)).setText(item.getName());
		((EditText) view.findViewById(R.id.text_product_price)).setText(item.getPrice());
		if (StringUtils.isBlank(item.getDesc())) {
			view.findViewById(R.id.lay_product_desc).setVisibility(View.VISIBLE);
			((EditText) view.findViewById(R.id.text_product_desc)).setText(item.getDesc());
		} else {
			view.findViewById(R.id.lay_product_desc).setVisibility(View.VISIBLE);
			((EditText) view.findViewById(R.id.text_product_desc)).setText(item.getDesc());
		}
		
		// 75 dp in pixels; for example, at a density of 2.0 this gives 150 px for both width and
		// height.
		int needWidth = (int) (((ZhiyueApplication)activity.getApplication()).getDisplayMetrics().density * 75);
		initImageView((ImageView) view.findViewById(R.id.product_small_img), item.getImageId(), needWidth, needWidth, viewProductChanges);
		
		// Rows after the first get a 15 dp top margin; the first keeps the layout's own
		// parameters.
		if(listRoot.getChildCount() != 0) {
			LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			layParams.setMargins(0, dipToPixels(15), 0, 0);
			view.setLayoutParams(layParams);
		}
		
		view.findViewById(R.id.btn_task_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removes the row from the layout, the view list and the items together so they
				// stay in step. A saved row holds its new meta in the tag.
				listRoot.removeView(view);
				viewsList.remove(view);
				// Removal uses the meta in the tag. After a save, submitProductInfo puts the same
				// server meta in both the tag and items, so equality still finds it.
				items.remove(viewProductChanges.getMeta());
			}
		});
		
		initTouchController(item, view);
		
		listRoot.addView(view);
		viewsList.add(view);
	}

	private void initTouchController(OrderProductMeta item, final View view) {
		// A tap, as judged by the controller, opens the edit activity with the row's current
		// fields, and its result returns under viewProductRequestCode.
		final MoveShowViewAnimation slideController = new MoveShowViewAnimation(
				150, R.anim.move_left_75, R.anim.move_left_75_back,
				R.anim.scale_item_show, R.anim.scale_item_gone,
				new MoveShowViewAnimation.ClickCallback() {

					@Override
					public void onClick(View view) {
						// The meta is read from the tag rather than from the captured item, so
						// edits after a save start from the saved values.
						OrderProductMeta meta = ((ProductChanges) view.getTag()).getMeta();
						OrderProductDetailEditActivity.start(activity, meta.getId(), meta.getImageId(), meta.getName(), meta.getDesc(), meta.getPrice(), viewProductRequestCode);
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				Button btn_delete = (Button) v.findViewById(R.id.btn_task_delete);
				LinearLayout layout = (LinearLayout) v.findViewById(R.id.move_area);
				// The touch is consumed only when the controller reports it handled; otherwise it
				// passes on to the row.
				if (slideController.onTouch(v, event, btn_delete, layout)) {
					return true;
				}
				return false;
			}
		});
	}
	
	private int dipToPixels(int dip) {
		Resources r = activity.getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, r.getDisplayMetrics());
		// Truncates; for example, 15 dp at a density of 1.5 gives 22.5, which becomes 22 px.
		return (int) px;
	}
	
	/**
	 * 设置imageView从网络上获取的Image，并为其添加modify的监听器
	 * @param imageView
	 * @param imageId
	 * @param needWidth
	 * @param needHeight
	 * @param viewProductChanges 
	 */
	private void initImageView(final ImageView imageView, String imageId,
			int needWidth, int needHeight, final ProductChanges viewProductChanges) {
		// With a blank image id, no image is loaded and no click listener is set, so that row
		// offers no image change.
		if (!StringUtils.isBlank(imageId)) {
			String imageUrl = ZhiyueUrl.genImageUrl(imageId, needWidth, needHeight);
			((ZhiyueApplication)activity.getApplication()).createScopedImageFetcher()
					.loadImageByUrl(imageUrl, imageView, new ImageWorker.ImageQuery.Callback() {
					@Override
					public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
						// The change listener is attached only inside the load callback, so the
						// image is not tappable before that callback runs.
						imageView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								imageChanger.change(imageView);
								// Set right after change() starts the pick; its result arrives
								// later through onActivityResult and finds this row.
								changingImageInfo = viewProductChanges;
							}
						});
					}
				});
		}
	}
	
	/**
	 * 提交信息
	 * 
	 * @return true 检验输入有效，分析是否修改，向服务器提交修改后的信息，异步执行；不需要提交修改
	 *         false 检验输入无效
	 */
	public boolean submitProductInfo(final SubmitProductInfoCallback callback) {
		submitCount = 0;
		successCount = 0;
		failCount = 0;
		
		boolean submit = false;
		// Sized for all rows, but only the first submitCount entries are filled, and metas[i]
		// belongs to row postIndexs[i]. With 3 rows where only rows 0 and 2 changed, this gives
		// {0, 2, 0}, submitCount is 2 and metas has 2 entries.
		int[] postIndexs = new int[viewsList.size()];
		List<OrderProductPostMeta> metas = new ArrayList<OrderProductPostMeta>(0);
		for(int i = 0; i < viewsList.size(); i++) {
			View view = viewsList.get(i);
			if(!checkIsProductInfoValid(view))
				return false;
			if(checkIsProductModified(view)) {
				submit = true;
				
				ImageDraftImpl imageDraft = ((ProductChanges)view.getTag()).getImageDraft();
				String name = ((EditText) view.findViewById(R.id.text_product_name)).getText().toString();
				String desc = ((EditText) view.findViewById(R.id.text_product_desc)).getText().toString();
				String price = ((EditText) view.findViewById(R.id.text_product_price)).getText().toString();
				
				postIndexs[submitCount] = i;
				submitCount ++;
				// A picked image is posted as a draft; otherwise the row keeps its existing image
				// id.
				if(imageDraft != null) {
					// 上传了图片
					OrderProductPostMeta meta = new OrderProductPostMeta(imageDraft, name, desc, price);
					metas.add(meta);
				} else {
					// 未上传图片，采用原有图片ID
					OrderProductPostMeta meta = new OrderProductPostMeta(((ProductChanges)view.getTag()).getMeta().getImageId(), name, desc, price);
					metas.add(meta);
				}
			}
		}
		
		// No row changed, so the callback runs at once and no request is sent.
		if(!submit) {
			if(callback != null)
				callback.handle(true);
			return true;
		}
		
		// The rows as they are now, since a row may be deleted while the request runs.
		final List<View> postViews = new ArrayList<View>(viewsList);
		OrderAsyncTask task = new OrderAsyncTask(((ZhiyueApplication)activity.getApplicationContext()).getZhiyueModel());
		task.createProducts(metas, postIndexs, new OrderAsyncTask.OrderProductsCallback() {

			@Override
			public void onBegin() {
				if(callback != null)
					callback.onBegin();
			}

			@Override
			public void handle(Exception e, int[] postDataIndex, List<OrderProductMeta> data) {
				if (e != null) {
					failCount = data.size();
					if(callback != null)
						callback.handle(false);
				} else {
					// Each returned meta becomes the row's new baseline, so the next submit
					// compares against the saved values.
					successCount = data.size();
					for(int i = 0; i < data.size(); i++) {
						// postDataIndex maps result i back to its row view; a deleted row is no
						// longer in items.
						View view = postViews.get(postDataIndex[i]);
						// The index is looked up before setMeta, because items still holds the old
						// meta.
						int index = items.indexOf(((ProductChanges)view.getTag()).getMeta());
						
						((ProductChanges)view.getTag()).setMeta(data.get(i));
						if (index != -1)
							items.set(index, data.get(i));
					}
					if(callback != null)
						callback.handle(true);
				}
			}
		});
		return true;
	}
	
	/**
	 * 检查控件中的信息是否有效，无效时给出提示
	 * 
	 * @return true 信息有效 false 信息无效
	 */
	private boolean checkIsProductInfoValid(View view) {
		// A row is valid when its name and price are not blank and the price parses to a value
		// from 0 to 9999999. "-1" shows a notice, while an unparseable price such as "abc" returns
		// false with no notice.
		String nameStr = ((EditText) view.findViewById(R.id.text_product_name)).getText().toString();
		if (StringUtils.isBlank(nameStr)) {
			Notice.notice(activity, R.string.order_product_name_necessary);
			return false;
		}
		
		String priceStr = ((EditText) view.findViewById(R.id.text_product_price)).getText().toString();
		if (StringUtils.isBlank(priceStr)) {
			Notice.notice(activity, R.string.order_product_price_necessary);
			return false;
		}
		try {
			double price = Double.valueOf(priceStr);
			if (price < 0 || price > 9999999) {
				Notice.notice(activity, R.string.order_product_price_invalid);
				return false;
			}
		} catch (Exception e) {
			return false;
		}
		
		return true;
	}
	
	/**
	 * 检查控件中的信息是否有修改，决定是否提交修改，调用前已经检查了信息的有效性
	 * 
	 * @return true 信息有修改，需要提交
	 *         false 信息无修改，无需提交
	 */
	private boolean checkIsProductModified(View view) {
		// Any picked image draft counts as a change. Price is compared numerically, so "10.0"
		// matches a stored 10.0 even if the text differs; the -1 fallback is not reached, because
		// validity was checked first.
		ProductChanges viewProductChanges = (ProductChanges) view.getTag();
		
		String nameStr = ((EditText) view.findViewById(R.id.text_product_name)).getText().toString();
		String priceStr = ((EditText) view.findViewById(R.id.text_product_price)).getText().toString();
		String descStr = ((EditText) view.findViewById(R.id.text_product_desc)).getText().toString();

		double price = -1;
		try {
			price = Double.valueOf(priceStr);
		} catch(Exception e){}
		
		OrderProductMeta meta = viewProductChanges.getMeta();
		
		return viewProductChanges.getImageDraft() != null
				|| !StringUtils.equals(nameStr, meta.getName())
				|| price != meta.getDoublePrice()
				|| !StringUtils.equals(descStr, meta.getDesc());
	}
	
	/**
	 * 封装的用来存储修改信息的类，当触发修改时将作为tag放在view中
	 */
	class ProductChanges {
		OrderProductMeta meta;
		ImageDraftImpl imageDraft;
		
		ProductChanges(OrderProductMeta meta) {
			this.meta = meta;
		}

		public OrderProductMeta  getMeta() {
			return meta;
		}

		public void setMeta(OrderProductMeta meta) {
			this.meta = meta;
		}

		public ImageDraftImpl getImageDraft() {
			return imageDraft;
		}

		public void setImageDraft(ImageDraftImpl imageDraft) {
			this.imageDraft = imageDraft;
		}
	}
	
}
