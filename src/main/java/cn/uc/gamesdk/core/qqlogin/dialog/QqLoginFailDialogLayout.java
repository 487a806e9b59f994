/*
 * Builds the failure dialog's content as a FrameLayout, positioning a logo, an optional title, a
 * message and a button from the values in QqLoginFailViewConfig. The message first shows sample
 * values, then bindAccount fills in the player name and the UC name or UC id. A button click
 * passes RESULT_SUCCESS and the bound account to the owning dialog's callback.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.ui.dialog.config.DialogLayout;
import cn.uc.gamesdk.core.ui.dialog.layout.BaseDialogLayout;
import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.util.ResolutionUtil;
import cn.uc.gamesdk.core.util.StringUtils;

public class QqLoginFailDialogLayout extends BaseDialogLayout {
	public static final String TAG = "QqLoginFailDialogLayout";

	public QqLoginFailDialogLayout(QqLoginFailDialog dialog, QqLoginFailViewConfig config) {
		super(dialog.getContext(), 0);
		this.config = config;
		this.dialog = dialog;
		// buildLayout() reads config and dialog, so both are assigned first.
		buildLayout();
	}
	
	@Override
	protected void buildLayout() {

		container = new FrameLayout(activity);
		// The container takes its size from config.width and config.height (400 x 280 from the
		// builder), anchored at the top left.
		FrameLayout.LayoutParams containerLp = new FrameLayout.LayoutParams(config.width, config.height, Gravity.TOP | Gravity.LEFT);
		
		// logo
		logoView = new ImageView(activity);
		Drawable logoDrawable = DrawableLoader.load(activity, config.logo.backgroundImage);
		logoView.setBackgroundDrawable(logoDrawable);
		FrameLayout.LayoutParams logoLp = new FrameLayout.LayoutParams(config.logo.width, config.logo.height, Gravity.LEFT);
		logoLp.leftMargin = config.logo.leftMargin;
		logoLp.topMargin = config.logo.topMargin;
		container.addView(logoView, logoLp);
		
		// 主标题（|登录失败）
		if (config.title.visible) {
			titleView = new TextView(activity);
			FrameLayout.LayoutParams titleLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.LEFT);
			titleLp.leftMargin = config.title.leftMargin;
			titleLp.topMargin = config.title.topMargin;
			titleView.setText(Html.fromHtml(config.title.text));
			// Divides the configured size by the screen density, so 24 at density 1.5 gives 16.
			titleView.setTextSize(ResolutionUtil.divideRound(config.title.textSize, ResolutionUtil.getDensity()));
			titleView.setTextColor(Color.parseColor(config.title.textColor));
	        container.addView(titleView, titleLp);
		}
                
        // 内容信息
        messageView = new TextView(activity);
		FrameLayout.LayoutParams messageLp = new FrameLayout.LayoutParams(config.message.width, config.message.height, Gravity.CENTER_HORIZONTAL);
		messageLp.topMargin = config.message.topMargin;
        // Sample values stay in place until bindAccount replaces them.
        messageView.setText(String.format(config.message.text, "玩家", "123456789"));
		messageView.setLineSpacing(1f, 1.2f);
		// Text longer than three lines scrolls inside the view because of the movement method set
		// below.
		messageView.setMaxLines(3);
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        messageView.setTextSize(ResolutionUtil.divideRound(config.message.textSize, ResolutionUtil.getDensity()));
        messageView.setTextColor(Color.parseColor(config.message.textColor));
        container.addView(messageView, messageLp);
        
        // UC账号登录按钮
        confirmButton = new Button(activity);
        confirmButton.setTextColor(Color.parseColor(config.button.textColor));
        // Gives the button its normal and pressed background images.
        DrawableLoader.applyButtonStates(
        		confirmButton,
        		config.button.backgroundImage,
        		config.button.pressedImage
		);
        FrameLayout.LayoutParams buttonLp = new FrameLayout.LayoutParams(config.button.width, config.button.height, Gravity.CENTER_HORIZONTAL);
        buttonLp.topMargin = config.button.topMargin;
        confirmButton.setText(config.button.text);
        confirmButton.setTextSize(ResolutionUtil.divideRound(config.button.textSize, ResolutionUtil.getDensity()));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            
            public void onClick(View v) {
            	// account stays null until bindAccount receives a non-null record.
            	dialog.callback.onEvent(QqLoginFailDialog.RESULT_SUCCESS, account);
            }
        });
        container.addView(confirmButton, buttonLp);
        
        addView(container, containerLp);
        
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
        		FrameLayout.LayoutParams.WRAP_CONTENT, 
        		FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.TOP);
        setLayoutParams(lp);
	}
	
	
	/**
	 * Example: an empty name, an empty UC name and UC id 42 give "亲爱的玩家, … 您的UC账号：42". A null
	 * account keeps the previously bound account and leaves the account slot empty.
	 */
	public void bindAccount(HistoryRecord account) {
		String name = "";
		String ucName = "";
		String ucId = "";
		// 绑定玩家名
		if (account != null) {
			this.account = account;
			name = account.getName();
			ucName = account.getUcName();
			// Concatenating with "" turns the UC id into its string form.
			ucId = "" + account.getUcId();
		}
		if (StringUtils.isEmpty(name)) {
			// 玩家名为空，则显示"玩家"
			name = "玩家";
		}
		// A non-empty UC name takes the place of the UC id in the message.
		if (!StringUtils.isEmpty(ucName)) {
			// UC用户名不为空则显示UC用户名
			ucId = ucName;
		}
		// 绑定UC用户名
		messageView.setText(String.format(config.message.text, name, ucId));
		
	}
	
	@Override
	public void release() {
	}
	
	/**
	 * Returns the UC name, falling back to the UC id as a string, or "" when no account is bound.
	 */
	public String getDisplayName() {
		String displayName = "";
		if (this.account != null) {
			displayName = account.getUcName();
			if (StringUtils.isEmpty(displayName)) {
				displayName = "" + account.getUcId();
			}
		}
		return displayName;
	}
	
	private QqLoginFailViewConfig config;
	@Override
	public DialogLayout getStyleConfig() {
		return this.config;
	}
	
	public HistoryRecord getAccount() {
		return account;
	}

	private ImageView logoView;    
	private TextView titleView;
	private TextView messageView;
	private Button confirmButton;
    
    private QqLoginFailDialog dialog = null;
    private HistoryRecord account;
}
