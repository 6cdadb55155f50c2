/*
 * Starts a download through the system DownloadManager and reports how it ended to the splash
 * screen's Handler. download() enqueues the request with the target file as destination and keeps
 * the returned id in enqueue. queryStatus() and the completion receiver both query the
 * DownloadManager filtered by that id, so only the most recent enqueue is tracked. Nothing is
 * reported until registerReceiver() has been called. After that, a finished download sends
 * EXTERNAL_OBB_DOWNLOAD_COMPLETE, or EXTERNAL_OBB_DOWNLOAD_ERROR with the reason, and tapping the
 * notification opens the system downloads list.
 */
package com.ixmeto.android.americantop40.managers;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import com.ixmeto.android.americantop40.SplashScreenNew;

import java.io.File;

public class DownloadMgrWrapper extends DownloadMgr {

    protected static final String TAG = DownloadMgrWrapper.class.getSimpleName();
    /**
     * Static, so it is shared by all instances and holds the destination of whichever download()
     * ran last.
     */
    private static Uri externalObbUrl;
    /**
     * Id returned by DownloadManager.enqueue. It stays 0 until download() runs, and the later
     * queries filter by it.
     */
    private long enqueue;
    private DownloadManager dm;

    public DownloadMgrWrapper(Context c, Handler splashScreenHandler) {
        super(c, splashScreenHandler);
        dm = (DownloadManager) c.getSystemService(Context.DOWNLOAD_SERVICE);
    }

    @Override
    protected void download(final Context c, final String url, final File expPath) {
        externalObbUrl = Uri.parse("file://" + expPath.getAbsolutePath());
        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
        request.setDestinationUri(externalObbUrl);

        // Overwrites any earlier id, so a previous download is no longer the one queried or
        // reported.
        enqueue = dm.enqueue(request);
    }

    protected void showDownload(Context ctxt) {
        Intent i = new Intent();
        i.setAction(DownloadManager.ACTION_VIEW_DOWNLOADS);
        ctxt.startActivity(i);
    }

    protected void queryStatus(View v) {
        Cursor c = dm.query(new DownloadManager.Query().setFilterById(enqueue));

        if (c == null) {
            Log.w(getClass().getName(), "Download not found!");
        } else {
            // An empty cursor means no download has this id, for example before download() has
            // been called.
            if (!c.moveToFirst()) {
                Log.w(getClass().getName(), "Download not found!");
                c.close();
                return;
            }

            // Each column is logged at warning level for diagnostics only. Nothing is returned or
            // sent to the handler.
            Log.w(getClass().getName(), "COLUMN_ID: " +
                    c.getLong(c.getColumnIndex(DownloadManager.COLUMN_ID)));
            Log.w(getClass().getName(), "COLUMN_BYTES_DOWNLOADED_SO_FAR: " +
                    c.getLong(c.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR)));
            Log.w(getClass().getName(), "COLUMN_LAST_MODIFIED_TIMESTAMP: " +
                    c.getLong(c.getColumnIndex(DownloadManager.COLUMN_LAST_MODIFIED_TIMESTAMP)));
            Log.w(getClass().getName(), "COLUMN_LOCAL_URI: " +
                    c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI)));
            Log.w(getClass().getName(), "COLUMN_STATUS: " +
                    c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS)));
            Log.w(getClass().getName(), "COLUMN_REASON: " +
                    c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON)));

            c.close();
        }
    }

    BroadcastReceiver onNotificationClick = new BroadcastReceiver() {
        @Override
        public void onReceive(Context ctxt, Intent intent) {
            showDownload(ctxt);
        }
    };

    BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                DownloadManager.Query query = new DownloadManager.Query();
                // The status comes from the stored id, not from the broadcast intent's extras.
                query.setFilterById(enqueue);
                Cursor c = dm.query(query);
                if (c.moveToFirst()) {
                    int columnIndex = c.getColumnIndex(DownloadManager.COLUMN_STATUS);
                    // Other statuses, such as pending, running or paused, send no message.
                    if (DownloadManager.STATUS_SUCCESSFUL == c.getInt(columnIndex)) {
                        // expansion OBB downloaded
                        Message msg = new Message();
                        msg.what = SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_COMPLETE;
                        splashScreenHandler.sendMessage(msg);
                    } else if (DownloadManager.STATUS_FAILED == c.getInt(columnIndex)) {
                        // read the error from DownloadManager
                        columnIndex = c.getColumnIndex(DownloadManager.COLUMN_REASON);
                        // COLUMN_REASON is read as a string so it can be formatted into the log
                        // line and passed in the Bundle.
                        String error = c.getString(columnIndex);

                        LogMgr.error(TAG, String.format("Download of Expansion OBB failed: Reason [%s]", error));

                        // expansion OBB download failed
                        Message msg = new Message();
                        Bundle bundle = new Bundle();
                        // The failure reason goes to the handler under the key MSG.
                        bundle.putString(SplashScreenNew.MSG, error);
                        msg.setData(bundle);
                        msg.what = SplashScreenNew.EXTERNAL_OBB_DOWNLOAD_ERROR;
                        splashScreenHandler.sendMessage(msg);
                    }
                }
                c.close();
            }
        }
    };

    /**
     * Both receivers stay registered on the given Context. This must be called before the download
     * finishes, or the completion broadcast is missed.
     */
    public void registerReceiver(Context c) {
        c.registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        c.registerReceiver(onNotificationClick, new IntentFilter(DownloadManager.ACTION_NOTIFICATION_CLICKED));
    }
}
