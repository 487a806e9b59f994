/*
 * Shows a subclass-built BaseDialogLayout inside a title-less Dialog on the given Activity. The
 * first call to onStepSelected creates the view from the current screen orientation and shows the
 * dialog. Later steps reuse that same view, and subclasses fill it after the call returns.
 * finish() dismisses the dialog and then asks the view to drop its listeners.
 */
package cn.uc.gamesdk.core.ui.layout.controller;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.dialog.layout.BaseDialogLayout;

/**
 * 界面控制器的基类：在 activity 上创建界面 layoutView，并放在一个对话框中显示。
 */
public abstract class BaseLayoutController {

    protected Activity activity;

    /** 当前显示的界面，第一次 onStepSelected 时创建 */
    protected BaseDialogLayout layoutView;

    private Dialog dialog;

    public BaseLayoutController(Activity activity) {
        this.activity = activity;
    }

    /**
     * 进入某一步。第一次调用时创建界面并显示，子类在本方法返回后填充界面。
     */
    public BaseLayoutController onStepSelected(int step) {
        // Only the first call builds and shows anything; later calls leave the existing dialog as
        // it is and just return this so calls can be chained.
        if (layoutView == null) {
            // The value passed is Configuration.orientation, for example ORIENTATION_PORTRAIT or
            // ORIENTATION_LANDSCAPE.
            layoutView = createView(activity.getResources().getConfiguration().orientation);
            dialog = new Dialog(activity);
            // requestWindowFeature must run before setContentView, or the platform rejects the
            // feature request.
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            // 背景由界面自己绘制
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(layoutView);
            dialog.show();
        }
        return this;
    }

    /** @return 界面的布局配置（设计单位） */
    protected abstract DialogLayout createLayoutConfig();

    /**
     * @param type 屏幕方向
     * @return 新建的界面
     */
    public abstract BaseDialogLayout createView(int type);

    /**
     * 关闭对话框
     */
    public void closeDialog() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * 结束界面：关闭对话框，解除界面上的监听
     */
    public void finish() {
        closeDialog();
        // layoutView is not cleared here, so the view is built at most once for each controller.
        if (layoutView != null) {
            layoutView.release();
        }
    }
}
