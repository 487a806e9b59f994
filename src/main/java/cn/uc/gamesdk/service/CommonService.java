package cn.uc.gamesdk.service;

import android.os.Bundle;

/**
 * SDK 公共服务的状态
 */
public class CommonService {

    /** 当前原生页面的来源信息，SDK 退出时清空 */
    public static Bundle currentNativeSourcePageInfo;
}
