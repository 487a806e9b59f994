package cn.uc.gamesdk.core.ui.dialog.config;

/**
 * 按钮的配置：普通与按下两种背景图，尺寸和字号为设计单位，apply() 换算为像素
 */
public class ButtonViewConfig {

    public int width;
    public int height;
    public int topMargin;
    public int textSize;
    public String backgroundImage;
    public String pressedImage;
    public String text;
    public String textColor;

    public void apply() {
        width = DialogLayout.toPixels(width);
        height = DialogLayout.toPixels(height);
        topMargin = DialogLayout.toPixels(topMargin);
        textSize = DialogLayout.toPixels(textSize);
    }
}
