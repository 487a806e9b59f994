/*
 * Callback interface receiving an Integer result code together with typed data.
 */
package cn.uc.gamesdk.global;

/**
 * 带结果码的通用回调
 */
public interface UniversalCallback<T> {

    void callback(Integer code, T data);
}
