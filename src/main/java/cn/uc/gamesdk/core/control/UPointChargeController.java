/*
 * Opens the U-point recharge page. A non-cancelable progress dialog is shown, then a background
 * thread asks the charge service for the page url. The UI thread then either opens that url or
 * shows a retry message, and the dialog is dismissed only inside those UI-thread runnables.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.app.ProgressDialog;
import android.widget.Toast;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.consts.UCLogLevel;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * U点充值等一系列访问
 */
public class UPointChargeController {
	
	private static final String TAG = "UChargeCtrl";
	private static final String UPOINT_H5_RECHARGE_PAGE = "h5Recharge";
	private static final String AUTO_LOGIN_SERVICE = "paycenter.upoint.autoLogin";
	
	/**
	 * 打开U点充值页面
	 * 
	 * @param activity
	 * @param serverId
	 */
	public static void enterUPointChargePage(final Activity activity, final int serverId) {
		
		final ProgressDialog progressDialog = ProgressDialog.show(activity, "", "努力连接中...", true);
		progressDialog.setCancelable(false);
		
		new Thread(new Runnable() {

			@Override
			public void run() {
				
				// 1、首先拿到uPoint充值页面url
				JSONObject data = new JSONObject();
				try {
					JSONObject paramsObject = new JSONObject();
					paramsObject.put("gameId", GlobalVars.gameParam.getGameId());
					paramsObject.put("serverId", serverId);
					paramsObject.put("upayPage", UPOINT_H5_RECHARGE_PAGE);
					
					// The parameters are wrapped under "data", and the auto-login service is named
					// under "service". If building fails, the error is reported and the request is
					// still sent with whatever was already added.
					data.put("data", paramsObject);		// 参数
					data.put("service", AUTO_LOGIN_SERVICE);		// 登陆网关方法名
				} catch(JSONException e) {
					Logger.reportError(TAG, "enterUPointChargePage", "io", "构建U点免充值请求参数错误", e, UCLogLevel.ERROR.ordinal(), "core_3.3.10");
				}
				
				LoginResponse res = ChargeRequester.send(data);
				// Runs on the worker thread; the response is examined here, and every UI change is
				// posted back with runOnUiThread.
				if(res.isSuccess()) {
					Object obj = res.getData();
					if(obj instanceof JSONObject) {
						JSONObject dataObj = (JSONObject) obj;
						
						String uPointUrl = dataObj.optString("url", "");
						
						// 2、检查配置是否为空
						if(StringUtils.isNotEmpty(uPointUrl)) {
							// The url is saved under "uCharge" before the page is opened.
							ChargeRequester.saveUrl("uCharge", uPointUrl);
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.dismiss();
									UrlOpener.open(activity, uPointUrl);
								}
								
							});
						} else {	// 为空，提示稍后重试
							// An empty url in a successful reply is handled like a failed request:
							// the dialog is dismissed and a toast is shown.
							activity.runOnUiThread(new Runnable() {

								@Override
								public void run() {
									progressDialog.dismiss();
									Toast.makeText(GlobalVars.context, "网络繁忙，请稍后重试", Toast.LENGTH_LONG).show();
								}
								
							});
							
						}
					}
					
				} else {
					activity.runOnUiThread(new Runnable() {

						@Override
						public void run() {
							progressDialog.dismiss();
							Toast.makeText(GlobalVars.context, "网络繁忙，请稍后重试", Toast.LENGTH_LONG).show();
						}
						
					});
				}
			}
		}).start();
	}
}
