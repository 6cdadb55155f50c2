package com.ixmeto.android.americantop40.other.inapppurchase;

import android.os.Handler;

import com.ixmeto.android.americantop40.services.BillingService;

/**
 * Receives the store's answers. BillingService delivers them through post, so every callback runs
 * on the thread of the handler given here (the UI thread for AppResource's handler).
 */
public abstract class PurchaseObserver {

	private final Handler mHandler;

	public PurchaseObserver(Handler handler) {
		mHandler = handler;
	}

	public abstract void onBillingSupported(boolean supported);

	public abstract void onPurchaseStateChange(String transactionResponse, Consts.PurchaseState purchaseState,
			String productId, String orderId, long purchaseTime, String developerPayload);

	public abstract void onRequestPurchaseResponse(BillingService.RequestPurchase request, Consts.ResponseCode responseCode);

	public abstract void onRestoreTransactionsResponse(BillingService.RestoreTransactions request, Consts.ResponseCode responseCode);

	public void post(Runnable callback) {
		mHandler.post(callback);
	}
}
