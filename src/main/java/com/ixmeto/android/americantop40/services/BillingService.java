package com.ixmeto.android.americantop40.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.ixmeto.android.americantop40.other.inapppurchase.Consts;
import com.ixmeto.android.americantop40.other.inapppurchase.PurchaseObserver;

/**
 * Stand-in for the store's billing service (billing v2). No store is reachable from this build,
 * so every request is answered "billing unavailable" and nothing is ever reported purchased. The
 * answers reach the observer on its handler's thread, as the store's would.
 */
public class BillingService extends Service {

	/**
	 * A purchase request sent to the store.
	 */
	public static class RequestPurchase {
		public final String mProductId;

		public RequestPurchase(String productId) {
			mProductId = productId;
		}
	}

	/**
	 * A request for the purchases made earlier with the same account.
	 */
	public static class RestoreTransactions {
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public void checkBillingSupported(final PurchaseObserver observer) {
		observer.post(new Runnable() {
			public void run() {
				observer.onBillingSupported(false);
			}
		});
	}

	public void requestPurchase(String productId, final PurchaseObserver observer) {
		final RequestPurchase request = new RequestPurchase(productId);
		observer.post(new Runnable() {
			public void run() {
				observer.onRequestPurchaseResponse(request, Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
			}
		});
	}

	public void restoreTransactions(final PurchaseObserver observer) {
		observer.post(new Runnable() {
			public void run() {
				observer.onRestoreTransactionsResponse(new RestoreTransactions(), Consts.ResponseCode.RESULT_BILLING_UNAVAILABLE);
			}
		});
	}
}
