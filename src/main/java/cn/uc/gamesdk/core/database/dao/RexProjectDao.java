/*
 * Reads and writes rex_project rows through the shared BaseDao connection. findValid maps the
 * newest valid row of the asset or non-asset kind into a RexProject. save upserts a project keyed
 * by its path and writes the row id back into the object. deleteAll empties the table.
 */
package cn.uc.gamesdk.core.database.dao;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import cn.uc.gamesdk.core.database.BaseDao;
import cn.uc.gamesdk.core.model.rex.RexProject;

/**
 * 资源项目Dao
 */
public class RexProjectDao extends BaseDao {

    public static final String TABLE_NAME = "rex_project";

    /**
     * findValid reads the cursor by position, so this order must match indexes 0 to 6 used there.
     */
    public static final String[] COLUMNS = { "_id", "path", "pack_time", "asset_based", "is_valid", "status",
            "last_modified" };

    /**
     * 查询最新的有效项目
     * 
     * @param assetBased
     * @return 没有时为null
     */
    public RexProject findValid(boolean assetBased) {
        SQLiteDatabase db = getReadableDatabase();
        Cursor c = null;
        try {
            // Newest means highest _id: the rows are sorted descending with a limit of 1. For
            // example, with valid rows 3 and 7 of the same kind, row 7 is returned.
            c = db.query(TABLE_NAME, COLUMNS, "is_valid = 1 and asset_based = ?",
                    new String[] { assetBased ? "1" : "0" }, null, null, "_id DESC", "1");
            if (!c.moveToNext()) {
                return null;
            }
            RexProject project = new RexProject();
            project.setId(Long.valueOf(c.getLong(0)));
            project.setPath(c.getString(1));
            project.setPackTime(c.getString(2));
            // Flags are stored as integers, and only 1 counts as true.
            project.setAssetBased(c.getInt(3) == 1);
            project.setValid(c.getInt(4) == 1);
            project.setStatus(c.getInt(5));
            project.setLastModified(c.getLong(6));
            return project;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * 按path插入或者更新项目，并把id写回project
     * 
     * @param project
     * @return 项目id，插入失败时为-1
     */
    public long save(RexProject project) {
        SQLiteDatabase db = getWritableDatabase();
        Cursor c = null;
        try {
            // The lookup by path decides between update and insert. If several rows share a path,
            // whichever the cursor returns first is the one updated.
            c = db.query(TABLE_NAME, new String[] { "_id" }, "path = ?", new String[] { project.getPath() }, null,
                    null, null);
            ContentValues values = new ContentValues(6);
            values.put("path", project.getPath());
            values.put("pack_time", project.getPackTime());
            // Boolean values in ContentValues are stored by SQLite as 1 or 0, which matches the ==
            // 1 checks in findValid.
            values.put("asset_based", project.isAssetBased());
            values.put("is_valid", project.isValid());
            values.put("status", project.getStatus());
            values.put("last_modified", project.getLastModified());
            long id;
            if (c.moveToNext()) {
                id = c.getLong(0);
                // The update count is not checked. The existing id is returned either way.
                db.update(TABLE_NAME, values, "_id = ?", new String[] { String.valueOf(id) });
            } else {
                // insert returns -1 on failure, and that -1 is also written into the project.
                id = db.insert(TABLE_NAME, null, values);
            }
            project.setId(Long.valueOf(id));
            return id;
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }

    public int deleteAll() {
        return getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
