/*
 * One horizontal row of the login-history list: a display-only radio mark, two stacked single-line
 * texts that take the spare width, and a delete label on the right. The adapter fills the row
 * through setValue using its KEY_ constants. Deleting is reported through the callback with action
 * 1 and the row's position. setCallback must be called before the delete label can be clicked.
 */
package cn.uc.gamesdk.core.qqlogin.dialog;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import cn.uc.gamesdk.core.ui.dialog.callback.Callback;
import cn.uc.gamesdk.core.util.ResolutionUtil;

/**
 * 登录历史列表的一行：选中标记、名称、说明和删除按钮。<br>
 * 点击删除按钮时回调 onEvent(1, 行位置)，由列表弹出确认框。
 */
public class QqLoginHistoryItemView extends LinearLayout {

    /**
     * 行高，设计单位，用前经 ResolutionUtil.scaleToScreen 换成像素
     */
    public static final int ITEM_HEIGHT = 60;

    /**
     * Fixed when the row is created and sent with every delete event. A row reused for another
     * index still reports this value.
     */
    private int position;
    /**
     * Stays null until setCallback is called, and the delete click uses it without a check.
     */
    private Callback<Integer> callback = null;

    private RadioButton selectedMark;
    private TextView nameView;
    private TextView displayView;
    private TextView deleteButton;

    public QqLoginHistoryItemView(Context context, int position) {
        super(context);
        this.position = position;
        setOrientation(LinearLayout.HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        // AbsListView params are used because the row lives in a list. The height is the design
        // value scaled to screen pixels.
        setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                ResolutionUtil.scaleToScreen(ITEM_HEIGHT)));

        // 选中标记，只作显示：不抢列表项的点击和焦点
        selectedMark = new RadioButton(context);
        selectedMark.setClickable(false);
        selectedMark.setFocusable(false);
        addView(selectedMark, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        nameView = new TextView(context);
        nameView.setSingleLine(true);
        nameView.setTextColor(Color.BLACK);
        nameView.setTextSize(ResolutionUtil.divideRound(22, ResolutionUtil.getDensity()));
        texts.addView(nameView);
        displayView = new TextView(context);
        displayView.setSingleLine(true);
        displayView.setTextColor(Color.GRAY);
        displayView.setTextSize(ResolutionUtil.divideRound(18, ResolutionUtil.getDensity()));
        texts.addView(displayView);
        // Zero width with weight 1 makes the text column take whatever width the radio mark and
        // the delete label leave.
        addView(texts, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1.0F));

        // 删除按钮
        deleteButton = new TextView(context);
        deleteButton.setText("删除");
        deleteButton.setTextColor(Color.parseColor("#ff5927"));
        deleteButton.setTextSize(ResolutionUtil.divideRound(20, ResolutionUtil.getDensity()));
        deleteButton.setGravity(Gravity.CENTER);
        // A focusable child would stop the list from getting item clicks for this row, so the
        // label only takes its own clicks.
        deleteButton.setFocusable(false);
        int padding = ResolutionUtil.scaleToScreen(15);
        deleteButton.setPadding(padding, 0, padding, 0);
        deleteButton.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // 1 = 删除该行
                callback.onEvent(1, QqLoginHistoryItemView.this.position);
            }
        });
        addView(deleteButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
    }

    public void setCallback(Callback<Integer> callback) {
        this.callback = callback;
    }

    /**
     * 按行数据的键填入一项：1 名称，2 说明，3 是否选中。其他键（如 4 记录本身）不显示。
     */
    public void setValue(int key, Object value) {
        // The casts are strict: name and display values must be Strings, and the selected value
        // must be a non-null Boolean, or the cast or unboxing throws. Keys that are not handled
        // are ignored.
        switch (key) {
            case QqLoginHistoryListAdapter.KEY_NAME:
                nameView.setText((String) value);
                break;
            case QqLoginHistoryListAdapter.KEY_DISPLAY:
                displayView.setText((String) value);
                break;
            case QqLoginHistoryListAdapter.KEY_SELECTED:
                selectedMark.setChecked((Boolean) value);
                break;
            default:
                break;
        }
    }
}
