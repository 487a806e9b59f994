/*
 * Persists directory nodes in the rex_node table, where a node is identified by its project id
 * together with its node number. save looks for a row with that pair, updates it or inserts a new
 * one, and writes the resulting row id back into the RexNode. Queries build nodes through
 * readNodeWithProject and filter by project, by validity, or by the project-and-number pair.
 * getOldVersion uses that same pair to return the version currently stored. Deletes remove rows by
 * a list of project ids, by the pair, or across the whole table, and each query closes its cursor
 * in a finally block.
 */
package cn.uc.gamesdk.core.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.model.rex.RexNode;
import cn.uc.gamesdk.core.model.rex.RexProject;
import cn.uc.gamesdk.core.util.StringUtils;

import java.util.ArrayList;

/**
 * 目录操作Dao
 */
public class RexNodeDao extends BaseDao {
	public static final String TAG = "RexNodeDao";

	public static final String TABLE_NAME = "rex_node";

	public static final int INITIAL_CAPACITY = 5;
	/**
	 * 目录表字段
	 */
	public static final class RexNodeColumns implements BaseColumns {
		private RexNodeColumns() {
		}

		public static final String COLUMN_IS_VALID = "is_valid";

		public static final String COLUMN_LAST_MODIFIED = "last_modified";

		public static final String COLUMN_DOWN_PATH = "down_path";

		public static final String COLUMN_REX_PROJ_ID = "rex_proj_id";

		public static final String COLUMN_REX_NODE_NBR = "rex_node_nbr";

		public static final String COLUMN_ENTRY = "entry";

		public static final String COLUMN_VERSION = "version";
	}

	/**
	 * 根据项目和目录编号查询目录的SQL
	 */
	public static final String WHERE_PROJECT_AND_NODE_NBR = RexNodeColumns.COLUMN_REX_PROJ_ID + " = ? and "
			+ RexNodeColumns.COLUMN_REX_NODE_NBR + " = ?";

	/**
	 * Column list for full reads; readNodeWithProject looks each column up by name, so every
	 * column it reads must appear here.
	 */
	public static String[] COLUMNS = new String[] { RexNodeColumns._ID, RexNodeColumns.COLUMN_IS_VALID,
			RexNodeColumns.COLUMN_REX_PROJ_ID, RexNodeColumns.COLUMN_LAST_MODIFIED,
			RexNodeColumns.COLUMN_REX_NODE_NBR, RexNodeColumns.COLUMN_ENTRY, RexNodeColumns.COLUMN_VERSION };

	/**
	 * Reads a node for queries that are not tied to a project, by passing null as the project.
	 */
	private RexNode readNode(Cursor c) {
		return readNodeWithProject(null, c);
	}

	/**
	 * Builds a RexNode from the cursor's current row, which the caller must already have moved
	 * onto. is_valid maps to true only when it holds 1, and the project id is read as an int.
	 */
	private RexNode readNodeWithProject(RexProject rexProject, Cursor c) {
		long id = c.getLong(c.getColumnIndex(RexNodeColumns._ID));
		boolean isValid = (c.getInt(c.getColumnIndex(RexNodeColumns.COLUMN_IS_VALID))) == 1 ? true : false;
		long lastModified = c.getLong(c.getColumnIndex(RexNodeColumns.COLUMN_LAST_MODIFIED));
		int projId = c.getInt(c.getColumnIndex(RexNodeColumns.COLUMN_REX_PROJ_ID));
		String rexNodeNbr = c.getString(c.getColumnIndex(RexNodeColumns.COLUMN_REX_NODE_NBR));
		String entry = c.getString(c.getColumnIndex(RexNodeColumns.COLUMN_ENTRY));
		String version = c.getString(c.getColumnIndex(RexNodeColumns.COLUMN_VERSION));
		RexNode rexNode = new RexNode();
		rexNode.setId(id);
		rexNode.setValid(isValid);
		rexNode.setLastModified(lastModified);
		rexNode.setRexNodeNbr(rexNodeNbr);
		rexNode.setEntry(entry);
		rexNode.setVersion(version);
		rexNode.setRexProjId(projId);
		return rexNode;
	}

	/**
	 * 根据项目id列表删除目录
	 * 
	 * @param rexProjectIds
	 * @return
	 */
	public int deleteByProjectIds(ArrayList<Long> rexProjectIds) {
		SQLiteDatabase db = getWritableDatabase();
		// Joins the ids into the clause text; for example, project ids 1 and 2 produce
		// "rex_proj_id in (1,2)". Returns the count of node rows removed.
		String inClause = " in (" + StringUtils.join(rexProjectIds, ",") + ")";
		return db.delete(TABLE_NAME, RexNodeColumns.COLUMN_REX_PROJ_ID + inClause, null);
	}

	/**
	 * 根据项目和目录编号查询目录
	 * 
	 * @param projectId
	 * @param nodeNbr
	 * @return
	 */
	public RexNode findByProjectAndNbr(long projectId, String nodeNbr) {
		SQLiteDatabase db = getReadableDatabase();
		RexNode rexNode = null;
		Cursor c = null;
		try {
			// Uses the same project-and-number key that save matches on, so this finds the row
			// save would update.
			c = db.query(RexNodeDao.TABLE_NAME, RexNodeDao.COLUMNS, RexNodeDao.WHERE_PROJECT_AND_NODE_NBR,
					new String[] { String.valueOf(projectId), nodeNbr }, null, null, null);

			// Breaks after the first row, leaving the result null when nothing matches.
			while (c.moveToNext()) {
				rexNode = readNode(c);
				break;
			}
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
		return rexNode;
	}

	/**
	 * 查询历史版本
	 * 
	 * @param rexNode
	 * @return
	 */
	public String getOldVersion(RexNode rexNode) {
		// Reads the version in the stored row that has this node's project id and node number.
		// Because save overwrites that column, this must run before saving the new node to see the
		// previous value.
		SQLiteDatabase db = getWritableDatabase();
		Cursor c = null;
		RexNode oldRexNode = null;
		try {
			c = db.query(TABLE_NAME, COLUMNS, WHERE_PROJECT_AND_NODE_NBR,
					new String[] { String.valueOf(rexNode.getRexProjId()), rexNode.getRexNodeNbr() }, null, null, null);

			while (c.moveToNext()) {
				oldRexNode = readNode(c);
				break;
			}
			if (oldRexNode != null) {
				Logger.log(TAG, "findOldVersion", "close cursor");
				return oldRexNode.getVersion();
			} else {
				// With no stored row, the result is the text "null" rather than a null reference,
				// so callers compare against that text.
				return "null";
			}
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 根据项目查询有效目录
	 * 
	 * @param rexProject
	 * @return
	 */
	public ArrayList<RexNode> findValidByProject(RexProject rexProject) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			// Calls toString on the project id, so that id must be non-null; only rows with
			// is_valid equal to 1 are returned.
			c = db.query(TABLE_NAME, COLUMNS,
					RexNodeColumns.COLUMN_IS_VALID + " = 1 and " + RexNodeColumns.COLUMN_REX_PROJ_ID + " = ?",
					new String[] { rexProject.getId().toString() }, null, null, null);

			ArrayList<RexNode> rexNodes = new ArrayList<RexNode>();
			while (c.moveToNext()) {
				rexNodes.add(readNodeWithProject(rexProject, c));
			}
			return rexNodes;
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 插入或者更新目录
	 * 
	 * @param rexNode
	 * @return
	 */
	public Long save(RexNode rexNode) {
		SQLiteDatabase db = getWritableDatabase();
		long projId = rexNode.getRexProjId();
		Cursor c = null;
		try {
			// Only _id is fetched, because this cursor just decides between insert and update and
			// supplies the existing row's id.
			c = db.query(TABLE_NAME, new String[] { RexNodeColumns._ID }, WHERE_PROJECT_AND_NODE_NBR,
					new String[] { String.valueOf(projId), rexNode.getRexNodeNbr() }, null, null, null);
			ContentValues values = new ContentValues(11);
			values.put(RexNodeColumns.COLUMN_IS_VALID, rexNode.isValid());
			values.put(RexNodeColumns.COLUMN_LAST_MODIFIED, rexNode.getLastModified());
			values.put(RexNodeColumns.COLUMN_REX_PROJ_ID, projId);
			values.put(RexNodeColumns.COLUMN_REX_NODE_NBR, rexNode.getRexNodeNbr());
			values.put(RexNodeColumns.COLUMN_ENTRY, rexNode.getEntry());
			values.put(RexNodeColumns.COLUMN_VERSION, rexNode.getVersion());

			Long id = Long.valueOf(-1);
			// insert
			if (c.getCount() == 0) {
				id = db.insert(TABLE_NAME, null, values);
			}
			// update
			else {
				// Rewrites every row with this project and number, while the returned id comes
				// from the first match.
				db.update(TABLE_NAME, values, WHERE_PROJECT_AND_NODE_NBR, new String[] {
						String.valueOf(projId), rexNode.getRexNodeNbr() });
				// 移到第一行以读取已有记录的ID
				c.moveToNext();
				// Depends on the moveToNext above, which steps the cursor from before the first
				// row onto it.
				id = c.getLong(c.getColumnIndex(RexNodeColumns._ID));
			}
			// Stores the id, or -1 after a failed insert, in the caller's node so the node carries
			// its row id.
			rexNode.setId(id.longValue());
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
	 * 根据项目查询目录
	 * 
	 * @param rexProject
	 * @return
	 */
	public ArrayList<RexNode> findByProject(RexProject rexProject) {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			// Returns every node of the project whatever its is_valid value, and an empty list
			// when the project has none.
			c = db.query(TABLE_NAME, COLUMNS, RexNodeColumns.COLUMN_REX_PROJ_ID + " = ?",
					new String[] { rexProject.getId().toString() }, null, null, null);

			ArrayList<RexNode> rexNodes = new ArrayList<RexNode>();
			while (c.moveToNext()) {
				rexNodes.add(readNodeWithProject(rexProject, c));
			}
			return rexNodes;
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	/**
	 * 删除目录
	 * 
	 * @param rexNode
	 * @return
	 */
	public int deleteNode(RexNode rexNode) {
		SQLiteDatabase db = getWritableDatabase();
		// Deletes by the same project-and-number key that save uses and returns the number of rows
		// removed.
		return db.delete(TABLE_NAME, RexNodeColumns.COLUMN_REX_PROJ_ID + " = ? and "
				+ RexNodeColumns.COLUMN_REX_NODE_NBR + " = ?",
				new String[] { String.valueOf(rexNode.getRexProjId()), rexNode.getRexNodeNbr() });

	}

	/**
	 * 查询所有
	 * 
	 * @return
	 */
	public ArrayList<RexNode> findAll() {
		SQLiteDatabase db = getReadableDatabase();
		Cursor c = null;
		try {
			// Passes no selection, so every node in the table is returned, each read without a
			// project.
			c = db.query(TABLE_NAME, COLUMNS, null, null, null, null, null);

			ArrayList<RexNode> rexNodes = new ArrayList<RexNode>();
			while (c.moveToNext()) {
				rexNodes.add(readNode(c));
			}
			return rexNodes;
		}
		// 关闭游标
		finally {
			if (c != null) {
				c.close();
			}
		}
	}

	// 删除所有
	public int deleteAll() {
		SQLiteDatabase db = getWritableDatabase();
		// A null selection removes every node row in the table.
		return db.delete(TABLE_NAME, null, null);
	}

}
