/*
 * Checks that a channel id saved by ChannelIdStore is read back from a JSON file on external
 * storage. The file holds the id twice, plain and encrypted, with an installTime. The id stops
 * being returned once the package's lastUpdateTime passes that installTime, and nothing is kept
 * when storage is not mounted. setUp points the static GlobalVars at the Robolectric application
 * and game 1001, mounts storage and resolves the file path once. The read and write helpers then
 * inspect and overwrite the raw JSON directly.
 */
package cn.uc.gamesdk.core.channel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Environment;

import cn.uc.gamesdk.core.util.FileUtil;
import cn.uc.gamesdk.core.util.crypto.CryptoUtils;
import cn.uc.gamesdk.global.GameParam;
import cn.uc.gamesdk.global.GlobalVars;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ChannelIdStoreTest {

    /**
     * The store's file, resolved only after gameParam and the storage state are set, so it points
     * at the same place ChannelIdStore uses.
     */
    private File file;

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        GlobalVars.gameParam = new GameParam(1001);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The path is taken while storage is mounted; the unmounted test still checks this same
        // path.
        file = new File(ChannelIdStore.getChannelFilePath());
    }

    @Test
    public void savedIdIsReadBackUntilAnotherInstall() throws Exception {
        // the [SD]/ucgamesdk/1001 folder does not exist yet
        ChannelIdStore.saveChannelId("ch_42");
        JSONObject stored = read();
        assertEquals("ch_42", stored.getString("channelId"));
        // The encrypted field must hold something other than the plain id.
        assertNotEquals("ch_42", stored.getString("channelIdEncrypt"));
        assertEquals("ch_42", ChannelIdStore.readChannelId());

        Context app = GlobalVars.context;
        // Moves the package's lastUpdateTime 60000 ms past the stored installTime, as an update
        // would; readChannelId then answers "" rather than the saved id.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .lastUpdateTime = stored.getLong("installTime") + 60000;
        assertEquals("", ChannelIdStore.readChannelId());
    }

    @Test
    public void decryptedIdWinsAndTheFileIsRewritten() throws Exception {
        ChannelIdStore.saveChannelId("ch_42");
        // Only the plain field is changed to "forged"; the read still gives "ch_42" and writes the
        // plain field back to match.
        write(read().put("channelId", "forged"));
        assertEquals("ch_42", ChannelIdStore.readChannelId());
        assertEquals("ch_42", read().getString("channelId"));

        // a value that does not decrypt leaves the plain id, which is then stored again
        String garbage = CryptoUtils.transcode("0123456789abcdef0123456789abcdef".getBytes());
        // Plain "ch_7" is paired with an encrypted field that does not decrypt.
        write(read().put("channelId", "ch_7").put("channelIdEncrypt", garbage));
        assertEquals("ch_7", ChannelIdStore.readChannelId());
        // The encrypted field was replaced, so the file was rewritten from the plain id, and the
        // next read (below) still yields "ch_7".
        assertNotEquals(garbage, read().getString("channelIdEncrypt"));
        assertEquals("ch_7", ChannelIdStore.readChannelId());
    }

    @Test
    public void nothingIsKeptWithoutExternalStorage() {
        // With media removed, saving creates no file and reading gives "", not null.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        ChannelIdStore.saveChannelId("ch_42");
        assertFalse(file.exists());
        assertEquals("", ChannelIdStore.readChannelId());
    }

    private JSONObject read() throws Exception {
        // Parses the whole file as one JSON object; fails if the file is missing.
        return new JSONObject(FileUtil.readFileToString(file));
    }

    private void write(JSONObject json) throws Exception {
        FileOutputStream fos = new FileOutputStream(file);
        // Replaces the file's content with the JSON text, encoded in the platform default charset.
        fos.write(json.toString().getBytes());
        fos.close();
    }
}
