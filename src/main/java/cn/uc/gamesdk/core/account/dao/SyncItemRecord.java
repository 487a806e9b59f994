/*
 * Keeps account history records in step between local storage (0) and the SD database (1) through
 * SyncBase. Records match when their account strings are equal, and the later last-login time
 * decides which copy is newer. load lists every account on each side and leaves remoteItems null
 * when the SD store is unavailable, so no changes are produced. Inserts use saveAccount to copy
 * each item into the store opposite to where it came from.
 */
package cn.uc.gamesdk.core.account.dao;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.model.AccountRecord;
import cn.uc.gamesdk.core.log.Logger;

import java.util.ArrayList;

/**
 * 游戏账号同步
 */
public class SyncItemRecord extends SyncBase {
    private AccountHistoryDao dao = AccountRepository.accountDao();

    @Override
    protected int compare(Object e, Object e2) {
        return compareTime((AccountRecord) e, (AccountRecord) e2);
    }

    @Override
    protected void load() {
        localItems = dao.listAllAccounts(0);
        if (dao.isSdAvailable()) {
            remoteItems = dao.listAllAccounts(1);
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
                // location is the side the item came from, so an item from local storage (0) is
                // saved to the SD database (1), and an item from the SD side is saved locally.
                if (c.location == 0) {
                    dao.saveAccount((AccountRecord) c.item, 1);
                } else if (c.location == 1) {
                    dao.saveAccount((AccountRecord) c.item, 0);
                }
            } else if (c.action.equals("update")) {
                if (c.location == 0) {
                    dao.deleteAccount((AccountRecord) c.item, 1);
                } else if (c.location == 1) {
                    dao.deleteAccount((AccountRecord) c.item, 0);
                }
            }
        }
    }

    protected boolean sameKey(AccountRecord e, AccountRecord e2) {
        return e.getAccount().equals(e2.getAccount());
    }

    protected int compareTime(AccountRecord e, AccountRecord e2) {
        // Gives 1, -1 or 0 without subtraction. For example, SD 10 against local 10 gives 0, which
        // buildDiff treats as already in step.
        return e.getLastLoginTime() > e2.getLastLoginTime() ? 1 : e.getLastLoginTime() < e2.getLastLoginTime() ? -1
                : 0;
    }

    /**
     * 判断是否同一条记录，同一条记录定义是由子类定义。
     * 例如：同账号系统是账号字段相等就认为是同一条记录
     */
    @Override
    protected boolean isSameItem(Object e, Object e2) {
        return sameKey((AccountRecord) e, (AccountRecord) e2);
    }
}
