/*
 * Button settings: sizes, margins and text size are in design units until apply() scales them once
 * to pixels. Image, colour and text strings are never converted.
 */
package cn.uc.gamesdk.core.ui.dialog.config;

import cn.uc.gamesdk.core.ui.login.layout.Alignment;

/**
 * 按钮的配置：普通与按下两种背景图，尺寸和字号为设计单位，apply() 换算为像素
 */
public class ButtonViewConfig {

    public boolean visible = true;

    public int width;
    public int height;
    public int topMargin;
    public int leftMargin;
    public int rightMargin;
    public int textSize;
    public String backgroundImage;
    public String pressedImage;
    public String text;
    public String textColor;
    /** 按下时的文字颜色，null 时不变 */
    public String pressedTextColor;
    /** 文字右侧的图标，null 时没有 */
    public String icon;
    /** 贴在底部时的水平位置 */
    public Alignment alignment;

    /**
     * Each call scales the values again, so apply must run exactly once. Zero and negative sizes
     * stay as they are, through toPixels.
     */
    public void apply() {
        width = DialogLayout.toPixels(width);
        height = DialogLayout.toPixels(height);
        topMargin = DialogLayout.toPixels(topMargin);
        leftMargin = DialogLayout.toPixels(leftMargin);
        rightMargin = DialogLayout.toPixels(rightMargin);
        textSize = DialogLayout.toPixels(textSize);
    }
}
