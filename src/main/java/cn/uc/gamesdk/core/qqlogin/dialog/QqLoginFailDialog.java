/*
 * Builds the dialog shown when a QQ account fails verification, which offers a switch to UC
 * account login. Builder.build creates the dialog once, gives it a callback, lays out its content
 * from a view config and attaches a dismiss listener. The layout's button calls the dialog's
 * callback with RESULT_SUCCESS and the bound account. The default callback sets the builder's
 * result to 1, forwards the event to the result callback and dismisses. On dismiss, the QQ login
 * dialog is shown again only if result is still RESULT_SUCCESS, meaning the dialog was closed
 * without pressing the button.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.util.ResolutionUtil;

public class QqLoginFailDialog extends Dialog {

    public QqLoginFailDialog(Activity context, Callback<Integer> callback) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.getWindow().setBackgroundDrawable(DrawableLoader.load(context, "bg.9.png"));

        Window window = this.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        // Window size comes from design units 460 x 365, scaled to the screen by
        // ResolutionUtil.scaleToScreen.
        lp.width = ResolutionUtil.scaleToScreen(460);
        lp.height = ResolutionUtil.scaleToScreen(365);
        // Replaces every window flag with none, so any flags applied to this window before this
        // line are dropped.
        lp.flags = 0;

        window.setAttributes(lp);

        // The back key cancels the dialog, but a touch outside does not. A cancel still goes
        // through the builder's dismiss listener, so it reopens the login dialog.
        this.setCancelable(true);
        this.setCanceledOnTouchOutside(false);

        // The layout's button reads this field directly, so it must be set before any click.
        this.callback = callback;
    }

    public static String TAG = "QqLoginFailDialogCtrl";

    /**
     * Serves two purposes: it is the op code the button sends, and it is the builder's result
     * value meaning "closed without the button".
     */
    public static final int RESULT_SUCCESS = 0;


    public Callback<Integer> callback;

    private HistoryRecord account;
    public HistoryRecord getAccount() {
        return account;
    }
    /**
     * Requires the layout field, which only Builder.build sets. Calling this on a dialog built any
     * other way fails on the null layout.
     */
    public void setAccount(HistoryRecord account) {
        this.account = account;
        layout.bindAccount(account);
    }

    private QqLoginFailDialogLayout layout = null;

    public static class Builder {
        /**
         * Starts at RESULT_SUCCESS and becomes 1 once the button is handled. The dismiss listener
         * reads it to decide whether to reopen the login dialog.
         */
        private int result = RESULT_SUCCESS;
        private Activity activity = null;
        // 回调定义
        private Callback<Integer> dialogCallback = null;
        private Callback<Integer> resultCallback = null;
        // 界面
        private QqLoginFailDialogLayout layout = null;
        private QqLoginFailDialog dialog = null;

        /**
         * Only the first call builds anything. Later calls return the cached dialog without
         * resetting result.
         */
        public QqLoginFailDialog build() {
            if (null == dialog) {
                result = RESULT_SUCCESS;
                // Must run before the constructor so that the dialog receives a non-null callback.
                createCallback();
                dialog = new QqLoginFailDialog(activity, dialogCallback);
                // The cast holds because createViewConfig returns a QqLoginFailViewConfig. An
                // override that returns another DialogLayout type would throw here.
                QqLoginFailViewConfig viewConfig = (QqLoginFailViewConfig) createViewConfig();
                layout = new QqLoginFailDialogLayout(dialog, viewConfig);
                // The nested class can write the dialog's private field; setAccount depends on it
                // being set.
                dialog.layout = layout;
                dialog.setContentView(layout);

                dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

                    public void onDismiss(DialogInterface dialog) {
                        // Reads result at the moment of dismissal, so the value set by the
                        // callback takes effect.
                        switch (result) {
                            case RESULT_SUCCESS:
                                // 未经按钮处理就关闭时，重新显示登录对话框
                                QqLoginDialog.QqLoginController.getDialog().show();
                                break;
                            default:
                                break;
                        }
                    }
                });
            }
            return dialog;
        }

        protected DialogLayout createViewConfig() {
            // The 410 x 405 layout size passed here is replaced by 400 x 280 further down, before
            // apply() runs.
            QqLoginFailViewConfig viewConfig = new QqLoginFailViewConfig(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT, 410, 405, "", "bg.9.png");

            viewConfig.logo.backgroundImage = "logo.png";
            viewConfig.logo.height = 45;
            viewConfig.logo.width = 80;
            viewConfig.logo.leftMargin = 24;
            viewConfig.logo.topMargin = 12;
            viewConfig.logo.imageName = "logo.png";

            viewConfig.title.height = 45;
            viewConfig.title.width = 100;
            viewConfig.title.leftMargin = 115;
            viewConfig.title.topMargin = 21;
            viewConfig.title.textColor = "#ffffff";
            viewConfig.title.textSize = 24;
            // An HTML string: a grey bar followed by the title, rendered with Html.fromHtml by the
            // layout.
            viewConfig.title.text = "<font color='#a0a0a0'>|</font> 登录失败";

            viewConfig.message.width = 360;
            viewConfig.message.height = 120;
            viewConfig.message.topMargin = 90;
            // The two %s slots take the player name and the UC account, in that order. Both are
            // filled by the layout's String.format.
            viewConfig.message.text = "亲爱的%s,\n您的账号验证不通过，请使用UC账号登录，您的UC账号：%s";
            viewConfig.message.textColor = "#ffffff";
            viewConfig.message.textSize = 22;

            viewConfig.button.width = 386;
            viewConfig.button.height = 60;
            viewConfig.button.backgroundImage = "btn_orange.9.png";
            viewConfig.button.pressedImage = "btn_orange_press.9.png";
            viewConfig.button.topMargin = 215;
            viewConfig.button.textColor = "#ffffffff";
            viewConfig.button.textSize = 24;
            viewConfig.button.text = "UC账号登录";

            // These values become the container size in the layout.
            viewConfig.height = 280;
            viewConfig.width = 400;

            viewConfig.title.visible = true;
            // The layout reads only title.visible, so this flag has no effect there.
            viewConfig.subtitle.visible = false;

            // Must run after every field above is set. It applies each sub-config and then the
            // base config.
            viewConfig.apply();

            return viewConfig;
        }


        public Builder(Activity context) {
            this.activity = context;
        }

        /**
         * Must be set before the button is pressed, because the default callback calls it without
         * a null check.
         */
        public Builder setResultCallback(Callback<Integer> callback) {
            this.resultCallback = callback;
            return this;
        }


        private void createCallback() {
            if (null == dialogCallback) {
                dialogCallback = new Callback<Integer>() {
                    @Override
                    public void onEvent(Integer op, Object innerObj) {
                        Logger.debug(TAG, "qqLoginFail", "do something:" + op);
                        switch (op) {
                            case RESULT_SUCCESS: // 确定
                                // 已处理，关闭时不再显示登录对话框
                                result = 1;
                                // innerObj is the account the layout bound, or null if none was
                                // bound.
                                resultCallback.onEvent(RESULT_SUCCESS, innerObj);
                                dialog.dismiss();
                                break;
                            default:
                                break;
                        }
                    }
                };
            }
        }


        /**
         * Has no effect once build has run, because the dialog keeps the callback it was
         * constructed with.
         */
        public Builder setCallback(Callback<Integer> callback) {
            this.dialogCallback = callback;
            return this;
        }


    }
}
