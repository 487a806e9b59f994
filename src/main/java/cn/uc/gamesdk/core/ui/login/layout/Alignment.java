/*
 * Names the two horizontal positions a control can take along a dialog's bottom edge.
 */
package cn.uc.gamesdk.core.ui.login.layout;

/**
 * 控件在对话框底部的水平位置
 */
public enum Alignment {
    LEFT, RIGHT
}
