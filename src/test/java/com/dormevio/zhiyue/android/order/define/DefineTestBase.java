/*
 * Shared helpers for the order tests, run under Robolectric, where screens never really start each
 * other. Each step takes the intent a screen recorded with started or waitStarted, builds the next
 * activity from it with open, and finally delivers the finished screen's result back to its
 * starter with passBack. The camera, gallery and picture dialogs are answered by writing PNG files
 * of a chosen size and replying to the recorded intents. fillItem, addProduct and previewAndCreate
 * bundle the input sequences several tests repeat. Screens that load owner data need signIn first,
 * and asynchronous results are awaited with waitFor conditions.
 */
package com.dormevio.zhiyue.android.order.define;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.AppTestSupport;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailEditActivity;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailPreviewActivity;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Helpers of the shop owner's order tests: sign-in, started screens, answers to the camera and gallery. */
abstract class DefineTestBase extends AppTestSupport {

	/**
	 * Every helper that reads or changes server data goes through this app-wide model.
	 */
	static ZhiyueModel model() {
		return app().getZhiyueModel();
	}

	/** What the launcher and the login screen do: user, clips, then the shop owner signs in. */
	static void signIn() throws Exception {
		// startup comes before login: EditChecksTest shows that login alone leaves no clips to
		// choose.
		model().startup();
		model().login("店主");
	}

	/** A type "1" item of the signed-in owner, made on the server with the name and tel fields. */
	static OrderItemMeta seedItem(String title) throws Exception {
		// Creates the item straight on the server, bypassing the screens. The content is the title
		// plus a suffix. Each call makes a newer item, which the order list shows first.
		return model().getApi().orderSimpleCreate("1", "王老板", "13800000000", "", "", "中山路1号", "",
				"[{\"name\":\"name\",\"title\":\"姓名\"},{\"name\":\"tel\",\"title\":\"手机\"}]", title, title + "内容", "", "", "101");
	}

	static <T extends Activity> T open(Class<T> cls, Intent intent) {
		// setup drives the activity through create, start and resume, so its views exist and its
		// loads have begun when it returns.
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	static Intent started(Activity from, Class<?> cls) {
		// getNextStartedActivity removes the intent from the queue, so each started intent can be
		// taken only once. A second call sees the next one or null.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertNotNull(intent);
		// Comparing class names catches a click that started a different screen than the test
		// expects.
		assertEquals(cls.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The intent a static start method fires from a plain host activity. */
	static Intent startedBy(Class<?> cls, Consumer<Activity> start) {
		// A bare Activity is enough for a static start method to fire its intent, which is then
		// read from this host's queue.
		Activity host = Robolectric.buildActivity(Activity.class).setup().get();
		start.accept(host);
		return started(host, cls);
	}

	static void waitToast(String text) throws Exception {
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	static void waitRows(ListView list, int rows) throws Exception {
		// Footer views are not rows, so they are subtracted from the adapter count. Requiring a
		// child view means callers can use getChildAt(0) afterwards.
		waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() - list.getFooterViewsCount() == rows
				&& list.getChildCount() > 0);
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	static String text(Activity a, int id) {
		return text(a.getWindow().getDecorView(), id);
	}

	static void setText(Activity a, int id, String text) {
		setText(a.getWindow().getDecorView(), id, text);
	}

	static void setText(View root, int id, String text) {
		((TextView) root.findViewById(id)).setText(text);
	}

	/** Title, content, contact and the name and tel fields, once the type's defaults are shown. */
	static void fillItem(OrderDetailEditActivity edit) throws Exception {
		ListView fields = (ListView) edit.findViewById(R.id.list_order_fields);
		// Six rows mean the type's default fields are shown. Only then can rows 0 and 1 be tapped
		// to pick the name and tel fields.
		waitFor(() -> fields.getChildCount() == 6);
		setText(edit, R.id.text_order_item_name, "周末体检");
		setText(edit, R.id.text_order_item_memo, "每周六上午");
		setText(edit, R.id.text_owner_name, "王老板");
		setText(edit, R.id.text_owner_phone, "13800000000");
		fields.getChildAt(0).performClick();
		fields.getChildAt(1).performClick();
	}

	/** Adds a product through its edit screen (a square picture from the gallery) and its preview. */
	static void addProduct(OrderDetailEditActivity edit, String name, String price) throws Exception {
		// This button adds a product. Each added product becomes a new row at the end of
		// lay_products once its result is passed back.
		edit.findViewById(R.id.text_create_order).performClick();
		Intent add = started(edit, OrderProductDetailEditActivity.class);
		OrderProductDetailEditActivity product = open(OrderProductDetailEditActivity.class, add);
		product.findViewById(R.id.btn_add_img).performClick();
		chooseItem(1);
		// A 30x30 gallery picture is square, so no crop request is started.
		answerGallery(product, 30, 30);
		setText(product, R.id.text_order_product_name, name);
		setText(product, R.id.text_order_product_price, price);
		previewAndCreate(product);
		// The product screen finished when its preview's result arrived. Its result now makes the
		// edit screen append the row.
		passBack(product, edit, add);
	}

	/** Preview of the product screen's input, confirmed: the product is created on the server. */
	static void previewAndCreate(OrderProductDetailEditActivity product) throws Exception {
		product.findViewById(R.id.btn_preview).performClick();
		Intent preview = started(product, OrderProductDetailPreviewActivity.class);
		OrderProductDetailPreviewActivity shown = open(OrderProductDetailPreviewActivity.class, preview);
		shown.findViewById(R.id.btn_confirm).performClick();
		// Confirm creates the product on the server in the background, so finishing is awaited
		// before its result can be passed back.
		waitFor(shown::isFinishing);
		passBack(shown, product, preview);
	}

	/** A finger taps a product row beside its inputs, which opens the product. */
	static Intent tapRow(Activity edit, View row) {
		long t = SystemClock.uptimeMillis();
		// The point 2 px from the left edge and 2 px above the bottom edge is the row's corner,
		// clear of its inputs, so the row itself handles the touch.
		int y = row.getHeight() - 2;
		row.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 2, y, 0));
		// A down and an up at the same point 50 ms apart read as a tap.
		row.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 2, y, 0));
		return started(edit, OrderProductDetailEditActivity.class);
	}

	static Intent waitStarted(Activity from, Class<?> cls) throws Exception {
		// peek leaves the intent queued, so started can still take it and check its class.
		waitFor(() -> shadowOf(from).peekNextStartedActivity() != null);
		return started(from, cls);
	}

	/** Hands a finished screen's result to the screen that started it. */
	static void passBack(Activity from, Activity to, Intent started) {
		// A result is only final once the screen has finished. Passing it earlier would hand over
		// an incomplete code and intent.
		assertTrue(from.isFinishing());
		// The started intent lets Robolectric match the request code that the receiving screen
		// used when it started the sender.
		shadowOf(to).receiveResult(started, shadowOf(from).getResultCode(), shadowOf(from).getResultIntent());
	}

	/** Taps the confirm button of the app's CuttDialog. */
	static void confirmDialog() {
		ShadowDialog.getLatestDialog().findViewById(R.id.cutt_dialog_confirm).performClick();
	}

	/** Taps an item of the latest list dialog (the picture dialog: 0 camera, 1 gallery). */
	static void chooseItem(int which) {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Items are counted in dialog order. For the picture dialog, 0 is the camera and 1 is the
		// gallery.
		shadowOf(dialog).clickOnItem(which);
	}

	static File png(File file, int w, int h) throws Exception {
		// Only the size matters to the app: square pictures skip crop and others are cropped to
		// their shorter side.
		ImageIO.write(new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB), "png", file);
		return file;
	}

	/** The camera writes a w x h picture where it was asked to and answers OK. */
	static void answerCamera(Activity a, int w, int h) throws Exception {
		Intent capture = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
		// The app names the file through EXTRA_OUTPUT and reads it after RESULT_OK. The picture
		// must therefore be written there first, and the result carries no data.
		Uri out = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
		png(new File(out.getPath()), w, h);
		shadowOf(a).receiveResult(capture, Activity.RESULT_OK, null);
	}

	/** The gallery answers OK with a w x h picture. */
	static void answerGallery(Activity a, int w, int h) throws Exception {
		Intent pick = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_PICK, pick.getAction());
		// The gallery's answer carries the picked file as a file Uri in the result data.
		shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png(File.createTempFile("pick", ".png"), w, h))));
	}
}
