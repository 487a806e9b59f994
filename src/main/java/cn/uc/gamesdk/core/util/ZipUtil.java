/*
 * Turns a string into gzip-compressed, StringCodec-encoded text and back. Both directions use the
 * platform default charset, so they round-trip only when it is the same on both sides. Failures
 * are logged, and the method then returns null.
 */
package cn.uc.gamesdk.core.util;

import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.codec.StringCodec;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

/**
 * 用于字符串的压缩和解压
 */
public class ZipUtil {

    /**
     * 类名
     */
    private static final String TAG = "ZipUtil";

    /**
     * 对日志文件压缩加密
     * 
     * @param strSrc 待压缩字符串
     * @return 压缩并编码后的字符串
     */
    public static String compress(String strSrc) {
        // Blank input, as StringUtils.isBlank judges it, is returned unchanged without compression
        // or encoding.
        if (StringUtils.isBlank(strSrc)) {
            return strSrc;
        }
        GZIPOutputStream gos = null;
        String ret = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            gos = new GZIPOutputStream(bos);
            gos.write(strSrc.getBytes());
            // The gzip stream must be closed before toByteArray, because close writes the
            // remaining deflated data and the gzip trailer.
            gos.close();
            ret = StringCodec.encode(bos.toByteArray());
            bos.close();
        } catch (IOException e) {
            Logger.logError(TAG, "compress", "io", "日志文件压缩加密过程中出错", e,
                    UCLogLevel.WARN.ordinal(), ErrorCodes.DEFAULT);
        }
        return ret;
    }

    /**
     * 对日志文件解压解密
     * 
     * @param strSrc 待解压字符串
     * @return 解压后的原数据
     * @throws IOException 解压过程出现异常
     */
    public static String uncompress(String strSrc) throws IOException {
        // Only null or "" is returned unchanged; a whitespace-only string is still decoded.
        if (strSrc == null || strSrc.length() == 0) {
            return strSrc;
        }
        ByteArrayInputStream bis = null;
        GZIPInputStream gis = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bis = new ByteArrayInputStream(StringCodec.decode(strSrc));
            gis = new GZIPInputStream(bis);
            byte[] buf = new byte[256];
            int len;
            while ((len = gis.read(buf)) >= 0) {
                bos.write(buf, 0, len);
            }
            gis.close();
        } catch (Exception e) {
            // Invalid codec or gzip input logs the input string itself and returns null; nothing
            // is thrown despite the throws clause.
            Logger.logError(TAG, "uncompress", "resource", strSrc, null,
                    UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
            return null;
        }
        return bos.toString();
    }
}
