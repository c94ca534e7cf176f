/*
 * Drives the picture screens with Robolectric over pictures served by MediaStoreProvider. Each
 * screen is built from the intent the previous one started, and results go back through
 * receiveResult in reverse order, so each screen's finish and result code can be checked in turn.
 * The first test runs folders, grid, editor, crop, filter and the upload to the post screen; the
 * second feeds a picked path into the comment screen and survives a saved-state round trip; the
 * third deletes a picture in the editor before cropping.
 */
package com.renvavo.zhima.personal;

import static com.renvavo.zhima.personal.Accounts.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Parcel;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.renvavo.zhima.R;
import com.renvavo.zhima.ServerTestBase;
import com.renvavo.zhima.UIHelper;
import com.renvavo.zhima.bean.Article;
import com.renvavo.zhima.ui.activity.article.CommentPostActivity;
import com.renvavo.zhima.ui.activity.commu.ImagePostActivity;
import com.renvavo.zhima.ui.imagescan.ImageEditorActivity;
import com.renvavo.zhima.ui.imagescan.ShowImageActivity;
import com.renvavo.zhima.ui.imagescan.ShowImageFolderActivity;
import com.renvavo.zhima.ui.imagescan.gpuimage.ImageFilterActivity;
import com.renvavo.zhima.ui.widget.AddPhotoHorizontalScrollView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;

/** Picking pictures from the device's folders, editing and filtering them, and handing them back. */
public class ImagesTest extends ServerTestBase {

	@Test
	public void pickedPicturesAreCroppedFilteredUploadedAndReturned() throws Exception {
		grantPermissions();
		loginAs(server, newUser(server, "摄影爸爸"));
		// install mounts external storage and registers a new provider under the MediaStore
		// authority, so each test starts from an empty picture list.
		MediaStoreProvider media = MediaStoreProvider.install();
		media.addPicture("宝宝相册", "a.jpg");
		// b.jpg is listed after a.jpg, and the provider returns later-listed pictures first, which
		// is why grid cell 0 is expected to be b.jpg below.
		File newest = media.addPicture("宝宝相册", "b.jpg");
		media.addPicture("旅行", "c.jpg");

		Activity host = host();
		UIHelper.startShowImageFolderActivity(host, 0, true, false);
		final ShowImageFolderActivity folders = Robolectric.buildActivity(ShowImageFolderActivity.class, started(host)).setup().get();
		waitFor("the picture folders", () -> Views.shows(folders, "宝宝相册") && Views.shows(folders, "旅行"));
		// Clicking the folder row starts the grid for a result with the folder's paths; only a.jpg
		// and b.jpg are in 宝宝相册, hence 2.
		Views.clickRow(folders, "宝宝相册");
		ShadowActivity.IntentForResult toGrid = shadowOf(folders).getNextStartedActivityForResult();
		assertEquals(2, toGrid.intent.getStringArrayListExtra("data").size());

		ShowImageActivity grid = Robolectric.buildActivity(ShowImageActivity.class, toGrid.intent).setup().get();
		GridView cells = grid.findViewById(R.id.child_grid);
		// Checking cell 0's box and then clicking rightParent sends the checked path on to the
		// editor as images[0].
		cells.getAdapter().getView(0, null, cells).findViewById(R.id.child_checkbox).performClick();
		grid.rightParent.performClick();
		ShadowActivity.IntentForResult toEditor = shadowOf(grid).getNextStartedActivityForResult();
		assertEquals(ImageEditorActivity.class.getName(), toEditor.intent.getComponent().getClassName());
		assertEquals(newest.getAbsolutePath(), toEditor.intent.getStringArrayListExtra("images").get(0));

		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, toEditor.intent).setup().get();
		// The crop control starts the platform crop action for a result; answering RESULT_OK with
		// no data lets the editor carry on.
		editor.findViewById(R.id.image_corp_rl).performClick();
		ShadowActivity.IntentForResult crop = shadowOf(editor).getNextStartedActivityForResult();
		assertEquals("com.android.camera.action.CROP", crop.intent.getAction());
		shadowOf(editor).receiveResult(crop.intent, Activity.RESULT_OK, null);

		editor.findViewById(R.id.image_fiter_rl).performClick();
		ShadowActivity.IntentForResult toFilter = shadowOf(editor).getNextStartedActivityForResult();
		ImageFilterActivity filter = Robolectric.buildActivity(ImageFilterActivity.class, toFilter.intent).setup().get();
		// Views.find looks the filter and the done button up by their text; after "完成" the filter
		// screen must finish with RESULT_OK, and its result intent goes to the editor as the
		// filter's answer.
		Views.find(filter.getWindow().getDecorView(), "黑白").performClick();
		Views.find(filter.getWindow().getDecorView(), "完成").performClick();
		assertTrue(filter.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(filter).getResultCode());
		shadowOf(editor).receiveResult(toFilter.intent, Activity.RESULT_OK, shadowOf(filter).getResultIntent());

		// The upload count is taken first so exactly one new upload can be tied to the post step.
		int uploads = uploads();
		// getNextStartedActivity pops queued intents; draining the crop and filter intents here
		// makes nextStarted below return the post screen's intent.
		while (shadowOf(editor).getNextStartedActivity() != null) {
			// the crop and filter screens started above
		}
		// rightTV leads to one upload and then ImagePostActivity, carrying the uploaded URL under
		// upimg/ and a local copy whose path comes from MediaStoreProvider.insert
		// (Pictures/stored_<n>.jpg).
		editor.rightTV.performClick();
		Intent post = nextStarted(editor);
		assertEquals(ImagePostActivity.class.getName(), post.getComponent().getClassName());
		assertEquals(uploads + 1, uploads());
		assertTrue(post.getStringExtra("imageUrls").startsWith(server.root + "upimg/"));
		assertTrue(post.getStringExtra("photoPath").contains("Pictures/stored_"));

		// Unwinding: the post screen's OK finishes the editor, and each finished screen's result
		// code is passed to the screen below it, ending with the folder screen finishing with
		// RESULT_OK.
		shadowOf(editor).receiveResult(post, Activity.RESULT_OK, null);
		assertTrue(editor.isFinishing());
		shadowOf(grid).receiveResult(toEditor.intent, shadowOf(editor).getResultCode(), null);
		assertTrue(grid.isFinishing());
		shadowOf(folders).receiveResult(toGrid.intent, shadowOf(grid).getResultCode(), null);
		assertTrue(folders.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(folders).getResultCode());
	}

	@Test
	public void galleryPickAddsThePicturesToTheComment() throws Exception {
		grantPermissions();
		loginAs(server, newUser(server, "回复者"));
		MediaStoreProvider media = MediaStoreProvider.install();
		File picture = media.addPicture("相机", "d.jpg");
		Article article = new Article();
		article.setAid("101");

		Activity host = host();
		UIHelper.startCommentPostActivity(host, article);
		Intent intent = started(host);
		ActivityController<CommentPostActivity> c = Robolectric.buildActivity(CommentPostActivity.class, intent).setup();
		CommentPostActivity reply = c.get();
		AddPhotoHorizontalScrollView thumbs = reply.findViewById(R.id.image_hsv);
		int before = thumbs.getPickedPhotoNum();
		// The photo control opens a chooser dialog; its first row starts the folder screen for a
		// result.
		reply.findViewById(R.id.photo_iv).performClick();
		AlertDialog choose = (AlertDialog) ShadowDialog.getLatestDialog();
		ListView options = choose.getListView();
		options.performItemClick(options.getChildAt(0), 0, 0);
		ShadowActivity.IntentForResult toFolders = shadowOf(reply).getNextStartedActivityForResult();
		assertEquals(ShowImageFolderActivity.class.getName(), toFolders.intent.getComponent().getClassName());

		ArrayList<String> picked = new ArrayList<String>();
		picked.add(picture.getAbsolutePath());
		// The folder screen answers with an images extra of paths; the comment screen adds one
		// thumbnail per path.
		shadowOf(reply).receiveResult(toFolders.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("images", picked));
		assertEquals(before + 1, thumbs.getPickedPhotoNum());

		// Going to the background: the system writes the saved state into a parcel, and a new screen reads it back.
		Bundle saved = new Bundle();
		// pause, saveInstanceState and stop are the lifecycle steps of going to the background,
		// with the state captured in saved.
		c.pause().saveInstanceState(saved).stop();
		Parcel parcel = Parcel.obtain();
		// Writing the bundle to a parcel and reading it back needs every saved value to be
		// parcelable; the position must be reset to 0 before reading.
		saved.writeToParcel(parcel, 0);
		parcel.setDataPosition(0);
		// A new screen built with the restored bundle must set up without an exception, which is
		// this test's check after the parcel round trip.
		Robolectric.buildActivity(CommentPostActivity.class, intent).setup(parcel.readBundle(getClass().getClassLoader()));
		parcel.recycle();
	}

	private static int uploads() {
		// Reads under the server.state lock, as Accounts does when it changes users.
		synchronized (server.state) {
			return server.state.uploads.size();
		}
	}

	@Test
	public void cropAfterDeletingTheSelectedSecondPictureCropsTheFirst() throws Exception {
		grantPermissions();
		MediaStoreProvider media = MediaStoreProvider.install();
		ArrayList<String> two = new ArrayList<String>();
		two.add(media.addPicture("宝宝相册", "e.jpg").getAbsolutePath());
		two.add(media.addPicture("宝宝相册", "f.jpg").getAbsolutePath());
		Activity host = host();
		// The editor is started directly with two paths, skipping the folder and grid screens.
		UIHelper.startImageEditorActivity(host, two);
		ImageEditorActivity editor = Robolectric.buildActivity(ImageEditorActivity.class, started(host)).setup().get();
		ViewGroup thumbs = editor.findViewById(R.id.image_hsv);
		// Selecting the second thumbnail and long-clicking it opens a confirm dialog; its positive
		// button deletes that picture.
		thumbs.getChildAt(1).performClick();
		thumbs.getChildAt(1).performLongClick();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		waitFor("the second picture deleted", () -> thumbs.getChildCount() == 3);
		// With the selected picture gone, the crop control must still start the crop action.
		editor.findViewById(R.id.image_corp_rl).performClick();
		assertEquals("com.android.camera.action.CROP", shadowOf(editor).getNextStartedActivityForResult().intent.getAction());
	}
}
