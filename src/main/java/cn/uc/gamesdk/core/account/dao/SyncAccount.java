/*
 * Keeps account login records the same in local storage (0) and on the SD database (1), using the
 * difference logic of SyncBase. load reads each side ordered by last login and leaves the SD list
 * null when no SD database exists, which makes the difference empty. Two records match when their
 * account strings are equal, and the one with the later last-login time wins. applyDiff writes
 * each change into the store opposite to the one its item came from, using saveRecord for inserts
 * and updateRecord for updates.
 */
package cn.uc.gamesdk.core.account.dao;

import android.content.Context;

import cn.uc.gamesdk.core.account.AccountRepository;
import cn.uc.gamesdk.core.login.dao.LoginRecordDao;
import cn.uc.gamesdk.core.model.AccountRecord2;
import cn.uc.gamesdk.core.log.Logger;

import java.util.ArrayList;

/**
 * 同步帐号
 */
public class SyncAccount extends SyncBase {
    private LoginRecordDao dao = AccountRepository.baseDao();

    /**
     * 比较被使用者更新
     */
    @Override
    protected int compare(Object e, Object e2) {
        return compareTime((AccountRecord2) e, (AccountRecord2) e2);
    }

    @Override
    protected void load() {
        localItems = dao.listByLastLogin(0);
        // When there is no SD database, remoteItems stays null, buildDiff returns an empty list
        // and nothing is written.
        if (dao.hasSdDatabase()) {
            remoteItems = dao.listByLastLogin(1);
        } else {
            remoteItems = null;
        }
    }

    @Override
    protected void applyDiff(ArrayList diff) {
        Logger.log(TAG, "doSyncJob", "1.x differsets:" + diff.size());
        for (int i = 0; i < diff.size(); i++) {
            SyncChange c = (SyncChange) diff.get(i);
            if (c.action.equals("insert")) {
                // location names where the winning item came from, so an item from local storage
                // (0) is written to the SD database (1), and an item from the SD side is written
                // to local storage.
                if (c.location == 0) {
                    dao.saveRecord((AccountRecord2) c.item, 1);
                    Logger.log(TAG, "genDifferSets", "账号：" + ((AccountRecord2) c.item).getAccount() + "从内部存储插入到sd卡");
                } else if (c.location == 1) {
                    dao.saveRecord((AccountRecord2) c.item, 0);
                    Logger.log(TAG, "genDifferSets", "账号：" + ((AccountRecord2) c.item).getAccount() + "从sd卡插入到内部存储");
                }
            } else if (c.action.equals("update")) {
                if (c.location == 0) {
                    dao.updateRecord((AccountRecord2) c.item, 1);
                    Logger.log(TAG, "genDifferSets", "账号：" + ((AccountRecord2) c.item).getAccount() + "从sd卡更新到内部存储");
                } else if (c.location == 1) {
                    dao.updateRecord((AccountRecord2) c.item, 0);
                    Logger.log(TAG, "genDifferSets", "账号：" + ((AccountRecord2) c.item).getAccount() + "从内部存储更新到sd卡");
                }
            }
        }
    }

    protected boolean sameKey(AccountRecord2 e, AccountRecord2 e2) {
        return e.getAccount().equals(e2.getAccount());
    }

    protected int compareTime(AccountRecord2 e, AccountRecord2 e2) {
        // Returns 1, -1 or 0 instead of subtracting the two longs, so the int result cannot
        // overflow. For example, remote 2000 against local 1000 gives 1, meaning the SD copy is
        // newer.
        return e.getLastLoginTime() > e2.getLastLoginTime() ? 1 : e.getLastLoginTime() < e2.getLastLoginTime() ? -1
                : 0;
    }

    /**
     * 判断是否同一条记录，同一条记录定义是由子类定义。
     * 例如：同账号系统是账号字段相等就认为是同一条记录
     */
    @Override
    protected boolean isSameItem(Object e, Object e2) {
        return sameKey((AccountRecord2) e, (AccountRecord2) e2);
    }

    public SyncAccount(Context context) {
        super();
    }
}
