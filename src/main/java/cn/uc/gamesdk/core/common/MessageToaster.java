/*
 * Small helpers built on GlobalVars.context: showing a toast from any thread, reading the app's
 * install or last update time, and checking usable space in the files directory. show does nothing
 * when there is no context. The other two use the context directly.
 */
package cn.uc.gamesdk.core.common;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 提示信息，安装时间和剩余空间
 */
public class MessageToaster {

    private static final Handler MAIN = new Handler(Looper.getMainLooper());

    /**
     * 在主线程显示一条提示，可在任何线程调用
     */
    public static void show(final String text) {
        final Context context = GlobalVars.context;
        if (context == null) {
            return;
        }
        // A Toast has to be shown on the main thread, so the call is posted to a Handler on the
        // main looper.
        MAIN.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * @return 本次安装（或更新）的时间
     */
    public static long getInstallTime() {
        try {
            return GlobalVars.context.getPackageManager()
                    .getPackageInfo(GlobalVars.context.getPackageName(), 0).lastUpdateTime;
        } catch (Exception e) {
            // Any failure here, a missing context included, yields 0.
            return 0;
        }
    }

    /**
     * @return 数据目录是否还有 megabytes MB 可用
     */
    public static boolean hasEnoughSpace(int megabytes) {
        // The long factors avoid int overflow. For example, 3000 MB is 3145728000 bytes, which is
        // past the int range.
        return GlobalVars.context.getFilesDir().getUsableSpace() >= megabytes * 1024L * 1024L;
    }
}
