/*
 * Drives QQ login. It shows the QQ dialog or opens an H5 login page, sends the resulting token to
 * the login service, and on success either finishes the session or routes to the screen for
 * setting a UC name and password. The chosen account settings and login type are kept in static
 * fields, so retryLogin can reopen the H5 page after a failure. Progress display is always changed
 * through mainHandler on the main looper, while the login outcome arrives through the shared
 * loginCallback.
 */
package cn.uc.gamesdk.core.control;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.uc.gamesdk.bridge.TrustDomain;
import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.activity.SdkActivityRouter;
import cn.uc.gamesdk.core.common.MessageToaster;
import cn.uc.gamesdk.core.callback.SessionEnder;
import cn.uc.gamesdk.core.rex.RexResourceController;
import cn.uc.gamesdk.core.rex.SdkModuleStopper;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.ui.LoginErrorNotifier;
import cn.uc.gamesdk.core.ui.ProgressIndicator;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.ui.account.config.AccountListRegistry;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
import cn.uc.gamesdk.core.ui.account.login.LoginWidgetState;
import cn.uc.gamesdk.core.account.init.InitLoginInfoLayoutController;
import cn.uc.gamesdk.core.account.init.LoginExecutor;
import cn.uc.gamesdk.core.account.init.LoginResultListener;
import cn.uc.gamesdk.core.qqlogin.dialog.QqLoginDialog;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.service.CommonService;

import java.util.Iterator;

/** 第三方登录逻辑处理控制器 */
public class ThirdPartyLoginController {
	private static final String TAG = "ThirdPartyLoginCtrl";
	protected Activity activity;

	public static final int MSG_SHOW_PROGRESS = 1;
	public static final int MSG_HIDE_PROGRESS = 2;

	/**
	 * Holds the last account settings given to startQqLogin, jumpToH5Login or loginWithQqToken;
	 * retryLogin reuses it together with loginType.
	 */
	private static AccountListSettings thirdPartyInfo = null;
	public static int loginType = 3;

	/**
	 * Handles MSG_SHOW_PROGRESS and MSG_HIDE_PROGRESS on the main thread, so any thread can toggle
	 * the indicator by message; hiding also releases it.
	 */
	private static final Handler mainHandler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
			switch(msg.what){
			case MSG_SHOW_PROGRESS:
				ProgressIndicator.show(GlobalVars.context);
				break;
			case MSG_HIDE_PROGRESS:
				ProgressIndicator.dismiss();
				ProgressIndicator.release();
				break;
			}
			return false;
		}
	});
	
	/** qq登录回调接口 */
	private static final LoginResultListener loginCallback = new LoginResultListener() {

		@Override
		public void onSuccess(final LoginResponse response, final LoginVo vo) {
			switch (response.getCode()) {
			// Success closes all SDK activities and hides progress. It then either defers to the
			// init-login-info screen through the global handler, or clears the widget state and
			// finishes the login.
			case LoginResponse.CODE_SUCCESS:
				// 执行成功
				SdkActivityRouter.getInstance().closeAll();
				mainHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				// 需要初始化UC用户名及密码
				if (InitLoginInfoLayoutController.isNeedToPop(response)) {
					GlobalVars.globalHandler.post(new Runnable() {
						@Override
						public void run() {
							enterInitLoginInfoWidget(response, vo);
						}
					});
				} else {
					LoginWidgetState.clear();
					// 登录成功处理
					handleLoginResult(response, vo);
				}
				break;
			// Any other code counts as a failed login: progress is hidden and the server message
			// is shown, with no retry.
			default:
				mainHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
				// 3、提示错误信息
				MessageToaster.show(response.getMessage());
				break;
			}
		}

		@Override
		public void onError(final LoginResponse response, LoginVo vo) {
			Logger.debug(TAG, "setLoginButtonClickListener", "登录调用失败, onError，response = " + (response != null ? response.toLogString() : "response == null"));
			// The toast and retry are posted to the main handler so they run on the main thread. A
			// null response shows a generic message.
			mainHandler.sendEmptyMessage(MSG_HIDE_PROGRESS);
			// 3、提示错误信息
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					if (response != null) {
						MessageToaster.show(response.getMessage());
					} else {
						MessageToaster.show("服务器没响应");
					}
					retryLogin();
				}
			});
		}

	};

	/**
	 * 根据accountType，从第三方账号配置集合中获取配置信息
	 * 
	 * @param accountTypeName
	 *            小写的accountType
	 * @return AccountListSettings 第三方账号设置
	 */
	public static AccountListSettings getThirdPartyInfo(String accountTypeName) {
		try {
			if (StringUtils.isNotEmpty(accountTypeName)) {
				String key;
				for (Iterator<String> it = AccountListRegistry.settings.keySet()
						.iterator(); it.hasNext();) {
					key = it.next();
					// Only the registry key is lowercased, so the argument must already be
					// lowercase: key "QQ" matches "qq", but argument "QQ" matches nothing. No
					// match, an empty argument or any exception gives null.
					if (key.toLowerCase().equals(accountTypeName)) {
						return AccountListRegistry.get(key);
					}
				}
			}

			return null;
		} catch (Exception e) {
			Logger.warn(TAG, "getThirdPartyInfoBySource",
					"获取 " + accountTypeName + " 配置失败：" + e.getMessage());
			return null;
		}
	}

	/** QQ登录失败后重试 */
	public static void retryLogin() {
		// Goes to the H5 page even when the failed attempt came from the QQ dialog.
		jumpToH5Login(thirdPartyInfo, loginType);
	}

	/**
	 * 显示QQ窗口登录
	 * 
	 * @param activity
	 * @param account
	 * @param loginType
	 */
	public static void startQqLogin(Activity activity,
			AccountListSettings account, int loginType,Callback<Integer> dismissCallback) {
		thirdPartyInfo = account;
		ThirdPartyLoginController.loginType = loginType;

		// The dialog is shown only when the account type is "qq" in any case; for other types only
		// the stored state changes.
		if (thirdPartyInfo.getAccountType().toLowerCase()
				.equals("qq")) {
			new QqLoginDialog.QqLoginController(activity)
			.setDismissCallback(dismissCallback)
			.withConfig(thirdPartyInfo)
			.buildDialog()
			.show();
		}

	}

	/**
	 * 跳转至H5端实现登录。
	 * 
	 * @param account
	 *            第三方账号设置
	 * @param from
	 *            登录类型
	 */
	public static void jumpToH5Login(AccountListSettings account, int from) {
		thirdPartyInfo = account;
		// Stored for retryLogin. The H5 page then opens only for a non-null account whose url lies
		// in a trust domain; otherwise the widget flag is cleared and a toast says QQ login is
		// unavailable.
		loginType = from;
		// 进入H5页面
		if (account != null && TrustDomain.isUrlFromTrustDomain(
				ThirdPartyLoginController.thirdPartyInfo.getUrl(), false)) {
			GlobalVars.isJumpToH5FromWidget = true;
			LoginErrorNotifier.openLoginPage(thirdPartyInfo);
		} else {
			GlobalVars.isJumpToH5FromWidget = false;
			MessageToaster.show("QQ登录暂时不可用");
		}
	}

	/**
	 * 第三方登录成功后，生成session，并跳转至SDK
	 * 
	 */
	public static void loginWithQqToken(AccountListSettings account, String token, boolean isError) {
		thirdPartyInfo = account;
		String accountType = null;
		if (account == null) {
			accountType = null;
		} else {
			accountType = account.getAccountType();
		}
		
		// Only QQ accounts, compared ignoring case, go on to the token login; for other types the
		// account is stored and nothing else happens.
		if (StringUtils.isNotEmpty(accountType) && accountType.equalsIgnoreCase("qq")) {
			loginWithToken(token, isError);
		}
	}

	/**
	 * 把生成好的QQToken传送到SDK服务器，请求获取session，同时，跳转至SDK页面
	 */
	public static void loginWithToken(String token, boolean isError) {
		if (StringUtils.isNotEmpty(token)) {
			// 1、调用登录逻辑
			if (isError) {
				// 去掉没必要展示的页面
				LoginWidgetState.clear();
				// When isError is set, widget state and open SDK activities are cleared before
				// logging in.
				SdkActivityRouter.getInstance().closeAll();
			}
			// Progress is shown before the request, and every loginCallback path hides it again.
			mainHandler.sendEmptyMessage(MSG_SHOW_PROGRESS);

			LoginVo vo = new LoginVo();
			vo.setToken(token);
			// The token is the only field taken from the caller; account type, ticket and security
			// type are fixed for this path.
			vo.setAccountType(301);
			vo.setTicket("");
			vo.setSecurityType(0);

			LoginExecutor.login(vo, loginCallback);

		} else {
			// 2、提示QQ授权失败
			MessageToaster.show("授权失败");

			// An empty token is treated as an authorization failure and falls back to the H5 login
			// page.
			retryLogin();
		}
	}
	

	/**
	 * 成功登录后，处理用户请求。
	 * 
	 * @param response
	 * @param vo
	 */
	private static void handleLoginResult(LoginResponse response, LoginVo vo) {
		boolean gameOpen = response.isGameOpen();
		boolean alpha = response.isAlpha();
		// An open game in alpha shows the alpha code page, and a game that is not open shows the
		// not-open page whatever alpha is; both set isAlphaOrNotOpen. Only an open, non-alpha game
		// completes the login.
		if (gameOpen && alpha) {
			GlobalVars.isAlphaOrNotOpen = true;
			LoginErrorNotifier.showPage("alpha_code");
		} else if (!gameOpen) {
			GlobalVars.isAlphaOrNotOpen = true;
			LoginErrorNotifier.showPage("game_not_open");
		} else {
			
			// 登录成功回调并登录
			SessionEnder.send(0, response.getMessage());
			// 登录成功回收
			SessionEnder.send(-600, "登录退出");
			// Code 0 with the server message and then -600 have been delivered. The session is
			// ended, then the SDK state is reset and marked hidden.
			SessionEnder.end();

			SessionCleaner.clear();
			CommonService.currentNativeSourcePageInfo = null;
			
			// sdk已经退出
			GlobalVars.isSdkShowing = false;
			
			// rex组件清理
			SdkModuleStopper.stop();
			
			RexResourceController.startAssetsCopy();
		}
	}
	
	/**
	 * 进入初始化UC账户名及密码界面
	 **/
	private static void enterInitLoginInfoWidget(final LoginResponse response,
			LoginVo vo) {
		// Without the login widget the screen is never entered, and only a warning is logged.
		if (GlobalVars.isUsingLoginWidget) {
			// 需要提供response及vo
			InitLoginInfoLayoutController.setLoginResponse(response);
			InitLoginInfoLayoutController.setLoginVo(vo);
			InitLoginInfoLayoutController
					.setCallback(new LoginResultListener() {
						@Override
						public void onSuccess(LoginResponse result, LoginVo loginVo) {
							// 使用进入界面前的response
							LoginWidgetState.clear();
							// Uses the response captured before the screen opened, not the one
							// passed to this callback.
							handleLoginResult(response, loginVo);
						}

						@Override
						public void onError(LoginResponse result,
								LoginVo loginVo) {
						}
					});

			Logger.debug(TAG, "enterInitLoginInfoWidget",
			"登录进入“简版”初始化UC用户名及密码的界面");
			Bundle b = new Bundle();
			b.putString("from", "core");
			b.putInt("activity_work_type", SdkActivityRouter.WORK_TYPE_LOGIN);
			b.putInt("login_view_type", SdkActivityRouter.VIEW_INIT_LOGIN_INFO);
			Intent nativeIntent = new Intent();
			nativeIntent.putExtra("data", b);
			nativeIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK+Intent.FLAG_ACTIVITY_SINGLE_TOP );
			Bundle intentBundle = new Bundle();
			intentBundle.putParcelable("intent", nativeIntent);
			// 暂存nativeIntent
			SdkActivityRouter.getInstance().push(intentBundle);
			// 改变登录控件的状态
			LoginWidgetState.setState(false);
			// 通知进入“简版”界面
			if (!SdkActivityRouter.getInstance().isActive()) {
				// If the activity router is not active, the SDK listener receives code 0 with the
				// stored intent so it can start the screen; otherwise the screen bundle is pushed
				// directly.
				CoreDispatcher.getInstance().getSdkCallbackListener().callback(
						0, intentBundle);
			} else {
				// 如果在简版界面，需要重新推下“初始化UC名称及密码”界面
				SdkActivityRouter.getInstance().push(b);
			}
		} else {
			Logger.warn(TAG, "enterInitLoginInfoWidget", "当前为非登录控件登录状态，不能进入初始化用户名及密码的页面");
		}
	}
	
}
