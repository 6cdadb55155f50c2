package com.ixmeto.android.americantop40.managers;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Handler;
import android.text.TextUtils;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.datasource.DataSource;
import com.ixmeto.android.americantop40.datasource.local.LocalDataSource;
import com.ixmeto.android.americantop40.models.other.DataSourcePath;
import com.ixmeto.android.americantop40.models.other.Product;
import com.ixmeto.android.americantop40.other.inapppurchase.Consts;
import com.ixmeto.android.americantop40.other.inapppurchase.ProductPurchaseObserver;
import com.ixmeto.android.americantop40.other.inapppurchase.PurchaseObserver;
import com.ixmeto.android.americantop40.services.BillingService;

/**
 * In-app purchases. Requests go to BillingService, whose answers come back through
 * ProductPurchaseObserver. A purchase the store reports is kept in products.db (Product) and
 * written into the app's own data at the app's productState path, in the row whose
 * androidProductId column holds the product id.
 */
public class ProductMgr {

	private static final String TAG = ProductMgr.class.getSimpleName();

	private static ProductMgr instance;
	private static PurchaseObserver sPurchaseObserver;

	private BillingService mBillingService;
	/**
	 * The purchase waiting for the store, and the view event to run once it is bought.
	 */
	private String mPendingProductId;
	private String mPendingCompletion;

	public static synchronized ProductMgr getInstance() {
		if (instance == null) {
			instance = new ProductMgr();
		}
		return instance;
	}

	public static Dialog createDialog(Activity activity, int titleId, int messageId) {
		return new AlertDialog.Builder(activity)
				.setTitle(titleId)
				.setIcon(android.R.drawable.stat_sys_warning)
				.setMessage(messageId)
				.setCancelable(false)
				.setPositiveButton(android.R.string.ok, null)
				.create();
	}

	public static void unregisterProductPurchaseObserver() {
		sPurchaseObserver = null;
	}

	/**
	 * Connects to the store; the observer answers on handler's thread. A new install also asks
	 * the store for the purchases made earlier with the account.
	 */
	public void start(boolean newLaunch, Handler handler) {
		sPurchaseObserver = new ProductPurchaseObserver(handler);
		mBillingService = new BillingService();
		mBillingService.checkBillingSupported(sPurchaseObserver);
		if (newLaunch) {
			restoreProducts();
		}
	}

	public void unbindService() {
		mBillingService = null;
	}

	private void startIfStopped() {
		if (mBillingService == null || sPurchaseObserver == null) {
			start(false, AppResource.getInstance().getHandler());
		}
	}

	/**
	 * completion: a view event run once the store reports the product bought.
	 */
	public void purchaseProduct(Activity activity, String productId, String completion) {
		startIfStopped();
		mPendingProductId = productId;
		mPendingCompletion = completion;
		mBillingService.requestPurchase(productId, sPurchaseObserver);
	}

	public void restoreProducts() {
		startIfStopped();
		mBillingService.restoreTransactions(sPurchaseObserver);
	}

	public void handleFailedTransaction() {
		LogMgr.error(TAG, "purchase of " + mPendingProductId + " failed");
		mPendingProductId = null;
		mPendingCompletion = null;
	}

	/**
	 * The only place a product becomes purchased: the store (through the observer, which passes
	 * on PURCHASED alone) reports it.
	 */
	public void handlePurchasedTransaction(String response, Consts.PurchaseState purchaseState, String productId,
			String orderId, long purchaseTime, String payload) {
		Product.ProductState state = Product.ProductState.Purchased;
		Product product = (Product) new Product(productId, null).getByExample();
		if (product == null) {
			product = new Product(productId, null);
		}
		product.setState(state);
		product.setTransactionResponse(response);
		product.save();
		setProductStateInApp(productId, state);

		if (productId.equals(mPendingProductId)) {
			if (!TextUtils.isEmpty(mPendingCompletion)) {
				AppResource.getInstance().handleViewEventUsingHandler(mPendingCompletion);
			}
			mPendingProductId = null;
			mPendingCompletion = null;
		}
	}

	private void setProductStateInApp(String productId, Product.ProductState state) {
		DataSourcePath idPath = AppResource.getInstance().getProductIDDataSourcePath();
		DataSourcePath statePath = AppResource.getInstance().getProductStateDataSourcePath();
		DataSource ds = AppResource.getDataSourceWithDataSourcePath(statePath);
		if (!(ds instanceof LocalDataSource) || ((LocalDataSource) ds).getDatabase() == null
				|| idPath.getColumn() == null || statePath.getColumn() == null) {
			LogMgr.warn(TAG, "no local productState column to record " + productId);
			return;
		}
		ContentValues values = new ContentValues();
		values.put(statePath.getColumn(), state.toString());
		((LocalDataSource) ds).getDatabase().executeUpdate(statePath.getTable(), values,
				idPath.getColumn() + " = ?", new String[] { productId });
		ds.getQueryMgrWithTableName(statePath.getTable()).setDirty();
	}
}
