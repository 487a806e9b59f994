/*
 * Data access for rex_meta. deleteAll clears every row and returns how many rows were removed.
 */
package cn.uc.gamesdk.core.database.dao;

import cn.uc.gamesdk.core.database.BaseDao;

/**
 * 资源元数据Dao
 */
public class RexMetaDao extends BaseDao {

    public static final String TABLE_NAME = "rex_meta";

    public int deleteAll() {
        return getWritableDatabase().delete(TABLE_NAME, null, null);
    }
}
