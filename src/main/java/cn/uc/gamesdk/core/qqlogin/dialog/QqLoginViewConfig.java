/*
 * Holds the view settings for the QQ login dialog: logo, title, subtitle, message, a main button
 * and an addButton, on top of DialogLayout's size and background fields. The constructor sets the
 * base fields and creates empty sub-configs. apply() runs each sub-config's apply and then the
 * base class's apply.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import cn.uc.gamesdk.core.ui.dialog.config.ButtonViewConfig;
import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.dialog.config.ImageViewConfig;
import cn.uc.gamesdk.core.ui.dialog.config.TextViewConfig;

public class QqLoginViewConfig extends DialogLayout {

	public ImageViewConfig logo;
	public TextViewConfig title;
	public TextViewConfig subtitle;
	public TextViewConfig message;
	public ButtonViewConfig button;
	public ButtonViewConfig addButton;

	public QqLoginViewConfig(int canvasWidth, int canvasHeight,
			int layoutWidth, int layoutHeight, String backgroundColor, String backgroundImage) {

		this.canvasWidth = canvasWidth;
		this.canvasHeight = canvasHeight;
		width = layoutWidth;
		height = layoutHeight;
		this.backgroundColor = backgroundColor;
		this.backgroundImage = backgroundImage;

		logo = new ImageViewConfig();
		title = new TextViewConfig();
		subtitle = new TextViewConfig();
		message = new TextViewConfig();
		button = new ButtonViewConfig();
		addButton = new ButtonViewConfig();
	}

	/**
	 * The sub-configs, including addButton, are applied before the base config.
	 */
	@Override
	public void apply() {
		logo.apply();
		title.apply();
		subtitle.apply();
		message.apply();
		button.apply();
		addButton.apply();
		super.apply();
	}

}
