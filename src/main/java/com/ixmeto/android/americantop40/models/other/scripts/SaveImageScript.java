/*
 * Script of type image_save that takes the current bitmap from the block controller named by its
 * block attribute. It writes that bitmap as a PNG into MediaStore on a background thread while a
 * progress dialog is shown. Completion is reported through the imageSaveSuccess or
 * imageSaveFailure app events, not through exec's return value. Without storage, an alert is shown
 * instead.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.BitmapUtil;
import com.ixmeto.android.americantop40.util.Util;

import java.io.OutputStream;

// ES > scripts
public class SaveImageScript extends Script {

	private static final String CLASS_TAG = SaveImageScript.class
			.getSimpleName();

	/**
	 * Dialog ids passed to showDialog; the worker thread removes the progress dialog by
	 * DIALOG_PROGRESS on both the success and failure paths.
	 */
	private static final int DIALOG_NO_STORAGE = 100;
	private static final int DIALOG_PROGRESS = 101;

	/**
	 * Both are reset on every exec call; mContext is the activity the worker thread writes through
	 * and later notifies.
	 */
	private Activity mContext;
	private boolean mIsSuccess;

	/**
	 * When true, the worker reformats the bitmap for wallpaper before compressing and recycles
	 * that reformatted copy afterwards.
	 */
	private boolean mFormatForWallpaper;

	@Override
	public String getType() {
		return "image_save";
	}

	@Override
	public boolean exec(Activity activity, View viewThatFiredEvent) {
		boolean result = false;
		mContext = activity;
		mIsSuccess = true;
		if (Util.hasStorage(true)) {
			// The activity is cast without a check, so this path requires an
			// AppViewControllerActivity.
			BlockViewController controller = ((AppViewControllerActivity) activity)
					.getControllerForBlock(getBlockId());
			if (controller == null) {
				// The block controller must not exist.
				AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
			} else {
				Bitmap image = controller.getCurrentImage();
				saveImage(image);
				// The save has only been started here, so the returned value cannot reflect
				// whether the write succeeded.
				result = mIsSuccess;
			}
		} else {
			AlertDialog.Builder builder = new AlertDialog.Builder(activity);
			builder.setIcon(android.R.drawable.ic_dialog_alert)
					.setTitle("Cannot Save Image")
					.setMessage(
							"SD Card is required for images to be saved. Please make sure it's mounted and try again.")
					.setCancelable(false)
					.setPositiveButton("OK",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int id) {
									dialog.cancel();
								}
							});
			AlertDialog alert = builder.create();
			// The no-storage path leaves result false.
			showDialog(activity, DIALOG_NO_STORAGE, alert);
		}
		return result;
	}

	private String getBlockId() {
		return expandKey("block");
	}

	/**
	 * Shows the progress dialog on the calling thread, then starts the worker; the source bitmap
	 * is recycled in the finally block on every path, so it must not be used after this call.
	 */
	private void saveImage(final Bitmap image) {
		// save the image on a background thread
		ProgressDialog progressDialog = new ProgressDialog(mContext);
		progressDialog.setCancelable(false);
		progressDialog.setMessage("Saving ...");
		showDialog(mContext, DIALOG_PROGRESS, progressDialog);
		Thread t = new Thread() {
			public void run() {
				Uri uri = null;
				OutputStream outStream = null;
				try {
					ContentValues v = new ContentValues(1);
					v.put(MediaStore.Images.Media.MIME_TYPE,
							"image/png");
					// A MediaStore row is inserted first and its URI opened for writing, so a
					// failure after the insert leaves an entry that the catch block deletes.
					uri = mContext.getContentResolver().insert(
							MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
					outStream = mContext.getContentResolver()
							.openOutputStream(uri);

					Bitmap imageToSave = image;

					if (mFormatForWallpaper) {
						imageToSave = BitmapUtil.formatForWallpaper(
								mContext, image);
					}

					// PNG is lossless, so the quality value of 100 does not change the output.
					imageToSave.compress(Bitmap.CompressFormat.PNG, 100, outStream);
					outStream.close();

					// The separate recycle runs only in wallpaper mode, where imageToSave is a
					// different bitmap; otherwise the finally block recycles the source image
					// once.
					if (mFormatForWallpaper) {
						// don't need the wallpaper formatting temp image anymore
						imageToSave.recycle();
					}

					mContext.removeDialog(DIALOG_PROGRESS);
					// Result events are only dispatched while the activity is not finishing.
					if (mContext.isFinishing() == false) {
						AppResource.getInstance().handleAppEventUsingHandler("imageSaveSuccess");
					}
				} catch (Exception ex) {
					LogMgr.error(CLASS_TAG,
							"exception while writing image", ex);
					// Failure cleanup closes the stream and removes the partially written
					// MediaStore entry, logging rather than rethrowing any error from either step.
					if (outStream != null) {
						try {
							outStream.close();
						} catch (Exception closeEx) {
							LogMgr.error(CLASS_TAG, "exception while closing image stream", closeEx);
						}
					}
					if (uri != null) {
						try {
							mContext.getContentResolver().delete(uri, null, null);
						} catch (Exception deleteEx) {
							LogMgr.error(CLASS_TAG, "exception while removing image entry", deleteEx);
						}
					}
					mContext.removeDialog(DIALOG_PROGRESS);
					if (mContext.isFinishing() == false) {
						AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");
					}
					return;
				} finally {
					image.recycle();
				}
			}
		};
		t.start();
	}

}
