package com.ixmeto.android.americantop40.managers;

import com.android.vending.expansion.zipfile.APKExpansionSupport;
import com.android.vending.expansion.zipfile.ZipResourceFile;
import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.util.TemplateExpander;
import com.ixmeto.android.americantop40.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 *  This singleton caches the entry names of the expansion file media assets
 *
 */
public class ExpansionFileMediaCacheMgr {

    // static variable single_instance of type Singleton
    private static ExpansionFileMediaCacheMgr mInstance = null;

    private static final String TAG = ExpansionFileMediaCacheMgr.class.getSimpleName();

    /**
     * Entry file names of the expansion file.
     */
    private List<String> mCache;

    private ExpansionFileMediaCacheMgr() {
        // nothing to do
    }

    /**
     * Returns a singleton instance
     *
     * @return singleton instance
     */
    public static ExpansionFileMediaCacheMgr getInstance() {

        // if instance is null create new instance
        if (mInstance == null) {
            // The list is filled on first access only. Entries are read once per process.
            mInstance = new ExpansionFileMediaCacheMgr();
            mInstance.populateList();
        }

        // return singleton instance
        return mInstance;
    }

    /**
     * Exact, case-sensitive match against zip entry names. This is a linear search over the list.
     */
    public boolean contains(String relPath) {
        return mCache.contains(relPath);
    }

    private void populateList() {
        if (mCache == null) {
            mCache = new ArrayList<String>();
        }
        ZipResourceFile expansionFile;
        try {
            // The main expansion version comes from the manifestVersionCode template value, or
            // zero when that value is not valid. The patch version is 0. On IOException the list
            // keeps whatever was added, so contains() returns false for missing entries.
            expansionFile = APKExpansionSupport.getAPKExpansionZipFile(AppResource.getInstance(),
                    Util.zeroIfNotValid(TemplateExpander.sys("manifestVersionCode")), 0);
            if (expansionFile == null) {
                return;
            }
            ZipResourceFile.ZipEntryRO[] res = expansionFile.getAllEntries();
            for (int i=0; i<res.length; i++) {
                ZipResourceFile.ZipEntryRO entry = res[i];
                mCache.add(entry.mFileName);
            }
        } catch (IOException e) {
            LogMgr.error(TAG, e);
        }
    }
}
