/*
 * Immutable login settings for one third-party account type. Everything is set in the constructor
 * and only read afterwards, so instances can be shared between threads through
 * AccountListRegistry. LoginErrorNotifier.openLoginPage opens getUrl.
 */
package cn.uc.gamesdk.core.ui.account.config;

/**
 * 一种第三方账号（如 qq）的登录设置
 */
public class AccountListSettings {

    private final String accountType;
    private final int type;
    private final String url;
    private final int bindState;
    private final String usernameHint;
    private final String passwordHint;

    /**
     * @param accountType  账号类型，如 "qq"
     * @param type         1 为账号列表模式
     * @param url          第三方登录页（或找回账号页）的地址
     * @param bindState    1 为已绑定
     * @param usernameHint 完善账号信息时用户名输入框的提示语
     * @param passwordHint 完善账号信息时密码输入框的提示语
     */
    public AccountListSettings(String accountType, int type, String url, int bindState, String usernameHint,
            String passwordHint) {
        // All six values are stored as given, without checks, so null strings pass through to the
        // getters.
        this.accountType = accountType;
        this.type = type;
        this.url = url;
        this.bindState = bindState;
        this.usernameHint = usernameHint;
        this.passwordHint = passwordHint;
    }

    public String getAccountType() {
        return accountType;
    }

    public int getType() {
        return type;
    }

    public String getUrl() {
        return url;
    }

    public int getBindState() {
        return bindState;
    }

    public String getUsernameHint() {
        return usernameHint;
    }

    public String getPasswordHint() {
        return passwordHint;
    }
}
