/*
 * One shared waiting dialog, created on the first show and bound to that Context until release
 * drops it. reset is the same as release.
 */
package cn.uc.gamesdk.core.ui;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求进行中显示的等待框，在主线程调用
 */
public class ProgressIndicator {

    private static ProgressDialog dialog;

    /**
     * 显示等待框，已有的等待框重复使用
     */
    public static void show(Context context) {
        // Only the first caller's Context is used, so release must be called before showing on a
        // different Activity.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setMessage("请稍候...");
            dialog.setCancelable(false);
        }
        dialog.show();
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 丢弃等待框，下次 show 时在新的 Context 上重新创建
     */
    public static void release() {
        dialog = null;
    }

    public static void reset() {
        release();
    }
}
