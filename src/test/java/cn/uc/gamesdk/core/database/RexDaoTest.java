/*
 * Checks RexNodeDao and RexFileDao against the app database: saving, replacement of an existing
 * row, lookups and deletes. The node and file helpers build unsaved rows. The file helper derives
 * the file name from the path.
 */
package cn.uc.gamesdk.core.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import cn.uc.gamesdk.core.model.rex.RexFile;
import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class RexDaoTest {

    @Before
    public void setUp() {
        GlobalVars.context = RuntimeEnvironment.getApplication();
    }

    private static RexNode node(long projId, String nbr, boolean valid, String version) {
        RexNode n = new RexNode();
        n.setRexProjId(projId);
        n.setRexNodeNbr(nbr);
        n.setValid(valid);
        n.setVersion(version);
        return n;
    }

    private static RexFile file(long nodeId, String path, boolean state) {
        RexFile f = new RexFile();
        f.setRexNodeId(nodeId);
        f.setPath(path);
        // Takes the text after the last '/', so "/d/a.png" gives "a.png"; a path without '/' is
        // kept whole since -1 + 1 is 0.
        f.setFileName(path.substring(path.lastIndexOf('/') + 1));
        f.setState(state);
        return f;
    }

    @Test
    public void nodeDaoSavesFindsAndDeletesRows() {
        RexNodeDao dao = new RexNodeDao();
        RexProject project = new RexProject();
        project.setId(Long.valueOf(7));
        // Two nodes in project 7 (valid "images", invalid "widget") and one in project 8.
        long id = dao.save(node(7, "images", true, "1"));
        dao.save(node(7, "widget", false, "1"));
        dao.save(node(8, "images", true, "1"));

        // Saving project 7 "images" again returns the same id and replaces its version with "2",
        // so project and nbr together pick the row.
        assertEquals(id, dao.save(node(7, "images", true, "2")).longValue());
        assertEquals("2", dao.findByProjectAndNbr(7, "images").getVersion());
        // The version on the argument is null; the lookup finds the stored "2" by project and nbr.
        assertEquals("2", dao.getOldVersion(node(7, "images", true, null)));
        // Both project-7 rows are found, and only "images" is valid.
        assertEquals(2, dao.findByProject(project).size());
        assertEquals(1, dao.findValidByProject(project).size());

        assertEquals(1, dao.deleteNode(node(7, "widget", false, null)));
        assertNull(dao.findByProjectAndNbr(7, "widget"));
        // After the widget delete, one row is left in each of projects 7 and 8, hence 2.
        assertEquals(2, dao.deleteByProjectIds(new ArrayList<Long>(Arrays.asList(7L, 8L))));
        assertTrue(dao.findAll().isEmpty());
    }

    @Test
    public void fileDaoSavesFindsAndDeletesRows() {
        RexFileDao dao = new RexFileDao();
        RexNode node = new RexNode();
        node.setId(3);
        RexFile a = file(3, "/d/a.png", true);
        long id = dao.save(a);
        // The first file repeats node 3 and "/d/a.png", so it replaces a, keeping a's id but with
        // state false.
        dao.saveAll(new ArrayList<RexFile>(Arrays.asList(file(3, "/d/a.png", false), file(3, "/d/b.png", true),
                file(4, "/d/c.png", true))));

        RexFile found = dao.findByNodeIdAndPath(3, "/d/a.png");
        assertEquals(id, found.getId().longValue());
        assertEquals("a.png", found.getFileName());
        assertFalse(found.isState());
        // Node 3 holds a.png and b.png, and only b.png is valid.
        assertEquals(2, dao.findByNode(node).size());
        assertEquals(1, dao.findValidByNode(node).size());

        // The three deletes remove a.png by node and path, b.png by node 3 and c.png by node 4,
        // leaving nothing.
        assertEquals(1, dao.deleteByNodeAndPath(a));
        assertEquals(1, dao.deleteByRexNodeId(3));
        assertEquals(1, dao.deleteByNodeIds(new ArrayList<Long>(Arrays.asList(4L))));
        assertTrue(dao.findAll().isEmpty());
    }
}
