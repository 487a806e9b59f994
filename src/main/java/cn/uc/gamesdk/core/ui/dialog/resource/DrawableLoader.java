/*
 * Turns a resource file name into a Drawable by trying the path from
 * RexResourceController.resolvePath first and the bundled asset path from RexPaths second. Both
 * paths go through decode, which accepts only the asset and file URL prefixes. The setter methods
 * build on loadDrawable: a single background, or a pressed/normal StateListDrawable. A missing
 * image never throws; it logs a warning and yields null or leaves the view unchanged.
 */
package cn.uc.gamesdk.core.ui.dialog.resource;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.view.View;
import android.widget.Button;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.rex.RexPaths;
import cn.uc.gamesdk.core.rex.RexResourceController;
import cn.uc.gamesdk.core.util.StringUtils;

import java.io.IOException;
import java.io.InputStream;

/**
 * 按文件名加载UI资源中的图片：先经 RexResourceController.resolvePath，找不到时取 assets 中的内置资源
 */
public class DrawableLoader {

    public static final String TAG = "DrawableLoader";

    /**
     * @return 图片，名字为空或图片不存在时为null
     */
    public static Drawable loadDrawable(Context context, String name) {
        // A null or empty name returns at once, so no lookup and no warning happens for controls
        // that have no image configured.
        if (StringUtils.isEmpty(name)) {
            return null;
        }
        Bitmap bitmap = decode(context, RexResourceController.resolvePath(name));
        if (bitmap == null) {
            // Reached when the resolved path is missing, has neither URL prefix, or cannot be
            // decoded; the bundled copy in assets is the fallback.
            bitmap = decode(context, RexPaths.resolveBundledPath(name));
        }
        if (bitmap == null) {
            Logger.warn(TAG, "loadDrawable", "图片不存在: " + name);
            return null;
        }
        return new BitmapDrawable(context.getResources(), bitmap);
    }

    public static Drawable load(Context context, String name) {
        return loadDrawable(context, name);
    }

    public static void setBackground(View view, String name) {
        Drawable drawable = loadDrawable(view.getContext(), name);
        // When the image is missing the view keeps whatever background it already had.
        if (drawable != null) {
            view.setBackgroundDrawable(drawable);
        }
    }

    /**
     * 设置按下和普通两种状态的背景
     */
    public static void setStateBackground(View view, String normal, String pressed) {
        Drawable normalDrawable = loadDrawable(view.getContext(), normal);
        Drawable pressedDrawable = loadDrawable(view.getContext(), pressed);
        StateListDrawable states = new StateListDrawable();
        // The pressed state must be added before the empty state set, because StateListDrawable
        // uses the first entry that matches and an empty set matches every state.
        if (pressedDrawable != null) {
            states.addState(new int[] { android.R.attr.state_pressed }, pressedDrawable);
        }
        if (normalDrawable != null) {
            states.addState(new int[] {}, normalDrawable);
        }
        // The list is set even when both images are missing, which gives the view an empty
        // drawable and removes its old background.
        view.setBackgroundDrawable(states);
    }

    public static void applyButtonStates(Button button, String normal, String pressed) {
        setStateBackground(button, normal, pressed);
    }

    private static Bitmap decode(Context context, String path) {
        try {
            // An asset URL is opened through AssetManager after its prefix is stripped, and the
            // stream is closed in finally even if decoding fails.
            if (path.startsWith(RexPaths.ASSET_URL)) {
                InputStream is = context.getAssets().open(path.substring(RexPaths.ASSET_URL.length()));
                try {
                    return BitmapFactory.decodeStream(is);
                } finally {
                    is.close();
                }
            }
            // A file URL becomes a plain filesystem path after the prefix is removed;
            // BitmapFactory.decodeFile returns null for a missing or unreadable file.
            if (path.startsWith(RexPaths.FILE_URL)) {
                return BitmapFactory.decodeFile(path.substring(RexPaths.FILE_URL.length()));
            }
        } catch (IOException e) {
            Logger.warn(TAG, "decode", path + ": " + e.getMessage());
        }
        // Also the result for a path with neither prefix and for an IOException such as a missing
        // asset.
        return null;
    }
}
