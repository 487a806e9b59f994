/*
 * Runs ResolutionUtil on a Robolectric 360x640 dp xhdpi device (density 2) and checks unit
 * conversion, rounding and scaling in both orientations.
 */
package cn.uc.gamesdk.core.util;

import static org.junit.Assert.assertEquals;

import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-port-xhdpi")
public class ResolutionUtilTest {

    @Before
    public void setUp() {
        // Set before each test so the calls that take no context argument work against the
        // configured device.
        GlobalVars.context = RuntimeEnvironment.getApplication();
    }

    @Test
    public void convertsUnitsAndScalesDesignSizes() {
        assertEquals(2.0f, ResolutionUtil.getDensity(), 0);
        assertEquals(20, ResolutionUtil.dpToPx(10));
        // -3 px is -1.5 dp, and it comes out as -2, so this half rounds away from zero, just as
        // 7/2 = 3.5 gives 4 below.
        assertEquals(-2, ResolutionUtil.pxToDp(GlobalVars.context, -3));
        assertEquals(4, ResolutionUtil.divideRound(7, 2));
        assertEquals(720, ResolutionUtil.getScreenWidth());
        assertEquals(72, ResolutionUtil.scaleToScreen(48));
    }

    @Test
    @Config(qualifiers = "w640dp-h360dp-land-xhdpi")
    public void landscapeScalesByTheScreenHeight() {
        assertEquals(720, ResolutionUtil.getScreenHeight());
        // Here the 720 px side is the height, and 48 still scales to 72, so the scaling follows
        // the shorter side.
        assertEquals(72, ResolutionUtil.scaleToScreen(48));
    }
}
