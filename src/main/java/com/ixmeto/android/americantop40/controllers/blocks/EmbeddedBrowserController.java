package com.ixmeto.android.americantop40.controllers.blocks;

import android.graphics.Color;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.AppViewControllerActivity;
import com.ixmeto.android.americantop40.datasource.QueryMgr;
import com.ixmeto.android.americantop40.datasource.QueryResults;
import com.ixmeto.android.americantop40.models.blocks.Block;
import com.ixmeto.android.americantop40.models.blocks.EmbeddedBrowserBlock;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;

import java.util.ArrayList;

/**
 * Shows an EmbeddedBrowserBlock in a WebView: either its markup (a page URL or HTML), or, when
 * iterating, the header followed by prologue + markup + epilogue for every row of the iterating
 * data source (the no-results markup when there are none). js_call runs script in the page.
 */
public class EmbeddedBrowserController extends BlockViewController {

    private static final String ASSET_BASE_URL = "file:///android_asset/";

    private WebView mWebView;

    public EmbeddedBrowserController(Block block) {
        super(block);
    }

    /**
     * Not getBlock(), which HtmlController's block must pass too.
     */
    private EmbeddedBrowserBlock browserBlock() {
        return (EmbeddedBrowserBlock) block;
    }

    @Override
    protected View getViewLayout(AppViewControllerActivity context) {
        return newWebView(context, !browserBlock().disableZoomControls());
    }

    /**
     * The block's web view (HtmlController's too), with script on and zoom controls as asked.
     */
    protected WebView newWebView(AppViewControllerActivity context, boolean zoom) {
        context.addCallbackController(this);
        mWebView = new WebView(context);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setBuiltInZoomControls(zoom);
        // Links open inside the block instead of handing off to a browser app.
        mWebView.setWebViewClient(new WebViewClient());
        // Transparent, so the block's fill colour or background image shows behind the page.
        mWebView.setBackgroundColor(Color.TRANSPARENT);
        setLayoutBackground(context, mWebView, block);
        return mWebView;
    }

    @Override
    public void refreshView() {
        if (mWebView == null) {
            return;
        }
        EmbeddedBrowserBlock block = browserBlock();
        if (!block.isIterating()) {
            showMarkup(block.getMarkUp());
            return;
        }
        StringBuilder html = new StringBuilder(block.getHeaderMarkUp());
        QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(block.getIteratingDataSource());
        QueryResults results = qm == null ? null : qm.getCurrentQueryResults();
        if (results == null || results.getCount() == 0) {
            html.append(block.getNoResultsMarkUp());
        } else {
            // The markup getters expand against the row under the cursor, which is restored after.
            int prevCursor = results.getCursorIndex();
            for (int i = 0; i < results.getCount(); i++) {
                results.setCursorIndex(i);
                html.append(block.getPrologueMarkUp()).append(block.getMarkUp()).append(block.getEpilogueMarkUp());
            }
            results.setCursorIndex(prevCursor);
        }
        loadHtml(html.toString());
    }

    /**
     * The block redraws when its iterating data source delivers results, as well as for the data
     * sources named in its attributes.
     */
    @Override
    protected ArrayList<QueryMgr> getQueryMgrs() {
        ArrayList<QueryMgr> qms = super.getQueryMgrs();
        if (getPageDataSource() != null) {
            QueryMgr qm = AppResource.getQueryMgrWithDataSourcePath(getPageDataSource());
            if (qm != null && !qms.contains(qm)) {
                qms.add(qm);
            }
        }
        return qms;
    }

    /**
     * The data source the page is drawn from, beside those in the attributes; null for none.
     */
    protected DataSourcePath getPageDataSource() {
        return browserBlock().isIterating() ? browserBlock().getIteratingDataSource() : null;
    }

    /**
     * js is a "javascript:" URL, e.g. javascript:foo(1, 'a').
     */
    public void runJavaScript(String js) {
        if (mWebView != null) {
            mWebView.loadUrl(js);
        }
    }

    @Override
    public void onPause() {
        if (mWebView != null) {
            mWebView.onPause();
        }
    }

    @Override
    public void onResume() {
        if (mWebView != null) {
            mWebView.onResume();
        }
    }

    @Override
    public void onDestroy() {
        if (mWebView != null) {
            mWebView.destroy();
            mWebView = null;
        }
    }

    /**
     * Loads markup that is a page URL as that page, other markup as HTML (nothing once destroyed).
     */
    protected void showMarkup(String markup) {
        if (mWebView == null) {
            return;
        }
        if (markup.trim().matches("(?i)^(https?|file|content)://\\S*$")) {
            mWebView.loadUrl(markup.trim());
        } else {
            loadHtml(markup);
        }
    }

    private void loadHtml(String html) {
        // Relative names such as local_data_ images resolve against the app's assets.
        mWebView.loadDataWithBaseURL(ASSET_BASE_URL, html, "text/html", "utf-8", null);
    }
}
