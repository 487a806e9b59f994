/*
 * Shows a dialog for logging in with a saved QQ account and drives the login it starts. A static
 * controller builds the dialog once and fills it with this game's QQ history records plus any QQ
 * credentials stored for the current user. It then shows either an account list or an
 * empty-history view. Button events go to the controller's pending callback, which opens the
 * history picker, starts a login, switches account or opens a configured URL. Login results are
 * posted to the global handler; on success the record is saved and the dialog dismissed. The
 * static state must be set before each dismiss, because the dismiss listener reads it to choose
 * what to report.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.CoreDispatcher;
import cn.uc.gamesdk.core.control.SessionCleaner;
import cn.uc.gamesdk.core.control.ThirdPartyLoginController;
import cn.uc.gamesdk.core.rex.RexResourceController;
import cn.uc.gamesdk.core.rex.SdkModuleStopper;
import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.account.dao.QqHistoryDao;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.common.MessageToaster;
import cn.uc.gamesdk.core.callback.SessionEnder;
import cn.uc.gamesdk.core.activity.SdkActivityRouter;
import cn.uc.gamesdk.core.ui.LoginErrorNotifier;
import cn.uc.gamesdk.core.ui.ProgressIndicator;
import cn.uc.gamesdk.core.ui.account.login.LoginWidgetState;
import cn.uc.gamesdk.core.account.init.InitLoginInfoLayoutController;
import cn.uc.gamesdk.core.account.init.LoginExecutor;
import cn.uc.gamesdk.core.account.init.LoginResultListener;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.ui.account.config.AccountListRegistry;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
import cn.uc.gamesdk.core.ui.login.layout.Alignment;
import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.user.CurrentUser;
import cn.uc.gamesdk.core.util.ResolutionUtil;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.UrlOpener;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;
import cn.uc.gamesdk.service.CommonService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONException;

/**
 * QQ登录对话框
 */
public class QqLoginDialog extends Dialog {

	/**
	 * 返回操作
	 */
	public static final int		ACTION_CANCEL			= 0x00;
	/**
	 * 登录成功
	 */
	public static final int		ACTION_LOGIN_OK			= 0x01;
	/**
	 * 换账号操作
	 */
	public static final int		ACTION_SWITCH			= 0x02;
	/**
	 * 添加QQ账号操作
	 */
	public static final int		ACTION_ADD_ACCOUNT		= 0x03;
	/**
	 * 重试登录
	 */
	public static final int		ACTION_RETRY			= 0x04;
	/**
	 * 显示绑定的账号历史列表
	 */
	public static final int		ACTION_SHOW_HISTORY		= 0x05;
	/**
	 * QQ登录的账号列表
	 */
	public static final int		ACTION_SHOW_LIST		= 0x04;
	/**
	 * Log tag passed to every Logger call in this class and its nested controller.
	 */
	private static String		TAG						= "QqLoginDialogCtrl";
	/**
	 * Set from the "qq" account-list config in buildDialog: type 1 gives true, any other type
	 * false. Both layout builders read it; when false they make the dialog 40 units taller, change
	 * the add-button text and show the subtitle hint.
	 */
	public static Boolean		isAccountListMode		= true;
	/**
	 * URL from the same "qq" config; actions 3 and 5 open it only when StringUtils.isValidUrl
	 * accepts it, otherwise a toast is shown.
	 */
	public static String		openUrl					= null;

	/**
	 * Account used by loginWithSelectedAccount, by the history picker to mark the current row and
	 * by the failure dialog; it stays null until setSelectedAccount runs, which buildDialog does
	 * only for a non-empty list.
	 */
	public HistoryRecord		selectedAccount;
	/**
	 * 回调函数
	 */
	public Callback<Integer>	callback;

	/**
	 * Builds a title-less window with a nine-patch background, sized 460 by 365 scaled to the
	 * screen; the callback is the controller's pending callback that receives the view's button
	 * actions.
	 */
	public QqLoginDialog(Activity activity, Callback<Integer> callback) {
		super(activity);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置背景及大小
		this.getWindow().setBackgroundDrawable(
				DrawableLoader.load(activity, "bg.9.png"));
		WindowManager.LayoutParams params = this.getWindow().getAttributes();
		params.width = ResolutionUtil
				.scaleToScreen(460);
		params.height = ResolutionUtil
				.scaleToScreen(365);
		// Clearing the flags removes every window flag the dialog theme had set before the
		// attributes are written back.
		params.flags = 0;
		getWindow().setAttributes(params);
		// Back dismisses the dialog but an outside touch does not; a back dismissal is reported
		// with whatever state the controller holds, normally ACTION_CANCEL.
		this.setCancelable(true);
		this.setCanceledOnTouchOutside(false);
		this.callback = callback;
	}

	/**
	 * 获取选中的账号
	 * 
	 * @return
	 */
	public HistoryRecord getSelectedAccount() {
		return selectedAccount;
	}

	/**
	 * 处理按钮事件
	 * 
	 * @param type
	 */
	public void handleAction(int type) {
		// Forwards to the controller's static list view, which buildDialog assigns only when the
		// account list is non-empty.
		QqLoginController.accountListView.handleAction(type);
	}

	/**
	 * 设置选中的账号
	 * 
	 * @param account
	 */
	public void setSelectedAccount(HistoryRecord account) {
		this.selectedAccount = account;
		// Also pushes the choice to the list view so the shown row matches the stored selection.
		QqLoginController.accountListView.setSelectedAccount(account);
	}

	/**
	 * 设置账号列表
	 * 
	 * @param accounts
	 */
	public void setAccountList(ArrayList<HistoryRecord> accounts) {
		// Writes the controller's static list, the same object the history picker and buildDialog
		// use.
		QqLoginController.accounts = accounts;
	}

	/**
	 * 获取账号列表
	 * 
	 * @return
	 */
	public ArrayList<HistoryRecord> getAccountList() {
		return QqLoginController.accounts;
	}

	/**
	 * 回调函数
	 * 
	 * @return
	 */
	public Callback<Integer> getCallback() {
		return callback;
	}

	/**
	 * QQ登录对话框控制器
	 */
	public static class QqLoginController {
		/**
		 * 对话框消失时的状态
		 */
		public static int								state					= ACTION_CANCEL;
		public static Boolean							isShowing				= false;
		/**
		 * Receives ACTION_CANCEL, ACTION_LOGIN_OK or ACTION_ADD_ACCOUNT from the dismiss listener
		 * and is also handed to the login failure dialog. The listener calls it directly, so
		 * setDismissCallback has to run before the dialog is dismissed.
		 */
		private static Callback<Integer>				dismissCallback;
		/**
		 * 账号列表界面
		 */
		private static AccountListView					accountListView			= null;
		/**
		 * 账号列表
		 */
		private static ArrayList<HistoryRecord>	accounts				= null;

		/**
		 * 对话框
		 */
		private static QqLoginDialog					dialog					= null;
		/**
		 * 操作回调接口
		 */
		private Callback<Integer>						pendingCallback			= null;

		/**
		 * Context for the dialog, the history picker, the failure dialog and URL opening.
		 */
		private Activity								activity;

		/**
		 * 构造函数
		 * 
		 * @param activity
		 */
		public QqLoginController(Activity activity) {
			// Dropping the cached dialog makes the next buildDialog create a new one and reload
			// the account list.
			this.activity = activity;
			dialog = null;
			state = ACTION_CANCEL;
		}

		/**
		 * 获取对话框
		 * 
		 * @return
		 */
		public static QqLoginDialog getDialog() {
			// Besides returning the cached dialog, resets the state to ACTION_CANCEL, so a later
			// dismissal is reported as a cancel unless the state is set again.
			state = ACTION_CANCEL;
			return dialog;
		}

		/**
		 * 设置配置信息
		 * 
		 * @param config
		 * @return
		 */
		public QqLoginController withConfig(AccountListSettings config) {
			return this;
		}

		/**
		 * 设置回调接口
		 * 
		 * @param callback
		 * @return
		 */
		public QqLoginController setCallback(Callback<Integer> callback) {
			// A callback set here before buildDialog is kept by initDismissListener, and the
			// default action handler is then not installed.
			this.pendingCallback = callback;
			return this;
		}

		/**
		 * 设置账号列表
		 * 
		 * @param accounts
		 * @return
		 */
		public QqLoginController setAccounts(ArrayList<HistoryRecord> accounts) {
			QqLoginController.accounts = accounts;
			return this;
		}

		/**
		 * 显示对话框
		 * 
		 * @param mode
		 */
		public void showDialog(int mode) {
			// buildDialog reuses the cached dialog if one exists, so repeated calls show the same
			// instance until the dismiss listener clears it.
			this.buildDialog().show();
		}

		/**
		 * 设置对话框消失回调
		 * 
		 * @param callback
		 */
		public QqLoginController setDismissCallback(Callback<Integer> callback) {
			// Static, so the last controller to set it decides who hears every dismissal.
			dismissCallback = callback;
			return this;
		}

		/**
		 * 初始化弹出历史列表事件点击
		 */
		private void showAccountHistory(final Activity activity) {
			// Opens the history picker over the shared list. Its result either selects a record,
			// swaps in the empty-history view (result 4) or reopens the picker (result 5). After
			// any result the QQ dialog is shown again.
			QqLoginHistoryDialogCtrl dialogCtrl = new QqLoginHistoryDialogCtrl(
					activity, new Callback<Integer>() {

						@Override
						public void onEvent(Integer type, Object object) {
							Logger.debug(TAG, "openQqHistory", "callback " + type);
							switch (type) {
								case QqLoginHistoryDialogCtrl.RESULT_SELECT:
									// The picked record becomes the selected account and the list
									// view is updated through setSelectedAccount.
									dialog.setSelectedAccount((HistoryRecord) object);
									// 登录按钮事件重新设置
									QqLoginController.state = ACTION_CANCEL;
									break;
								case 4:
									// The content view is replaced, but the cached dialog and its
									// dismiss listener stay the same.
									QqLoginViewConfig layout = (QqLoginViewConfig) createEmptyLayout();
									EmptyHistoryView view = new EmptyHistoryView(
											dialog, layout);
									dialog.setContentView(view);
									QqLoginController.state = ACTION_CANCEL;
									break;
								case 5:
									// Opens a fresh picker with the same activity; the current
									// callback still falls through to show the dialog.
									showAccountHistory(activity);
									break;
								default:
									break;
							}
							// Runs for every result, including unknown ones, so the QQ dialog
							// always reappears.
							dialog.show();
						}
					});
			// The picker gets the same list object, so its changes to the list are seen here too.
			dialogCtrl.setAccounts(QqLoginController.accounts);
			// Expects a selected account. buildDialog selects entry 0 only when the list is
			// non-empty. show marks the row whose UC id matches.
			dialogCtrl.show("" + dialog.getSelectedAccount().getUcId());
		}

		/**
		 * 处理登录结果
		 * 
		 * @param res
		 * @param vo
		 */
		private void processLoginFinished(LoginResponse res, LoginVo vo) {
			// Runs on the global handler's thread after the progress indicator is closed; a null
			// response does nothing at all.
			Logger.debug(TAG, "processLoginFinished", "respone code="
					+ (res != null ? res.getCode() : "null"));
			if (res != null) {
				if (res.isSuccess()) {
					try {
						// History is saved first, then the state is set to ACTION_LOGIN_OK before
						// dismiss, so the dismiss listener clears the cached dialog and reports
						// login success.
						updateQqHistory(res, vo);
						QqLoginController.state = ACTION_LOGIN_OK;
						dialog.dismiss();
						// isNeedToPop decides between the username/password set-up screen and the
						// open/alpha checks; the set-up screen runs the same checks later from its
						// success callback.
						if (InitLoginInfoLayoutController.isNeedToPop(res)) {
							enterInitLoginWidget(res, vo);
						} else {
							handleLoginDenied(res, vo);
						}
					} catch (Exception e) {
						// Any exception here, including JSONException from handleLoginDenied, is
						// only reported; the dialog may already be dismissed at this point.
						Logger.report(TAG, "processLoginFinished", "json", "",
								null, 62, "core_3.3.10");
					}
				} else { // 登录失败
					// A failed response with an empty message falls back to the generic failure
					// text.
					MessageToaster
							.show(StringUtils.isNotEmpty(res.getMessage()) ? res
									.getMessage() : "登录调用失败!");
				}
			}
		}

		/**
		 * 处理登录事件：对内测/未开放的处理
		 * 
		 * @param res
		 * @param vo
		 * @throws JSONException
		 */
		private static void handleLoginDenied(LoginResponse res, LoginVo vo)
				throws JSONException {
			// Three outcomes: an open game with isAlpha 1 shows the alpha page, a closed game
			// shows the not-open page, and anything else ends the session. Example: open true with
			// isAlpha 0 (optInt gives 0 when the key is missing) takes the third branch.
			boolean gameOpen = res.getGameInfo().open;
			int isAlpha = res.getData().optInt(
					"isAlpha");
			if (gameOpen && isAlpha == 1) { // 内测
				GlobalVars.isAlphaOrNotOpen = true;
				LoginErrorNotifier.showPage("alpha_code");
			} else if (!gameOpen) { // 游戏未对外公开
				GlobalVars.isAlphaOrNotOpen = true;
				LoginErrorNotifier.showPage("game_not_open");
			} else {
				// Account type 301 is the QQ login built in loginWithSelectedAccount; for it the
				// server message is sent with code 0 before the -600 exit event, which is sent in
				// every case.
				if (vo != null && vo.getAccountType() == 301) {
					SessionEnder.send(0, res.getMessage());
				}
				SessionEnder.send(-600,
						"登录退出");
				SessionEnder.end();
				// Cleanup runs on a new thread after the session-end events have been sent.
				new Thread(new Runnable() {

					@Override
					public void run() {
						SessionCleaner.clear();
						CommonService.currentNativeSourcePageInfo = null;
						GlobalVars.isSdkShowing = false;
						SdkModuleStopper.stop();
						RexResourceController.startAssetsCopy();
					}
				}).start();
			}
		}

		/**
		 * 进入初始化用户名、密码的界面
		 */
		private static void enterInitLoginWidget(final LoginResponse response,
				LoginVo vo) {
			// The set-up screen is only entered while the login widget is in use; otherwise a
			// warning is logged and nothing else happens.
			if (GlobalVars.isUsingLoginWidget) {
				// Response, login data and listener are stored before the screen is launched.
				// onError is empty, and onSuccess runs the open/alpha checks with the captured
				// first response, not the one it receives.
				InitLoginInfoLayoutController.setLoginResponse(response);
				InitLoginInfoLayoutController.setLoginVo(vo);
				InitLoginInfoLayoutController
						.setCallback(new LoginResultListener() {

							@Override
							public void onError(LoginResponse response, LoginVo vo) {
							}

							@Override
							public void onSuccess(LoginResponse res, LoginVo vo) {
								try {
									QqLoginController.handleLoginDenied(
											response, vo);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						});
				Logger.debug(TAG, "enterInitLoginInfoWidget",
						"登录进入“简版”初始化UC用户名及密码的界面");
				// rootBundle names the target screen: source "core", login work type and the
				// init-login-info view type.
				Bundle rootBundle = new Bundle();
				rootBundle.putString("from", "core");
				rootBundle.putInt("activity_work_type", SdkActivityRouter.WORK_TYPE_LOGIN);
				rootBundle
						.putInt("login_view_type", SdkActivityRouter.VIEW_INIT_LOGIN_INFO);
				// The intent wraps rootBundle and is itself wrapped in intentBundle under the key
				// "intent".
				Intent i = new Intent();
				i.putExtra("data", rootBundle);
				i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
						| Intent.FLAG_ACTIVITY_SINGLE_TOP);
				// intent传递intent
				Bundle intentBundle = new Bundle();
				intentBundle.putParcelable("intent", i);
				// intentBundle is always dispatched first. Then rootBundle goes to the router if
				// it is attached; otherwise intentBundle goes to the SDK callback listener with
				// code 0.
				SdkActivityRouter.getInstance().dispatch(intentBundle);
				LoginWidgetState.setActive(false);
				if (SdkActivityRouter
						.getInstance().isAttached()) {
					SdkActivityRouter.getInstance()
							.dispatch(rootBundle);
				} else {
					CoreDispatcher
							.getInstance()
							.getSdkCallbackListener()
							.callback(0,
									intentBundle);
				}
			} else {
				Logger.warn(
						TAG,
						"enterInitLoginInfoWidget",
						"当前为非登录控件登录状态，不能进入初始化用户名及密码的页面");
			}
		}

		/**
		 * 把账号保存到QQ登录历史记录中
		 */
		private static void updateQqHistory(LoginResponse res, LoginVo vo) {

			// With a null response or login data nothing is saved, but the preference flag below
			// is still reset.
			if (res != null && vo != null) {
				try {
					HistoryRecord ac = HistoryRecord.fromResponse(res);
					boolean saved;
					QqHistoryDao dao = AccountRepository
							.getQqHistoryDao();
					// Type 0 is the username/password login chosen when a bound account has a
					// stored password; any other type is stored as a QQ record with the token from
					// the login data and flag "A".
					if (vo.getAccountType() == 0) { // U登录
						saved = dao.updateAll(ac);
					} else { // QQ登录
						ac.setToken(vo.getToken());
						ac.setFlag("A");
						saved = dao.upsertBoth(ac);
					}
					if (saved) {
						Logger.debug(TAG, "updateQqLoginToQqHistory",
								"更新记录到qq_history时成功");
					} else {
						Logger.debug(TAG, "updateQqLoginToQqHistory",
								"更新记录到qq_history时失败");
					}

				} catch (Exception e) {
					// Errors are logged and swallowed, so processLoginFinished still sets the
					// state and dismisses the dialog.
					Logger.error(TAG, "updateQqLoginToQqHistory",
							"更新qq_history时出错:" + e.getMessage(), e);
				}
			}
			// Reset on every path, so the flag set by loginWithSelectedAccount lasts only for one
			// login.
			GlobalVars.isQqLoginFromPreference = false;
		}

		/**
		 * 加载保存的QQ信息，显示在历史记录里
		 */
		private static void loadPreferenceAccount() {
			// Adds a record only when both uid and token are non-empty; the nickname may be empty.
			// The SDK_PREFERENCE source makes loginWithSelectedAccount set
			// isQqLoginFromPreference.
			String uid = CurrentUser.getQqUid();
			String token = CurrentUser.getQqToken();
			String nickname = CurrentUser.getQqNickname();
			if (StringUtils.isNotEmpty(uid)
					&& StringUtils.isNotEmpty(token)) {
				HistoryRecord ac = new HistoryRecord();
				ac.setToken(token);
				ac.setUid(uid);
				ac.setNickname(nickname);
				ac.setSource(HistoryRecord.AccountSource.SDK_PREFERENCE);
				// A missing list is created, so the record is kept even with no history.
				if (accounts == null) { // 账号列表不存在
					accounts = new ArrayList<HistoryRecord>();
				}
				accounts.add(ac);
			}
		}

		/**
		 * 初始化操作回调接口
		 */
		private void initDismissListener() {
			// Installs the default action handler only when no callback was set. Action codes: 0
			// opens history, 1 logs in, 2 and 4 switch account, 3 and 5 open the configured URL.
			if (this.pendingCallback == null) {
				this.pendingCallback = new Callback<Integer>() {

					@Override
					public void onEvent(Integer action, Object object) {
						Logger.debug(TAG, "setListener", "do something:" + action);
						switch (action) {
							case 0: // 显示历史
								showAccountHistory(activity);
								break;
							case 1: // QQ登录
								loginWithSelectedAccount();
								break;
							case 2:
							case 4:
								// ACTION_SWITCH has no case in the dismiss listener, so
								// dismissCallback is not called and the cached dialog is kept
								// while retryLogin starts a new login.
								QqLoginController.state = ACTION_SWITCH;
								dialog.dismiss();
								ThirdPartyLoginController
										.retryLogin();
								break;
							case 3:
							case 5: // 打开配置的地址
								// The dialog stays open; only the state is reset before the URL is
								// opened or the toast shown.
								QqLoginController.state = ACTION_CANCEL;
								if (StringUtils
										.isValidUrl(openUrl)) {
									UrlOpener.open(activity, openUrl);
								} else {
									MessageToaster.show("打开地址不合法");
								}
								break;
							default:
								break;
						}
					}
				};
			}
		}

		/**
		 * 账号登录
		 */
		private void loginWithSelectedAccount() {
			// With no selected account the call does nothing and no progress indicator appears.
			HistoryRecord ac = dialog.getSelectedAccount();
			if (ac != null) {
				if (ac.getSource() == HistoryRecord.AccountSource.SDK_PREFERENCE) {
					GlobalVars.isQqLoginFromPreference = true;
				}
				// The indicator is closed by loginListener on both the success and error paths.
				ProgressIndicator.show(
						GlobalVars.context);
				LoginVo vo = new LoginVo();
				// Defaults to a QQ login (type 301) carrying the record's ticket and token.
				vo.setAccountType(301);
				vo.setTicket(ac.getTicket());
				vo.setToken(ac.getToken());
				String uid = ac.getBoundAccount();
				// If the record is bound to an account whose stored password is non-empty, the
				// login becomes a type 0 password login and ticket and token are blanked. Example:
				// bound account found with a password gives type 0; no password or no stored
				// account keeps 301.
				if (StringUtils.isNotEmpty(uid)) { // 绑定了U账号
					GameRecord info = AccountRepository
							.getAccountDao().findAccount(uid);
					if (info != null && StringUtils.isNotEmpty(info.getPassword())) {
						GlobalVars.isQqLoginFromPreference = false;
						vo.setAccountType(0);
						vo.setAccount(uid);
						vo.setPassword(info.getPassword());
						vo.setSecurityType(1);
						vo.setAutoLogin(false);
						vo.setRememberPwd(true);
						vo.setTicket("");
						vo.setToken("");
					}
				}
				// The result arrives later through loginListener; nothing here waits for it.
				LoginExecutor.login(vo, loginListener);
			}
		}

		/**
		 * Used for error code 150: the failure dialog shares dismissCallback, and ACTION_SWITCH
		 * before dismiss keeps the listener from reporting or clearing the cached dialog.
		 */
		private void showConfirmDialog() {
			QqLoginFailDialog dialog = new QqLoginFailDialog.Builder(
					activity).setResultCallback(QqLoginController.dismissCallback)
					.build();
			// The local variable shadows the static dialog field, so the QQ dialog is reached
			// through the class name.
			dialog.setAccount(QqLoginController.dialog.getSelectedAccount());
			state = ACTION_SWITCH;
			QqLoginController.dialog.dismiss();
			dialog.show();
		}

		/**
		 * 登录返回结果监听器
		 */
		final LoginResultListener loginListener = new LoginResultListener() {

			// Both callbacks post their work to GlobalVars.globalHandler, so UI updates run on
			// that handler's thread and not on the calling thread.
			@Override
			public void onError(final LoginResponse response, final LoginVo vo) {
				GlobalVars.globalHandler.post(new Runnable() {
					@Override
					public void run() {
						ProgressIndicator.dismiss();
						ProgressIndicator.reset();
						// Codes 101 and 102 close the dialog as a cancel, so dismissCallback hears
						// ACTION_CANCEL. Code 150 opens the failure dialog. Other codes only toast
						// and leave the dialog open for another try.
						if (response != null) { // 登录失败
							// 处理101与102的错误
							if (response.getCode() == 101
									|| response.getCode() == 102) {
								state = ACTION_CANCEL;
								dialog.dismiss();
								MessageToaster.show(response.getMessage());
							} else if (response.getCode() == 150) {
								showConfirmDialog();
							} else {
								MessageToaster
										.show(response.getMessage());
							}
						} else {
							MessageToaster.show("登录调用失败!");
						}
					}
				});
				// Logged on the calling thread, so this can appear before the posted runnable has
				// run.
				Logger.debug(TAG, "",
						"登录调用失败, onError，response = " + (response != null ? response.getRawResponse() : "null"));
			}

			@Override
			public void onSuccess(final LoginResponse response, final LoginVo vo) {
				GlobalVars.globalHandler.post(new Runnable() {

					@Override
					public void run() {
						ProgressIndicator.dismiss();
						ProgressIndicator.reset();
						processLoginFinished(
								response, vo);
					}
				});
			}
		};

		/**
		 * 构建对话框
		 */
		public QqLoginDialog buildDialog() {
			// The dialog is created once and reused until the dismiss listener clears the static
			// reference for a cancel, login success or add-account.
			if (dialog == null) {
				// The callback is prepared first so the dialog and the list view get the same
				// handler.
				this.initDismissListener();
				dialog = new QqLoginDialog(
						this.activity, this.pendingCallback);

				dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialogInterface) {
						// The state is read at dismiss time. ACTION_CANCEL, ACTION_LOGIN_OK and
						// ACTION_ADD_ACCOUNT are reported and clear the cache; any other state
						// only clears isInLogining.
						switch (QqLoginController.state) {
							case ACTION_CANCEL:
								QqLoginController.dismissCallback.onEvent(
										ACTION_CANCEL,
										"dialog dismiss");
								QqLoginController.dialog = null;
								break;
							case ACTION_LOGIN_OK: // 登录成功
								QqLoginController.dialog = null;
								QqLoginController.dismissCallback.onEvent(
										ACTION_LOGIN_OK,
										"dialog dismiss");
								break;
							case ACTION_ADD_ACCOUNT:
								QqLoginController.dialog = null;
								QqLoginController.dismissCallback.onEvent(
										ACTION_ADD_ACCOUNT,
										"dialog dismiss");
								break;
							default:
								break;
						}
						// Cleared for every state, including the unreported ones.
						GlobalVars.isInLogining = false;
					}
				});
				// 读取QQ账号列表的配置
				Iterator<?> it = AccountListRegistry.configs.keySet()
						.iterator();
				// Uses the first key equal to "qq" ignoring case, for example "QQ"; with no such
				// key openUrl and isAccountListMode keep their earlier values.
				while (it.hasNext()) {
					String key = (String) it.next();
					if (key.toLowerCase().equals("qq")) {
						AccountListSettings settings = AccountListRegistry
								.get(key);
						QqLoginDialog.openUrl = settings.getUrl();
						if (settings.getType() == 1) {
							QqLoginDialog.isAccountListMode = true;
						} else {
							QqLoginDialog.isAccountListMode = false;
						}
						break;
					}
				}

				// 加载账号列表
				accounts = AccountRepository.getQqHistoryDao()
						.listByGameId(GlobalVars.gameParam.getGameId());
				// The stored-credentials record is appended after the database records, so index 0
				// is a history record whenever one exists.
				loadPreferenceAccount();
				// An empty list shows the empty-history view with no selected account and no list
				// view assigned.
				if (accounts.size() <= 0) {
					QqLoginViewConfig layout = (QqLoginViewConfig) createEmptyLayout();
					EmptyHistoryView view = new EmptyHistoryView(dialog,
							layout);
					dialog.setContentView(view);
				} else {
					QqLoginViewConfig layout = (QqLoginViewConfig) createAccountListLayout();
					accountListView = new AccountListView(dialog, layout, pendingCallback);
					dialog.setContentView(accountListView);
					// The first record is preselected so the login button works without opening
					// the history picker.
					dialog.setSelectedAccount(accounts.get(0));
				}
			}
			return dialog;
		}

		/**
		 * 创建有账号记录时的布局
		 */
		protected DialogLayout createAccountListLayout() {
			// Starts from constructor values that are partly overwritten below; the final size is
			// 400 by 290, or 400 by 330 when not in account-list mode.
			QqLoginViewConfig layout = new QqLoginViewConfig(
					-1, -1, 410, 405,
					"", "bg.9.png");

			// 标题logo
			layout.logo.backgroundImage = "logo.png";
			layout.logo.height = 45;
			layout.logo.width = 80;
			layout.logo.leftMargin = 24;
			layout.logo.topMargin = 12;
			layout.logo.imageName = "logo.png";

			// 标题文字
			layout.title.height = 45;
			layout.title.width = 100;
			layout.title.leftMargin = 115;
			layout.title.topMargin = 21;
			layout.title.textColor = "#ffffff";
			layout.title.textSize = 24;
			layout.title.text = "<font color='#a0a0a0'>|</font>QQ账号绑定列表";

			// 账号信息
			layout.message.width = 386;
			layout.message.height = 120;
			layout.message.topMargin = 75;

			// 确认按钮
			layout.button.width = 386;
			layout.button.height = 60;
			layout.button.backgroundImage = "btn_orange.9.png";
			layout.button.pressedImage = "btn_orange_press.9.png";
			layout.button.topMargin = 169;
			layout.button.textColor = "#ffffffff";
			layout.button.textSize = 24;
			layout.button.text = "进入游戏";

			// 提示信息
			layout.subtitle.width = 360;
			layout.subtitle.height = 40;
			layout.subtitle.topMargin = 240;
			layout.subtitle.textColor = "#a0a0a0";
			layout.subtitle.textSize = 18;
			layout.subtitle.text = "温馨提示：不支持新的QQ账号登录";

			// 左下角链接
			layout.addButton.height = 40;
			layout.addButton.width = 100;
			layout.addButton.leftMargin = 12;
			layout.addButton.rightMargin = 12;
			layout.addButton.textColor = "#a0a0a0";
			layout.addButton.pressedTextColor = "#ffffff";
			layout.addButton.textSize = 16;
			layout.addButton.backgroundImage = "loginup_bg.9.png";
			layout.addButton.pressedImage = "loginup_bg.9.png";
			layout.addButton.text = "添加新QQ号";
			layout.addButton.icon = "loginup_icon_arrow.png";
			layout.addButton.alignment = Alignment.RIGHT;

			layout.height = 290;
			layout.width = 400;
			layout.title.visible = true;
			layout.subtitle.visible = false;
			layout.addButton.visible = true;

			// Non-list mode adds 40 to the height for the visible subtitle hint and changes the
			// add-button text.
			if (isAccountListMode == false) {
				layout.height = 330;
				layout.addButton.text = "找回其他QQ号角色";
				layout.subtitle.visible = true; // 显示提示文本
			}

			// apply runs after the mode-specific overrides, so it sees the final values.
			layout.apply();

			return layout;
		}

		/**
		 * 创建无历史记录的布局
		 */
		protected DialogLayout createEmptyLayout() {
			// Same header as the list layout. The message text carries a %s placeholder, and
			// nothing here fills it in.
			QqLoginViewConfig layout = new QqLoginViewConfig(
					-1, -1, 410, 405,
					"", "bg.9.png");
			// 标题logo
			layout.logo.backgroundImage = "logo.png";
			layout.logo.height = 45;
			layout.logo.width = 80;
			layout.logo.leftMargin = 24;
			layout.logo.topMargin = 12;
			layout.logo.imageName = "logo.png";
			// 标题
			layout.title.height = 45;
			layout.title.width = 100;
			layout.title.leftMargin = 115;
			layout.title.topMargin = 21;
			layout.title.textColor = "#ffffff";
			layout.title.textSize = 24;
			layout.title.text = "<font color='#a0a0a0'>|</font>QQ账号绑定列表";
			// 提示信息
			layout.message.width = 360;
			layout.message.height = 120;
			layout.message.topMargin = 90;
			layout.message.text = "亲爱的%s,\n没有找到您的QQ绑定历史~";
			layout.message.textColor = "#ffffff";
			layout.message.textSize = 22;

			layout.subtitle.width = 360;
			layout.subtitle.height = 40;
			layout.subtitle.topMargin = 165;
			layout.subtitle.textColor = "#a0a0a0";
			layout.subtitle.textSize = 22;
			layout.subtitle.text = "温馨提示：不支持新的QQ账号登录";

			// 确认按钮
			layout.addButton.width = 386;
			layout.addButton.height = 60;
			layout.addButton.backgroundImage = "btn_orange.9.png";
			layout.addButton.pressedImage = "btn_orange_press.9.png";
			// Here the add button is the main orange button. Non-list mode moves it from 175 to
			// 215 and the height from 240 to 280, leaving room for the subtitle.
			layout.addButton.topMargin = 175;
			layout.addButton.textColor = "#ffffffff";
			layout.addButton.textSize = 24;
			layout.addButton.text = "添加新QQ号";

			layout.height = 240;
			layout.width = 400;

			layout.title.visible = true;
			layout.subtitle.visible = false;

			if (isAccountListMode == false) {
				layout.addButton.topMargin = 215;
				layout.height = 280;
				layout.addButton.text = "找回QQ号绑定账号";
				layout.subtitle.visible = true; // 显示提示文本
			}

			layout.apply();

			return layout;
		}
	}
}
