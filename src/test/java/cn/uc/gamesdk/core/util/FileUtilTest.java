/*
 * Exercises FileUtil inside a JUnit temporary folder, which JUnit deletes after each test, so
 * tests share no files. The tests cover saving streams and bytes, copying files and directory
 * trees with and without overwrite, size, deletion, unzipping, property files and encrypted string
 * files. Results are read back with FileUtil's own readers. Raw bytes or open descriptors are
 * checked where content or handles matter.
 */
package cn.uc.gamesdk.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.core.util.crypto.PasswordCipher;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FileUtilTest {

    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void savesCopiesMeasuresAndDeletes() throws Exception {
        String src = tmp.getRoot() + "/src";
        String dst = tmp.getRoot() + "/dst";
        assertTrue(FileUtil.createDirectory(src));
        // saveStream returns the new file, and returns null without writing when the file exists
        // and overwrite is false, so a.txt keeps "hello".
        File a = FileUtil.saveStream(stream("hello"), src + "/a.txt", false);
        assertNull(FileUtil.saveStream(stream("other"), src + "/a.txt", false));
        assertEquals("hello", FileUtil.readFileToString(a));
        assertTrue(FileUtil.writeBytesToFile("abc".getBytes(), src + "/b.txt", false));

        assertTrue(FileUtil.copyDirectory(src, dst, false));
        assertEquals("abc", FileUtil.readFileToString(new File(dst, "b.txt")));
        // Copying onto the existing b.txt fails without overwrite and succeeds with it.
        assertFalse(FileUtil.copyFile(src + "/a.txt", dst + "/b.txt", false));
        assertTrue(FileUtil.copyFile(src + "/a.txt", dst + "/b.txt", true));
        // dst holds a.txt (5 bytes) and b.txt now overwritten with a.txt's 5 bytes, so getSize
        // sums the tree to 10.
        assertEquals(10, FileUtil.getSize(dst));

        FileUtil.deleteFile(dst);
        assertFalse(FileUtil.exists(dst));
        // A deleted path reports 0 as its last-modified time.
        assertEquals(0, FileUtil.getLastModified(dst));
    }

    @Test
    public void keepsExistingDirectoriesAndFilesUnlessAskedToOverwrite() throws Exception {
        String dir = tmp.getRoot().getPath();
        // createFile takes the parent directory and the full path.
        assertTrue(FileUtil.createFile(dir, dir + "/new.txt"));
        String src = dir + "/src";
        String dst = dir + "/dst";
        FileUtil.createDirectory(src + "/sub");
        FileUtil.createDirectory(dst + "/sub");
        FileUtil.writeBytesToFile("new".getBytes(), src + "/sub/a.txt", false);
        FileUtil.writeBytesToFile("old".getBytes(), dst + "/sub/a.txt", false);

        // Without overwrite the existing nested file keeps "old" yet the copy still reports
        // success; with overwrite it becomes "new", and a missing source gives false.
        assertTrue(FileUtil.copyDirectory(src, dst, false));
        assertEquals("old", FileUtil.readFileToString(new File(dst, "sub/a.txt")));
        assertTrue(FileUtil.copyDirectory(src, dst, true));
        assertEquals("new", FileUtil.readFileToString(new File(dst, "sub/a.txt")));
        assertFalse(FileUtil.copyDirectory(dir + "/missing", dir + "/dst2", false));
    }

    @Test
    public void unzipsFilesWithoutDirectoryEntriesAndStaysInsideTarget() throws Exception {
        // One nested file entry and one whose name climbs out of the target with ../, with no
        // directory entries, so unzip must create res/img itself; each entry holds its own name as
        // content.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        ZipOutputStream zos = new ZipOutputStream(zip);
        for (String name : new String[] {"res/img/a.txt", "../evil.txt"}) {
            zos.putNextEntry(new ZipEntry(name));
            zos.write(name.getBytes());
            zos.closeEntry();
        }
        zos.close();
        final List<File> seen = new ArrayList<File>();
        String target = tmp.getRoot() + "/out";

        assertTrue(FileUtil.unzipStream(new ByteArrayInputStream(zip.toByteArray()), target,
                new FileCallback<File>() {
                    @Override
                    public void onFile(File file) {
                        seen.add(file);
                    }
                }));
        File a = new File(target, "res/img/a.txt");
        assertEquals("res/img/a.txt", FileUtil.readFileToString(a));
        // The callback fires once, for the file inside the target, and nothing is written beside
        // the target.
        assertEquals(1, seen.size());
        assertFalse(new File(tmp.getRoot(), "evil.txt").exists());
    }

    @Test
    public void propertiesKeepOtherKeys() throws Exception {
        String file = tmp.getRoot() + "/conf.properties";
        // Writing b after a keeps a, and a key never written reads as null.
        assertTrue(FileUtil.writeProperty(file, "a", "1"));
        assertTrue(FileUtil.writeProperty(file, "b", "2"));
        assertEquals("1", FileUtil.readProperty(file, "a"));
        assertEquals("2", FileUtil.readProperty(file, "b"));
        assertNull(FileUtil.readProperty(file, "c"));
        // No descriptor stays open on the property file after these calls.
        assertEquals(0, openHandles(new File(file)));
    }

    @Test
    public void stringFileHoldsDecryptableBytes() throws Exception {
        File file = new File(tmp.getRoot(), "secret");
        FileUtil.writeStringToFile(file.getPath(), "token=abc");
        byte[] bytes = new byte[(int) file.length()];
        InputStream in = new FileInputStream(file);
        in.read(bytes);
        in.close();
        // Read as ISO-8859-1 every byte maps to one char, so the plain text is absent from the raw
        // bytes, while PasswordCipher.decrypt turns them back into it.
        assertFalse(new String(bytes, "ISO-8859-1").contains("token"));
        assertEquals("token=abc", PasswordCipher.decrypt(bytes));
    }

    private static int openHandles(File file) throws IOException {
        // Counts this process's descriptors under /proc/self/fd that link to the file's canonical
        // path, so it depends on a /proc filesystem as on Linux.
        int count = 0;
        for (File fd : new File("/proc/self/fd").listFiles()) {
            try {
                if (Files.readSymbolicLink(fd.toPath()).toString().equals(file.getCanonicalPath())) {
                    count++;
                }
            } catch (IOException e) {
                // the listing's own descriptor is gone by now
            }
        }
        return count;
    }

    private static InputStream stream(String text) {
        return new ByteArrayInputStream(text.getBytes());
    }
}
