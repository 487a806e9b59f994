/*
 * Keeps a channel ID in a JSON config file on external storage, under a per-game folder, both as
 * plain text and as an encrypted, transcoded copy, together with the app's install time.
 * saveChannelId rewrites the file only when one of those three stored values differs from the
 * current ones. readChannelId returns the stored ID only while the install time still matches,
 * preferring the decrypted copy, and calls saveChannelId to rewrite the file when the two copies
 * disagree. Both locate the file through getChannelFilePath, which needs the game parameters in
 * GlobalVars to be set first.
 */
package cn.uc.gamesdk.core.channel;

import android.os.Build;

import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.common.MessageToaster;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.FileUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.core.util.crypto.CryptoUtils;
import cn.uc.gamesdk.core.util.crypto.PasswordCipher;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 *保存和渠道相关的信息
 */
public class ChannelIdStore {
	
	/**
	 * The keys below are the JSON field names in the config file; renaming one makes values in
	 * existing files look missing, so reads return empty and the next save rewrites the file.
	 */
	private static final String SDK_DIR_NAME 		= "ucgamesdk";
	private static final String CONFIG_FILE_NAME 	= "config";
	private static final String KEY_INSTALL_TIME 	= "installTime";
	private static final String KEY_CHANNEL_ID 		= "channelId";
	private static final String KEY_CHANNEL_ID_ENCRYPT = "channelIdEncrypt";
	private static final String TAG 				= "ChannelIdSync";
	
	/**
	 * 保存渠道ID至 [SD卡]/ucgamesdk/{GAME_ID}/config
	 */
	public static void saveChannelId(String channelId) {
		// With no SD card nothing is read or written; the method only logs.
		if (UrlOpener.isSdCardAvailable()) {
			File file = new File(getChannelFilePath());
			if (!file.exists()) {
				// Parent folders are created first so createNewFile does not fail on a fresh
				// device; the file is created empty even when channelId turns out to be empty
				// below.
				file.getParentFile().mkdirs();
				try {
					boolean createResult = file.createNewFile();
					if (!createResult) {
						Logger.error(TAG, "saveChannelId", "\u4fdd\u5b58\u6e20\u9053ID\u5230SD\u5361\u9519\u8bef\uff0c\u521b\u5efa\u6587\u4ef6\u5931\u8d25");
						return;
					}
				} catch (IOException e) {
					Logger.error(TAG, "saveChannelId", "\u4fdd\u5b58\u6e20\u9053ID\u5230SD\u5361\u9519\u8bef\uff0c\u521b\u5efa\u6587\u4ef6\u5931\u8d25");
					return;
				}
			}
			try {
				// An empty ID writes nothing, so an ID stored earlier is left as it is.
				if (StringUtils.isEmpty(channelId)) {
					Logger.debug(TAG, "saveChannelIdToSd", "\u6e20\u9053\u53c2\u6570\u4e3a\u7a7a");
				} else {
					
					// Encryption runs before the existing file is read, so a failure here skips
					// the save entirely and ends in the generic Exception handler.
					String channelIdEncrypt = CryptoUtils.transcode(PasswordCipher.encrypt(channelId));
					long installTime = MessageToaster.getInstallTime();
					
					// 读取SD卡中已保存的渠道信息
					String savedContent = FileUtil.readFileToString(file);
					// Defaults to true so that an empty file, or content that fails to parse
					// below, leads to a full rewrite.
					boolean needSaveChannelId = true;
					if (StringUtils.isNotEmpty(savedContent)) {
						try {
							JSONObject jsonObj = new JSONObject(savedContent);
							String tmpChannelIdEncrypt = jsonObj.optString(KEY_CHANNEL_ID_ENCRYPT, "");
							
							if (StringUtils.isNotEmpty(tmpChannelIdEncrypt)) { // 先解密再比较是否相等
								tmpChannelIdEncrypt = PasswordCipher.decrypt(CryptoUtils.transcode(tmpChannelIdEncrypt));
							}
							
							// A rewrite is needed if any of three stored values drifts: the
							// decrypted copy, the plain copy, or the install time (read as -1 when
							// missing). For example, after a reinstall the install time differs,
							// so a file holding the same ID is still rewritten.
							needSaveChannelId = !StringUtils.isEqual(tmpChannelIdEncrypt, channelId)
									|| !StringUtils.isEqual(
											jsonObj.optString(KEY_CHANNEL_ID, ""),
											channelId)
									|| installTime != jsonObj.optLong(
											KEY_INSTALL_TIME, -1);
						} catch (Exception e) {
							Logger.debug(TAG, "saveChannelId", "\u68c0\u67e5SD\u5361\u6e20\u9053\u662f\u5426\u4e00\u81f4\u65f6Json\u89e3\u6790\u51fa\u9519");
						}
					}
					if (!needSaveChannelId) {
						Logger.debug(TAG, "saveChannelId", String.format(
								"SD\u5361\u7684\u6e20\u9053\u4e00\u81f4\uff0c\u4e0d\u9700\u8981\u4fdd\u5b58\u6e20\u9053ID\u5230 %s ", CONFIG_FILE_NAME));
					} else {
						Logger.debug(TAG, "saveChannelId", String.format(
								"SD\u5361\u7684\u6e20\u9053\u4e0d\u4e00\u81f4\uff0c\u9700\u8981\u4fdd\u5b58\u6e20\u9053ID\u5230 %s ", CONFIG_FILE_NAME));
	
						// A fresh object replaces the whole content, so any fields other than
						// these three are dropped.
						JSONObject jsonObj = new JSONObject();
						jsonObj.put(KEY_INSTALL_TIME, installTime);
						
						jsonObj.put(KEY_CHANNEL_ID, channelId);
						jsonObj.put(KEY_CHANNEL_ID_ENCRYPT, channelIdEncrypt);
	
						// false opens the stream in truncate mode, so shorter content never leaves
						// trailing bytes from the old file.
						FileOutputStream fos = new FileOutputStream(file, false);
						try {
							fos.write(jsonObj.toString().getBytes());
						} finally {
							fos.close();
						}
					}
				}
			} catch (JSONException e) {
				Logger.report(TAG, "saveChannelIdToSd", "", "JSON\u6570\u636e\u89e3\u6790\u5931\u8d25", e, UCLogLevel.WARN.ordinal(), ErrorCodes.DEFAULT);
			} catch (IOException e) {
				Logger.report(TAG, "saveChannelIdToSd", "", "\u5199\u5165\u6e20\u9053ID\u5230SD\u5361\u5931\u8d25", e, UCLogLevel.WARN.ordinal(), ErrorCodes.DEFAULT);
			} catch (Exception e) {
				Logger.report(TAG, "saveChannelIdToSd", "", "\u540c\u6b65\u6e20\u9053ID\u5230SD\u5361\u5931\u8d25", e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
			}
		} else {
			Logger.error(TAG, "saveChannelIdToSd", "SD\u5361\u4e0d\u53ef\u7528");
		}
	}
	
	/**
	 * @return 返回渠道ID文件的绝对路径[文件路径名+游戏ID] = [SD卡]/ucgamesdk/{GAME_ID}/config
	 */
	public static String getChannelFilePath() {
		// Example: with game ID 123 the result is the SD card path followed by ucgamesdk, 123 and
		// config, joined by the platform separator.
		String filePath = UrlOpener.getSdCardPath() +
				File.separator + SDK_DIR_NAME +
				File.separator + GlobalVars.gameParam.getGameId() + File.separator +
				CONFIG_FILE_NAME;
		
		return filePath;
	}
	
	/**
	 * @return 返回SD卡内部保存的渠道ID（如果返回空，则请自行设置渠道ID为空）
	 */
	public static String readChannelId() {
		// Stays empty unless a value is read and the install time check passes; every failure path
		// returns this empty string.
		String channelId = "";
		String filePath = getChannelFilePath();
		String fileChannelId = "";
		String channelIdEncrypt = "";
		if (UrlOpener.isSdCardAvailable()) {
			if (FileUtil.exists(filePath)) {
				try {
					File file = new File(filePath);
					String content = FileUtil.readFileToString(file);
					JSONObject jsonObj = new JSONObject(content);
					
					long installTime = MessageToaster.getInstallTime();
					fileChannelId = jsonObj.optString(KEY_CHANNEL_ID, "");
					channelIdEncrypt = jsonObj.optString(KEY_CHANNEL_ID_ENCRYPT, "");
					// On API 9 and later a stored install time that differs from the current one,
					// or is missing and read as -1, makes the stored ID be ignored and leaves
					// channelId empty; below API 9 the check is skipped.
					if (Build.VERSION.SDK_INT >= 9
							&& installTime != jsonObj.optLong(KEY_INSTALL_TIME, -1)) {
						
						Logger.debug(TAG, "readChannelId", "\u5b89\u88c5\u65f6\u95f4\u4e0d\u4e00\u81f4\uff0c\u9700\u8981\u4eceassets\u4e2d\u66f4\u65b0\u4fdd\u5b58\u6e20\u9053ID");
					} else {
						// API 9以下不校验安装时间，也不输出此日志
						if (Build.VERSION.SDK_INT >= 9) {
							Logger.debug(TAG, "readChannelId", String.format("\u4ece %s \u6587\u4ef6\u8bfb\u53d6\u6e20\u9053ID", CONFIG_FILE_NAME));
						}
						
						// 解密失败或密文为空时使用文件中的明文渠道ID
						channelId = fileChannelId;
				        // If decryption throws, channelId already holds the plain value and
				        // channelIdEncrypt keeps the undecoded text, so the mismatch check below
				        // still rewrites the file.
				        if (!StringUtils.isEmpty(channelIdEncrypt)) {
					    	channelIdEncrypt = PasswordCipher.decrypt(CryptoUtils.transcode(channelIdEncrypt));
					    	if (StringUtils.isNotEmpty(channelIdEncrypt)) {
					    		channelId = channelIdEncrypt;
					    	}
						}
					}
				} catch (JSONException e) {
					Logger.report(TAG, "readChannelIdFromSd", "", "JSON\u6570\u636e\u89e3\u6790\u5931\u8d25", null, UCLogLevel.WARN.ordinal(), ErrorCodes.DEFAULT);
				} catch (IOException e) {
					Logger.report(TAG, "readChannelIdFromSd", "", "\u8bfb\u53d6SD\u5361\u6e20\u9053ID\u6587\u4ef6\u5931\u8d25", null, UCLogLevel.WARN.ordinal(), ErrorCodes.DEFAULT);
				} catch (Exception e) {
					Logger.report(TAG, "readChannelIdFromSd", "", "\u8bfb\u53d6SD\u5361\u6e20\u9053ID\u5931\u8d25", e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
				}
				
				if (StringUtils.isNotEmpty(channelId)) {
					Logger.debug(TAG, "readChannelIdFromSd", String.format("\u4eceSD\u5361\u83b7\u53d6 channelId=%s \u6210\u529f", channelId));
				}
				
				// 文件中的渠道ID与解密后数据不一致时，需要重新写入文件
				if(StringUtils.isNotEmpty(channelId) && !StringUtils.isEqual(fileChannelId, channelIdEncrypt)) {
					// After a successful decrypt channelIdEncrypt holds plain text, so this
					// compares the two stored copies; when they differ, or decryption yielded
					// nothing, saveChannelId rewrites both fields along with the current install
					// time.
					saveChannelId(channelId);
				}
			} else {
				Logger.debug(TAG, "readChannelIdFromSd",
						String.format("%s \u6587\u4ef6\u4e0d\u5b58\u5728", CONFIG_FILE_NAME));
			}
		} else {
			Logger.error(TAG, "readChannelIdFromSd", "SD\u5361\u4e0d\u53ef\u7528");
		}
		
		return channelId;
	}
}
