/*
 * Builds one horizontal input row from a RowStyle that has already been converted to pixels. It
 * places a text view for style.label, an EditText configured from style.field, and a second text
 * view from style.secondary. The second text view is returned by getLabel(), so in this class
 * label means the right-hand text and not the left caption. Colour strings go through
 * Color.parseColor, so they must be in a form that method accepts.
 */
package cn.uc.gamesdk.core.ui.view.widget;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.dialog.resource.DrawableLoader;
import cn.uc.gamesdk.core.ui.layout.login.config.InitLoginInfoLayoutConfig.RowStyle;
import cn.uc.gamesdk.core.ui.layout.login.config.InitLoginInfoLayoutConfig.ViewStyle;
import cn.uc.gamesdk.core.util.ResolutionUtil;
import cn.uc.gamesdk.core.util.StringUtils;

/**
 * 一行输入：左边的说明文字，单行输入框，右边的文字（getLabel() 返回它，如密码强度）。
 * 尺寸取自已经 apply() 过的行样式（像素）。
 */
public class InputFieldLayout extends LinearLayout {

    private EditText input;
    private TextView label;

    public InputFieldLayout(Context context, RowStyle style) {
        super(context);
        setOrientation(LinearLayout.HORIZONTAL);
        // A background image takes precedence over a background colour; the image path also sets a
        // pressed-state background, and when neither is set the row keeps the default background.
        if (StringUtils.hasText(style.backgroundImage)) {
            DrawableLoader.setStateBackground(this, style.backgroundImage, style.pressedBackgroundImage);
        } else if (StringUtils.hasText(style.backgroundColor)) {
            setBackgroundColor(Color.parseColor(style.backgroundColor));
        }

        // The left caption gets a fixed width and height from style.label; when that style is not
        // visible createText hides it with GONE, so it takes no space.
        addView(createText(context, style.label), new LinearLayout.LayoutParams(style.label.width,
                style.label.height));

        // field.width is the input's base width, and its weight of 1 gives it all the leftover
        // width in the row, because it is the only weighted child.
        ViewStyle field = style.field;
        input = new EditText(context);
        // 不带多行标志的输入类型即为单行
        input.setInputType(field.inputType);
        input.setGravity(Gravity.CENTER_VERTICAL);
        // Only the left padding comes from the style; the other three sides are set to zero, which
        // replaces the EditText's default padding.
        input.setPadding(field.paddingLeft, 0, 0, 0);
        if (StringUtils.hasText(field.textColor)) {
            input.setTextColor(Color.parseColor(field.textColor));
        }
        if (StringUtils.hasText(field.backgroundColor)) {
            input.setBackgroundColor(Color.parseColor(field.backgroundColor));
        }
        if (StringUtils.hasText(field.label)) {
            input.setHint(field.label);
        }
        if (StringUtils.hasText(field.secondary)) {
            input.setHintTextColor(Color.parseColor(field.secondary));
        }
        // 输入框占去行内余下的宽度
        addView(input, new LinearLayout.LayoutParams(field.width, field.height, 1));

        label = createText(context, style.secondary);
        addView(label, new LinearLayout.LayoutParams(style.secondary.width, style.secondary.height));
    }

    private TextView createText(Context context, ViewStyle style) {
        TextView view = new TextView(context);
        // A hidden style skips all styling, including parseColor, and the view is only set to
        // GONE.
        if (style.visible) {
            view.setText(style.text);
            view.setTextColor(Color.parseColor(style.textColor));
            // textSize is in pixels after apply(), and setTextSize(float) takes scaled units, so
            // the pixel size is passed with the display density through
            // ResolutionUtil.divideRound.
            view.setTextSize(ResolutionUtil.divideRound(style.textSize, ResolutionUtil.getDensity()));
            view.setPadding(style.paddingLeft, style.paddingTop, 0, 0);
            view.setGravity(Gravity.CENTER_VERTICAL);
        } else {
            view.setVisibility(View.GONE);
        }
        return view;
    }

    /**
     * @param size 输入文字的大小（sp）
     */
    public void setInputTextSize(int size) {
        // The value is taken as scaled (sp) units through setTextSize(float), unlike the pixel
        // sizes in the style.
        input.setTextSize(size);
    }

    public EditText getInput() {
        return input;
    }

    /** @return 行右边的文字 */
    public TextView getLabel() {
        return label;
    }
}
