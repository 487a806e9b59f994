/*
 * Checks LoginRecordDao from end to end. A saved password is stored in a form other than its plain
 * text, and listAll returns it in plain text again. updateRecord replaces the password and last
 * login, and removeByUsername deletes the row.
 */
package cn.uc.gamesdk.core.login.dao;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.os.Environment;

import cn.uc.gamesdk.core.model.AccountRecord2;
import cn.uc.gamesdk.global.GlobalVars;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LoginRecordDaoTest {

    @Test
    public void remembersLoginsWithEncryptedPasswords() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        LoginRecordDao dao = new LoginRecordDao();
        AccountRecord2 r = new AccountRecord2();
        r.setUsername("u");
        r.setPassword("secret");
        r.setAutoLogin(1);
        r.setLastLogin(5);
        assertTrue(dao.saveRecord(r));

        // A raw query skips the DAO, so the value held in the column can be compared with the
        // plain password.
        Cursor c = dao.readableDb().rawQuery("select password from " + LoginTable.TABLE_NAME, null);
        c.moveToFirst();
        assertNotEquals("secret", c.getString(0));
        c.close();
        AccountRecord2 read = dao.listAll().get(0);
        assertEquals("secret", read.getPassword());
        assertEquals(1, read.getAutoLogin());

        r.setPassword("new");
        r.setLastLogin(9);
        // The update finds the row by the same username "u".
        assertTrue(dao.updateRecord(r));
        assertEquals("new", dao.listAll().get(0).getPassword());
        assertEquals(9, dao.listAll().get(0).getLastLogin());

        assertTrue(dao.removeByUsername("u"));
        assertEquals(0, dao.listAll().size());
    }
}
