package cn.uc.gamesdk.core.model;

/**
 * qq_history表的一条QQ登录记录。对话框使用的别名与表的列对应：
 * ucId = ucid，uid = openid，token = access_token，name = qq_nickname，
 * ucName/boundAccount/account = login_name，flag = status
 */
public class HistoryRecord {

    /** 记录的来源；数据库中的记录为null */
    public enum AccountSource {
        /** SDK本机保存的QQ登录信息 */
        SDK_PREFERENCE
    }

    private long ucid;

    private String openid;

    private String ticket;

    private String accessToken;

    private String qqNickname;

    private String nickname;

    private String loginName;

    private long lastLoginTime;

    private int gameId;

    private String status;

    private String ex;

    private AccountSource source;

    public long getUcid() {
        return ucid;
    }

    public void setUcid(long ucid) {
        this.ucid = ucid;
    }

    public long getUcId() {
        return ucid;
    }

    public String getOpenid() {
        return openid;
    }

    public void setOpenid(String openid) {
        this.openid = openid;
    }

    public String getUid() {
        return openid;
    }

    public void setUid(String uid) {
        this.openid = uid;
    }

    public String getTicket() {
        return ticket;
    }

    public void setTicket(String ticket) {
        this.ticket = ticket;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getToken() {
        return accessToken;
    }

    public void setToken(String token) {
        this.accessToken = token;
    }

    public String getQqNickname() {
        return qqNickname;
    }

    public void setQqNickname(String qqNickname) {
        this.qqNickname = qqNickname;
    }

    public String getName() {
        return qqNickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getLoginName() {
        return loginName;
    }

    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public String getUcName() {
        return loginName;
    }

    public String getBoundAccount() {
        return loginName;
    }

    public void setAccount(String account) {
        this.loginName = account;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public int getGameId() {
        return gameId;
    }

    public void setGameId(int gameId) {
        this.gameId = gameId;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setFlag(String flag) {
        this.status = flag;
    }

    public String getEx() {
        return ex;
    }

    public void setEx(String ex) {
        this.ex = ex;
    }

    public AccountSource getSource() {
        return source;
    }

    public void setSource(AccountSource source) {
        this.source = source;
    }
}
