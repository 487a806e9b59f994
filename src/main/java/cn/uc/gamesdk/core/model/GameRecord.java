/*
 * Plain holder for one ucid_history row. It keeps the ucid as a string id, the last account and
 * its stored password, the auto-login choice, and the last game with its login time. getDetail
 * hands the game name to list displays.
 */
package cn.uc.gamesdk.core.model;

/**
 * ucid_history表的一条记录：一个ucid最后登录的账号、密码（已加密）和游戏
 */
public class GameRecord {

    private String id;

    private String account;

    /**
     * Held in its stored form. This class neither encrypts nor decrypts it.
     */
    private String password;

    /**
     * A boolean here, unlike the int autoLogin in AccountRecord2.
     */
    private boolean autoLogin;

    private int gameId;

    private String gameName;

    private long lastLoginTime;

    /** ucid */
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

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

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getGameName() {
        return gameName;
    }

    public void setGameName(String gameName) {
        this.gameName = gameName;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    /** 列表中显示的说明：最近玩过的游戏 */
    public String getDetail() {
        // Null when no game name was set.
        return gameName;
    }
}
