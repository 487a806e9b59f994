package cn.uc.gamesdk.core.account.init;

import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.global.LoginVo;

/**
 * 登录结果监听，可能在工作线程中调用
 */
public interface LoginResultListener {

    /** 结果码为 1 */
    void onSuccess(LoginResponse response, LoginVo vo);

    /** 其他结果码，包括网络出错 */
    void onError(LoginResponse response, LoginVo vo);
}
