/*
 * Checks RexResourceController, which copies bundled assets into the app's files dir, records
 * project, node and file rows through AccountRepository, and resolves resource names to copied
 * files or asset URLs. Most tests first run the background copy, then tamper with the copied file,
 * pack time or config. They then check whether checkInitialized, resetResources, useJustAssetData
 * or clearRexData keeps or clears the copy. The controller's flags are static, so setUp resets
 * rexInitialized before each test.
 */
package cn.uc.gamesdk.core.rex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.core.user.CurrentUser;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RexResourceControllerTest {

    /**
     * Number of files the copy records under its single images node.
     */
    private static final int BUNDLED_FILES = 13;

    /**
     * Codes passed to the callback, in call order.
     */
    private final ArrayList<Integer> codes = new ArrayList<Integer>();

    private final UniversalCallback<String> callback = new UniversalCallback<String>() {
        @Override
        public void callback(Integer code, String data) {
            codes.add(code);
        }
    };

    private File copied;

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        // Reset because the flag is static and earlier tests leave it set.
        RexResourceController.rexInitialized = false;
        // One known copied file, used to prove the copy ran and to tamper with it.
        copied = new File(GlobalVars.context.getFilesDir(), "ucgamesdk/rex/ui/images/bg.9.png");
    }

    private void copy() throws InterruptedException {
        // The copy runs on singleTask in the background; the loop polls every 20 ms for up to 20
        // s, and the assert fails a stalled copy instead of letting it overlap later checks.
        RexResourceController.startAssetsCopy();
        long end = System.currentTimeMillis() + 20000;
        while (RexResourceController.singleTask.isRunning() && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
        assertFalse(RexResourceController.singleTask.isRunning());
    }

    private void assertCleared() {
        // Cleared means no valid project, no node or file rows, no data directory, and the
        // controller not initialized.
        assertNull(AccountRepository.projectDao().findValid(false));
        assertTrue(AccountRepository.nodeDao().findAll().isEmpty());
        assertTrue(AccountRepository.fileDao().findAll().isEmpty());
        assertFalse(new File(RexPaths.resolveDataDir(false)).exists());
        assertFalse(RexResourceController.rexInitialized);
    }

    private void assertClearedAndServedFromAssets() {
        assertCleared();
        // Once cleared, names fall back to asset URLs.
        assertTrue(RexResourceController.resolvePath("bg.9.png").startsWith(RexPaths.ASSET_URL));
    }

    @Test
    public void freshInstallResolvesBundledNamesFromAssets() {
        RexResourceController.checkInitialized(false, callback);

        // The same -2 also comes after a successful check in the next test, so the flag, not the
        // code, tells the outcomes apart.
        assertEquals("[-2]", codes.toString());
        assertFalse(RexResourceController.rexInitialized);
        // Bundled names resolve under rex/ui/images in the assets; unknown names give an empty
        // string and count as invalid.
        assertEquals(RexPaths.ASSET_URL + "rex/ui/images/bg.9.png", RexResourceController.resolvePath("bg.9.png"));
        assertTrue(RexResourceController.isResourceValid("logo.png"));
        assertEquals("", RexResourceController.resolvePath("unknown.png"));
        assertFalse(RexResourceController.isResourceValid("unknown.png"));
    }

    @Test
    public void copyRecordsProjectNodesAndFilesAndCheckUsesTheCopy() throws Exception {
        copy();

        assertTrue(copied.isFile());
        assertTrue(RexResourceController.rexInitialized);
        // The copy stores the pack time in CurrentUser, which later checks compare against.
        assertEquals("20240601120000", CurrentUser.getPackTime());
        RexProject project = AccountRepository.projectDao().findValid(false);
        assertEquals("ui", project.getPath());
        ArrayList<RexNode> nodes = AccountRepository.nodeDao().findValidByProject(project);
        assertEquals(1, nodes.size());
        assertEquals("images", nodes.get(0).getRexNodeNbr());
        assertEquals(BUNDLED_FILES, AccountRepository.fileDao().findValidByNode(nodes.get(0)).size());
        // File rows hold absolute paths and are found by node id and path.
        assertEquals(copied.getAbsolutePath(), AccountRepository.fileDao()
                .findByNodeIdAndPath(nodes.get(0).getId(), copied.getAbsolutePath()).getPath());

        // With the flag forced off, check validates the existing copy, sets the flag again and
        // resolves names to file URLs.
        RexResourceController.rexInitialized = false;
        RexResourceController.checkInitialized(false, callback);

        assertEquals("[-2]", codes.toString());
        assertTrue(RexResourceController.rexInitialized);
        assertEquals(RexPaths.FILE_URL + copied.getAbsolutePath(), RexResourceController.resolvePath("bg.9.png"));
    }

    @Test
    public void changedCopyOrPackTimeIsCleared() throws Exception {
        copy();
        // Appending one byte changes the copy, and the next check clears everything.
        FileOutputStream out = new FileOutputStream(copied, true);
        out.write(1);
        out.close();

        RexResourceController.checkInitialized(false, callback);
        assertClearedAndServedFromAssets();

        copy();
        // A pack time other than the one stored at copy time also clears the data; a null callback
        // is accepted.
        CurrentUser.setPackTime("19990101000000");
        RexResourceController.checkInitialized(false, null);
        assertClearedAndServedFromAssets();
    }

    @Test
    public void resetResourcesCopiesAgain() throws Exception {
        copy();
        long size = copied.length();
        // Deleting a copied file, then resetting, copies it again at the same size, with one node
        // row and the flag set.
        copied.delete();

        RexResourceController.resetResources(false);

        assertEquals(size, copied.length());
        assertTrue(RexResourceController.rexInitialized);
        assertEquals(1, AccountRepository.nodeDao().findAll().size());
    }

    @Test
    public void useJustAssetDataClearsTheCopy() throws Exception {
        copy();
        // Cleared first so the test shows useJustAssetData sets it.
        GlobalVars.initSucceeded = false;

        RexResourceController.useJustAssetData();

        assertTrue(GlobalVars.initSucceeded);
        assertClearedAndServedFromAssets();
    }

    @Test
    public void clearRexDataRemovesRecordsAndFiles() throws Exception {
        copy();

        RexResourceController.clearRexData(false);

        assertCleared();
    }

    @Test
    public void applyConfigChangesOnlyThePresentKeys() throws Exception {
        // The second object lacks rexInitEnable, so the first call's false stays; the string "on"
        // turns update on, and initRexConfigOption is copied as given.
        RexResourceController.applyConfig(new JSONObject("{\"rexInitEnable\":false,\"rexUpdateEnable\":false}"));
        RexResourceController.applyConfig(new JSONObject("{\"rexUpdateEnable\":\"on\",\"initRexConfigOption\":\"a\"}"));

        assertFalse(RexResourceController.rexInitEnabled);
        assertTrue(SdkModuleStopper.updateEnabled);
        assertEquals("a", GlobalVars.apiParams_RexConfigOption);
    }
}
