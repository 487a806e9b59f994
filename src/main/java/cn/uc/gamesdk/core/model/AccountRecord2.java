/*
 * Plain holder for one login_record row, with fields matching LoginTable's username, password,
 * autologin, lastlogin and flag columns. getAccount and getLastLoginTime are second names for
 * username and lastLogin, so this type offers the same getters as the other account records.
 */
package cn.uc.gamesdk.core.model;

/**
 * 1.x 记住的登录账号（LoginRecordDao）
 */
public class AccountRecord2 {

    private String username;

    private String password;

    /**
     * An int, to match the INTEGER autologin column.
     */
    private int autoLogin;

    private long lastLogin;

    private int flag;

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    /** 同步时的账号即用户名 */
    public String getAccount() {
        return username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(int autoLogin) {
        this.autoLogin = autoLogin;
    }

    public long getLastLogin() {
        return lastLogin;
    }

    public void setLastLogin(long lastLogin) {
        this.lastLogin = lastLogin;
    }

    /** 同步时比较的时间即最后登录时间 */
    public long getLastLoginTime() {
        return lastLogin;
    }

    public int getFlag() {
        return flag;
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }
}
