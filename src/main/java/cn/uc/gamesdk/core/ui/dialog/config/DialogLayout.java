/*
 * Base for dialog layout configs; subclasses scale their own parts in apply.
 */
package cn.uc.gamesdk.core.ui.dialog.config;

import cn.uc.gamesdk.core.util.ResolutionUtil;

/**
 * 对话框布局配置的基类：画布与内容区的尺寸和背景。数值以设计单位给出，apply() 把它们换算成屏幕像素，
 * 所以 apply() 在所有数值设置完之后调用一次。
 */
public class DialogLayout {

    public int canvasWidth;
    public int canvasHeight;
    public int width;
    public int height;
    public String backgroundColor;
    public String backgroundImage;

    /**
     * 把尺寸换算为像素。子类先换算自己的各个元素，再调用本方法。
     */
    public void apply() {
        canvasWidth = toPixels(canvasWidth);
        canvasHeight = toPixels(canvasHeight);
        width = toPixels(width);
        height = toPixels(height);
    }

    /**
     * 设计单位换算为像素；0 和负值（MATCH_PARENT、WRAP_CONTENT）原样返回。
     */
    public static int toPixels(int designUnits) {
        // For example, a width of 0, -1 (MATCH_PARENT) or -2 (WRAP_CONTENT) is returned unchanged,
        // and only positive design values are scaled to the screen.
        return designUnits > 0 ? ResolutionUtil.scaleToScreen(designUnits) : designUnits;
    }
}
