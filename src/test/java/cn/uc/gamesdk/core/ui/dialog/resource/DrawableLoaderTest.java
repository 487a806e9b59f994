/*
 * Checks DrawableLoader: a bundled image name loads as a BitmapDrawable, empty or unknown names
 * give null, and setStateBackground gives a button a background whose pressed state shows a
 * different image.
 */
package cn.uc.gamesdk.core.ui.dialog.resource;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.Button;

import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DrawableLoaderTest {

    private static int color(Drawable d) {
        // Samples pixel (4, 4) of the bitmap behind the current state, so a state switch shows as
        // a color change; both images must be at least 5 pixels in each direction.
        return ((BitmapDrawable) d.getCurrent()).getBitmap().getPixel(4, 4);
    }

    @Test
    public void loadsBundledImagesAndButtonStates() {
        // Set here because each load is passed GlobalVars.context and the test has no setUp.
        GlobalVars.context = RuntimeEnvironment.getApplication();

        assertTrue(DrawableLoader.loadDrawable(GlobalVars.context, "loginup_icon_arrow.png") instanceof BitmapDrawable);
        assertNull(DrawableLoader.loadDrawable(GlobalVars.context, ""));
        assertNull(DrawableLoader.loadDrawable(GlobalVars.context, "unknown.png"));

        Button button = new Button(GlobalVars.context);
        DrawableLoader.setStateBackground(button, "btn_orange.9.png", "btn_orange_press.9.png");
        Drawable background = button.getBackground();
        int normal = color(background);
        // Pressing switches getCurrent to the pressed image, whose sampled pixel differs from the
        // normal one.
        background.setState(new int[] { android.R.attr.state_pressed });
        assertNotEquals(normal, color(background));
    }
}
