/*
 * A LinearLayout whose orientation is passed to the constructor rather than set after creation.
 */
package cn.uc.gamesdk.core.ui.view.widget;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * 指定方向的 LinearLayout
 */
public class CustomLinearLayout extends LinearLayout {

    /**
     * @param orientation LinearLayout.HORIZONTAL 或 LinearLayout.VERTICAL
     */
    public CustomLinearLayout(Context context, int orientation) {
        super(context);
        // Java requires super first, so the orientation is set only once the base view exists.
        setOrientation(orientation);
    }
}
