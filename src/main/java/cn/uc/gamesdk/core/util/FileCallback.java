/*
 * A generic per-file callback; each implementer chooses the file type T.
 */
package cn.uc.gamesdk.core.util;

/**
 * 每处理一个文件回调一次
 */
public interface FileCallback<T> {

    void onFile(T file);
}
