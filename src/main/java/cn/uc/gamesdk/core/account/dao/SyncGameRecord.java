/*
 * Keeps game login records the same in local storage (0) and on the SD database (1) through
 * SyncBase. Records match when their ids are equal, and the later last-login time wins. When the
 * SD store is unavailable, remoteItems stays null and nothing is written. applyDiff copies each
 * change into the store opposite to where its item came from, using insert or update.
 */
package cn.uc.gamesdk.core.account.dao;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.model.GameRecord;
import cn.uc.gamesdk.core.log.Logger;

import java.util.ArrayList;

/**
 * 游戏登录记录同步
 */
public class SyncGameRecord extends SyncBase {
    private GameDao dao = AccountRepository.gameDao();

    @Override
    protected int compare(Object e, Object e2) {
        return compareTime((GameRecord) e, (GameRecord) e2);
    }

    @Override
    protected void load() {
        localItems = dao.listAll(0);
        if (dao.isSdAvailable()) {
            remoteItems = dao.listAll(1);
        } else {
            remoteItems = null;
        }
    }

    @Override
    protected void applyDiff(ArrayList diff) {
        Logger.log(TAG, "doSyncJob", "differ set size:" + diff.size());
        for (int i = 0; i < diff.size(); i++) {
            SyncChange c = (SyncChange) diff.get(i);
            if (c.action.equals("insert")) {
                if (c.location == 0) {
                    dao.insert((GameRecord) c.item, 1);
                } else if (c.location == 1) {
                    dao.insert((GameRecord) c.item, 0);
                }
            } else if (c.action.equals("update")) {
                if (c.location == 0) {
                    dao.update((GameRecord) c.item, 1);
                } else if (c.location == 1) {
                    dao.update((GameRecord) c.item, 0);
                }
            }
        }
    }

    protected boolean sameKey(GameRecord e, GameRecord e2) {
        // ids are compared with equals, so two records match by the value of their id rather than
        // by reference.
        return e.getId().equals(e2.getId());
    }

    protected int compareTime(GameRecord e, GameRecord e2) {
        // Three-way result: 1 means the first argument, the SD item, logged in later. For example,
        // times 9 and 4 give 1, so the SD copy is written to local storage.
        return e.getLastLoginTime() > e2.getLastLoginTime() ? 1 : e.getLastLoginTime() < e2.getLastLoginTime() ? -1
                : 0;
    }

    /**
     * 判断是否同一条记录，同一条记录定义是由子类定义。
     * 例如：同账号系统是账号字段相等就认为是同一条记录
     */
    @Override
    protected boolean isSameItem(Object e, Object e2) {
        return sameKey((GameRecord) e, (GameRecord) e2);
    }
}
