/*
 * Persists file records in the rex_file table, where a record is found by its node id together
 * with its path. The write methods (save, insertOrUpdate and saveAll) first look for a row with
 * that pair. If one exists they update it; otherwise they insert a new row, so repeated saves of
 * the same node and path keep one row id. The read methods query with COLUMNS and turn each cursor
 * row into a RexFile through readFile. Deletes work per node id, per node-and-path pair, per list
 * of node ids, or over the whole table, and every query closes its cursor in a finally block.
 */
package cn.uc.gamesdk.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.model.rex.RexFile;
import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.util.StringUtils;

import java.util.ArrayList;

/**
 * 文件操作Dao
 */
public class RexFileDao extends BaseDao {
	public static final String TAG = "RexFileDao";
	public static final String TABLE_NAME = "rex_file";
	/**
	 * 文件表字段
	 */
	public static final class RexFileColumns implements BaseColumns {
		private RexFileColumns() {
		}

		public static final String COLUMN_REX_NODE_ID = "rex_node_id";

		public static final String COLUMN_REX_FILE_NAME = "rex_file_name";

		public static final String COLUMN_PATH = "path";

		public static final String COLUMN_STATE = "state";

		public static final String COLUMN_LAST_MODIFIED = "last_modified";
	}

	/**
	 * 根据目录ID和path查询文件的SQL
	 */
	public static final String WHERE_NODE_AND_PATH = RexFileColumns.COLUMN_REX_NODE_ID + " = ? and "
			+ RexFileColumns.COLUMN_PATH + " = ?";

	/**
	 * Column set passed to every full read. readFile looks each column up by name, so order here
	 * does not matter, but every name readFile reads must stay in this list.
	 */
	public static String[] COLUMNS = new String[] { RexFileColumns._ID, RexFileColumns.COLUMN_REX_NODE_ID,
			RexFileColumns.COLUMN_REX_FILE_NAME, RexFileColumns.COLUMN_PATH, RexFileColumns.COLUMN_STATE,
			RexFileColumns.COLUMN_LAST_MODIFIED };

	/**
	 * Builds a RexFile from the cursor's current row, so the caller must already have moved the
	 * cursor onto a row. The state column maps to true only when it holds 1; a 0 or any other
	 * value reads as false.
	 */
	private RexFile readFile(Cursor c) {
		long id = c.getLong(c.getColumnIndex(RexFileColumns._ID));
		Long nodeId = c.getLong(c.getColumnIndex(RexFileColumns.COLUMN_REX_NODE_ID));
		String filename = c.getString(c.getColumnIndex(RexFileColumns.COLUMN_REX_FILE_NAME));
		String path = c.getString(c.getColumnIndex(RexFileColumns.COLUMN_PATH));
		boolean state = (c.getInt(c.getColumnIndex(RexFileColumns.COLUMN_STATE))) == 1 ? true : false;
		long lastModified = c.getLong(c.getColumnIndex(RexFileColumns.COLUMN_LAST_MODIFIED));
		RexFile rexFile = new RexFile();
		rexFile.setId(Long.valueOf(id));
		rexFile.setFileName(filename);
		rexFile.setPath(path);
		rexFile.setState(state);
		rexFile.setLastModified(lastModified);
		rexFile.setRexNodeId(nodeId.longValue());
		return rexFile;
	}

	/**
	 * 根据rexNodeId删除指定目录文件
	 * 
	 * @param rexNodeId
	 * @return
	 */
	public int deleteByRexNodeId(long rexNodeId) {
		SQLiteDatabase db = getWritableDatabase();
		// Returns the number of rows removed, which is zero when the node has no files.
		return db.delete(TABLE_NAME, RexFileColumns.COLUMN_REX_NODE_ID + "= ?",
				new String[] { String.valueOf(rexNodeId) });

	}

	/**
	 * 插入或者更新目录文件
	 * 
	 * @param db
	 * @param rexFile
	 * @return
	 */
	public long insertOrUpdate(SQLiteDatabase db, RexFile rexFile) {
		long fileId = -1;
		long rexNodeId = rexFile.getRexNodeId();
		Cursor c = null;
		try {
			// Only _id is fetched, because this cursor serves only to choose between insert and
			// update and to supply the existing row's id.
			c = db.query(TABLE_NAME, new String[] { RexFileColumns._ID }, WHERE_NODE_AND_PATH,
					new String[] { String.valueOf(rexNodeId), rexFile.getPath() }, null, null, null);
			ContentValues values = new ContentValues(5);
			values.put(RexFileColumns.COLUMN_REX_NODE_ID, rexNodeId);
			values.put(RexFileColumns.COLUMN_REX_FILE_NAME, rexFile.getFileName());
			values.put(RexFileColumns.COLUMN_PATH, rexFile.getPath());
			// ContentValues carries the boolean as is; on the way back, readFile treats a stored 1
			// as true.
			values.put(RexFileColumns.COLUMN_STATE, rexFile.isState());
			values.put(RexFileColumns.COLUMN_LAST_MODIFIED, rexFile.getLastModified());

			Long id = Long.valueOf(-1);
			// insert
			if (c.getCount() == 0) {
				// The id of the new row becomes the result; SQLiteDatabase.insert returns -1 when
				// the insert fails.
				id = db.insert(TABLE_NAME, null, values);
			}
			// update
			else {
				// The update rewrites every row matching the node id and path, while the returned
				// id comes from the first matching row only.
				db.update(TABLE_NAME, values, WHERE_NODE_AND_PATH, new String[] {
						String.valueOf(rexNodeId), rexFile.getPath() });
				// 移到第一行以读取已有记录的ID
				c.moveToNext();
				// This read needs the moveToNext above, which steps the cursor from before the
				// first row onto it.
				id = c.getLong(c.getColumnIndex(RexFileColumns._ID));
			}
			fileId = id;
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
		// Returns the row id, or -1 if the insert failed.
		return fileId;
	}

	/**
	 * 根据RexNodeId和path查询文件
	 * 
	 * @param rexNodeId
	 * @param path
	 * @return
	 */
	public RexFile findByNodeIdAndPath(long rexNodeId, String path) {
		SQLiteDatabase db = getWritableDatabase();
		RexFile rexFile = null;
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, COLUMNS, WHERE_NODE_AND_PATH,
					new String[] { String.valueOf(rexNodeId), path }, null, null, null);
			// The loop breaks after one row, so only the first match is read, and null is returned
			// when nothing matches.
			while (c.moveToNext()) {
				rexFile = readFile(c);
				break;
			}
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
		return rexFile;
	}

	/**
	 * 插入或者更新文件
	 * 
	 * @param rexFile
	 * @return
	 */
	public Long save(RexFile rexFile) {
		// Runs the same upsert as insertOrUpdate, but on its own database handle rather than one
		// passed in by a caller.
		SQLiteDatabase db = getWritableDatabase();
		long rexNodeId = rexFile.getRexNodeId();
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, new String[] { RexFileColumns._ID }, WHERE_NODE_AND_PATH,
					new String[] { String.valueOf(rexNodeId), rexFile.getPath() }, null, null, null);
			ContentValues values = new ContentValues(5);
			values.put(RexFileColumns.COLUMN_REX_NODE_ID, rexNodeId);
			values.put(RexFileColumns.COLUMN_REX_FILE_NAME, rexFile.getFileName());
			values.put(RexFileColumns.COLUMN_PATH, rexFile.getPath());
			values.put(RexFileColumns.COLUMN_STATE, rexFile.isState());
			values.put(RexFileColumns.COLUMN_LAST_MODIFIED, rexFile.getLastModified());

			Long id = Long.valueOf(-1);
			// insert
			if (c.getCount() == 0) {
				id = db.insert(TABLE_NAME, null, values);
			}
			// update
			else {
				db.update(TABLE_NAME, values, WHERE_NODE_AND_PATH, new String[] {
						String.valueOf(rexNodeId), rexFile.getPath() });
				// 移到第一行以读取已有记录的ID
				c.moveToNext();
				id = c.getLong(c.getColumnIndex(RexFileColumns._ID));
			}
			// The resulting id, including -1 from a failed insert, is written back into the passed
			// RexFile so the caller's object carries its row id.
			rexFile.setId(id);
			return id;
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 根据目录查询所有文件（包括无效文件）
	 * 
	 * @param rexNode
	 * @return
	 */
	public ArrayList<RexFile> findByNode(RexNode rexNode) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			// Filters on node id only, so files in any state are returned, and the list is empty
			// when the node has none.
			c = db.query(TABLE_NAME, COLUMNS,
					RexFileColumns.COLUMN_REX_NODE_ID + " = ?", new String[] { String.valueOf(rexNode.getId()) },
					null, null, null);
			ArrayList<RexFile> rexFiles = new ArrayList<RexFile>();
			while (c.moveToNext()) {
				rexFiles.add(readFile(c));
			}
			return rexFiles;
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 批量插入或者更新文件
	 * 
	 * @param rexFiles
	 */
	public void saveAll(ArrayList<RexFile> rexFiles) {
		SQLiteDatabase db = getWritableDatabase();
		// Every upsert receives this same db, so all rows are written inside one transaction and
		// committed together at endTransaction.
		db.beginTransaction();
		for (RexFile rexFile : rexFiles) {
			insertOrUpdate(db, rexFile);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
	}

	/**
	 * 根据实体类删除文件
	 * 
	 * @param rexFile
	 * @return
	 */
	public int deleteByNodeAndPath(RexFile rexFile) {
		SQLiteDatabase db = getWritableDatabase();
		// Uses the same node-and-path key as WHERE_NODE_AND_PATH, written out inline, and returns
		// the count of rows removed.
		return db.delete(
				TABLE_NAME,
				RexFileColumns.COLUMN_REX_NODE_ID + " = ? and " + RexFileColumns.COLUMN_PATH + " = ?",
				new String[] { String.valueOf(rexFile.getRexNodeId()), rexFile.getPath() });

	}

	/**
	 * 根据目录nodeId列表删除文件
	 * 
	 * @param rexNodeIds
	 * @return
	 */
	public int deleteByNodeIds(ArrayList<Long> rexNodeIds) {
		SQLiteDatabase db = getWritableDatabase();
		// Joins the ids with commas into the clause text; for example, ids 3 and 7 give
		// "rex_node_id in (3,7)". The delete therefore gets no bind arguments.
		String inClause = " in (" + StringUtils.join(rexNodeIds, ",") + ")";
		return db.delete(TABLE_NAME, RexFileColumns.COLUMN_REX_NODE_ID + inClause, null);
	}

	/**
	 * 根据目录查询所有有效文件
	 * 
	 * @param rexNode
	 * @return
	 */
	public ArrayList<RexFile> findValidByNode(RexNode rexNode) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			c = db.query(TABLE_NAME, COLUMNS,
					RexFileColumns.COLUMN_REX_NODE_ID + " = ? and " + RexFileColumns.COLUMN_STATE + " = 1 ",
					new String[] { String.valueOf(rexNode.getId()) }, null, null, null);
			ArrayList<RexFile> rexFiles = new ArrayList<RexFile>();
			while (c.moveToNext()) {
				rexFiles.add(readFile(c));
			}
			return rexFiles;
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 查询所有
	 * 
	 * @return
	 */
	public ArrayList<RexFile> findAll() {
		SQLiteDatabase db = getReadableDatabase();
		ArrayList<RexFile> rexFiles = new ArrayList<RexFile>();
		Cursor c = null;
		try {
			// Passes no selection, so every row in the table is read, and an empty table gives an
			// empty list.
			c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);
			while (c.moveToNext()) {
				rexFiles.add(readFile(c));
			}
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
		return rexFiles;
	}

	/**
	 * 删除所有文件
	 * 
	 * @return
	 */
	public int deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// A null selection removes every row in the table.
		return db.delete(TABLE_NAME, null, null);
	}
}
