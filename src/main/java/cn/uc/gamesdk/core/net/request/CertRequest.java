/*
 * Parameters for the gateway's certificate lookup, keyed by domain and appId.
 */
package cn.uc.gamesdk.core.net.request;

/**
 * pay.charge.config.getRSACert 的参数：按域名和应用取密钥
 */
public class CertRequest extends RequestParams {

    public void setDomain(String domain) {
        put("domain", domain);
    }

    public void setAppId(String appId) {
        put("appId", appId);
    }
}
