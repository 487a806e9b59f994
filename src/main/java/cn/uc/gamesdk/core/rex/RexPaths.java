/*
 * Finds where the bundled resource project's files live and keeps a cache from bare file name to
 * URL. getCurrentProject reads the assets manifest. rebuildCache picks the copied directory on
 * internal storage or the SD card when RexResourceController reports it is initialised, and falls
 * back to assets otherwise. It then replaces the cache, which resolveResourcePath reads.
 * resolveBundledPath skips the cache and always scans assets.
 */
package cn.uc.gamesdk.core.rex;

import android.content.res.AssetManager;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 内置资源项目的路径：assets 中的清单 rex/rex.json 描述当前项目，资源名（文件名）到位置的缓存
 */
public class RexPaths {

    public static final String TAG = "RexPaths";

    public static final String MANIFEST = "rex/rex.json";

    public static final String FILE_URL = "file://";

    public static final String ASSET_URL = "file:///android_asset/";

    /**
     * Keys are bare file names, so two files with the same name in different subdirectories share
     * one entry; the one listed last wins.
     */
    private static final Map<String, String> cache = new ConcurrentHashMap<String, String>();

    /**
     * 读取清单，每次返回新的项目；清单缺失或损坏时返回空项目
     */
    public static RexProject getCurrentProject() {
        RexProject project = new RexProject();
        project.setPath("");
        project.setPackTime("");
        try {
            InputStream is = GlobalVars.context.getAssets().open(MANIFEST);
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buff = new byte[1024];
            int len;
            // The manifest is copied in 1 KB chunks until read returns a non-positive count.
            while ((len = is.read(buff)) > 0) {
                out.write(buff, 0, len);
            }
            is.close();
            JSONObject json = new JSONObject(out.toString("UTF-8"));
            project.setPath(json.optString("path", ""));
            project.setPackTime(json.optString("packTime", ""));
            JSONArray nodes = json.optJSONArray("nodes");
            for (int i = 0; nodes != null && i < nodes.length(); i++) {
                JSONObject n = nodes.getJSONObject(i);
                RexNode node = new RexNode();
                // "nbr" is required. If one node lacks it, the whole project is reset to empty in
                // the catch, including nodes already parsed; version and entry may be null.
                node.setRexNodeNbr(n.getString("nbr"));
                node.setVersion(n.optString("version", null));
                node.setEntry(n.optString("entry", null));
                project.getNodes().add(node);
            }
        } catch (Exception e) {
            Logger.warn(TAG, "getCurrentProject", "清单读取失败: " + e.getMessage());
            project.setPath("");
            project.setPackTime("");
            project.getNodes().clear();
        }
        return project;
    }

    /**
     * @return 项目在 assets 中的目录
     */
    public static String resolveSourcePath(String projPath) {
        return "rex/" + projPath;
    }

    /**
     * @return 拷贝数据的根目录，清理时整个删除
     */
    public static String resolveDataDir(boolean sdcard) {
        // The SD card is used only if it is asked for and available. Otherwise the path is under
        // the app's files dir, for example <filesDir>/ucgamesdk/rex.
        if (sdcard && UrlOpener.isSdCardAvailable()) {
            return UrlOpener.getSdCardPath() + "/ucgamesdk/" + GlobalVars.context.getPackageName() + "/rex";
        }
        return GlobalVars.context.getFilesDir().getAbsolutePath() + "/ucgamesdk/rex";
    }

    /**
     * @return 项目拷贝到的目录
     */
    public static String resolveAssetPath(String projPath, boolean sdcard) {
        return resolveDataDir(sdcard) + "/" + projPath;
    }

    /**
     * 重建缓存：资源已初始化且拷贝目录存在时指向拷贝的文件，否则指向 assets
     * 
     * @return 缓存是否有资源
     */
    public static boolean rebuildCache() {
        String projPath = getCurrentProject().getPath();
        Map<String, String> map = new HashMap<String, String>();
        // The internal copy is tried first, and the SD-card copy only when it is not there.
        // Neither is used unless the resources are initialised.
        File dir = new File(resolveAssetPath(projPath, false));
        if (!dir.isDirectory()) {
            dir = new File(resolveAssetPath(projPath, true));
        }
        if (RexResourceController.rexInitialized && dir.isDirectory()) {
            putFiles(dir, map);
        } else {
            putAssets(GlobalVars.context.getAssets(), resolveSourcePath(projPath), map);
        }
        // The new map is built in full before the shared cache is changed; the cache is then
        // cleared and refilled from it.
        cache.clear();
        cache.putAll(map);
        return !cache.isEmpty();
    }

    /**
     * @return 资源的位置，没有时为""
     */
    public static String resolveResourcePath(String name) {
        // ConcurrentHashMap does not accept a null key, so null is handled here and mapped to ""
        // like a miss.
        String path = name == null ? null : cache.get(name);
        return path == null ? "" : path;
    }

    /**
     * @return 资源在 assets 中的位置（不经缓存），没有时为""
     */
    public static String resolveBundledPath(String name) {
        // Each call rereads the manifest and lists the assets again, so this costs more than
        // resolveResourcePath.
        Map<String, String> map = new HashMap<String, String>();
        putAssets(GlobalVars.context.getAssets(), resolveSourcePath(getCurrentProject().getPath()), map);
        String path = map.get(name);
        return path == null ? "" : path;
    }

    public static void removeCache(String name) {
        cache.remove(name);
    }

    private static void putFiles(File dir, Map<String, String> map) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                putFiles(files[i], map);
            } else {
                map.put(files[i].getName(), FILE_URL + files[i].getAbsolutePath());
            }
        }
    }

    private static void putAssets(AssetManager assets, String dir, Map<String, String> map) {
        try {
            String[] names = assets.list(dir);
            for (int i = 0; names != null && i < names.length; i++) {
                String path = dir + "/" + names[i];
                // AssetManager.list returns no entries for a file, so any name without children is
                // recorded as a leaf.
                String[] children = assets.list(path);
                if (children != null && children.length > 0) {
                    putAssets(assets, path, map);
                } else {
                    map.put(path.substring(path.lastIndexOf('/') + 1), ASSET_URL + path);
                }
            }
        } catch (IOException e) {
            Logger.warn(TAG, "putAssets", dir + ": " + e.getMessage());
        }
    }
}
