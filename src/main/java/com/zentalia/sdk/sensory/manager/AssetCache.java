package com.zentalia.sdk.sensory.manager;

import android.content.Context;

import com.lenovo.alexa.utils.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Copies files from the assets (folder {@code assetDir}, "" for the root) into the files
 * directory, where native code can open them by path.
 */
public class AssetCache {

    private static final Log.Tag TAG = new Log.Tag("AssetCache");
    private final Context mContext;
    private final String mAssetDir;

    public AssetCache(Context context, String assetDir) {
        mContext = context;
        mAssetDir = assetDir;
    }

    /**
     * Copies the asset into the files directory once (an existing file is kept) and returns its
     * path, or null when it can't be copied.
     */
    public String getPath(String name) {
        File file = new File(mContext.getFilesDir(), name);
        // A file that already exists is returned without checking it against the asset, which is
        // why a failed copy must not leave one behind.
        if (!file.exists()) {
            // An empty assetDir means the asset root, so "a.bin" opens as "a.bin"; otherwise it
            // opens as "dir/a.bin".
            try (InputStream in = mContext.getAssets().open(mAssetDir.isEmpty() ? name : mAssetDir + "/" + name);
                 OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[8192];
                int count;
                while ((count = in.read(buffer)) > 0) {
                    out.write(buffer, 0, count);
                }
            } catch (IOException e) {
                Log.e(TAG, "[getPath]" + name + ":" + e.getLocalizedMessage());
                file.delete();
                return null;
            }
        }
        return file.getPath();
    }
}
