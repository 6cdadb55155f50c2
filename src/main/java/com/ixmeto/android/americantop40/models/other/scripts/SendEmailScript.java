/*
 * Shares content by email. exec builds an ACTION_SEND Intent from the script's subject, body, to
 * and html attributes. It can also attach a PNG of the image currently shown by the block named in
 * "block". It then opens a chooser under EMAIL_RESULT and logs the share as requested. swapImgSrc
 * changes the body only when html is on; it is static and keeps no state between calls.
 */
package com.ixmeto.android.americantop40.models.other.scripts;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.Html;
import android.view.View;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.controllers.blocks.BlockViewController;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.TrackingMgr;
import com.ixmeto.android.americantop40.reporting.ReportingMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

public class SendEmailScript extends Script {
    /**
     * The split is case-sensitive, so an uppercase "<IMG" tag is left as it is.
     */
    private static final String IMG_TAG = "<img";
    private static final String CLASS_TAG = SendEmailScript.class.getSimpleName();
    
    @Override
    public String getType() {
        return "email";
    }
    
    @Override
    public boolean exec(Activity context, View view) { 
        Intent sendIntent = new Intent(Intent.ACTION_SEND);
        // Uses "text/html" when html is on and "message/rfc822" otherwise; getMimeType expands the
        // "html" attribute a second time.
        sendIntent.setType(getMimeType());
        sendIntent.putExtra(Intent.EXTRA_SUBJECT, getSubject());
        String body = getBody();
        if (isHtmlFormatting()) {
            // Image tags are replaced by their src text before Html.fromHtml turns the markup into
            // styled text, so each image shows up as its URL in the message.
            sendIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(swapImgSrc(body)));
        } else {
            sendIntent.putExtra(Intent.EXTRA_TEXT, body);
        }
        String[] emailRecipients = getToAddresses();
        // With no "to" attribute no recipients are set, and the user enters them in the mail app.
        if (emailRecipients != null && emailRecipients.length > 0) {
            sendIntent.putExtra(Intent.EXTRA_EMAIL, emailRecipients);
        }
        
        if (Util.hasStorage(true)) {
	        AppViewControllerActivity pActivity = (AppViewControllerActivity) context; 
	        final BlockViewController controller = pActivity.getControllerForBlock(getImageBlockId());
	        if (controller != null) {
	            // The name is the filename prefix plus a number from 0 to 98; for example, with no
	            // "filename" attribute it could be "attachment-42.png".
	            String fileName = getImageFileName() + new Random().nextInt(99) + ".png";
	            String url = AppResource.getTempDirSDCard() + "/"+ fileName;
	            final File file = new File(url);
	            try {
	            	// The temp directory must exist first, because createNewFile throws
	            	// IOException when the parent directory is missing.
	            	new File(AppResource.getTempDirSDCard()).mkdirs();
	            	file.createNewFile();
	            	// The file is kept until the VM exits normally.
	            	file.deleteOnExit();
	            	
	            	// Write the block's current image to the attachment file before the chooser opens
	            	new Runnable() {
	            		public void run() {
	                        // run() is called directly rather than on a thread, so this runs
	                        // synchronously; the bitmap is recycled in finally whether or not the
	                        // write succeeded.
	                        Bitmap image = controller.getCurrentImage();
	                        try {
		                        if (image != null) {
		                            BufferedOutputStream out = new BufferedOutputStream(new FileOutputStream(file), 8096);
		                            try {
		                                image.compress(Bitmap.CompressFormat.PNG, 100, out);
  
		                                out.flush();
		                            } finally {
		                                // Closing in finally releases the stream even when
		                                // compress throws.
		                                out.close();
		                            }
		                        }
	                        } catch (IOException e) {
	                            // A failed write is only logged, and the file created above is
	                            // still attached, possibly empty.
	                            LogMgr.warn(CLASS_TAG, e);
	                        } finally {
	                            if (image != null) {
	                                image.recycle();
	                            }
	                        }
	            		}
	            	}.run();
	            	
	                // The file is attached after the write has finished.
	                sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("file://" + url));
	            } catch (IOException e) {
	                // If the file cannot be created, no attachment is added, but the chooser still
	                // opens below.
	                LogMgr.warn(CLASS_TAG, e);
	            }
	        }
        }
        
        context.startActivityForResult(Intent.createChooser(sendIntent, "Select email application."), EMAIL_RESULT);
        // Logged as Requested as soon as the chooser opens, before the user sends or cancels
        // anything.
        TrackingMgr.getInstance().logShare("email", getReportingValue(), ReportingMgr.ReportingLogResult.Requested);
        
        return true;
    }
    
    /**
     * Returns null when "to" is missing. An empty string still yields a one-entry array and passes
     * the length check in exec. The whole value becomes one entry and is not split on commas.
     */
    private String[] getToAddresses() {
        String[] addresses = null;
        String to = expandKey("to");
        if (to != null) {
            addresses = new String[] {to};
        }
        return addresses;
    }
    
    private String getSubject() {
        return Util.blankIfNull(expandKey("subject")); 
    }
    
    private String getBody() {
        return Util.blankIfNull(expandKey("body")); 
    }
    
    private String getImageBlockId() {
        return Util.blankIfNull(expandKey("block"));
    }
    
    private boolean isHtmlFormatting() {
        return Util.getBool(expandKey("html"));
    }
    
    private String getMimeType() {
        return (isHtmlFormatting())?"text/html":"message/rfc822";
    }
    
    /**
     * The result always ends in "-", which keeps the random number added in exec apart from the
     * name.
     */
    private String getImageFileName() {
        String filename = expandKey("filename");
        if (filename == null || filename.length() == 0) {
            filename = "attachment";
        }
        return filename + "-";
    }
    
    /**
     * Replaces each img tag in the body with the value of its src attribute.
     */
    public static String swapImgSrc(String body) {
        // Splitting on "<img" drops the tag start. Piece 0 is the text before the first tag, and
        // each later piece begins inside a tag.
        String[] imgArr= body.split(IMG_TAG);
        // A body with no image tag is returned unchanged.
        if (imgArr.length > 1) {
            StringBuilder articleBuilder = new StringBuilder();
            boolean isFirst = true;

            for (int counter = 0; counter < imgArr.length; counter++) {
                String imgLine = imgArr[counter];
                
                int srcIndex = imgLine.indexOf("src=");  
                // The first piece, and any piece without "src=", is appended unchanged.
                if(isFirst || srcIndex == -1){
                    articleBuilder.append(imgLine);
                    isFirst = false;
                } else{
                    int endIndex;
                    srcIndex += 4;
                    // A quote character after src= is taken as the quote. For example, ` src="a.png"
                    // alt="">tail` gives "a.png" followed by "tail".
                    String quoteChar = srcIndex < imgLine.length() ? imgLine.substring(srcIndex, srcIndex + 1) : "";
                    boolean quoted = "\"".equals(quoteChar) || "'".equals(quoteChar);
                    // A quoted value starts after its quote; an unquoted value starts right after
                    // "src=".
                    int srcStart = quoted ? srcIndex + 1 : srcIndex;
                    int srcEnd = quoted ? imgLine.indexOf(quoteChar, srcStart) : -1;
                    // Unquoted values, and quoted ones with no closing quote, end at the first '>'
                    // or whitespace, so ` src=a.png alt=x>tail` gives "a.png".
                    if (srcEnd == -1) {
                        srcEnd = srcStart;
                        while (srcEnd < imgLine.length() && imgLine.charAt(srcEnd) != '>'
                                && !Character.isWhitespace(imgLine.charAt(srcEnd))) {
                            srcEnd++;
                        }
                    }
                    String srcStr = imgLine.substring(srcStart, srcEnd);
                    // Everything after the first '>' in the piece is kept as the text that
                    // follows, such as "tail" in the example above.
                    endIndex = imgLine.indexOf(">");

                    articleBuilder.append(srcStr);

                    String postString = imgLine.substring(endIndex + 1);
                    if (postString != null && postString.length() > 0) {
                        articleBuilder.append(postString);
                    }
                }
            }
            body = articleBuilder.toString();
        }
        return body;
    }
}
