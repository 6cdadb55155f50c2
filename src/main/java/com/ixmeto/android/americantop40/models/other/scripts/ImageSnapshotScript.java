/*
 * Handles the image_snapshot script. It checks for external storage, then looks up the controller
 * of the block named by the block attribute, then writes that controller's current bitmap as a PNG
 * to a fixed temp path on a background thread. A progress dialog is shown before the thread
 * starts, and the thread removes it once writing ends or fails. On success the temp path is stored
 * in the dict under the imageLocationKey attribute and the imageSaveSuccess app event is raised; a
 * write error raises imageSaveFailure. mContext is set in exec and read by the thread, so exec
 * must run before saveImage.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.io.File;
import java.io.FileOutputStream;

/**
 * <image_snapshot/>
 * <p/>
 * Saves the current image of the given block to a temporary PNG file and stores its path in the
 * dict under the given key.
 *
 * Attributes: block (string) - Tag value of the block to take the image from. imageLocationKey
 * (string) - Dict key that receives the saved file path.
 */
public class ImageSnapshotScript extends Script {

    private static final String CLASS_TAG = ImageSnapshotScript.class.getSimpleName();

    /**
     * Dialog ids passed to showDialog. The save thread removes the progress dialog by
     * DIALOG_PROGRESS, so the two ids must stay distinct.
     */
    private static final int DIALOG_NO_STORAGE = 100;
    private static final int DIALOG_PROGRESS = 101;

    /**
     * The file name is fixed, so each snapshot overwrites the previous file and the dict always
     * receives the same path.
     */
    protected static final String TMP_SNAPSHOT_PATH = AppResource.getTempDir()
            + "snapshot.png";

    @Override
    public String getType() {
        return "image_snapshot";
    }

    private Activity mContext;
    private boolean mIsSuccess;

    @Override
    public boolean exec(Activity context, View currentTap) {
        // Kept in a field because the save thread uses the activity to remove the progress dialog
        // and to check isFinishing.
        mContext = context;
        mIsSuccess = true;

        // Without storage, only the alert is shown and exec falls through to return false.
        if (!Util.hasStorage(true)) {

            AlertDialog.Builder alert = new AlertDialog.Builder(context);

            alert.setIcon(android.R.drawable.ic_dialog_alert)
                    .setTitle("Cannot Save Image")
                    .setMessage(
                            "SD Card is required for images to be saved. Please make sure it's mounted and try again.")
                    .setCancelable(false).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog noStorageDialog = alert.create();
            showDialog(context, DIALOG_NO_STORAGE, noStorageDialog);
        } else {
            // The cast requires the caller to pass an AppViewControllerActivity. If no controller
            // exists for the block id, imageSaveFailure is raised and exec returns false.
            BlockViewController networkActivityController = ((AppViewControllerActivity) context)
                    .getControllerForBlock(getBlockId());

            if (networkActivityController == null) {

                AppResource.getInstance().handleAppEventUsingHandler("imageSaveFailure");

            } else {

                Bitmap currentImage = networkActivityController.getCurrentImage();
                saveImage(currentImage);

                // Returns as soon as the thread has started, before the file is written; the
                // result of the write reaches the app only through the success or failure event.
                return mIsSuccess;
            }
        }

        return false;
    }

    private String getBlockId() {

        String blockId = expandKey("block");

        return blockId;
    }

    private void saveImage(final Bitmap image) {
        final ProgressDialog saveDialog = new ProgressDialog(mContext);
        saveDialog.setCancelable(false);
        saveDialog.setMessage("Saving ...");

        showDialog(mContext, DIALOG_PROGRESS, saveDialog);

        // start a background thread to save the image
        Thread save = new Thread() {
            @Override
            public void run() {
                try {
                    File resultingImage = new File(TMP_SNAPSHOT_PATH);
                    // Save this bitmap to a local FS folder.
                    Bitmap imageResult = image;
                    FileOutputStream fos = new FileOutputStream(resultingImage);
                    try {
                        imageResult.compress(Bitmap.CompressFormat.PNG, 100, fos);
                        fos.flush();
                    } finally {
                        fos.close();
                    }
                    // The dialog is removed from the worker thread before the dict is updated, so
                    // the path is set only after the file has been closed.
                    mContext.removeDialog(DIALOG_PROGRESS);

                    DictMgr.getInstance().setDictValue(getImageLocationKey(),
                            TMP_SNAPSHOT_PATH);

                    // send a save success event
                    if (!mContext.isFinishing()) {
                        // The event is raised only while the activity is not finishing, but the
                        // dict value above is set either way.
                        AppResource.getInstance().handleAppEventUsingHandler(
                                "imageSaveSuccess");
                    }

                } catch (Exception e) {
                    LogMgr.error(CLASS_TAG, "exception while writing image", e);
                    mContext.removeDialog(DIALOG_PROGRESS);

                    // send a save failed event
                    if (!mContext.isFinishing()) {
                        AppResource.getInstance().handleAppEventUsingHandler(
                                "imageSaveFailure");
                    }
                } finally {
                    // The bitmap is recycled whether writing succeeded or failed, which frees its
                    // pixel memory; it cannot be drawn afterwards.
                    image.recycle();

                }
            }
        };

        save.start();

    }

    protected String getImageLocationKey() {

        String imageLocationKey = expandKey("imageLocationKey");

        // A null expansion becomes an empty string, so setDictValue never receives a null key.
        return Util.blankIfNull(imageLocationKey);

    }

}
