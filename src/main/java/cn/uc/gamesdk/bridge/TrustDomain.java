/*
 * Decides whether a URL may be opened by checking its host against a shared, editable list of
 * domains. The list is a CopyOnWriteArrayList, so it can be changed while another thread iterates
 * it.
 */
package cn.uc.gamesdk.bridge;

import android.net.Uri;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * 可信域名：只有这些域名下的页面才能打开
 */
public class TrustDomain {

    /** 可信域名列表（设置项），默认只有SDK自己的域名 */
    public static final List<String> domains = new CopyOnWriteArrayList<String>(new String[] { "sdk.example" });

    /**
     * @param url       要打开的地址，只接受 http 和 https
     * @param exactHost true 时主机名须与列表中的域名完全相同；false 时其子域名也可信
     * @return 地址的主机是否属于可信域名
     */
    public static boolean isUrlFromTrustDomain(String url, boolean exactHost) {
        if (url == null) {
            return false;
        }
        Uri uri = Uri.parse(url.trim());
        String scheme = uri.getScheme();
        String host = uri.getHost();
        // Rejects URLs without a host and any scheme but http or https in any case; "sdk.example"
        // with no scheme has no host and fails.
        if (host == null || !("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme))) {
            return false;
        }
        host = host.toLowerCase();
        for (String domain : domains) {
            domain = domain.toLowerCase();
            // Both sides are lowercased first. With exactHost false "a.sdk.example" passes, but
            // "xsdk.example" does not, because the leading dot is required.
            if (host.equals(domain) || (!exactHost && host.endsWith("." + domain))) {
                return true;
            }
        }
        return false;
    }
}
