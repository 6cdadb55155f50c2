/*
 * Handles the "postcard_send" script type; exec reports success and has no other effect. getImage
 * reads the DictMgr value stored under the key from the expanded "selectedPhotoKey" attribute and
 * parses it as a Uri. SelectPhotoScript stores its chosen photo under the key from this same
 * attribute.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.DictMgr;

public class SendPostCardScript extends Script {
    private static final String TAG = SendPostCardScript.class.getSimpleName();

    /**
     * These are the same temp paths SelectPhotoScript uses, so both classes point at one camera
     * file.
     */
    private static final String mTmpImgPath = AppResource.getTempPathForFile("photoFromGallery");
    private static final String mTmpImgPathCamera = AppResource.getTempDirSDCard() + "/photoFromCamera.png";
    
    private static String FEATURE_CAMERA;
    
    private static final int DIALOG_CHOICE = 89234;
    private static final int DIALOG_PROGRESS = 819023;
    
    private boolean mDialogCreated;
    
    private AppViewControllerActivity mContext;
    
    private Uri fileURI;
    private int random;
    	
    @Override
    public String getType() {
        return "postcard_send";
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
    	return true;
    }
    
    public void launchPostcardLibrary(String path) {
    }
    
    public void launchPostcardLibrary() {
    }
    
    public void saveImage(final Intent data, final int requestCode) {
    }
    
    private void startIntent(int requestCode) {
        
    }
    
    private void showChoiceDialog() {
        
    }
    
    private String getSelectedPhotoKey() {
        return expandKey("selectedPhotoKey");
    }
    
    private int getMaxDimension() {
        // Always zero, so no size limit ever applies.
        return 0;
    }
    
    private Uri getImage() {
    	
    	// Uri.parse throws NullPointerException if the lookup returns null because no value is
    	// stored.
    	return Uri.parse(DictMgr.getInstance().getDictValueForKey(getSelectedPhotoKey()));
    	}
    
    private boolean mIsSkipMap = true;
	private boolean mIsSkipImage = false;
	private boolean mIsSkipSmell = true;
	private boolean mIsLocationEnabled = false;
	private String mPartnerID;
	private String mFacebookMsg = "";
}
