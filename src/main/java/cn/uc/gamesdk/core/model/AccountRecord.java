/*
 * Holds one account_history row plus the game id and name that come from a joined lookup. Identity
 * rests on the account alone: getId and setId read and write the account field, and equals and
 * hashCode compare only it. toContentValues turns the row part back into column values.
 */
package cn.uc.gamesdk.core.model;

import android.content.ContentValues;

/**
 * account_history表的一条账号记录，游戏信息来自ucid_game的关联查询
 */
public class AccountRecord {

    private String account;

    private String ticket;

    private int category;

    private long lastLoginTime;

    private String status;

    private int gameId;

    private String gameName;

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    /** 账号即记录的id */
    public String getId() {
        return account;
    }

    /**
     * This writes the same field as setAccount, so changing the id changes the record's identity.
     */
    public void setId(String id) {
        this.account = id;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public int getCategory() {
        return category;
    }

    public void setCategory(int category) {
        this.category = category;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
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

    /** 列表中显示的说明：最近玩过的游戏 */
    public String getDetail() {
        return gameName;
    }

    /**
     * account_history的列；game_id和game_name不是该表的列。status为null时写空串
     */
    public ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put("account", account);
        values.put("ticket", ticket);
        values.put("category", category);
        values.put("last_login_time", lastLoginTime);
        // Writing an empty string rather than null keeps the status column from holding null.
        values.put("status", status == null ? "" : status);
        return values;
    }

    /** 同一账号即同一记录 */
    @Override
    public boolean equals(Object o) {
        // For example, two records with account "a" but different tickets are equal, so a HashSet
        // keeps only one of them. Two null accounts are equal too.
        if (!(o instanceof AccountRecord)) {
            return false;
        }
        String other = ((AccountRecord) o).account;
        return account == null ? other == null : account.equals(other);
    }

    @Override
    public int hashCode() {
        // Consistent with equals: a null account hashes to 0.
        return account == null ? 0 : account.hashCode();
    }
}
