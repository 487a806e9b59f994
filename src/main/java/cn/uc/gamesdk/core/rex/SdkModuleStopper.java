/*
 * Two global flags shared between threads; volatile makes each write visible to other threads.
 * stop only ever sets stopped.
 */
package cn.uc.gamesdk.core.rex;

/**
 * 资源模块的停止与更新开关
 */
public class SdkModuleStopper {

    public static volatile boolean updateEnabled = true;

    public static volatile boolean stopped;

    public static void stop() {
        stopped = true;
    }
}
