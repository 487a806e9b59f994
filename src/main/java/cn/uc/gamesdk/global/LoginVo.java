/*
 * Mutable holder for the values of one login attempt, with get and set pairs for each field. Until
 * they are set, the strings are null, the two type ints are 0 and the flags are false.
 * GlobalVars.curLoginVo holds the current instance.
 */
package cn.uc.gamesdk.global;

/**
 * 一次登录的参数
 */
public class LoginVo {

    private String account;

    private String password;

    private String token;

    private String ticket;

    /**
     * Starts at 0 until setAccountType is called.
     */
    private int accountType;

    private int securityType;

    /**
     * Starts false, so a new instance does not request automatic login until setAutoLogin(true) is
     * called.
     */
    private boolean autoLogin;

    private boolean rememberPwd;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getAccountType() {
        return accountType;
    }

    public void setAccountType(int accountType) {
        this.accountType = accountType;
    }

    public int getSecurityType() {
        return securityType;
    }

    public void setSecurityType(int securityType) {
        this.securityType = securityType;
    }

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public void setRememberPwd(boolean rememberPwd) {
        this.rememberPwd = rememberPwd;
    }
}
