/*
 * Plain holder for one ucid_game row: the account, the game's id and name, and the last login time
 * there. It holds no logic, and unset numbers stay 0.
 */
package cn.uc.gamesdk.core.model;

/**
 * ucid_game表的一条记录：账号（ucid）在某个游戏的最后登录
 */
public class GameLoginRecord {

    private String account;

    private int gameId;

    private String gameName;

    private long lastLoginTime;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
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
}
