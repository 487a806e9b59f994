/*
 * Layout configuration for the "complete account info" dialog. It holds one ViewStyle or RowStyle
 * for each control, plus the canvas size, layout size and background that it inherits from
 * DialogLayout. Values are set in design units. apply() then converts every nested numeric field
 * to pixels in place, and after that InputFieldLayout and the dialog read them as pixels. Because
 * the conversion overwrites the fields, apply() should be called exactly once per instance.
 */
package cn.uc.gamesdk.core.ui.layout.login.config;

import android.text.InputType;

import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;

/**
 * “完善账号信息”对话框的布局配置，每个控件一项，构造时全部创建，不为 null。
 * 数值以设计单位给出，apply() 换算为像素。
 */
public class InitLoginInfoLayoutConfig extends DialogLayout {

    /** 左上角的图标 */
    public ViewStyle logo = new ViewStyle();
    /** 标题 */
    public ViewStyle title = new ViewStyle();
    /** 问候语 */
    public ViewStyle tips = new ViewStyle();
    /** UC账号行 */
    public RowStyle accountRow = new RowStyle();
    /** 用户名行 */
    public RowStyle usernameRow = new RowStyle();
    /** 密码行 */
    public RowStyle passwordRow = new RowStyle();
    /** 错误提示 */
    public ViewStyle conflictTip = new ViewStyle();
    /** 输入框下方的密码强度条，label 为图片名 */
    public ViewStyle divider = new ViewStyle();
    /** 覆盖在对话框上的文字 */
    public ViewStyle spacer = new ViewStyle();
    /** 进入游戏按钮 */
    public ViewStyle loginButton = new ViewStyle();

    /**
     * Stores the canvas and layout sizes and the background into the inherited DialogLayout fields
     * without converting them; the per-control styles start with default values and are filled in
     * afterwards.
     */
    public InitLoginInfoLayoutConfig(int canvasWidth, int canvasHeight, int layoutWidth, int layoutHeight,
            String backgroundColor, String backgroundImage) {
        this.canvasWidth = canvasWidth;
        this.canvasHeight = canvasHeight;
        width = layoutWidth;
        height = layoutHeight;
        this.backgroundColor = backgroundColor;
        this.backgroundImage = backgroundImage;
    }

    @Override
    public void apply() {
        // Every control style is converted before super.apply(), and each nested apply() also
        // converts its own children, so one call covers the whole tree.
        logo.apply();
        title.apply();
        tips.apply();
        accountRow.apply();
        usernameRow.apply();
        passwordRow.apply();
        conflictTip.apply();
        divider.apply();
        spacer.apply();
        loginButton.apply();
        super.apply();
    }

    /**
     * 一个控件的样式。paddingLeft 是控件的左边距，spacing 是文字的左内边距；输入框上 label 是提示语，
     * secondary 是提示语颜色。
     */
    public static class ViewStyle {
        public boolean visible = true;
        public int width;
        public int height;
        public int marginTop;
        public int marginBottom;
        public int paddingLeft;
        public int paddingTop;
        public int spacing;
        public int cornerRadius;
        public int textSize;
        public String text;
        public String textColor;
        public String backgroundColor;
        public String backgroundImage;
        public String pressedBackgroundImage;
        public String label;
        public String secondary;
        /**
         * The default input type is a plain single-line text class; a password row would set a
         * different type before the view is built.
         */
        public int inputType = InputType.TYPE_CLASS_TEXT;

        /**
         * Converts only the numeric dimensions; visible, the strings and inputType are left
         * unchanged. It is package-private, so it runs only through the outer config's apply().
         */
        void apply() {
            width = toPixels(width);
            height = toPixels(height);
            marginTop = toPixels(marginTop);
            marginBottom = toPixels(marginBottom);
            paddingLeft = toPixels(paddingLeft);
            paddingTop = toPixels(paddingTop);
            spacing = toPixels(spacing);
            cornerRadius = toPixels(cornerRadius);
            textSize = toPixels(textSize);
        }
    }

    /**
     * 一行输入：左边的说明文字 label，输入框 field，右边的文字 secondary，以及清除按钮。
     */
    public static class RowStyle {
        public boolean visible = true;
        public int width;
        public int height;
        public int marginTop;
        public String backgroundColor;
        public String backgroundImage;
        public String pressedBackgroundImage;
        public ViewStyle label = new ViewStyle();
        public ViewStyle field = new ViewStyle();
        public ViewStyle secondary = new ViewStyle();
        public ViewStyle clearButton = new ViewStyle();

        /**
         * Converts the row's own size and top margin, then each of its four child styles in turn.
         */
        void apply() {
            width = toPixels(width);
            height = toPixels(height);
            marginTop = toPixels(marginTop);
            label.apply();
            field.apply();
            secondary.apply();
            clearButton.apply();
        }
    }
}
