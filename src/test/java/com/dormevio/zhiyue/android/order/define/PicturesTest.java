/*
 * Exercises picture handling on the item edit screen and in product rows. A non-square camera or
 * gallery picture leads to a crop request sized to its shorter side, while a square one is shown
 * at once. A thumbnail tap opens a dialog whose first item deletes it. Failed picks give a notice,
 * and background loads are held and released in a chosen order to check a remote picture against a
 * locally picked one. The product preview must recycle its bitmap when destroyed, and editScreen
 * and answerCrop are shared with EditChecksTest.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.draft.LocalImgInfo;
import com.dormevio.zhiyue.android.utils.ImageCrop;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailPreviewActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

/** Camera or gallery, a non-square picture goes to crop, the thumbnail shows and can be deleted. */
@RunWith(RobolectricTestRunner.class)
public class PicturesTest extends DefineTestBase {

	@Test
	public void picturesAreTakenCroppedShownAndDeleted() throws Exception {
		signIn();
		OrderDetailEditActivity edit = editScreen("2");
		LinearLayout thumbs = (LinearLayout) edit.findViewById(R.id.post_img_holder);
		View add = edit.findViewById(R.id.btn_add_img);
		add.performClick();
		chooseItem(0);
		// 80x60 is not square, so a crop is requested with side 60, the shorter side.
		answerCamera(edit, 80, 60);
		String cropped = answerCrop(edit, 60);
		assertEquals(View.INVISIBLE, add.getVisibility());
		// The path is the one the shown bitmap was decoded from, so it proves the thumbnail shows
		// the crop output and not the camera file.
		assertEquals(cropped, shownPath((ImageView) thumbs.getChildAt(0)));

		thumbs.getChildAt(0).performClick();
		chooseItem(0); // delete
		assertEquals(0, thumbs.getChildCount());
		add.performClick();
		chooseItem(1);
		answerGallery(edit, 50, 50);
		assertNull(shadowOf(edit).getNextStartedActivity()); // square: no crop
		assertEquals(1, thumbs.getChildCount());

		addProduct(edit, "苹果", "5"); // a product row's picture is changed by a tap on it
		ImageView rowImage = (ImageView) edit.findViewById(R.id.product_small_img);
		// A row's picture takes taps only once its click listener is set, which happens after the
		// row loads.
		waitFor(rowImage::hasOnClickListeners);
		rowImage.performClick();
		chooseItem(1);
		answerGallery(edit, 90, 70);
		// 90x70 leads to a crop with side 70.
		assertEquals(answerCrop(edit, 70), shownPath(rowImage));
	}

	@Test
	public void failedPicksGiveNotices() throws Exception {
		signIn();
		OrderDetailEditActivity edit = editScreen("2");
		edit.findViewById(R.id.btn_add_img).performClick();
		chooseItem(0);
		// Nothing is written at the camera's output path, so the app has no picture to read.
		Intent capture = shadowOf(edit).getNextStartedActivity(); // the camera wrote nothing
		shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
		waitToast("选择图片失败");
		assertEquals(0, ((LinearLayout) edit.findViewById(R.id.post_img_holder)).getChildCount());

		addProduct(edit, "苹果", "5");
		ImageView rowImage = (ImageView) edit.findViewById(R.id.product_small_img);
		waitFor(rowImage::hasOnClickListeners);
		rowImage.performClick();
		chooseItem(1);
		ShadowToast.reset();
		// An empty result intent carries no picture Uri.
		shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivity(), Activity.RESULT_OK, new Intent()); // no picture
		waitToast("选择图片失败");
		// After the failure no crop is requested.
		assertNull(shadowOf(edit).getNextStartedActivity());
	}

	@Test
	public void remotePicturesKeepTheirPlaceAndAreReleased() throws Exception {
		signIn();
		// A real 20x20 picture is uploaded, and its server id becomes the item's image.
		String image = model().getApi().uploadImage(png(File.createTempFile("remote", ".png"), 20, 20).getPath());
		String id = model().getApi().orderSimpleCreate("1", "王老板", "13800000000", "", "", "", "", "[]", "单A", "内容A",
				image, "", "101").getItemId();
		List<Runnable> held = new ArrayList<Runnable>();
		// Background tasks are collected into held instead of running, and they run only when
		// release is called.
		ShadowPausedAsyncTask.overrideExecutor(held::add); // background loads wait until released
		OrderDetailEditActivity edit = open(OrderDetailEditActivity.class,
				startedBy(OrderDetailEditActivity.class, host -> OrderDetailEditActivity.start(host, id, "1", "预约", 0)));
		edit.findViewById(R.id.btn_add_img).performClick(); // a picture picked before the item arrives
		chooseItem(1);
		answerGallery(edit, 30, 30);
		LinearLayout thumbs = (LinearLayout) edit.findViewById(R.id.post_img_holder);
		// release returns false, so each failed check runs the batch held so far and keeps
		// waiting. The defaults' load runs first, and the item's load follows until two thumbnails
		// exist.
		waitFor(() -> thumbs.getChildCount() == 2 || release(held)); // the defaults, then the item
		// Which position the remote thumbnail takes depends on arrival order. It is the one with
		// no drawable yet, because the picked picture is already shown.
		ImageView remote = (ImageView) thumbs.getChildAt(((ImageView) thumbs.getChildAt(0)).getDrawable() == null ? 0 : 1);
		remote.performClick(); // before the item's picture arrives: nothing to delete yet
		chooseItem(0);
		// The normal executor comes back, so the item's picture load runs once the held tasks are
		// released.
		ShadowPausedAsyncTask.reset();
		release(held);
		waitFor(() -> remote.getDrawable() != null);
		remote.performClick();
		chooseItem(0); // the item's picture is deleted, the picked one stays
		assertEquals(1, thumbs.getChildCount());
		// The thumbnail left is the picked one: its path is a local file, not the uploaded image's
		// id.
		assertNotEquals(image, ((LocalImgInfo) thumbs.getChildAt(0).getTag()).getPath());

		ActivityController<OrderProductDetailPreviewActivity> shown = Robolectric.buildActivity(OrderProductDetailPreviewActivity.class,
				startedBy(OrderProductDetailPreviewActivity.class,
						host -> OrderProductDetailPreviewActivity.start(host, "p1", "苹果", "", 5, image, null, 1))).setup();
		ImageView big = (ImageView) shown.get().findViewById(R.id.product_big_img);
		waitFor(() -> big.getDrawable() != null);
		Bitmap bitmap = ((BitmapDrawable) big.getDrawable()).getBitmap();
		// The lifecycle is driven down to destroy, where the preview is expected to release the
		// bitmap it showed.
		shown.pause().stop().destroy();
		assertTrue(bitmap.isRecycled()); // released with the preview
	}

	static boolean release(List<Runnable> held) {
		// The tasks are copied and held is cleared first, so tasks queued while these run land in
		// held for the next release instead of changing the list being iterated.
		List<Runnable> now = new ArrayList<Runnable>(held);
		held.clear();
		now.forEach(AsyncTask.THREAD_POOL_EXECUTOR::execute);
		// Always false, so it can sit inside a waitFor condition without ending the wait.
		return false;
	}

	/**
	 * A null item id opens an empty edit screen for a new item of the given type.
	 */
	static OrderDetailEditActivity editScreen(String type) {
		return open(OrderDetailEditActivity.class, startedBy(OrderDetailEditActivity.class,
				host -> OrderDetailEditActivity.start(host, null, type, "商品", 0)));
	}

	/** The system crop was asked for a side x side square: it writes one and answers OK. */
	static String answerCrop(Activity a, int side) throws Exception {
		Intent crop = shadowOf(a).getNextStartedActivity();
		assertEquals(ImageCrop.ACTION_CROP, crop.getAction());
		// outputX carries the side the app chose for the crop, the picture's shorter side.
		assertEquals(side, crop.getIntExtra("outputX", 0));
		String out = ((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		png(new File(out), side, side);
		// The result data is empty, because the app reads the crop from the output path it asked
		// for.
		shadowOf(a).receiveResult(crop, Activity.RESULT_OK, new Intent());
		return out;
	}

	static String shownPath(ImageView view) {
		return shadowOf(((BitmapDrawable) view.getDrawable()).getBitmap()).getCreatedFromPath();
	}
}
