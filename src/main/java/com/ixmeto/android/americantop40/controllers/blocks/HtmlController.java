package com.ixmeto.android.americantop40.controllers.blocks;

import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.managers.DictMgr;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.HtmlBlock;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.regex.Pattern;

/**
 * Shows an HtmlBlock in EmbeddedBrowserController's web view: its URL, else its markup (a page
 * URL or HTML), with zoom when it scales to fit; the page redraws when its navigation data source
 * delivers results. A link the page follows is kept in the dictionary when the block names a key
 * for it: a media link under the player URL key, running the block's "play"; with a redirect
 * capture URL, a link starting with it, else any link, under the hyperlink key, running "tap".
 * Other links load in the view.
 */
public class HtmlController extends EmbeddedBrowserController {

	private static final Pattern MEDIA_URL = Pattern.compile("(?i)[^?#]*\\.(mp4|m4v|3gp|m3u8|mp3|m4a)([?#].*)?");

	public HtmlController(Block block) {
		super(block);
	}

	@Override
	protected View getViewLayout(AppViewControllerActivity context) {
		WebView webView = newWebView(context, ((HtmlBlock) block).enableZoom());
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return captureLink(view, url);
			}
		});
		return webView;
	}

	@Override
	public void refreshView() {
		HtmlBlock html = (HtmlBlock) block;
		showMarkup(html.getUrl().length() > 0 ? html.getUrl() : html.getMarkUp());
	}

	@Override
	protected DataSourcePath getPageDataSource() {
		return ((HtmlBlock) block).getNavigationDataSource();
	}

	/**
	 * True when the link was kept and its event run instead of loading it.
	 */
	private boolean captureLink(WebView view, String url) {
		HtmlBlock html = (HtmlBlock) block;
		String key = html.getHyperLinkKey();
		String event = "tap";
		if (!TextUtils.isEmpty(html.getPlayerURL()) && MEDIA_URL.matcher(url).matches()) {
			key = html.getPlayerURL();
			event = "play";
		} else if (html.getRedirectCaptureUrl() != null && !url.startsWith(html.getRedirectCaptureUrl())) {
			return false;
		}
		if (key.length() == 0) {
			return false;
		}
		DictMgr.getInstance().setDictValue(key, url);
		block.handleEvent(mContext, event, view);
		return true;
	}
}
