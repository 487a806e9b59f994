/*
 * Reads and writes the current user's saved values in one private SharedPreferences file, fetched
 * again on every call through GlobalVars.context. That field must be set before any method here
 * runs. String getters return an empty string when a key is absent, so callers cannot tell a
 * missing value from an empty one. Writes use commit(), so they finish before the method returns.
 */
package cn.uc.gamesdk.core.user;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 当前用户在本机保存的信息，存放在一个 SharedPreferences 文件中
 */
public class CurrentUser {

    private static final String PREFS_NAME = "ucgamesdk";

    private static final String KEY_ACCOUNT = "account";

    private static final String KEY_QQ_UID = "qq_uid";

    private static final String KEY_QQ_TOKEN = "qq_token";

    private static final String KEY_QQ_NICKNAME = "qq_nickname";

    private static final String KEY_PACK_TIME = "rex_pack_time";

    private static final String KEY_RECORDED_SIZE = "rex_recorded_size";

    private static final String KEY_PROJECT_PATH = "rex_project_path";

    private static SharedPreferences prefs() {
        // MODE_PRIVATE limits the file to this app's uid; the same name always returns the same
        // file.
        return GlobalVars.context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static String getAccount() {
        return prefs().getString(KEY_ACCOUNT, "");
    }

    public static String getQqUid() {
        return prefs().getString(KEY_QQ_UID, "");
    }

    public static String getQqToken() {
        return prefs().getString(KEY_QQ_TOKEN, "");
    }

    public static String getQqNickname() {
        return prefs().getString(KEY_QQ_NICKNAME, "");
    }

    /**
     * 清除本机保存的QQ登录信息
     */
    public static void clearLocal() {
        // Removes only the three QQ keys in one commit; the account, pack time, recorded size and
        // project path stay in place.
        prefs().edit().remove(KEY_QQ_UID).remove(KEY_QQ_TOKEN).remove(KEY_QQ_NICKNAME).commit();
    }

    public static String getPackTime() {
        return prefs().getString(KEY_PACK_TIME, "");
    }

    public static void setPackTime(String packTime) {
        prefs().edit().putString(KEY_PACK_TIME, packTime).commit();
    }

    public static boolean hasRecordedSize() {
        // Needed because getRecordedSize returns 0 both for a stored 0 and for a missing key; this
        // tells the two cases apart.
        return prefs().contains(KEY_RECORDED_SIZE);
    }

    public static long getRecordedSize() {
        return prefs().getLong(KEY_RECORDED_SIZE, 0);
    }

    public static void setRecordedSize(long size) {
        prefs().edit().putLong(KEY_RECORDED_SIZE, size).commit();
    }

    public static void recordProjectPath(String path) {
        prefs().edit().putString(KEY_PROJECT_PATH, path).commit();
    }
}
