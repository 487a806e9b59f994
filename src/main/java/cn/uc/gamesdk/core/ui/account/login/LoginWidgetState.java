/*
 * A global volatile flag that says whether the login widget is active; setState and clear both go
 * through setActive.
 */
package cn.uc.gamesdk.core.ui.account.login;

/**
 * 登录控件的状态：登录控件当前是否处于活动状态
 */
public class LoginWidgetState {

    private static volatile boolean active;

    public static void setActive(boolean state) {
        active = state;
    }

    public static void setState(boolean state) {
        setActive(state);
    }

    /**
     * 清除状态，回到初始值
     */
    public static void clear() {
        setActive(false);
    }
}
