/*
 * Holds a text control's visibility, text, colour and geometry. apply() converts the five numeric
 * fields in place through DialogLayout.toPixels, so it should run once per instance. The visible
 * flag, the text and the colour string are left unchanged.
 */
package cn.uc.gamesdk.core.ui.dialog.config;

/**
 * 文字控件的配置，尺寸和字号为设计单位，apply() 换算为像素
 */
public class TextViewConfig {

    public boolean visible = true;
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;
    public int textSize;
    public String text;
    public String textColor;

    public void apply() {
        width = DialogLayout.toPixels(width);
        height = DialogLayout.toPixels(height);
        leftMargin = DialogLayout.toPixels(leftMargin);
        topMargin = DialogLayout.toPixels(topMargin);
        textSize = DialogLayout.toPixels(textSize);
    }
}
