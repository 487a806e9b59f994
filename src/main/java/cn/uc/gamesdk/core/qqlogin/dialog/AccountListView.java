/*
 * Builds the bound-account content of the QQ login dialog inside a FrameLayout, using positions
 * and sizes from QqLoginViewConfig. addLogoAndTitle, addText and createButton are package-level
 * helpers that EmptyHistoryView reuses. Every click goes through handleAction, which passes the
 * action to the callback together with the account last given to setSelectedAccount. The dialog
 * owner must call setSelectedAccount after construction to fill the message view.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.text.Html;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.ui.dialog.config.ButtonViewConfig;
import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.dialog.config.TextViewConfig;
import cn.uc.gamesdk.core.ui.dialog.layout.BaseDialogLayout;
import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.ui.login.layout.Alignment;
import cn.uc.gamesdk.core.util.ResolutionUtil;
import cn.uc.gamesdk.core.util.StringUtils;

/**
 * QQ登录对话框有绑定账号时的内容：logo、标题、选中的账号（点击打开历史列表）、"进入游戏"按钮、提示和底部的添加按钮。
 * 按钮事件通过 callback 发出：0 打开历史列表，1 登录，2 添加新QQ号（列表模式），3 打开配置的地址。
 */
public class AccountListView extends BaseDialogLayout {

	/** 账号信息的字号（设计单位）和颜色，配置中没有给出 */
	private static final int MESSAGE_TEXT_SIZE = 22;
	private static final String MESSAGE_TEXT_COLOR = "#ffffff";

	private QqLoginViewConfig config;
	private Callback<Integer> callback;
	private HistoryRecord selectedAccount;
	private TextView messageView;

	public AccountListView(QqLoginDialog dialog, QqLoginViewConfig config, Callback<Integer> callback) {
		super(dialog.getContext(), 0);
		this.config = config;
		this.callback = callback;
		// buildLayout reads config and callback, so both must be assigned before this call.
		buildLayout();
	}

	@Override
	protected void buildLayout() {
		container = new FrameLayout(activity);
		addLogoAndTitle(container, config);

		// 选中的账号，点击打开历史列表
		messageView = new TextView(activity);
		messageView.setGravity(Gravity.CENTER);
		// The design size is first scaled to pixels, then divided by the density, because
		// setTextSize takes scaled (sp) units rather than pixels.
		messageView.setTextSize(ResolutionUtil.divideRound(DialogLayout.toPixels(MESSAGE_TEXT_SIZE),
				ResolutionUtil.getDensity()));
		messageView.setTextColor(Color.parseColor(MESSAGE_TEXT_COLOR));
		messageView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleAction(0);
			}
		});
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.message.width,
				config.message.height, Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.message.topMargin;
		container.addView(messageView, params);

		// 进入游戏
		Button confirmButton = createButton(activity, config.button);
		confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				handleAction(1);
			}
		});
		params = new FrameLayout.LayoutParams(config.button.width, config.button.height, Gravity.CENTER_HORIZONTAL);
		params.topMargin = config.button.topMargin;
		container.addView(confirmButton, params);

		if (config.subtitle.visible) {
			addText(container, config.subtitle, config.subtitle.width, config.subtitle.height,
					Gravity.CENTER_HORIZONTAL);
		}

		// 底部的添加按钮
		if (config.addButton.visible) {
			Button addButton = createButton(activity, config.addButton);
			addButton.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// The mode is read at click time, not at build time, so the same button sends
					// ACTION_SWITCH or ACTION_ADD_ACCOUNT depending on
					// QqLoginDialog.isAccountListMode at that moment.
					handleAction(QqLoginDialog.isAccountListMode ? QqLoginDialog.ACTION_SWITCH
							: QqLoginDialog.ACTION_ADD_ACCOUNT);
				}
			});
			// The button is pinned to the bottom edge. It goes right only when alignment is RIGHT;
			// any other value, null included, puts it on the left. Only the margin on the chosen
			// side has a visible effect.
			params = new FrameLayout.LayoutParams(config.addButton.width, config.addButton.height, Gravity.BOTTOM
					| (config.addButton.alignment == Alignment.RIGHT ? Gravity.RIGHT : Gravity.LEFT));
			params.leftMargin = config.addButton.leftMargin;
			params.rightMargin = config.addButton.rightMargin;
			container.addView(addButton, params);
		}

		addView(container, new FrameLayout.LayoutParams(config.width, config.height, Gravity.TOP | Gravity.LEFT));
	}

	/**
	 * 发出按钮事件，数据为选中的账号
	 */
	public void handleAction(int type) {
		// Until setSelectedAccount has been called, the data passed along is null.
		callback.onEvent(type, selectedAccount);
	}

	/**
	 * 显示选中的账号：玩家名（空时用昵称，再空用"玩家"）和UC用户名
	 */
	public void setSelectedAccount(HistoryRecord account) {
		this.selectedAccount = account;
		// Two fallbacks pick the first line. Name "" with nickname "Tom" shows "Tom"; both blank
		// shows "玩家". For the second line, ucName "abc" shows "UC用户名：abc"; an empty name with ucId
		// 0 shows "未设置UC用户名"; an empty name with ucId 42 shows "未设置UC用户名(42)". account must not be
		// null.
		String name = account.getName();
		if (StringUtils.isBlank(name)) {
			name = account.getNickname();
			if (StringUtils.isBlank(name)) {
				name = "玩家";
			}
		}
		String uname = account.getUcName();
		if (StringUtils.isNotEmpty(uname)) {
			uname = "UC用户名：" + uname;
		} else if (account.getUcId() == 0) {
			uname = "未设置UC用户名";
		} else {
			uname = "未设置UC用户名(" + account.getUcId() + ")";
		}
		messageView.setText(name + "\n" + uname);
	}

	@Override
	public DialogLayout getStyleConfig() {
		return config;
	}

	@Override
	public void release() {
	}

	/**
	 * 按配置添加logo和标题（两种内容共用）
	 */
	static void addLogoAndTitle(FrameLayout container, QqLoginViewConfig config) {
		Context context = container.getContext();
		ImageView logoView = new ImageView(context);
		logoView.setBackgroundDrawable(DrawableLoader.load(context, config.logo.backgroundImage));
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(config.logo.width, config.logo.height,
				Gravity.LEFT);
		params.leftMargin = config.logo.leftMargin;
		params.topMargin = config.logo.topMargin;
		container.addView(logoView, params);
		if (config.title.visible) {
			TextView titleView = addText(container, config.title, FrameLayout.LayoutParams.WRAP_CONTENT,
					FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			// addText first sets the plain config text; here it is replaced with the HTML-rendered
			// version, so the title may carry markup.
			titleView.setText(Html.fromHtml(config.title.text));
		}
	}

	/**
	 * 按配置添加一个文字控件，gravity 为它在容器中的位置
	 */
	static TextView addText(FrameLayout container, TextViewConfig c, int width, int height, int gravity) {
		TextView view = new TextView(container.getContext());
		// c.textSize is treated as pixels and converted to sp by the density division, the same
		// way as the message view's size.
		view.setTextSize(ResolutionUtil.divideRound(c.textSize, ResolutionUtil.getDensity()));
		view.setTextColor(Color.parseColor(c.textColor));
		view.setText(c.text);
		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width, height, gravity);
		params.leftMargin = c.leftMargin;
		params.topMargin = c.topMargin;
		container.addView(view, params);
		return view;
	}

	/**
	 * 按配置创建按钮：普通/按下两种背景，有 pressedTextColor 时文字颜色随按下变化，有 icon 时图标在文字右侧
	 */
	static Button createButton(Context context, ButtonViewConfig c) {
		Button button = new Button(context);
		DrawableLoader.applyButtonStates(button, c.backgroundImage, c.pressedImage);
		int color = Color.parseColor(c.textColor);
		if (c.pressedTextColor == null) {
			button.setTextColor(color);
		} else {
			// The first matching state wins, so the pressed entry must come before the empty state
			// set, which matches every other state.
			button.setTextColor(new ColorStateList(new int[][] { { android.R.attr.state_pressed }, {} },
					new int[] { Color.parseColor(c.pressedTextColor), color }));
		}
		if (c.icon != null) {
			// The icon goes in the right-hand compound drawable slot at its intrinsic size.
			button.setCompoundDrawablesWithIntrinsicBounds(null, null, DrawableLoader.load(context, c.icon), null);
		}
		button.setText(c.text);
		button.setTextSize(ResolutionUtil.divideRound(c.textSize, ResolutionUtil.getDensity()));
		return button;
	}
}
