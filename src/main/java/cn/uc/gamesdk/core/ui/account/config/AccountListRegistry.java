/*
 * A process-wide, thread-safe table of account settings keyed by account type; configs refers to
 * the same map.
 */
package cn.uc.gamesdk.core.ui.account.config;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * 第三方账号设置，按账号类型存放
 */
public class AccountListRegistry {

    public static final Map<String, AccountListSettings> settings = new ConcurrentHashMap<String, AccountListSettings>();

    /** 与 settings 是同一个表 */
    public static final Map<String, AccountListSettings> configs = settings;

    public static AccountListSettings get(String key) {
        // Returns null for an unknown key. A null key throws, because ConcurrentHashMap rejects
        // it.
        return settings.get(key);
    }
}
