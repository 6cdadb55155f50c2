/*
 * Shows a login page in a web view inside a dialog and reports the outcome to an
 * AuthorizationListener. onCreate builds the spinner, the vertical layout and the web view, which
 * starts loading the given URL at once. The inner web view client watches each page start. When
 * the browser reaches the callback URL, it reads the oauth_verifier query value and hands it to
 * the listener. Load errors go to didFailWithError, and every dismissal of the dialog reports
 * didCancelLogin.
 */
package com.ixmeto.android.americantop40.other.listener;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.Display;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.util.Util;

import java.util.Map;

/**
 * open up a dialog that will show up the login for oauth
 *
 */
public class AuthorizationDialog extends Dialog {

	private static final String CLASS_TAG = AuthorizationDialog.class.getSimpleName();
	
    /**
     * Width then height in density-independent units; onCreate scales them to pixels.
     */
    private static final float[] DIMENSIONS_LANDSCAPE = {460, 260};
    private static final float[] DIMENSIONS_PORTRAIT = {290, 420};
    private static final FrameLayout.LayoutParams FILL =
    	new FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT);
    /**
     * Any page whose URL starts with this string ends the login and is read for the verifier
     * instead of showing the spinner.
     */
    public static final String CALLBACK_URL = "http://www.oauth-host.example/oauth_callback";

    private String mUrl;
    private AuthorizationListener mListener;
    private ProgressDialog mSpinner;
    private WebView mWebView;
    private LinearLayout mContent;

    public AuthorizationDialog(Context context, final String url, final AuthorizationListener delegate) {
        
    	super(context);
        
    	this.mUrl = url;
        this.mListener = delegate;
        
        // Fires on every dismissal whatever its cause, so didCancelLogin can follow an earlier
        // verifier or error callback.
        this.setOnDismissListener(new OnDismissListener() {
        	
        	public void onDismiss(DialogInterface dialog) {
        		delegate.didCancelLogin();
        	}
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
    	super.onCreate(savedInstanceState);

        // The spinner must exist before setUpWebView starts loading, because onPageStarted shows
        // it.
        this.mSpinner = new ProgressDialog(getContext());
        this.mSpinner.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.mSpinner.setMessage("Loading...");//TODO: external to resources
        this.mContent = new LinearLayout(getContext());
        this.mContent.setOrientation(LinearLayout.VERTICAL);
        
        // requestWindowFeature must run before any content is added, so the title is removed here,
        // ahead of addContentView.
        setUpTitle();
        setUpWebView();
        
        Display display = getWindow().getWindowManager().getDefaultDisplay();
        
        final float scale = getContext().getResources().getDisplayMetrics().density;
        
        // Only a strictly narrower width picks portrait, so a square display gets the landscape
        // size.
        float[] dims = display.getWidth() < display.getHeight() ? DIMENSIONS_PORTRAIT : DIMENSIONS_LANDSCAPE;
        
        // Rounds to the nearest pixel: in portrait at density 1.5, 290 becomes (int)(435 + 0.5) =
        // 435 and 420 becomes 630.
        addContentView(mContent, new FrameLayout.LayoutParams((int) (dims[0] * scale + 0.5f),
                                             (int) (dims[1] * scale + 0.5f)));
    }

    private void setUpTitle() {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    private void setUpWebView() {

    	this.mWebView = new WebView(getContext());
    	
    	Util.setLayerTypeSoftware(mWebView);

    	this.mWebView.setVerticalScrollBarEnabled(false);
    	this.mWebView.setHorizontalScrollBarEnabled(false);
    	this.mWebView.setWebViewClient(new AuthorizationWebViewClient());
    	this.mWebView.getSettings().setJavaScriptEnabled(true);
    	// Loading starts here, before the web view is attached to mContent or the dialog window.
    	this.mWebView.loadUrl(mUrl);
    	this.mWebView.setLayoutParams(FILL);

    	this.mContent.addView(mWebView);
    }

    private class AuthorizationWebViewClient extends WebViewClient {

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            
        	super.onReceivedError(view, errorCode, description, failingUrl);
            
        	mListener.didFailWithError(description + " " + errorCode + " " + failingUrl);
        }

        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
        	
        	if (LogMgr.isLoggable(Log.DEBUG)) {
				LogMgr.debug(CLASS_TAG, "WebView: Webview onPageStarted URL " + url);
			}

            // The match is by prefix, so a callback URL carrying a query string still matches.
            if (url.startsWith(CALLBACK_URL)) {//the login ended; read the oauth verifier from the callback url
            	
                this.handleCallbackUrl(url);
            } else {

            	super.onPageStarted(view, url, favicon);
            	
            	mSpinner.show();
            }
        }
    	
    	@Override
		public void onPageFinished(WebView view, String url) {
        	
        	super.onPageFinished(view, url);
            
            // Runs for every finished page, including the callback page.
            mSpinner.dismiss();
		}

		/**
		 * When oauth_verifier is absent, the listener gets didFailWithError with a null error, so
		 * listeners must accept null.
		 */
		private void handleCallbackUrl(String url) {
        	
        	Map<?, ?> urlQueryStrings = Util.getMapWithQueryString(url);
            
        	String oauthVerifier = (String) urlQueryStrings.get("oauth_verifier");

            if (oauthVerifier != null) {
            	
            	mListener.didFinishWithOauthVerifier(oauthVerifier);
            } else {

            	mListener.didFailWithError(null);
            }
        }
    }
}
