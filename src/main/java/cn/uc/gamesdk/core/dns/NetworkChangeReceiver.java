/*
 * Registers, at most once, a broadcast receiver on the shared application context that re-resolves
 * all cached domain names whenever connectivity changes and the device is connected. register and
 * unregister are synchronized and both check the static receiver field, so repeated calls do
 * nothing, and unregister must follow register to detach the receiver.
 */
package cn.uc.gamesdk.core.dns;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.net.NetworkUtils;
import cn.uc.gamesdk.global.GlobalVars;

/**
 * 网络变化广播
 * 
 */
public class NetworkChangeReceiver {

	private static final String TAG = "NetworkChangeBroadcast";
	private static ConnectivityReceiver receiver = null;
	public static synchronized void register() {
		if (receiver == null) {
			Logger.debug(TAG, "registerReceiver", "\u6ce8\u518c\u7f51\u7edc\u73af\u5883\u6539\u53d8\u5e7f\u64ad");
			IntentFilter filter = new IntentFilter();
			filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
			receiver = new ConnectivityReceiver();  
			GlobalVars.context.registerReceiver(receiver, filter);
		}
	}
	public static synchronized void unregister() {
		if (receiver != null) {
			Logger.debug(TAG, "registerReceiver", "\u6ce8\u9500\u7f51\u7edc\u73af\u5883\u6539\u53d8\u5e7f\u64ad");
			GlobalVars.context.unregisterReceiver(receiver);
			receiver = null;
		}
	}
	
    private static class ConnectivityReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        	if (StringUtils.isEqual(intent.getAction(), ConnectivityManager.CONNECTIVITY_ACTION)) {
            	Logger.debug(TAG, "receiver", "\u7f51\u7edc\u73af\u5883\u6539\u53d8,\u91cd\u65b0\u53d1\u9001\u8bf7\u6c42,\u5f53\u524d\u7f51\u7edc\uff1a" + NetworkUtils.getNetworkTypeName(GlobalVars.context));
            	// The refresh runs on a new thread because DomainResolver.resolveDomain blocks on
            	// a latch until the lookups end, which must not happen on the thread that delivers
            	// broadcasts; with no connection nothing is sent.
            	if (NetworkUtils.isNetworkConnected(GlobalVars.context)) {
            		new Thread(new Runnable() {
						@Override
						public void run() {
		            		DomainResolver.refreshDomains();
						}
					}).start();
            	}
            }
        }
    }

}
