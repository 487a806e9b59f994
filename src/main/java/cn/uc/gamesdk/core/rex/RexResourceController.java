/*
 * Manages the built-in UI resource project: it copies the project out of the APK assets into
 * storage, records the project, its nodes and their files in the database, and wipes both the
 * records and the data directory on failure or mismatch. checkInitialized is the start-up check:
 * it looks up a valid project, compares its pack time and folder size with the recorded values,
 * clears data on any mismatch, rebuilds the path cache and then notifies initCallback. The copy
 * itself runs through singleTask, which startAssetsCopy starts only when nothing is initialized;
 * singleTask then goes through copyAssets and copyAssetsUI. The static flag rexInitialized is
 * shared by all these methods: a found project or a successful copy sets it, and clearRexData
 * clears it.
 */
package cn.uc.gamesdk.core.rex;

import cn.uc.gamesdk.core.common.MessageToaster;
import cn.uc.gamesdk.core.base.SingleTaskCallback;
import cn.uc.gamesdk.core.user.CurrentUser;
import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.database.RexFileDao;
import cn.uc.gamesdk.core.database.dao.RexMetaDao;
import cn.uc.gamesdk.core.database.RexNodeDao;
import cn.uc.gamesdk.core.database.dao.RexProjectDao;
import cn.uc.gamesdk.core.log.ErrorReporter;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.rex.RexFile;
import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.core.util.FileCallback;
import cn.uc.gamesdk.core.util.FileUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

import org.json.JSONObject;

/**
 * 内置UI资源的初始化、拷贝、校验与清理
 */
public class RexResourceController {

    public static final String TAG = "UIRexCtrl";

    public static final int RETRY_COUNT = 4;

    public static final String EMPTY = "";

    public static final String ENV_DEV = "dev";

    public static final String ENV_TEST = "test";

    public static final String ENV_BETA = "beta";

    public static final String UI_URL_KEY = "ui_url_key";

    /**
     * 用于记录当前使用的资源项目操作回调接口
     */
    public static UniversalCallback<String> initCallback = null;

    /**
     * Written by applyConfig from the rexInitEnable key and defaults to true.
     */
    public static boolean rexInitEnabled = true;

    /**
     * A successful copyAssetsUI or a valid project found by checkInitialized sets this true;
     * clearRexData and a failed copy set it false. startAssetsCopy does not start a copy while it
     * is true.
     */
    public static boolean rexInitialized = false;

    public static void clearPath(final String resPath) {
        RexPaths.removeCache(resPath);
    }

    /**
     * Each key is applied only if present, so keys missing from the JSON leave the current value
     * unchanged. A present key whose value cannot be read as a boolean falls back to true, and a
     * non-string config option falls back to its string form or an empty string.
     */
    public static void applyConfig(JSONObject json) {
        if (json != null) {
            if (json.has("rexInitEnable")) {
                rexInitEnabled = json.optBoolean("rexInitEnable", true);
            }
            if (json.has("rexUpdateEnable")) {
                SdkModuleStopper.updateEnabled = json.optBoolean("rexUpdateEnable", true);
            }
            if (json.has("initRexConfigOption")) {
                GlobalVars.apiParams_RexConfigOption = json.optString("initRexConfigOption", "");
            }
        }
    }

    /**
     * Always clears first, so the copy starts from an empty database and data directory.
     */
    public static void resetResources(boolean sdcardMounted) {
        Logger.debug(TAG, "resetRex", "资源重置开始");
        clearRexData(sdcardMounted);
        // The argument 2 matches the 2MB threshold in the warning below. If space is short, the
        // data stays cleared and nothing is copied.
        if (MessageToaster.hasEnoughSpace(2)) {
            if (copyAssetsUI(sdcardMounted) == false) {
                // A failed copy may leave some files or rows behind, so it clears a second time to
                // avoid a half-initialized project.
                clearRexData(sdcardMounted);
            }
            Logger.debug(TAG, "resetRex", "资源重置结束");
        } else {
            Logger.warn(TAG, "resetRex", "系统空间不足2MB，不进行初始化");
        }
    }

    public static void checkInitialized(boolean sdcardMounted, UniversalCallback<String> callback) {

        // The callback is kept in a static field, so a later call replaces the listener of an
        // earlier one.
        initCallback = callback;
        SdkModuleStopper.stopped = false;

        Logger.debug(TAG, "checkInitialized", "检查初始化开始");

        RexProject project = AccountRepository.projectDao().findValid(sdcardMounted);
        if (project != null) {

            // Set before the checks below. Both the pack-time mismatch branch and the failed
            // integrity branch call clearRexData, which resets this flag to false.
            rexInitialized = true;

            String packTime = RexPaths.getCurrentProject().getPackTime();
            String packTimeRecord = CurrentUser.getPackTime();
            if (StringUtils.isEmpty(packTime)) {
                ErrorReporter.report("CURRENT_PACK_TIME_IS_NULL");
            }
            // The recorded pack time is written by copyAssetsUI before each copy, so a different
            // value means the bundled assets changed since the last copy. In that case the old
            // data is cleared rather than checked.
            if (!StringUtils.equals(packTime, packTimeRecord)) {
                Logger.debug(TAG, "checkInitialized", "检查初始化－默认资源打包时间不一致，执行初始化，当前打包时间：" + packTime + "上次打包时间:"
                        + packTimeRecord);
                clearRexData(sdcardMounted);
            } else {
                if (checkIntegrityBySize(project)) {
                    Logger.debug(TAG, "checkInitialized", "检查初始化－完整性校验成功");
                } else {
                    Logger.debug(TAG, "checkInitialized", "检查初始化－完整性校验失败");
                    clearRexData(sdcardMounted);
                    ErrorReporter.report("LW_INIT_REX_PROJ_INTEGRITY_FAIL");
                }
            }
            // The cache is rebuilt on every path, including after clearing, so path lookups
            // reflect the current database and files.
            RexPaths.rebuildCache();
            if (initCallback != null) {
                try {
                    // Exceptions from the listener are reported and swallowed, so a failing
                    // listener cannot stop initialization.
                    initCallback.callback(-2, "");
                } catch (final Exception e) {
                    ErrorReporter.report("REX_INIT_LISTENER_IS_NULL");
                }
            }
        } else {

            rexInitialized = false;

            RexPaths.rebuildCache();
            if (initCallback != null) {
                try {
                    initCallback.callback(-2, "");
                } catch (final Exception e) {
                    ErrorReporter.report("REX_INIT_LISTENER_IS_NULL");
                }
            }
        }
    }

    public static boolean isBusy() {
        return false;
    }

    // 路径为空字符串时返回true
    public static boolean isValidPath(final String path) {
        return StringUtils.equals(path, EMPTY);
    }

    public static String resolvePath(final String name) {
        return RexPaths.resolveResourcePath(name);
    }

    public static void startAssetsCopy() {
        // isBusy always returns false, so the task is always started with false, the non-sdcard
        // storage choice.
        boolean useSdcard = isBusy();
        // The single task guards against concurrent copies: a second call while one is running
        // only logs in dev mode.
        if (singleTask.isRunning()) {
            if (GlobalVars.devMode) {
                Logger.info(TAG, "assetsCopy", "资源初始化逻辑已经在运行");
            }
        } else if (!rexInitialized) {
            singleTask.start(Boolean.valueOf(useSdcard));
        }
    }

    /**
     * 拷贝内置资源
     *
     * @param sdcardMounted
     */
    protected static boolean copyAssetsUI(boolean sdcardMounted) {
        Logger.trace(TAG, "doAssetsUICopy", "enter", "");
        RexProject copyProject = RexPaths.getCurrentProject();
        // The pack time is recorded before copying, so the next checkInitialized compares against
        // this build even if the copy later fails.
        CurrentUser.setPackTime(copyProject.getPackTime());

        String projName = copyProject.getPath();
        String source = RexPaths.resolveSourcePath(projName);
        String target = RexPaths.resolveAssetPath(projName, sdcardMounted);

        Logger.debug(TAG, "doAssetsUICopy", "检查初始化－执行初始化，拷贝文件，资源项目asset目录源路径：" + source + "，目的路径：" + target);
        long copyStartTime = System.currentTimeMillis();
        ArrayList<RexNode> nodeList = copyProject.getNodes();
        // Maps each node name to the files copied for it, filled by the per-file callback. The
        // file rows are built from it after the node rows get their ids.
        HashMap<String, ArrayList<File>> fileMap = new HashMap<String, ArrayList<File>>(4);
        int nodeLength = nodeList.size();
        // Stays false if the node list is empty, in which case the method returns false without
        // saving anything.
        boolean isCopied = false;
        for (int i = 0; i < nodeLength; i++) {
            RexNode currentNode = nodeList.get(i);
            String nodeName = currentNode.getRexNodeNbr();
            String nodeSource = source + File.separator + nodeName;
            String filePathName = target + File.separator + nodeName;
            //拷贝预打包的widget
            if(StringUtils.equals("widget", nodeName)){
            	//拷贝模板文件到指定路径
            	String sourcePre = source + File.separator + "widget";
            	File targetFile = GlobalVars.context.getFilesDir();
            	String toCopyFilePath = targetFile.getAbsolutePath() + File.separator + "ucgamesdk"
            			+ File.separator + "widget";
            	UrlOpener.copyAssetDirectory(GlobalVars.context.getAssets(), sourcePre,
            			toCopyFilePath, null);
            }
            final ArrayList<File> fileList = new ArrayList<File>();
            isCopied = UrlOpener.copyAssetDirectory(GlobalVars.context.getAssets(), nodeSource, filePathName,
                    new FileCallback<File>() {
                        @Override
                        public void onFile(File file) {
                            fileList.add(file);
                        }
                    });
            fileMap.put(nodeName, fileList);

            // Stops at the first node that fails, so isCopied reflects only the last node tried,
            // and any later nodes are not copied.
            if (!isCopied) {
                Logger.debug(TAG, "doAssetsUICopy", "检查初始化－执行初始化失败，文件操作异常");
                break;
            }
        }

        long copyEndTime = System.currentTimeMillis();
        // The time is measured from copyStartTime, which was taken before the first node was copied.
        Logger.debug(TAG, "doAssetsUICopy", "检查初始化－执行初始化，拷贝文件耗时=" + (float) (copyEndTime - copyStartTime) / 1000 + "s");

        if (isCopied) {
            Logger.debug(TAG, "doAssetsUICopy", "检查初始化－执行初始化成功，保存资源项目及资源节点数据库记录");

            HashMap<String, Long> nodeIdMap = new HashMap<String, Long>(4);
            RexProjectDao projectDao = AccountRepository.projectDao();
            long insertDbTime = System.currentTimeMillis();
            Logger.debug(TAG, "doAssetsUICopy", "检查初始化－执行初始化成功，保存数据库记录， 资源项目绝对路径：" + target);

            copyProject.setAssetBased(sdcardMounted);
            // The first save marks the project not valid. If a node save fails below, the method
            // returns with the project still unmarked. Only the second save, after all node and
            // file rows, sets valid to true.
            copyProject.setValid(false);
            copyProject.setStatus(1);
            copyProject.setLastModified(FileUtil.getLastModified(target));
            if (projectDao.save(copyProject) == -1) return false;

            RexNode copyNode = null;
            Iterator<RexNode> nodeIt = nodeList.iterator();
            long nodeId = -1;
            RexNodeDao nodeDao = AccountRepository.nodeDao();

            while (nodeIt.hasNext()) {
                copyNode = nodeIt.next();
                // The node rows reference the project id, which is read right after the first
                // save.
                copyNode.setRexProjId(copyProject.getId().longValue());
                copyNode.setValid(true);
                copyNode.setLastModified(FileUtil.getLastModified(target + File.separator + copyNode.getRexNodeNbr()));
                nodeId = nodeDao.save(copyNode);
                if (nodeId == -1) {
                    Logger.trace(TAG, "doAssetsUICopy", "cost", "保存失败");
                    return false;
                }
                // Keyed by node name, like fileMap. With duplicate node names, the last saved
                // node's id wins and all files under that name are attached to it.
                nodeIdMap.put(copyNode.getRexNodeNbr(), nodeId);
            }

            Iterator<String> copyFileIt = nodeIdMap.keySet().iterator();
            RexFileDao rexFileDao = AccountRepository.fileDao();
            while (copyFileIt.hasNext()) {
                String nextNodeName = copyFileIt.next();
                long nextNodeId = nodeIdMap.get(nextNodeName);

                Iterator<File> iter = fileMap.get(nextNodeName).iterator();
                ArrayList<RexFile> rexFileList = new ArrayList<RexFile>();
                while (iter.hasNext()) {
                    File file = iter.next();
                    RexFile rexFile = new RexFile();
                    rexFile.setLastModified(file.lastModified());
                    rexFile.setPath(file.getAbsolutePath());
                    rexFile.setState(true);
                    rexFile.setRexNodeId(nextNodeId);
                    rexFile.setFileName(file.getName());

                    rexFileList.add(rexFile);
                }

                // Each node's file rows are written in one saveAll call. Its result is not checked
                // here.
                rexFileDao.saveAll(rexFileList);
            }

            // Measured with sdcardMounted false regardless of the argument, matching
            // checkIntegrityBySize, which also resolves with false. The two sizes therefore refer
            // to the same folder.
            long projectSize = FileUtil.getSize(RexPaths.resolveAssetPath(projName, false));
            Logger.info(TAG, "doAssetsUICopy", "检查初始化－执行初始化后的资源项目文件大小＝" + projectSize);
            CurrentUser.setRecordedSize(projectSize);
            copyProject.setAssetBased(sdcardMounted);
            copyProject.setValid(true);//修改资源项目验证标识
            copyProject.setStatus(1);
            copyProject.setLastModified(FileUtil.getLastModified(target));
            long pId = projectDao.save(copyProject);

            //修改缓存记录
            if (pId != -1) {
                // The project path is recorded only when the final save succeeds, but the method
                // still returns true either way.
                CurrentUser.recordProjectPath(projName);
            }

            long insertDbEndTime = System.currentTimeMillis();

            Logger.debug(TAG, "doAssetsUICopy", "检查初始化－执行初始化成功，保存数据库耗时＝" +
                    (float) (insertDbEndTime - insertDbTime) / 1000 + "s");
            Logger.trace(TAG, "doAssetsUICopy", "cost", "");
            rexInitialized = true;
            return true;
        }
        rexInitialized = false;
        Logger.trace(TAG, "doAssetsUICopy", "cost", "拷贝失败");
        return false;
    }

    /**
     * A path counts as valid when resolvePath maps it to a non-empty string.
     */
    public static boolean isResourceValid(final String path) {
        return StringUtils.isNotEmpty(resolvePath(path));
    }

    /**
     * Same space check and copy as resetResources, but without the initial clear. Here the data is
     * cleared only after a failed copy.
     */
    private static void copyAssets(boolean sdcardMounted) {
        if (MessageToaster.hasEnoughSpace(2)) {
            if (copyAssetsUI(sdcardMounted) == false) {
                Logger.debug(TAG, "assetsUICopy", "资源拷贝失败，清空数据库和机身存储记录");
                clearRexData(sdcardMounted);
            }
        } else {
            Logger.warn(TAG, "assetsUICopy", "系统空间不足2MB，不进行初始化");
        }
    }

    // 比较资源项目文件夹大小与上次记录的大小，校验资源完整性
    private static boolean checkIntegrityBySize(RexProject project) {

        // On the first check, with no recorded size, the current size is recorded and the check
        // passes.
        long projectSize = FileUtil.getSize(RexPaths.resolveAssetPath(project.getPath(), false));
        if (!CurrentUser.hasRecordedSize()) {
            CurrentUser.setRecordedSize(projectSize);
            return true;
        }

        long lastSize = CurrentUser.getRecordedSize();

        Logger.debug(TAG, "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小比较: old=" + lastSize + ", new ="
                + projectSize);
        // A recorded size of 0 is treated as unknown and passes. For example, recorded 1048576 and
        // current 1048576 passes, while recorded 1048576 and current 1040000 fails and leads the
        // caller to clear data.
        if ((projectSize == lastSize) || (lastSize == 0)) {
            return true;
        } else {
            Logger.debug(TAG, "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小不一致: old=" + lastSize + ", new ="
                    + projectSize);
            Logger.info(TAG, "rexProjIntegrityCheckByFileSize", "资源完整性校验，资源项目文件夹大小不一致: old=" + lastSize + ", new ="
                    + projectSize);
            return false;
        }
    }

    public static void useJustAssetData() {

        Logger.debug(TAG, "useJustAssetData", "仅仅使用assets目录下的资源，如果上次运行时，已经进行资源的拷贝或者资源的更新，将会清空数据库及data目录中的UI资源");
        // Always clears with false, then uses the result of rebuildCache as the global
        // init-success flag.
        clearRexData(false);
        GlobalVars.initSucceeded = RexPaths.rebuildCache();
        if (!GlobalVars.initSucceeded) {
            ErrorReporter.report("LW_INIT_FAIL_USEJUSTASSETDATA");
        }
    }

    public static void clearRexData(boolean sdcardMounted) {
        Logger.trace(TAG, "clearRexData", "enter", "");
        Logger.debug(TAG, "clearRexData",
                "清理资源数据库-清理条件，sd卡是否可用＝" + sdcardMounted);

        RexProjectDao projectDao = AccountRepository.projectDao();
        RexNodeDao nodeDao = AccountRepository.nodeDao();
        RexFileDao fileDao = AccountRepository.fileDao();
        RexMetaDao metaDao = AccountRepository.metaDao();

        // All four tables are wiped along with the data directory, so projects, nodes, files and
        // meta are never left pointing at deleted files.
        projectDao.deleteAll();
        nodeDao.deleteAll();
        fileDao.deleteAll();
        metaDao.deleteAll();
        FileUtil.deleteFile(RexPaths.resolveDataDir(sdcardMounted));
        Logger.trace(TAG, "clearRexData", "cost", "");
        rexInitialized = false;
    }

    /**
     * A shared static task. onResult forwards its state to execute, which copies, logs in dev mode
     * and then calls SdkModuleStopper.stop.
     */
    public static final SingleTaskCallback<Boolean> singleTask = new SingleTaskCallback<Boolean>() {

        public void execute(Boolean state) {
            copyAssets(state);
            if (GlobalVars.devMode) {
                Logger.info(TAG, "UCSingleTask", "资源初始化执行完毕");
            }
            SdkModuleStopper.stop();
        }

        @Override
        public void onResult(Boolean state) {
            execute(state);
        }
    };
}
