package com.ixmeto.android.americantop40.util;

import android.content.Context;
import android.content.res.AssetManager;

import com.ixmeto.android.americantop40.AppResource;
import com.ixmeto.android.americantop40.managers.LogMgr;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;

/**
 * <p>
 * A utility class used to perform operations on assets.
 * <p>
 * 
 */
public class AssetController {
    private static final String TAG = AssetController.class.getSimpleName();

    private Context mContext;
    /**
     * Maps the lower-cased asset name, and the lower-cased "key/name", to the extracted file path.
     */
    private HashMap<String, String> mAssets = new HashMap<String, String>();
    /**
     * Set only after a full extraction, so a failed attempt is retried on the next call.
     */
    private boolean mIsExtracted = false;

    public AssetController (Context context) {
        super();
        mContext = context;
    }

    /**
     * Extracts the "flower_" and "TrackingData_" assets into the temp directory.
     * 
     * @return boolean
     *           flag is true for success else false.
     */
    public boolean extractAssets() {
        try {
            if (!mIsExtracted) {
                // An empty key means the asset root.
                extractAssetFiles (mContext, mContext.getAssets(),  "");
                mIsExtracted = true;
            }
        } catch (Exception e) {
            LogMgr.error (TAG, e);
            return false;
        }
        return mIsExtracted;
    }

    /**
     * This returns the path to the local copy of the assets.
     * 
     * @param cpFileName
     *            String, the name of the file to look  up.
     * @return String
     *          the path to the local asset file or null if nothing is returned.
     */
    public String getAssetPath (String cpFileName) { 
    	// Lookups are case-insensitive because keys are stored lower-cased. Returns null before
    	// extraction or for unknown names.
    	return mAssets.get(cpFileName.toLowerCase()); 
	}

    /**
     * Copies the matching assets under the key into the temp directory and records their paths.
     */
    private void extractAssetFiles (Context pactCtx, AssetManager paim, String cpKey) throws IOException {
        InputStream aishForAssets = null;
        
        File tempDir = new File (AppResource.getTempDir());
        String cpDirToExtractFilesTo = tempDir.getAbsolutePath();
        
        String[] assets = paim.list(cpKey);
        for (String cpFileOrFolder: assets) {
            // Only assets whose names start with these prefixes are extracted.
            if (cpFileOrFolder.startsWith("flower_") || cpFileOrFolder.startsWith("TrackingData_")) {
                try {
                    String cpFullPath = null;
                    aishForAssets = null;
                    try {
                        if (cpKey.length() == 0) {
                            cpFullPath = cpDirToExtractFilesTo + "/" + cpFileOrFolder;
                            // An exception while opening sends the entry to the catch block, which
                            // treats it as a directory; a failed copy is thrown on.
                            aishForAssets = paim.open (cpFileOrFolder, AssetManager.ACCESS_BUFFER);
                        } else {
                            cpFullPath = cpDirToExtractFilesTo + "/" + cpKey + "/" + cpFileOrFolder;
                            aishForAssets = paim.open (cpKey + "/" + cpFileOrFolder, AssetManager.ACCESS_BUFFER);
                        }

                        File fileTmp = new File (cpFullPath);
                        if (fileTmp.isDirectory()) {
                            fileTmp.mkdirs();
                        } else {
                            // this is a file; it is copied only if it does not exist yet
                            copyFile (aishForAssets, cpFullPath, false);
                        }

                        // Registered under both the bare name and the key-qualified name. At the
                        // root the second key becomes "/name".
                        mAssets.put(cpFileOrFolder.toLowerCase(), cpFullPath);
                        mAssets.put(cpKey.toLowerCase() + "/" + cpFileOrFolder.toLowerCase(), cpFullPath);
                    } catch (Exception e) {
                        if (aishForAssets != null) {
                            // the file was opened, so the copy failed; drop the partial copy
                            new File (cpFullPath).delete();
                            throw new IOException (e);
                        }
                        // this is a directory
                        File fileTmp = new File (cpFullPath);
                        fileTmp.mkdirs();

                        mAssets.put(cpFileOrFolder.toLowerCase(), cpFullPath);
                        mAssets.put(cpKey.toLowerCase() + "/" + cpFileOrFolder.toLowerCase(), cpFullPath);

                        String cpKeyToUse = cpKey;

                        if (cpKeyToUse.length() > 0) {
                            cpKeyToUse += "/";
                        }

                        cpKeyToUse += cpFileOrFolder;

                        extractAssetFiles (pactCtx, paim, cpKeyToUse);
                    }
                } finally {
                    if (aishForAssets != null) {
                        aishForAssets.close();
                    }
                }
            }
        }
    }

    /**
     * Copies the stream to the destination file and closes the stream.
     * 
     * @param pais
     *            InputStream
     * @param cpFileDest
     *            String
     * @param pbOverwriteIfExists
     *            boolean
     * @throws IOException
     */
    private static void copyFile (InputStream pais, String cpFileDest, boolean pbOverwriteIfExists) throws IOException {
        // An existing destination is kept unless pbOverwriteIfExists is true. The input stream is
        // closed either way.
        final int SWI_BUFFER_SIZE = 4096;
        byte[] dataTmpStorage = new byte[SWI_BUFFER_SIZE];
        FileOutputStream foutFile = null;
        try {
            File fileDest = new File (cpFileDest);
            boolean bCopyFile = false;
            if (fileDest.exists()) {
                if (pbOverwriteIfExists) {
                    fileDest.delete();
                    bCopyFile = true;
                }
            } else {
                bCopyFile = true;
            }

            if (bCopyFile) {

                fileDest.createNewFile();

                foutFile = new FileOutputStream (fileDest);

                int swiBytes = 0;
                // Stops at end of stream, where read returns -1.
                while ((swiBytes = pais.read(dataTmpStorage)) > 0) {
                    foutFile.write(dataTmpStorage, 0, swiBytes);
                }
            }
        } finally {
            if (foutFile != null) foutFile.close();
            if (pais != null) pais.close();
        }

        return;
    }
}
