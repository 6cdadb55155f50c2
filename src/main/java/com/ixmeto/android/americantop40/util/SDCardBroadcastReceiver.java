package com.ixmeto.android.americantop40.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;

/**
 * Follows the external storage state (ACTION_MEDIA_MOUNTED / ACTION_MEDIA_EJECT): keeps
 * AppResource's flag and the log file on the card in step with it.
 */
public class SDCardBroadcastReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (Intent.ACTION_MEDIA_MOUNTED.equals(intent.getAction())) {
			AppResource.getInstance().setIsSDCardMounted(true);
			LogMgr.handleSDCardMount();
		} else if (Intent.ACTION_MEDIA_EJECT.equals(intent.getAction())) {
			AppResource.getInstance().setIsSDCardMounted(false);
			LogMgr.handleSDCardUnmount();
		}
	}
}
