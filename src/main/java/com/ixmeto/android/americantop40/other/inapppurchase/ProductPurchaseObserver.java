package com.ixmeto.android.americantop40.other.inapppurchase;

import android.app.Activity;
import android.os.Handler;
import android.util.Log;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.R;
import com.ixmeto.android.americantop40.managers.LogMgr;
import com.ixmeto.android.americantop40.managers.ProductMgr;
import com.ixmeto.android.americantop40.services.BillingService;
import com.ixmeto.android.americantop40.util.Util;

/**
 * Handles billing callbacks. Only a PURCHASED state change reaches ProductMgr to grant an item;
 * every other outcome is logged, or reported as a failed transaction.
 */
public class ProductPurchaseObserver extends PurchaseObserver {
	
	private static final String TAG = ProductPurchaseObserver.class.getSimpleName();
	
	/**
	 * constructor
	 * @param handler handler
	 */
	public ProductPurchaseObserver(Handler handler) {
		super(handler);
	}
	
	@Override
	public void onBillingSupported(boolean supported) {
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(TAG, "supported: " + supported);
		}
		
		//TODO: handle if false
		if (!supported) {
			LogMgr.error(TAG, "Billing not supported");
		}
	}

	/**
	 * Called when an in-app billing purchase request was sent to
	 * the server and we received a response. On RESULT_OK a billing
	 * process dialog is shown; on a failure the failed transaction is handled.
	 * 
	 * @param requestPurchase the purchase request that was sent to the server
	 * @param responseCode a response code from the server (RESULT_OK indicates
	 *            that the purchase was successfully sent)
	 */
	@Override
	public void onRequestPurchaseResponse(BillingService.RequestPurchase requestPurchase, Consts.ResponseCode responseCode) {
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(TAG, requestPurchase.mProductId + ": " + responseCode);
		}
		
		// RESULT_OK only means the request reached the server. The purchase itself completes
		// later, through onPurchaseStateChange.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			// NOTE: the purchase itself is handled when handling PurchaseState.PURCHASED
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "purchase was successfully sent to server");
			}

			// show the billing process dialog on the current activity
			Activity activity = AppResource.getInstance().getCurrentActivity();
			// With no current activity no dialog is shown, and the response is only logged.
			if (activity != null) {
				Util.showDialog(activity, 21234125,
						ProductMgr.createDialog(activity,
								R.string.billing_process_title,
								R.string.billing_process_message));				
			}
		} else if (responseCode == Consts.ResponseCode.RESULT_USER_CANCELED) {
			//TODO: handle user has decided to cancel purchase
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "user canceled purchase");
			}
		} else {
			//TODO: handle failed purchase message
			//the purchase failed
			ProductMgr.getInstance().handleFailedTransaction();
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "purchase failed");
			}
		}
	}

	/**
	 * Called when an in-app billing purchase request state changes.
	 * @param transactionResponse
	 * @param purchaseState the purchase state,
	 * indicating whether this purchase request is pending, has
	 * been completed successfully, or has failed.
	 * @param productId
	 * @param orderId
	 * @param purchaseTime
	 * @param developerPayload
	 */
	@Override
	public void onPurchaseStateChange(String transactionResponse, Consts.PurchaseState purchaseState, String productId, String orderId, long purchaseTime, String developerPayload) {
		
		if (LogMgr.isLoggable(Log.INFO)) {
			LogMgr.info(TAG, "onPurchaseStateChange() itemId: " + productId + " " + purchaseState);
		}
		
		// Only PURCHASED is forwarded; every other state is logged and otherwise ignored.
		if (purchaseState == Consts.PurchaseState.PURCHASED) {
			ProductMgr.getInstance().handlePurchasedTransaction(transactionResponse, purchaseState, productId, orderId, purchaseTime, developerPayload);
		}
	}
	
	/**
	 * Called when an in-app billing RestoreTransactions request was sent to
	 * the server and we received a response. The result is only logged.
	 * 
	 * @param requestPurchase the restore transactions request that was sent to the server
	 * @param responseCode a response code from the server (RESULT_OK indicates
	 *            that the request completed)
	 */
	@Override
	public void onRestoreTransactionsResponse(BillingService.RestoreTransactions requestPurchase, Consts.ResponseCode responseCode) {

		// The restore result is only logged, in both branches; nothing is retried or forwarded.
		if (responseCode == Consts.ResponseCode.RESULT_OK) {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "completed RestoreTransactions request");
			}
			
		} else {
			if (LogMgr.isLoggable(Log.INFO)) {
				LogMgr.info(TAG, "RestoreTransactions error: " + responseCode);
			}
		}
	}

}
