/*
 * Runs the dialog that asks a user who has just logged in to complete the account by setting a
 * login name, a password, or both. The static setters store the login response, and
 * parseLoginResponse turns it into static fields: needFlags, ucid, nickname, accountName and a
 * preset password strength. isNeedToPop applies the same tests to decide whether the dialog is
 * shown at all. onStepSelected fills the widgets from those fields, the password watcher rates
 * strength as the user types, and the OK listener validates the input. It then sends the request
 * on a worker thread, saves the history records, calls the callback, and posts back to the main
 * thread to close the dialog. All state is static, so setLoginResponse, setLoginVo and setCallback
 * must run before the view is shown.
 */
package cn.uc.gamesdk.core.account.init;

import android.app.Activity;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.View;

import cn.uc.gamesdk.core.activity.SdkActivityRouter;
import cn.uc.gamesdk.core.control.ThirdPartyLoginController;
import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.net.ApiClient;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.net.request.RequestParams;
import cn.uc.gamesdk.core.ui.ProgressIndicator;
import cn.uc.gamesdk.core.ui.account.config.AccountListSettings;
import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.layout.controller.BaseLayoutController;
import cn.uc.gamesdk.core.ui.layout.login.config.InitLoginInfoLayoutConfig;
import cn.uc.gamesdk.core.login.view.InitLoginInfoLayout;
import cn.uc.gamesdk.core.ui.dialog.layout.BaseDialogLayout;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.security.Encryptor;
import cn.uc.gamesdk.core.common.MessageToaster;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.LoginVo;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONObject;

/**
 * All of its state is static, so values given to the static setters before construction are what
 * every instance reads and writes.
 */
public class InitLoginInfoLayoutController extends BaseLayoutController {
  private static final String TAG = "InitLoginInfoLayoutCtrl";
  /**
   * These are bit flags ORed into needFlags: 1 asks for a login name and 2 asks for a password, so
   * needFlags 3 asks for both.
   */
  private static int FLAG_NEED_ACCOUNT = 1;
  private static int FLAG_NEED_PASSWORD = 1 << 1;
  /**
   * Taken from the response's "ucid" and shown in the first field; it stays 0 when the response
   * lacks it.
   */
  private static long ucid = 0;

  private static String nickName = "玩家";
  /**
   * Copied from the "qq" third-party info. A value of 1 makes checkUserName accept anything,
   * collapses the second field, and lets a missing loginName skip the account flag.
   */
  private static int qqBindState = 0;

  // 需要设置哪些信息
  private static int needFlags = 0;
  /**
   * Holds either the loginName parsed from the response or the name typed on submit; the worker
   * thread later writes it into the history records and the globals.
   */
  private static String accountName;
  /**
   * Raw text kept after submit so the worker thread can encrypt it again for the saved game
   * record.
   */
  private static String password;

  private static LoginResponse loginResponse;
  private static LoginVo loginVo;
  private static LoginResultListener callback;
  /**
   * Shared by the watcher, initInputWidgets and checkPasswordStrength, which returns it as a
   * fallback; a non-NONE value set by parsing means the server already holds a password.
   */
  private static PasswordStrength passwordStrength = PasswordStrength.NONE;

  /**
   * 设置登陆的返回信息
   * 
   * @param response
   *          login返回信息
   */
  public static void setLoginResponse(LoginResponse response) {
    loginResponse = response;
    passwordStrength = PasswordStrength.NONE;
    parseLoginResponse();
  }

  public static void setCallback(LoginResultListener callBack) {
    callback = callBack;
  }

  public static void setLoginVo(LoginVo vo) {
    loginVo = vo;
  }

  /**
   * 初始化输入框信息.
   */
  private void initInputWidgets(InitLoginInfoLayout view) {
    AccountListSettings thirdPartyInfo = ThirdPartyLoginController.getThirdPartyInfo("qq");
    if (thirdPartyInfo != null) {
      qqBindState = thirdPartyInfo.getBindState();
      view.setUsernameHint(thirdPartyInfo.getUsernameHint());
      view.setPasswordHint(thirdPartyInfo.getPasswordHint());
      Logger.debug(TAG, "initInputWidgets", "设置输入框的提示语");
    }
    view.setFirstFieldText(String.valueOf(ucid));
    view.setAccountName(nickName);
    showPasswordStrength(passwordStrength);
    if (passwordStrength != PasswordStrength.NONE) {
      getInputView().setPasswordHint("已设置");
      setSubmitEnabled(false);
    }
    if (qqBindState == 1) {
      view.collapseSecondField(true);
    } else {
      view.collapseSecondField(false);
    }
    // The parsed name is shown with false as the second argument only when no account is needed
    // and the name is non-empty; every other case shows an empty field with true.
    if ((needFlags & FLAG_NEED_ACCOUNT) != FLAG_NEED_ACCOUNT && StringUtils.isNotEmpty(accountName)) {
      view.setUsernameText(accountName, false);
    } else {
      view.setUsernameText("", true);
    }
  }

  /**
   * Submit path, also bound to the editor action. Only fields whose flag is set are read and
   * validated, and any failed check returns before a request is built.
   */
  private View.OnClickListener okClickListener = new View.OnClickListener() {

    @Override
    public void onClick(View v) {
      try {
        final RequestParams data = new RequestParams();
        // 用户名
        if ((needFlags & FLAG_NEED_ACCOUNT) == FLAG_NEED_ACCOUNT) {
          accountName = ((InitLoginInfoLayout) layoutView).getUsername();
          if (!checkUserName(accountName))
            return;
          data.setLoginName(accountName);
          Logger.debug(TAG, "actionButtonClickListener", "需要设置用户名");
        }
        // 密码
        if ((needFlags & FLAG_NEED_PASSWORD) == FLAG_NEED_PASSWORD) {
          password = ((InitLoginInfoLayout) layoutView).getPassword();
          // A NONE result on a submit check means the password is empty, contains whitespace,
          // contains an illegal character or is over 100 characters.
          if (checkPasswordStrength(password, true) == PasswordStrength.NONE)
            return;
          data.setPassword(Encryptor.encrypt(1, password));
          Logger.debug(TAG, "actionButtonClickListener", "需要设置密码");
        }
        data.setSid(GlobalVars.currentSid);// sid 参数
        // With no flags set, nothing is sent and the dialog stays as it is.
        if (needFlags != 0) {
          refreshInputView();
          ProgressIndicator.show(GlobalVars.context);
          // The network call runs off the UI thread; the progress indicator and dialog closing are
          // posted back through globalHandler at the end.
          new Thread(new Runnable() {
            public void run() {
              boolean success = true;
              Logger.debug(TAG, "actionButtonClick", "开始发起修改用户信息请求,当前用户为:"
                  + GlobalVars.ucAccount);
              LoginResponse response = ApiClient.request("ucid.account.initLoginNameAndPassword",
                  data, "core_3.3.10");
              if (response.isSuccess()) {
                // 添加到qq_history表中
                GameRecord game = new GameRecord();
                // A newly chosen name goes into qq_history and becomes the game record's account;
                // otherwise the ucid string is used as the account.
                if ((needFlags & FLAG_NEED_ACCOUNT) == FLAG_NEED_ACCOUNT) {
                  HistoryRecord history = new HistoryRecord();
                  history.setAccount(accountName);
                  history.setUcid(GlobalVars.ucid);
                  history.setGameId(GlobalVars.gameParam
                      .getGameId());
                  boolean flag = AccountRepository.getQqHistoryDao().updateAll(history);
                  Logger.debug(
                      TAG,
                      "actionButtonClickListener",
                      "完善信息成功后，更新记录到 qq_history "
                          + (flag ? "成功" : "失败"));
                  game.setAccount(accountName);
                } else {
                  game.setAccount(String.valueOf(GlobalVars.ucid));
                }
                // 保存ucid_game和ucid_history
                if ((needFlags & FLAG_NEED_PASSWORD) == FLAG_NEED_PASSWORD) {
                  try {
                    game.setAutoLogin(false);
                    game.setGameId(GlobalVars.gameParam.getGameId());
                    game.setLastLoginTime(System.currentTimeMillis());
                    game.setGameName(GlobalVars.gameName);
                    game.setPassword(Encryptor.encrypt(1,
                        password));

                    // Updates the global login state with accountName, which is the typed name or
                    // the loginName parsed from the response.
                    GlobalVars.curLoginVo.setAccount(accountName);
                    GlobalVars.ucAccount = accountName;
                    // The history record is saved twice, with last argument 1 and then 0. Each
                    // matching ucid_game upsert runs only when its own history save returned true.
                    boolean flagSd2DbHis = AccountRepository
                        .getUcidHistoryDao().save(String.valueOf(GlobalVars.ucid),
                            game, 1);
                    Logger.debug(
                        TAG,
                        "actionButtonClickListener",
                        "sd->db,更新 " + game.getAccount()
                            + " 记录到ucid_history时"
                            + (flagSd2DbHis ? "成功" : "失败"));
                    if (flagSd2DbHis) {
                      boolean flagSd2DbAcc = AccountRepository.getUcidGameDao()
                          .upsertAccount(String.valueOf(GlobalVars.ucid),
                              accountName,
                              1);
                      Logger.debug(
                          TAG,
                          "actionButtonClickListener",
                          "sd->db,更新 " + game.getAccount()
                              + " 记录到ucid_game时"
                              + (flagSd2DbAcc ? "成功" : "失败"));
                    }

                    boolean flagSd2Sd = AccountRepository
                        .getUcidHistoryDao().save(String.valueOf(GlobalVars.ucid),
                            game, 0);
                    Logger.debug(
                        TAG,
                        "actionButtonClickListener",
                        "data->db,更新 " + game.getAccount()
                            + " 记录到ucid_history时"
                            + (flagSd2Sd ? "成功" : "失败"));
                    if (flagSd2Sd) {
                      boolean flagSd2SdAcc = AccountRepository.getUcidGameDao()
                          .upsertAccount(String.valueOf(GlobalVars.ucid),
                              accountName,
                              0);
                      Logger.debug(
                          TAG,
                          "actionButtonClickListener",
                          "data->db,更新 " + game.getAccount()
                              + " 记录到ucid_game时"
                              + (flagSd2SdAcc ? "成功" : "失败"));
                    }
                  } catch (Exception e) {
                    e.printStackTrace();
                    Logger.warn(TAG, "actionButtonClickListener",
                        "添加记录到ucid_history时失败：" + e.getMessage());
                  }
                }
              } else {
                success = false;
                // These response codes still count as success, so onSuccess runs and the dialog
                // closes, but the server message is toasted too.
                if (response.getCode() == 160
                    || response.getCode() == 161
                    || response.getCode() == 162
                    || response.getCode() == 164
                    || response.getCode() == 165) {
                  success = true;
                }
                MessageToaster.show(StringUtils.isNotEmpty(response.getMessage()) ? response
                    .getMessage() : "设置用户名或密码错误");
              }
              // The callback runs on the worker thread, before the progress indicator is dismissed
              // on the main thread.
              if (callback != null) {
                if (success)
                  callback.onSuccess(response, loginVo);
                else
                  callback.onError(response, loginVo);
              }
              final boolean finalSuccess = success;
              GlobalVars.globalHandler.post(new Runnable() {
                @Override
                public void run() {
                  ProgressIndicator.dismiss();
                  ProgressIndicator.release();
                  // On failure the dialog stays open with the typed values, so the user can fix
                  // them and submit again.
                  if (finalSuccess) {
                    closeDialog();
                    finish();
                  }
                }
              });
            }
          }).start();
        }
      } catch (Exception e) {
        Logger.error(TAG, "点击进入游戏", "设置用户信息出错:" + e.getMessage(), e);
      }
    }
  };

  /**
   * 检查密码复杂度.
   */
  private PasswordStrength checkPasswordStrength(String password, boolean showMessage) {
    PasswordStrength pwdStrength = PasswordStrength.NONE;
    String message = "";
    if (StringUtils.isEmpty(password)) {
      message = "密码不能为空";
      pwdStrength = PasswordStrength.NONE;
    } else if (StringUtils.containsWhitespace(password)) {
      message = "密码不能含有空格";
      pwdStrength = PasswordStrength.NONE;
    } else {
      // An over-long password still goes through the class checks; the message is set here, and
      // the result is forced to NONE after the switch.
      if (password.length() > 100) {
        message = "密码长度不能超过100位";
      }
      int complexity = 0;
      Pattern patternNum = Pattern.compile("[0-9]");
      Pattern patternLetter = Pattern.compile("[a-zA-Z]");
      Pattern patternMark = Pattern.compile("[!\"#$%&'()*+,-./:;<=>?@\\^_`{|}~\\[\\]]");
      // This is the negation of the union of the three classes above, so one find() detects any
      // character outside digits, ASCII letters and the listed marks.
      Pattern allLetters = Pattern.compile("[^0-9a-zA-Z!\"#$%&'()*+,-./:;<=>?@\\^_`{|}~\\[\\]]");
      Matcher matcher = allLetters.matcher(password);
      // Any character outside the three classes, a backslash or a non-ASCII letter for example,
      // shows the error even when showMessage is false. While typing the current static strength
      // is returned; a submit check gets NONE, so the password is not sent.
      if (matcher.find()) {
        showError("密码包含有非法字符");
        return showMessage ? PasswordStrength.NONE : InitLoginInfoLayoutController.passwordStrength;
      }
      if (patternNum.matcher(password).find()) {
        complexity = complexity + 1;
      }
      if (patternLetter.matcher(password).find()) {
        complexity = complexity + 1;
      }
      if (patternMark.matcher(password).find()) {
        complexity = complexity + 1;
      }
      switch (complexity) {
        case 3:
          pwdStrength = PasswordStrength.HIGH;
          break;
        case 2:
          pwdStrength = PasswordStrength.NORMAL;
          break;
        case 1:
          pwdStrength = PasswordStrength.LOW;
          break;
        case 0:
          pwdStrength = InitLoginInfoLayoutController.passwordStrength;
          message = "密码包含有非法字符";
          break;
      }
      // This runs after the switch so the length limit overrides whatever the class count
      // produced.
      if (password.length() > 100) {
        pwdStrength = PasswordStrength.NONE;
      }
    }
    if (showMessage && StringUtils.isNotEmpty(message)) {
      showError(message);
    }
    return pwdStrength;
  }

  private TextWatcher passwordWatcher = new TextWatcher() {

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      // nothing
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
        int after) {
      // nothing
    }

    @Override
    public void afterTextChanged(Editable s) {
      // Runs on each edit with showMessage false, so only the illegal-character tip can appear
      // while typing. The result replaces the shared strength.
      passwordStrength = checkPasswordStrength(s.toString(), false);
      showPasswordStrength(passwordStrength);
    }
  };
  // 点击时消除错误提示
  private View.OnClickListener refreshClickListener = new View.OnClickListener() {
    public void onClick(View v) {
      refreshInputView();
    }
  };
  /**
   * 每次获得或失去焦点，消除错误提示.
   */
  private View.OnFocusChangeListener focusChangeListener = new View.OnFocusChangeListener() {
    // Hides the tip on both focus gain and focus loss, so a validation message only lasts until
    // the user moves between fields.
    public void onFocusChange(View v, boolean hasFocus) {
      refreshInputView();
    }
  };

  /**
   * 显示密码强度.
   * 
   * @param strength
   *          密码强度
   */
  private void showPasswordStrength(PasswordStrength strength) {
    if (this.getInputView() != null) {
      InitLoginInfoLayout inputView = this.getInputView();
      if (strength == PasswordStrength.LOW) {
        inputView.setPasswordTextAndColor("危险", "#ff5927");
        inputView.setBannerImage("safe_1.png");
      } else if (strength == PasswordStrength.NORMAL) {
        inputView.setPasswordTextAndColor("一般", "#ff8800");
        inputView.setBannerImage("safe_2.png");
      } else if (strength == PasswordStrength.HIGH) {
        inputView.setPasswordTextAndColor("安全", "#1ac269");
        inputView.setBannerImage("safe_3.png");
      } else {
        inputView.setPasswordTextAndColor("", "#ffffff");
        inputView.setBannerImage("");
      }
    }
  }

  /**
   * 显示合法性提示信息.
   * 
   * @param text
   *          合法性提示信息
   */
  private void showError(String text) {
    // Empty messages are ignored, so callers can pass an unset message without clearing the tip.
    if (getInputView() != null && StringUtils.isNotEmpty(text))
      getInputView().showTip(text);
  }

  /**
   * 设置可用状态.
   * 
   * @param enabled
   *          true:为可用；false:为不可用。
   */
  private void setSubmitEnabled(boolean enabled) {
    if (getInputView() != null) {
      // Despite its name, this toggles the password input's enabled state.
      getInputView().setPasswordEnabled(enabled);
    }
  }

  /**
   * 检查用户名的合法性.
   * 
   * @param username
   *          用户名
   * @return 是否为合法用户名
   */
  private boolean checkUserName(String username) {
    String message = "";
    boolean flag = true;
    if (qqBindState == 1) {
      flag = true;
    } else if (StringUtils.isEmpty(username)) {
      message = "用户名不能为空";
      flag = false;
    } else if (StringUtils.containsWhitespace(username)) {
      message = "用户名不能含有空格";
      flag = false;
    } else if (username.length() > 100) {
      message = "用户名长度不能超过100位";
      flag = false;
    }
    if (!flag) {
      showError(message);
    }
    return flag;
  }

  public InitLoginInfoLayoutController(Activity activity) {
    super(activity);
  }

  /**
   * 根据loginResponse判断是否需要设置用户名和密码.
   */
  private static void parseLoginResponse() {
    // Every field is reset first, so a failed or null response leaves the defaults: no flags, ucid
    // 0, nickname "玩家".
    needFlags = 0;
    ucid = 0;
    nickName = "玩家";
    accountName = null;
    password = null;
    qqBindState = 0;
    AccountListSettings thirdPartyInfo = ThirdPartyLoginController.getThirdPartyInfo("qq");
    if (thirdPartyInfo != null) {
      qqBindState = thirdPartyInfo.getBindState();
    }
    if (loginResponse != null && loginResponse.isSuccess()) {
      try {
        JSONObject res = loginResponse.getData();
        // optLong returns 0 when "ucid" is missing.
        ucid = res.optLong("ucid");
        if (StringUtils.isNotEmpty(res.optString("qqNickName"))) {
          nickName = res.optString("qqNickName");
        }
        // Only needPop 1 sets any flag. For example, an empty loginName, bind state 0 and
        // passwordSecureLevel 0 give needFlags 3, while level 2 with a loginName gives 0 and a
        // NORMAL preset.
        if (res.optInt("needPop") == 1) {
          if (qqBindState == 1 || !StringUtils.isEmpty(res.optString("loginName"))) {
            accountName = res.optString("loginName", "");
          } else {
            needFlags |= FLAG_NEED_ACCOUNT;
          }
          // When passwordSecureLevel is absent, no password flag and no preset strength are set.
          if (res.has("passwordSecureLevel")) {
            int secureLevel = res.optInt("passwordSecureLevel");
            if (secureLevel == 0) {
              needFlags |= FLAG_NEED_PASSWORD;
            } else {
              password = "123456789";
              if (secureLevel == 1) {
                passwordStrength = PasswordStrength.LOW;
              } else if (secureLevel == 2) {
                passwordStrength = PasswordStrength.NORMAL;
              } else if (secureLevel == 3) {
                passwordStrength = PasswordStrength.HIGH;
              }
            }
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Logger.warn(TAG, "handleLoginResponse",
            "处理用户登录信息时出错:" + e.getMessage());
      }
    }
  }

  /**
   * 根据loginResponse判断是否需要显示本对话框.
   */
  public static boolean isNeedToPop(LoginResponse loginResponse) {
    Logger.debug(TAG, "isNeedToPop", "判断是否需要设置用户名及密码:"
        + (loginResponse != null ? loginResponse.getResponseText() : null));
    boolean popFlag = false;
    if (loginResponse != null && loginResponse.isSuccess()) {
      try {
        JSONObject res = loginResponse.getData();
        if (res.optInt("needPop") == 1) {
          AccountListSettings thirdPartyInfo = ThirdPartyLoginController.getThirdPartyInfo("qq");
          qqBindState = 0;
          if (thirdPartyInfo != null) {
            qqBindState = thirdPartyInfo.getBindState();
          }
          //如果账号不存在，并且qq没有绑定，或者密码安全级别为0，则需要完善
          if ((StringUtils.isEmpty(res.optString("loginName")) && qqBindState == 0)
              || (res.has("passwordSecureLevel") && res
                      .optInt("passwordSecureLevel") == 0)) {
            Logger.debug(TAG, "isNeedToPop", "需要设置用户名及密码");
            popFlag = true;
          }
        }
      } catch (Exception e) {
        e.printStackTrace();
        Logger.warn(TAG, "isNeedToPop", "处理用户登录信息时出错:" + e.getMessage());
      }
    }
    return popFlag;
  }

  /**
   * The declared order NONE, LOW, NORMAL, HIGH follows the class counts 0 to 3 used in
   * checkPasswordStrength.
   */
  private enum PasswordStrength {
    NONE, LOW, NORMAL, HIGH;

    public static PasswordStrength fromName(String value) {
      // Enum.valueOf throws IllegalArgumentException for any name that is not one of the four
      // constants.
      return Enum.valueOf(PasswordStrength.class, value);
    }
  }

  /**
   * Builds the config through the overridden createLayoutConfig, so the cast holds, then applies
   * it before the view is built.
   */
  private InitLoginInfoLayoutConfig createLayout() {
    // 创建配置对象
    InitLoginInfoLayoutConfig config = ((InitLoginInfoLayoutConfig) this
        .createLayoutConfig());

    // 应用配置
    config.apply();
    return config;
  }

  /**
   * Returns null until a layout of this type exists, which is why every UI helper checks the
   * result first.
   */
  private InitLoginInfoLayout getInputView() {
    return layoutView instanceof InitLoginInfoLayout ? (InitLoginInfoLayout) layoutView
        : null;
  }

  private void refreshInputView() {
    if (getInputView() != null) {
      getInputView().hideTip();
    }
  }

  @Override
  public BaseLayoutController onStepSelected(int step) {
    super.onStepSelected(step);
    // Widgets are filled only for the init-login-info step; the cast assumes layoutView was built
    // by createInputView.
    if (SdkActivityRouter.VIEW_INIT_LOGIN_INFO == step) {
      this.initInputWidgets((InitLoginInfoLayout) layoutView);
    }
    return this;
  }

  @Override
  protected DialogLayout createLayoutConfig() {
    // The 415 passed to the constructor is later replaced by contentHeight 420 at the end of this
    // method.
    int width = 460;
    int height = 415;
    int contentHeight = 420;
    // 用户名默认大小
    int margin = 0;
    String backgroundImage = "bg.9.png";
    InitLoginInfoLayoutConfig config = new InitLoginInfoLayoutConfig(-1,
        -1, width, height, "", backgroundImage);
    // ///////////////////////////////////////////////////////////////////////
    // logo
    // ///////////////////////////////////////////////////////////////////////
    config.logo.backgroundImage = "logo.png";
    config.logo.height = 45;
    config.logo.width = 80;
    config.logo.paddingLeft = 24;
    config.logo.marginTop = 24;
    config.logo.label = "logo.png";

    // ///////////////////////////////////////////////////////////////////////
    // 标题
    // ///////////////////////////////////////////////////////////////////////
    config.title.height = 45;
    config.title.width = 100;
    config.title.paddingLeft = 115;
    config.title.marginTop = 33;
    config.title.textColor = "#ffffff";
    config.title.textSize = 24;
    config.title.text = "<font color='#a0a0a0'>|</font> 完善账号信息";
    // /////////////////////////////////////////////////////
    // tips
    // /////////////////////////////////////////////////////
    config.tips.visible = true;
    config.tips.height = 35;
    config.tips.width = 410;
    // Vertical offsets are absolute: the tips sit at 75, the account row at 119 and the conflict
    // tip at 285.
    config.tips.marginTop = 75;
    config.tips.spacing = 20;
    config.tips.textColor = "#a0a0a0";
    config.tips.textSize = 18;
    config.tips.text = "亲爱的<font color='#ffffff'>XIAOMING</font>，请完善以下账号信息。";
    config.tips.backgroundImage = "tips_bg.9.png";
    // 账号信息行
    config.accountRow.height = 60;
    config.accountRow.width = 410;
    config.accountRow.marginTop = 119;
    config.accountRow.backgroundColor = "#ffffff";
    config.accountRow.backgroundImage = "input_bg.9.png";
    config.accountRow.pressedBackgroundImage = "input_bg.9.png";
    config.accountRow.clearButton.visible = false;
    // 输入框
    config.accountRow.field.height = 60;
    config.accountRow.field.width = 150;
    config.accountRow.field.textColor = "#000000";
    config.accountRow.field.textSize = 24;
    config.accountRow.field.paddingLeft = 5;
    config.accountRow.field.backgroundColor = "#66ffffff";
    config.accountRow.field.secondary = "#a7a7a7";
    // 说明文字
    config.accountRow.secondary.visible = false;
    // 说明文字
    config.accountRow.label.visible = true;
    config.accountRow.label.height = 60;
    config.accountRow.label.width = 100;
    config.accountRow.label.paddingLeft = 20;
    config.accountRow.label.textColor = "#888888";
    config.accountRow.label.textSize = 24;
    config.accountRow.label.text = "UC账号";

    // ////////////////////////////////////////////////////////////
    // 用户名输入字段
    // //////////////////////////////////////////////////////////
    config.usernameRow.height = 60;
    config.usernameRow.width = 410;
    // With margin at 0 this row has no top offset.
    config.usernameRow.marginTop = 0 + margin;
    config.usernameRow.backgroundColor = "#ffffff";
    config.usernameRow.backgroundImage = "input_bg.9.png";
    config.usernameRow.pressedBackgroundImage = "input_bg.9.png";
    config.usernameRow.clearButton.visible = false;
    // 输入框
    config.usernameRow.field.height = 60;
    config.usernameRow.field.width = 100;
    config.usernameRow.field.textColor = "#ff5927";
    config.usernameRow.field.textSize = 24;
    config.usernameRow.field.paddingLeft = 5;
    config.usernameRow.field.backgroundColor = "#66ffffff";
    config.usernameRow.field.label = "4-16位字母、数字";
    config.usernameRow.field.secondary = "#a7a7a7";
    // 说明文字
    config.usernameRow.secondary.visible = false;
    // 说明文字
    config.usernameRow.label.visible = true;
    config.usernameRow.label.height = 60;
    config.usernameRow.label.width = 100;
    config.usernameRow.label.paddingLeft = 20;
    config.usernameRow.label.paddingTop = 0;
    config.usernameRow.label.textColor = "#888888";
    config.usernameRow.label.textSize = 24;
    config.usernameRow.label.text = "用户名";
    // //////////////////////////////////////////////////////////
    // 密码输入字段
    // //////////////////////////////////////////////////////////
    config.passwordRow.height = 60;
    config.passwordRow.width = 410;
    config.passwordRow.marginTop = 0 + margin;
    config.passwordRow.backgroundColor = "#ffffff";
    config.passwordRow.backgroundImage = "input_bg.9.png";
    config.passwordRow.pressedBackgroundImage = "input_bg.9.png";
    // 输入框
    config.passwordRow.field.height = 60;
    config.passwordRow.field.width = 100;
    config.passwordRow.field.textColor = "#000000";
    config.passwordRow.field.textSize = 24;
    config.passwordRow.field.paddingLeft = 5;
    config.passwordRow.field.backgroundColor = "#66ffffff";
    config.passwordRow.field.label = "6-20位字符";
    config.passwordRow.field.secondary = "#a7a7a7";
    config.passwordRow.field.inputType = InputType.TYPE_CLASS_TEXT
        | InputType.TYPE_TEXT_VARIATION_PASSWORD;
    config.passwordRow.clearButton.visible = false;
    // 说明文字
    config.passwordRow.secondary.visible = false;
    // 说明文字
    config.passwordRow.label.visible = true;
    config.passwordRow.label.height = 60;
    config.passwordRow.label.width = 100;
    config.passwordRow.label.paddingLeft = 20;
    config.passwordRow.label.paddingTop = 0;
    config.passwordRow.label.textColor = "#888888";
    config.passwordRow.label.textSize = 24;
    config.passwordRow.label.text = "密码";
    config.passwordRow.secondary.visible = true;
    config.passwordRow.secondary.height = 60;
    config.passwordRow.secondary.width = 40;
    config.passwordRow.secondary.paddingTop = 20;
    config.passwordRow.secondary.paddingLeft = 20;
    config.passwordRow.secondary.textColor = "#ffffff";
    config.passwordRow.secondary.textSize = 18;
    config.passwordRow.secondary.text = "";
    
    // //////////////////////////////////////////////////////////
    // 冲突提示
    // //////////////////////////////////////////////////////////
    config.conflictTip.visible = true;
    config.conflictTip.height = 30;
    config.conflictTip.width = 410;
    config.conflictTip.marginTop = 285;
    config.conflictTip.spacing = 20;
    config.conflictTip.textColor = "#ffffff";
    config.conflictTip.textSize = 18;
    config.conflictTip.text = "用户名已经被使用，请重新输入";

    // ///////////////////////////////////////////////////////////////////////
    // 横线
    // ///////////////////////////////////////////////////////////////////////
    config.divider.label = "";
    // 406 keeps the divider 4 pixels narrower than the 410-wide rows.
    config.divider.width = 410 - 4;
    config.divider.height = 6;
    config.divider.cornerRadius = 2;

    // ////////////////////////////////////////////////////////////
    // 间隔
    // ////////////////////////////////////////////////////////////
    config.spacer.visible = false;
    // 进入游戏按钮
    config.loginButton.width = 415;
    config.loginButton.height = 60;
    config.loginButton.backgroundImage = "btn_orange.9.png";
    config.loginButton.pressedBackgroundImage = "btn_orange_press.9.png";
    config.loginButton.cornerRadius = 7;
    config.loginButton.textColor = "#ffffffff";
    config.loginButton.textSize = 24;
    config.loginButton.text = "进入游戏";

    // Overrides the height given to the constructor, so the final config height is 420.
    config.height = contentHeight;

    return config;
  }

  @Override
  public BaseDialogLayout createView(int type) {
    return createInputView(type);
  }

  /**
   * The same okClickListener serves both the button and the keyboard editor action, so both submit
   * through one validation path.
   */
  public InitLoginInfoLayout createInputView(int type) {
    InitLoginInfoLayoutConfig config = createLayout();

    // 创建界面对象
    InitLoginInfoLayout result = new InitLoginInfoLayout(activity, type, config);
    result.setChangeWatcher(passwordWatcher);
    result.setLoginClickListener(okClickListener);
    result.setPasswordClickListener(refreshClickListener);
    result.setFocusListener(focusChangeListener);
    result.bindEditorActions(okClickListener);
    return result;
  }
}
