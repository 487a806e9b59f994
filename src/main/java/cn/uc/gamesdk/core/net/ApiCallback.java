/*
 * One result callback per request, run on the request's worker thread.
 */
package cn.uc.gamesdk.core.net;

/**
 * 异步请求的结果回调，在请求所在的工作线程中调用，每个请求一次
 */
public interface ApiCallback {

    void onResult(LoginResponse response);
}
