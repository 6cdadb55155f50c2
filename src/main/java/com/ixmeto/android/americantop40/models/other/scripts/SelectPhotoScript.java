/*
 * Lets the user pick a photo from the camera or the gallery and stores a URI to it in DictMgr
 * under the key named by the "selectedPhotoKey" attribute. exec chooses the source, either
 * directly or through a choice dialog. startIntent then launches the matching activity for a
 * result and passes this script to the activity with setResultsHandleScript. saveImage expects the
 * returned Intent and the same request code. When a size limit applies, saveImage decodes and
 * downsamples the image on a worker thread and writes it as a PNG temp file. It then reports
 * "selectPhotoDone" or "selectPhotoCancel" on the UI thread.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.view.View;
import android.view.ViewGroup.LayoutParams;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class SelectPhotoScript extends Script {
    private static final String TAG = SelectPhotoScript.class.getSimpleName();

    /**
     * Prefix for the downsampled copies; saveImage appends a timestamp and ".png", so each result
     * gets its own file.
     */
    private static final String mTmpImgPath = AppResource.getTempPathForFile("photoFromGallery");
    /**
     * Fixed path shared by every instance: the camera writes its photo here, and saveImage reads
     * it back and deletes it after decoding.
     */
    private static final String mTmpImgPathCamera = AppResource.getTempDirSDCard() + "/photoFromCamera.png";
    private static String FEATURE_CAMERA;
    /**
     * Id under which the source dialog is registered with the activity, so the activity can show
     * it again by id.
     */
    private static final int DIALOG_CHOICE = 89234;
    /**
     * Id of the progress dialog; both outcome callbacks in saveImage remove it by this id before
     * firing their event.
     */
    private static final int DIALOG_PROGRESS = 819023;
    
    private boolean mDialogCreated;
    
    /**
     * Set in exec and used by every later step, including the worker thread, so exec must run
     * before startIntent or saveImage.
     */
    private AppViewControllerActivity mContext;
    
    
    @Override
    public String getType() {
        return "photo_select";
    }
    
    static {
    	try {
    		FEATURE_CAMERA = "android.hardware.camera";
    	} catch (Exception e) {
    		FEATURE_CAMERA = "android.hardware.camera";
    	}
    }
    
    @Override
    public boolean exec(Activity context, View view) {
        // Throws ClassCastException for any Activity that is not an AppViewControllerActivity.
        mContext = (AppViewControllerActivity) context;
        // Without a camera go straight to the gallery
        if (Build.VERSION.SDK_INT >= 7 && !context.getPackageManager().hasSystemFeature(FEATURE_CAMERA)) {
        	startIntent(SELECT_PHOTO_RESULT);	
        } else {
        	// Below SDK 7 the camera check is skipped and the choice dialog is always shown.
        	showChoiceDialog();
        }
       
        return true;
    }
    
    /**
     * The request code also selects the source: CAPTURE_PICTURE_RESULT is the camera and anything
     * else is the gallery. saveImage later compares against the same code.
     */
    private void startIntent(int requestCode) {
    	Intent intent;
    	// camera capture, otherwise gallery pick
    	if (requestCode == CAPTURE_PICTURE_RESULT) {
            intent = new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the full-size photo to mTmpImgPathCamera,
            // which is why saveImage reads that file instead of the result Intent.
            intent.putExtra(android.provider.MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(mTmpImgPathCamera)));
        } else {
            intent = new Intent();
            intent.setType("image/*");
            // The chosen item arrives as the data URI of the result Intent, which saveImage reads
            // with getData.
            intent.setAction(Intent.ACTION_GET_CONTENT);
        }
    	mContext.startActivityForResult(intent, requestCode);
        
        mContext.setResultsHandleScript(this);
    }
    
    public void saveImage(final Intent data, final int requestCode) {
        final String photoKey = getSelectedPhotoKey();
        final int maxDimension = getMaxDimension();
        
        // getMaxDimension falls back to the screen size, so this branch is skipped only when the
        // result is zero or negative; the source URI is then stored as is, with no copy.
        if (maxDimension > 0) {
            String msg;
            if (CAPTURE_PICTURE_RESULT == requestCode) {
            	msg = "Saving image...";
            } else {
            	msg = "Retrieving image...";
            }
            ProgressDialog dialog = new ProgressDialog(mContext);
            // Not cancelable, so the user cannot dismiss it while the worker is still writing;
            // only the runOnUiThread callbacks remove it.
            dialog.setCancelable(false);
            dialog.setMessage(msg);
            showDialog(mContext, DIALOG_PROGRESS, dialog);
            
            // Decoding and PNG writing run off the UI thread; DictMgr is written from this worker,
            // while dialog and event calls are posted back with runOnUiThread.
            new Thread(new Runnable() {
                public void run() {
                    try {
                    	ContentResolver cr = mContext.getContentResolver();
                        BitmapFactory.Options o = new BitmapFactory.Options();
                        o.inPurgeable = true;
                        o.inInputShareable = true;
                        o.inTempStorage = new byte[4096];
                        // With inJustDecodeBounds set, the first decode returns no bitmap and only
                        // fills outWidth and outHeight.
                        o.inJustDecodeBounds = true;
                        Uri selectedImage = null;
                        File file = null;
                        InputStream is;

                        if (CAPTURE_PICTURE_RESULT == requestCode) {
                            file = new File(mTmpImgPathCamera);
                            is = new FileInputStream(file);
                        } else {
                            selectedImage = data.getData();
                            is = cr.openInputStream(selectedImage);
                        }
                        
                        // First pass only reads the bounds to compute the sample size
                        BitmapFactory.decodeStream(is, null, o);
                        // The bounds pass consumes this stream, so a second stream is opened below
                        // for the real decode.
                        is.close();
                        
                        // Integer division floors each ratio. For example, 3264x2448 with
                        // maxDimension 1280 gives max(2, 1) = 2 and a 1632x1224 bitmap, while
                        // 2000x1000 gives max(1, 0) = 1 and no scaling, so the result can stay
                        // larger than maxDimension.
                        int scale = Math.max(o.outWidth / maxDimension, o.outHeight / maxDimension);
                        // A scale of 0 or 1 leaves inSampleSize unset, so the image decodes at
                        // full size.
                        if (scale > 1) {
                            o.inSampleSize = scale;
                        }
                        o.inJustDecodeBounds = false;

                        if (CAPTURE_PICTURE_RESULT == requestCode) {
                            is = new FileInputStream(file);
                        } else {
                            is = cr.openInputStream(selectedImage);
                        }
                        
                        Bitmap bm = BitmapFactory.decodeStream(is, null, o);
                        is.close();

                        // file is non-null only on the camera path, so only the camera temp file
                        // is deleted and gallery content is never touched.
                        if (file != null) {
                            file.delete();
                        }
                        // A null bitmap means the data could not be decoded; throwing here sends
                        // it down the same cancel path as read errors.
                        if (bm == null) {
                            throw new IOException("Unable to decode image");
                        }
                        
                        // The name gets a time-based suffix and ends in ".png".
                        File file1 = new File(String.format("%s%d%s", mTmpImgPath, System.currentTimeMillis(), ".png"));
                        
                        BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file1));
                        // PNG is lossless, so the quality argument of 100 does not change the
                        // output.
                        bm.compress(Bitmap.CompressFormat.PNG, 100, out);
                        out.close();
                        // Recycled once written, so its pixels are freed before the callbacks run.
                        bm.recycle();

                        // Stores the file URI of the new copy, while the branch with no size limit
                        // stores the source URI itself.
                        DictMgr.getInstance().setDictValue(photoKey, Uri.fromFile(file1).toString());
                        
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                // The dialog is removed before the event handler runs.
                                mContext.removeDialog(DIALOG_PROGRESS);
                                mContext.handleESViewEvent("selectPhotoDone");
                            }
                        });
                    } catch (IOException e) {
                        // Only IOException, which includes a missing file or a URI that cannot be
                        // opened, reaches this cancel path.
                        LogMgr.warn(TAG, e);
                        mContext.runOnUiThread(new Runnable() {
                            public void run() {
                                mContext.removeDialog(DIALOG_PROGRESS);
                                mContext.handleESViewEvent("selectPhotoCancel");
                            }
                        });
                    }
                }
            }).start();
        } else {
            // With no size limit the picked image is neither copied nor decoded, and the event
            // fires at once on the calling thread.
            Uri selectedImage = data.getData();
            DictMgr.getInstance().setDictValue(photoKey, selectedImage.toString());
            mContext.handleESViewEvent("selectPhotoDone");
        }
    }
    
    private void showChoiceDialog() {
        // When mDialogCreated is false, a new three-button dialog is built and registered under
        // DIALOG_CHOICE; otherwise the activity shows the dialog with that id again.
        if (!mDialogCreated) {
            final Dialog dialog = new Dialog(mContext);
            // Width follows BlockViewController.getMaxButtonWidth() and height follows the
            // content.
            dialog.getWindow().setLayout(BlockViewController.getMaxButtonWidth(), LayoutParams.WRAP_CONTENT);
            dialog.setTitle(R.string.selectPhotoSource);
            dialog.setContentView(R.layout.select_photo_dialog);
            
            dialog.findViewById(R.id.ButtonCamera).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	// Each source button launches its intent before cancelling the dialog; the
                	// cancel button only closes it.
                	startIntent(CAPTURE_PICTURE_RESULT);
                    dialog.cancel();
                }
            });
            
            dialog.findViewById(R.id.ButtonPhotoGallery).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                	startIntent(SELECT_PHOTO_RESULT);
                    dialog.cancel();
                }
            });
            
            dialog.findViewById(R.id.ButtonCancel).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            showDialog(mContext, DIALOG_CHOICE, dialog);
        } else {
            mContext.showDialog(DIALOG_CHOICE);
        }
    }
    
    private String getSelectedPhotoKey() {
        // Names the DictMgr key that receives the photo URI, taken from the expanded
        // "selectedPhotoKey" attribute.
        return expandKey("selectedPhotoKey");
    }

    private int getMaxDimension() {
        // A missing or invalid "maxDimension" attribute becomes zero and falls back to the larger
        // screen side, so a 480x800 screen gives 800.
        int maxDim = Util.zeroIfNotValid(expandKey("maxDimension"));
        if (maxDim == 0) {
            maxDim = Math.max(AppResource.getInstance().getHeight(), AppResource.getWidth());
        }
        return maxDim;
    }
}
