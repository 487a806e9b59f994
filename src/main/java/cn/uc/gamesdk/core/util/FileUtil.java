/*
 * Static helpers for the local file system. They save streams and byte arrays to files, copy
 * single files and whole directory trees, extract zip archives, read and write one key of a
 * properties file, and delete, size or create paths. Most methods catch their own exceptions, log
 * them through Logger and report failure as false, null or 0, while saveStream and
 * readFileToString throw IOException to the caller. copyDirectory builds on saveStream and
 * createDirectory, and unzipFile passes an opened stream to unzipStream. The property methods rely
 * on getOrCreateFile, getSize relies on getDirectorySize, and no state is shared apart from the
 * constants.
 */
package cn.uc.gamesdk.core.util;

import android.app.Activity;
import android.util.Log;

import cn.uc.gamesdk.core.common.ErrorCodes;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.crypto.PasswordCipher;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * 文件工具
 */
public class FileUtil {

    public static final String TAG = "FileUtil";

    /**
     * Chunk size for every copy loop in this class; when a read returns fewer bytes, only that
     * many are written.
     */
    public static final int BUFFER_SIZE = 8192;
    
    /**
     * Two-slot template that readProperty uses to send a key and the value read for it to logcat.
     */
    private static String FORMAT = "%s : %s"; 

    /**
     * 从输入流保存文件
     * 
     * @param is
     * @param path
     * @param mandatory
     * @return 写入的文件，未写入时为null
     * @throws IOException
     */
    public static File saveStream(InputStream is, String path, boolean mandatory) throws IOException {
        // Returns null when the stream or path is null, when the file exists and mandatory is
        // false, or when createNewFile fails. In those cases the input stream is left open, which
        // is why copyDirectory closes it itself when it gets null back.
        File file = null;
        if (null != is && null != path) {
            file = new File(path);
            // With mandatory true an existing file is overwritten from its start; with false an
            // existing file is left untouched.
            if (mandatory || !file.exists()) {
                if (file.exists() || file.createNewFile()) {
                    byte[] buff = new byte[BUFFER_SIZE];
                    FileOutputStream fos = new FileOutputStream(file);
                    int len = -1;
                    try {
                        // The loop ends when read returns -1 at end of stream; a read of 0 would
                        // also stop it.
                        while ((len = is.read(buff)) > 0) {
                            fos.write(buff, 0, len);
                        }
                    } finally {
                        fos.close();
                    }
                    // The input stream is closed only after a complete copy; if read or write
                    // throws, finally still closes fos but the caller keeps the open input stream.
                    is.close();
                    return file;
                }
            }
        }
        return null;
    }

    /**
     * 读取文件内容为字符串
     * 
     * @param file
     * @return 文件内容
     * @throws IOException
     */
    public static String readFileToString(File file) throws IOException {
        // The buffer is sized from available() and filled by a single read, and the bytes are
        // turned into text with the platform default charset.
        FileInputStream inputStream = new FileInputStream(file);
        byte[] wholeByteArray = new byte[inputStream.available()];
        inputStream.read(wholeByteArray);
        inputStream.close();
        return new String(wholeByteArray);
    }

    public static void unzipFile(Activity activity, String zipFile, String targetDir) {
        InputStream inputStream = null;
        File zFile = new File(zipFile);
        // A null activity or a missing archive returns without logging; the activity is only
        // checked and not otherwise used.
        if (null == activity || !zFile.exists()) {
            return;
        }

        try {
            // unzipStream catches and logs its own failures and returns false, so this catch only
            // sees errors from opening or closing the archive file.
            inputStream = new FileInputStream(zipFile);
            unzipStream(inputStream, targetDir, null);
            inputStream.close();
        } catch (Exception e) {
            Logger.logError(TAG, "unzip", "io",
                    "unzip failed, should check whether declared WRITE_EXTERNAL_STORAGE permission", e,
                    UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
        }
    }

    /**
     * 将输入流解压到目标文件夹
     * 
     * @param inputStream 待解压的流
     * @param targetDir 输出目标文件夹
     * @param callback 在解压出文件以后的回调
     * @return 是否解压成功
     */
    public static boolean unzipStream(InputStream inputStream, String targetDir, FileCallback<File> callback) {
        try {
            // Missing target folders are created first; the mkdirs result is not checked, and a
            // later write into a missing folder would throw and make the method return false.
            File targetFileDir = new File(targetDir);
            if (!targetFileDir.exists()) {
                targetFileDir.mkdirs();
            }

            File baseDir = new File(targetDir + File.separator);
            ZipInputStream zipInputStream = new ZipInputStream(inputStream);
            ZipEntry zipEntry;
            String szName;
            FileOutputStream os;
            for (zipEntry = zipInputStream.getNextEntry(); zipEntry != null; zipEntry = zipInputStream
                    .getNextEntry()) {
                if (zipEntry.isDirectory()) {
                    szName = zipEntry.getName();
                    // Directory entry names end in '/', which is cut off before the folder path is
                    // built, e.g. "assets/img/" becomes "assets/img".
                    szName = szName.substring(0, szName.length() - 1);
                    File folder = new File(targetDir + File.separator + szName);
                    // Entries whose resolved path leaves targetDir, for example a name containing
                    // "../", are skipped silently and do not fail the rest of the extraction.
                    if (!isWithinDirectory(baseDir, folder)) {
                        continue;
                    }
                    folder.mkdirs();
                } else {
                    File file = new File(targetDir + File.separator + zipEntry.getName());
                    if (!isWithinDirectory(baseDir, file)) {
                        continue;
                    }
                    // An existing file is deleted and rewritten, and its parents are created
                    // because an archive may list a file before, or without, its directory entry.
                    if (file.exists()) {
                        file.delete();
                    }
                    file.getParentFile().mkdirs();
                    os = new FileOutputStream(file);
                    byte[] buffer = new byte[BUFFER_SIZE];
                    int len = -1;
                    try {
                        while ((len = zipInputStream.read(buffer)) > 0) {
                            os.write(buffer, 0, len);
                        }
                        // flush followed by getFD().sync() forces the bytes to storage before the
                        // stream is closed and the callback sees the file.
                        os.flush();
                        os.getFD().sync();
                    } finally {
                        os.close();
                    }
                    // The callback runs once per extracted file, never for directories or skipped
                    // entries; an exception it throws ends the loop and the method returns false.
                    if (callback != null) {
                        callback.onFile(file);
                    }
                }
            }
            // Closing the ZipInputStream also closes the caller's stream, but this happens only on
            // success; after an exception the stream is left open for the caller.
            zipInputStream.close();
        } catch (Exception e) {
            Logger.logError(TAG, "unzip", "io",
                    "unzip2 failed, should check whether declared WRITE_EXTERNAL_STORAGE permission", e,
                    UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
            return false;
        }
        return true;
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved first. The
     * separator is added to the base before the prefix test so that a sibling sharing the same
     * prefix fails. With base /data/out, /data/out/a.txt passes, /data/out2/a.txt fails, and
     * /data/out itself passes through the equals test.
     */
    private static boolean isWithinDirectory(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String path = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return path.equals(base) || path.startsWith(prefix);
    }

    public static boolean exists(String fileName) {
        return new File(fileName).exists();
    }

    /**
     * 创建文件
     * 
     * @param dirPath
     * @param filePath
     * @return boolean
     */
    public static boolean createFile(String dirPath, String filePath) {
        // Returns false if the file already exists. Otherwise the file is created only when
        // dirPath ends up as a directory. createDirectory returns false for a directory that
        // already exists, so the isDirectory check covers that case.
        File file = new File(filePath);
        if (file.exists()) {
            return false;
        } else {
            boolean ret = false;
            try {
                ret = (createDirectory(dirPath) || new File(dirPath).isDirectory()) ? file.createNewFile() : false;
            } catch (Exception e) {
                Logger.logError(TAG, "createFile", "io",
                        "create file error： dirPath = " + dirPath + " filePath = " + filePath, e,
                        UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
            }
            return ret;
        }
    }

    public static boolean writeProperty(String fileName, String key, String value) {
        boolean ret = false;
        Properties property = new Properties();
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // A missing file is first created empty so that load succeeds. load must finish before
            // the FileOutputStream is opened, because opening it truncates the file and every
            // other key would be lost.
            File file = getOrCreateFile(fileName);
            fis = new FileInputStream(file);
            property.load(fis);
            fos = new FileOutputStream(file);
            property.setProperty(key, value);
            // store writes back all loaded keys together with the updated one, under a comment
            // header that names the key.
            property.store(fos, "Update '" + key + "' value");
            ret = true;
        } catch (IOException e) {
            Logger.logMessage(TAG, "writeProperty", "Visit" + " " + fileName + " "
                    + "for updating " + key + " value error");
            ret = false;
        } finally {
            try {
                if (fis != null)
                    fis.close();
                if (fos != null)
                    fos.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * 复制文件
     * 
     * @param source
     * @param target
     * @param alwaysOverwrite
     */
    public static boolean copyFile(String source, String target, boolean alwaysOverwrite) {

        // Returns false for null arguments, a missing source, an existing target when
        // alwaysOverwrite is false, or any I/O error, which is logged.
        if (null != source && null != target) {
            File fileSource = new File(source);
            if (!fileSource.exists()) {
                return false;
            }
            try {
                File fileTarget = new File(target);
                if (alwaysOverwrite || !fileTarget.exists()) {
                    if (fileTarget.exists() || fileTarget.createNewFile()) {
                        FileInputStream fis = new FileInputStream(fileSource);
                        FileOutputStream fos = new FileOutputStream(fileTarget);
                        byte[] buff = new byte[BUFFER_SIZE];
                        int len = -1;
                        // Both streams are closed whether or not the copy throws; a failure then
                        // reaches the outer catch, which logs it and returns false.
                        try {
                            while ((len = fis.read(buff)) > 0) {
                                fos.write(buff, 0, len);
                            }
                        } finally {
                            fis.close();
                            fos.close();
                        }
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, "copyFile", "io",
                        "copyFile failed, should check whether declared WRITE_EXTERNAL_STORAGE permission", e,
                        UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
                return false;
            }
        }
        return false;
    }

    /**
     * 将字节在数据写文件中
     * 
     * @param bytes
     * @param path
     * @param alwaysOverwrite
     * @return 是否成功
     */
    public static boolean writeBytesToFile(final byte[] bytes, String path, boolean alwaysOverwrite) {
        if (null != bytes && null != path) {
            try {
                File fileTarget = new File(path);
                // Same overwrite rule as copyFile: an existing target is replaced only when
                // alwaysOverwrite is true, and an empty array still creates or truncates the file.
                if (alwaysOverwrite || !fileTarget.exists()) {
                    if (fileTarget.exists() || fileTarget.createNewFile()) {
                        FileOutputStream fileOutputStream = new FileOutputStream(fileTarget);
                        fileOutputStream.write(bytes);
                        fileOutputStream.close();
                        return true;
                    }
                }
            } catch (Exception e) {
                Logger.logError(TAG, "copyFile", "io",
                        "copyFile3 error, should check whether declared WRITE_EXTERNAL_STORAGE permission", e,
                        UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
                return false;
            }
        }
        return false;
    }

    // 递归
    public static long getDirectorySize(File f) {
        // Sums file lengths recursively. Each subdirectory adds its own length() as well as its
        // contents, so the total is a little above the plain sum of file sizes. A null argument, a
        // regular file or a directory that listFiles cannot read gives 0.
        long size = 0;
        if (null != f && f.isDirectory()) {
            File flist[] = f.listFiles();
            if (flist == null)
                return size;
            for (File file : flist) {
                if (file.isFile()) {
                    size = size + file.length();
                } else if (file.isDirectory()) {
                    size = size + file.length();
                    size = size + getDirectorySize(file);
                }
            }
        }
        return size;
    }

    /**
     * 将字符串内容写入文件
     * 
     * @param fileName
     * @param content
     */
    public static void writeStringToFile(String fileName, String content) {
        try {
            File file = new File(fileName);
            // The old file is deleted and recreated, and it stores the bytes that
            // PasswordCipher.encrypt returns rather than the plain text; any failure is only
            // logged.
            if (file.exists()) {
                file.delete();
            }
            file.createNewFile();
            FileOutputStream fos = new FileOutputStream(fileName);
            fos.write(PasswordCipher.encrypt(content));
            fos.close();
        } catch (Exception e) {
            Logger.logError(TAG, "writeContentToFile", "io", "无法将内容写入到"
                    + fileName + "的文件中", e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
        }
    }

    /**
     * 创建目录
     * 
     * @param dirPath
     * @return
     */
    public static boolean createDirectory(String dirPath) {
        boolean ret = false;
        File dir = new File(dirPath);
        // An existing directory returns false, not true, so callers that need a usable directory
        // must also check isDirectory, as createFile does. A regular file at dirPath is deleted
        // before mkdirs runs.
        if (dir.exists()) {
            if (dir.isDirectory()) {
                return false;
            } else {
                dir.delete();
            }
        }
        try {
            ret = dir.mkdirs();
        } catch (Exception e) {
            Logger.logError(TAG, "createDir", "io", "create path error: dirPath = " + dirPath, e,
                    UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
            ret = false;
        }
        return ret;
    }

    /**
     * 拷贝目录
     * 
     * @param srcDirPath
     * @param desDirPath
     * @param alwaysOverwrite
     */
    public static boolean copyDirectory(String srcDirPath, String desDirPath, boolean alwaysOverwrite) {
        boolean ret = false;
        try {
            // 创建目标目录
            createDirectory(desDirPath);
            File dir = new File(srcDirPath);
            // list() returns null for a missing or unreadable source, and the loop then throws;
            // the catch turns that into false.
            String[] files = dir.list();
            String tempSrcFile;
            String tempDesFile;
            File tempFile;

            for (String file : files) {
                tempSrcFile = srcDirPath + File.separator + file;
                tempDesFile = desDirPath + File.separator + file;
                tempFile = new File(tempSrcFile);
                if (tempFile.isDirectory()) {
                    // The recursive result is ignored, so a failure inside a subdirectory does not
                    // change what this call returns.
                    copyDirectory(tempSrcFile, tempDesFile, alwaysOverwrite);
                } else {
                    FileInputStream fis = new FileInputStream(tempSrcFile);
                    // saveStream closes fis, unless it leaves an existing file alone.
                    if (saveStream(fis, tempDesFile, alwaysOverwrite) == null) {
                        fis.close();
                    }
                }
            }
            // true only means the loop finished; files left alone because they exist and
            // alwaysOverwrite is false still count as copied.
            ret = true;
        } catch (Exception e) {
            Logger.logMessage(TAG, "copyDirectory", "file copy error");
            ret = false;
        }
        return ret;
    }

    /**
     * 创建空文件
     * 
     * @param filePath
     * @return boolean
     */
    public static boolean createEmptyFile(String filePath) {
        // Unlike createFile, no parent directories are made; a missing parent makes createNewFile
        // throw, which is logged and gives false.
        File file = new File(filePath);
        if (file.exists()) {
            return false;
        } else {
            try {
                return file.createNewFile();
            } catch (Exception e) {
                Logger.logError(TAG, "createFile", "io", "create file2 error：  filePath = "
                        + filePath, e, UCLogLevel.ERROR.ordinal(), ErrorCodes.DEFAULT);
                return false;
            }
        }
    }

    /**
     * 重命名指定文件，将文件移到新的路径。
     * 
     * @param oldPath
     * @param newPath
     */
    public static void renameFile(String oldPath, String newPath) {
        if (null != oldPath && null != newPath) {
            File oldfile = new File(oldPath);
            if (oldfile.exists()) {
                // The boolean from renameTo is discarded, so a failed move gives no sign.
                oldfile.renameTo(new File(newPath));
            }
        }
    }

    /**
     * 获得指定文件信息
     * 
     * @param fileName
     *            文件路径
     * @param key
     *            key值
     * @return key指定的值 （带有该key值的文件）
     */
    public static String readProperty(String fileName, String key) {

        String ret = "";
        Properties property = new Properties();
        BufferedInputStream inputStream = null;
        try {
            // A missing file is created empty, so an absent key returns null from getProperty
            // rather than "". Only an exception yields "", and the key and value are also written
            // to logcat.
            File file = getOrCreateFile(fileName);
            inputStream = new BufferedInputStream(new FileInputStream(file));
            property.load(inputStream);
            ret = property.getProperty(key);
            Log.d("dev", String.format(FORMAT, key, ret));
        } catch (Exception e) {
            Logger.logMessage(TAG, "writeProperty", e.getMessage());
            ret = "";
        } finally {
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (IOException e) {
            }
        }
        return ret;
    }

    /**
     * 删除文件或目录（包括目录里面的所有文件）。
     */
    public static void deleteFile(String path) {
        if (path != null) {
            File file = new File(path);
            if(file == null || !file.exists())
                return;
            // Children are deleted depth-first so a directory is already empty when its own delete
            // runs; delete results are ignored.
            if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; files != null && i < files.length; i++) {
                    deleteFile(files[i].toString());
                }
            }
            file.delete();
        }
    }
    
    /**
     * 只删除文件夹里面的文件
     */
    public static void clearDirectory(String path) {
        if (path != null) {
            File file = new File(path);
            if(file == null || !file.exists() || !file.isDirectory())
                return;
            // Each child goes through deleteFile, so subdirectories are removed entirely while the
            // directory at path stays.
            File files[] = file.listFiles();
            for (int i = 0; files != null && i < files.length; i++) {
                deleteFile(files[i].toString());
            }
        }
    }

    public static long getLastModified(String path) {

        File file = new File(path);
        // A missing path gives 0.
        if (file.exists()) {
            return file.lastModified();
        } else {
            return 0;
        }
    }

    public static long getSize(String path) {
        File file = new File(path);
        long size = 0;
        // getDirectorySize returns 0 for a regular file, so a plain file path gives 0 here, not
        // its length.
        if (file.exists()) {
            size = FileUtil.getDirectorySize(file);
        }
        return size;
    }

    
    public static File getOrCreateFile(String filePath) {
        File file = new File(filePath);
        // A creation failure only prints a stack trace. The File is returned anyway and may not
        // exist, in which case a caller opening a FileInputStream on it gets an exception.
        if(!file.exists()) {
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return file;
    }

}
