/*
 * Reports the active network through ConnectivityManager. Both methods treat a missing service or
 * no active network as "not connected".
 */
package cn.uc.gamesdk.core.util.net;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * 网络状态
 */
public class NetworkUtils {

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, which is mapped to no network rather than an
        // exception.
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    public static boolean isNetworkConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnected();
    }

    /**
     * @return 当前网络类型的名称（如 WIFI、MOBILE），无网络时为空串
     */
    public static String getNetworkTypeName(Context context) {
        NetworkInfo info = activeNetwork(context);
        // Examples of names are "WIFI" and "MOBILE"; with no active network the result is an empty
        // string.
        return info == null ? "" : info.getTypeName();
    }
}
