/*
 * Wipes the password, token and ticket from the current login object and leaves the account. With
 * no current login it does nothing.
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 登录结束、SDK 退出时的清理
 */
public class SessionCleaner {

    /**
     * 清掉内存中这次登录用过的密码、令牌和票据；账号留给之后的存储使用
     */
    public static void clear() {
        LoginVo vo = GlobalVars.curLoginVo;
        if (vo != null) {
            vo.setPassword(null);
            vo.setToken(null);
            vo.setTicket(null);
        }
    }
}
