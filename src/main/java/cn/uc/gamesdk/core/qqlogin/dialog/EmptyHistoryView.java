/*
 * Builds the empty-history content of the QQ login dialog with the shared AccountListView helpers:
 * logo and title, a formatted message, an optional subtitle and one centred button. The button
 * reports straight to the dialog's callback with null data, because there is no account to pass.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.dialog.layout.BaseDialogLayout;

/**
 * QQ登录对话框没有绑定账号时的内容：logo、标题、"没有找到您的QQ绑定历史"、提示和一个按钮。
 * 按钮通过对话框的 callback 发出 4（添加新QQ号，列表模式）或 5（打开配置的地址）。
 */
public class EmptyHistoryView extends BaseDialogLayout {

	private QqLoginDialog dialog;
	private QqLoginViewConfig config;

	public EmptyHistoryView(QqLoginDialog dialog, QqLoginViewConfig config) {
		super(dialog.getContext(), 0);
		this.dialog = dialog;
		this.config = config;
		// buildLayout uses both dialog and config, so they are set first.
		buildLayout();
	}

	@Override
	protected void buildLayout() {
		container = new FrameLayout(activity);
		AccountListView.addLogoAndTitle(container, config);

		TextView messageView = AccountListView.addText(container, config.message, config.message.width,
				config.message.height, Gravity.CENTER_HORIZONTAL);
		// The configured message is a format pattern, and the fixed player name fills its
		// placeholder. A pattern without a placeholder is shown unchanged.
		messageView.setText(String.format(config.message.text, "玩家"));

		if (config.subtitle.visible) {
			AccountListView.addText(container, config.subtitle, config.subtitle.width, config.subtitle.height,
					Gravity.CENTER_HORIZONTAL);
		}

		Button addButton = AccountListView.createButton(activity, config.addButton);
		addButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The mode is checked on each click: in list mode this sends ACTION_RETRY,
				// otherwise ACTION_SHOW_HISTORY.
				dialog.callback.onEvent(QqLoginDialog.isAccountListMode ? QqLoginDialog.ACTION_RETRY
						: QqLoginDialog.ACTION_SHOW_HISTORY, null);
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.addButton.width,
				config.addButton.height, Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.addButton.topMargin;
		container.addView(addButton, params);

		addView(container, new FrameLayout.LayoutParams(config.width, config.height, Gravity.TOP | Gravity.LEFT));
	}

	@Override
	public DialogLayout getStyleConfig() {
		return config;
	}

	@Override
	public void release() {
	}
}
