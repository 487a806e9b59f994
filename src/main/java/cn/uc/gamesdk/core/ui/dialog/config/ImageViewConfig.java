/*
 * Holds an image control's picture names and its size and offsets. apply() overwrites the four
 * size fields in place with the pixel values from DialogLayout.toPixels, so it should run once per
 * instance; a second call would convert values that are already pixels.
 */
package cn.uc.gamesdk.core.ui.dialog.config;

/**
 * 图片控件的配置，尺寸为设计单位，apply() 换算为像素
 */
public class ImageViewConfig {

    public String backgroundImage;
    public String imageName;
    public int width;
    public int height;
    public int leftMargin;
    public int topMargin;

    public void apply() {
        width = DialogLayout.toPixels(width);
        height = DialogLayout.toPixels(height);
        leftMargin = DialogLayout.toPixels(leftMargin);
        topMargin = DialogLayout.toPixels(topMargin);
    }
}
