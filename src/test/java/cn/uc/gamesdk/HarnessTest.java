package cn.uc.gamesdk;

import static org.junit.Assert.assertNotNull;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HarnessTest {
    @Test
    public void loads() throws Exception {
        assertNotNull(RuntimeEnvironment.getApplication().getAssets().list(""));
    }
}
