/*
 * Helpers for the browser, external storage and assets. copyAssetDirectory walks an asset tree
 * recursively, making directories on the way and writing each leaf file through
 * FileUtil.saveStream. After each file is written it reports that file to the optional
 * FileCallback.
 */
package cn.uc.gamesdk.core.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Environment;

import cn.uc.gamesdk.core.log.Logger;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

/**
 * 打开链接，访问SD卡和assets
 */
public class UrlOpener {

    private static final String TAG = "UrlOpener";

    public static boolean isSdCardAvailable() {
        // True only when the state string equals MEDIA_MOUNTED; a read-only mount gives a
        // different state and so returns false.
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath();
    }

    /**
     * 用浏览器打开链接
     */
    public static void open(Activity activity, String url) {
        try {
            // Started from the Activity itself, so no new-task flag is needed; a device with no
            // matching app only logs a warning.
            activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
        } catch (ActivityNotFoundException e) {
            Logger.warn(TAG, "open", "no activity for " + url);
        }
    }

    /**
     * 把 assets 中的目录递归复制到 destDir，每复制一个文件回调一次
     * 
     * @return 全部复制成功时为 true，目录不存在时为 false
     */
    public static boolean copyAssetDirectory(AssetManager assets, String assetDir, String destDir,
            FileCallback<File> callback) {
        try {
            // AssetManager.list returns an empty array for a file, so an empty or null result
            // means the path is treated as one file to copy.
            String[] names = assets.list(assetDir);
            if (names == null || names.length == 0) {
                // If the path does not exist at all, open throws IOException, which the catch
                // turns into false.
                InputStream is = assets.open(assetDir);
                File file = new File(destDir);
                file.getParentFile().mkdirs();
                // A null from saveStream counts as a failure; the callback then does not fire for
                // this file.
                if (FileUtil.saveStream(is, destDir, true) == null) {
                    is.close();
                    return false;
                }
                if (callback != null) {
                    callback.onFile(file);
                }
                return true;
            }
            new File(destDir).mkdirs();
            boolean copied = true;
            for (String name : names) {
                // Entries are joined with "/", and &= keeps the loop going after a failure, so
                // every sibling is still tried and the result is false if any copy failed.
                copied &= copyAssetDirectory(assets, assetDir + "/" + name, destDir + "/" + name, callback);
            }
            return copied;
        } catch (IOException e) {
            Logger.warn(TAG, "copyAssetDirectory", assetDir + ": " + e.getMessage());
            return false;
        }
    }
}
