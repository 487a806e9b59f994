/*
 * Base class that owns an inner FrameLayout container which subclasses fill with controls and then
 * attach to themselves. Subclasses must call buildLayout() themselves, after their own fields are
 * assigned, because the constructor only stores the Context.
 */
package cn.uc.gamesdk.core.ui.dialog.layout;

import android.content.Context;
import android.widget.FrameLayout;

import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;

/**
 * 对话框内容的基类：子类在 container 中按配置摆放控件，再把 container 加到自身。
 * 构造方法不调用 buildLayout()，子类在赋好自己的字段后调用。
 */
public abstract class BaseDialogLayout extends FrameLayout {

    /** 创建控件用的 Context */
    protected Context activity;

    /** 放置全部控件的容器 */
    protected FrameLayout container;

    /**
     * @param context     Context
     * @param orientation 屏幕方向（各布局横竖屏用同一种摆法）
     */
    public BaseDialogLayout(Context context, int orientation) {
        super(context);
        // Kept under the name activity, but it may be any Context the caller passes in.
        this.activity = context;
    }

    /** 按配置创建控件 */
    protected abstract void buildLayout();

    /** @return 布局所用的配置 */
    public abstract DialogLayout getStyleConfig();

    /** 关闭时解除控件上的监听 */
    public abstract void release();
}
