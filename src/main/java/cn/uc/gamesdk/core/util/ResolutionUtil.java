package cn.uc.gamesdk.core.util;

import android.content.Context;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import cn.uc.gamesdk.global.GlobalVars;

/**
 * 分辨率适配，单位换算，屏幕尺寸获取
 */
public class ResolutionUtil {

    private static final String TAG = "ResolutionUtil";

    /**
     * 设计宽度
     */
    public static final int DESIGN_WIDTH = 480;

    /**
     * 设计高度
     */
    public static final int DESIGN_HEIGHT = 800;

    /**
     * 獲取比例，dpi值
     * 
     * @return 系统比例
     */
    public static float getDensity() {
        // GlobalVars.context must be set before any method here that does not take a Context.
        DisplayMetrics dm = GlobalVars.context.getResources().getDisplayMetrics();
        return dm.density;
    }

    /**
     * 浮点数四射五入
     * 
     * @param dividend 被除数
     * @param divisor 除数
     * @return 结果
     */
    public static int divideRound(float dividend, float divisor) {
        // Adding 0.5 before the cast rounds half up only for non-negative results. 7/2 gives 4,
        // but -2.6 truncates to -2.
        return (int) ((dividend / divisor) + 0.5f);
    }

    /**
     * DP转换成PX
     * 
     * @param dp DP
     * @return 结果
     */
    public static int dpToPx(int dp) {
        return dpToPx(GlobalVars.context, dp);
    }

    /**
     * 类似于div占较大的区域，某个宽多少，放在居中的区域里，这个宽多少的坐标应该是什么,dp单位
     * 
     * @param big 较大的长
     * @param smallDp 较小的长
     * @return 相对于较大数较小数按比率的扩大和较小数相差多少
     */
    public static int centerOffset(int big, int smallDp) {
        // Rounding is half away from zero on both signs. big 10 with small 3 gives 4, and big 3
        // with small 10 gives -4.
        return (big - smallDp) < 0 ? (int) ((big - smallDp) / 2.0f + -0.5f) : (int) ((big - smallDp) / 2.0f + 0.5f);
    }

    /**
     * 把px转为sp
     * 
     * @param activity 激活对象
     * @param pxValue 要转换的值
     * @return 转换后的值
     */
    public static int pxToSp(Context activity, float pxValue) {
        final float fontScale = activity.getResources().getDisplayMetrics().scaledDensity;
        // The value is divided by scaledDensity and rounded for non-negative input, so 32 at
        // scaledDensity 2.0 gives 16.
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 根据一列像素px值，转换为对应的DP值
     * 
     * @param activity 激活对象
     * @param pxValue 像素值
     * @return 转换后的DP值
     */
    public static int pxToDp(Context activity, int pxValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // Rounding is half away from zero: -3 px at density 2.0 gives -1.5 - 0.5, which is -2.
        return (int) ((pxValue >= 0 ? 1 : -1) * 0.5f + (float) pxValue / scale);
    }

    public static int dpToPx(Context activity, int dpValue) {
        final float scale = activity.getResources().getDisplayMetrics().density;
        // 10 dp at density 1.5 gives 15.5, cast to 15. 3 dp gives 5.
        return (int) ((dpValue >= 0 ? 1 : -1) * 0.5f + (float) dpValue * scale);
    }

    /**
     * 获取当前屏幕高度
     * 
     * @return 高度
     */
    public static int getScreenHeight() {
        DisplayMetrics dm = GlobalVars.context.getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    /**
     * 获取当前屏幕宽度度
     * 
     * @return 宽度
     */
    public static int getScreenWidth() {
        DisplayMetrics dm = GlobalVars.context.getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    /**
     * 浮点数四射五入
     * 
     * @param multiplier 算子
     * @param multiplicand 被乘数
     * @return 整数值的乘积值
     */
    public static int multiplyRound(float multiplier, float multiplicand) {
        return (int) ((multiplier * multiplicand) + 0.5f);
    }

    /**
     * 选择160dpi作为宽高的标准比例
     * 
     * @param dpi
     * @return
     */
    public static int scale160to240(int dpi) {
        // Multiplying before dividing keeps integer precision. dpi 241 gives 38560 / 240, which is
        // 160.
        return 160 * dpi / 240;
    }

    /**
     * 把DIP的长度或者宽度换成像素点
     * 
     * @param dip 需要缩放的长或者宽
     * @return 缩放的像素点
     */
    public static int scaleToScreen(int dip) {
        // 竖屏按屏幕宽度、横屏按屏幕高度与设计宽度的比例缩放
        float ratio;
        if (isPortrait()) {
            // Portrait scales by the screen width and landscape by the height, both measured
            // against DESIGN_WIDTH. At width 720, 48 becomes 72.
            ratio = DESIGN_WIDTH / (float) getScreenWidth();
        } else {
            ratio = DESIGN_WIDTH / (float) getScreenHeight();
        }
        // The rounding offset follows the sign so negative sizes round away from zero too.
        return (int) ((dip >= 0 ? 1 : -1) * 0.5f + dip / ratio);
    }

    /**
     * 获得屏幕模式
     * 
     * @return 模式
     */
    public static boolean isPortrait() {
        // Any orientation other than portrait, including undefined, counts as not portrait.
        return GlobalVars.context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
    }
}
