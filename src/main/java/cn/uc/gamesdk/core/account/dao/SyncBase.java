/*
 * Brings two copies of one data set into line, one in local storage and one on the SD card, by
 * keeping the newer version of each record. sync takes a static lock, then calls load to fill both
 * lists, buildDiff to work out the changes and applyDiff to write them, in that order. Subclasses
 * decide which items count as the same record and which of two is newer. Each change carries an
 * action ("insert" or "update"), the item to write and the side it came from (0 local, 1 SD).
 */
package cn.uc.gamesdk.core.account.dao;

import cn.uc.gamesdk.core.log.Logger;

import java.util.ArrayList;

/**
 * 
 * 用于同步两个地方的同数据，如果在两边存在则取最新的版本
 * 
 */
public abstract class SyncBase<T> {

    /**
     * Logger tag
     */
    public static final String TAG = "SyncBase<T>";

    /**
     * 本地同步项目
     */
    protected ArrayList<T> localItems;

    /**
     * SD卡同步项目
     */
    protected ArrayList<T> remoteItems;

    /**
     * 同步锁
     */
    private static byte[] LOCK = new byte[0];

    /**
     * 同步方法，参照buildDiff ->applyDiff
     */
    public void sync() {
        // The lock is static and private to this base class, so a sync of any subclass waits for
        // any other running sync, and load and write steps never interleave.
        synchronized (LOCK) {
            Logger.log(TAG, "sync", "初始化获取登录历史");
            load();
            Logger.log(TAG, "sync", "获取差集");
            ArrayList<SyncChange<T>> diff = buildDiff();
            Logger.log(TAG, "sync", "执行同步操作");
            applyDiff(diff);
        }
    }

    /**
     * 构建差异集
     */
    private ArrayList<SyncChange<T>> buildDiff() {
        // Each local item is matched against the SD list, and the first match wins. Example: local
        // {A at 5, B at 3} and SD {A at 7, C at 2} give an update of the SD A from location 1, an
        // insert of B from location 0, and an insert of C from location 1. Equal times produce no
        // change. When remoteItems is null the result is empty; otherwise load must also have set
        // localItems.
        ArrayList<SyncChange<T>> diff = new ArrayList<SyncChange<T>>();
        ArrayList<Integer> ignoreRemoteIndex = new ArrayList<Integer>();
        // 只有SD卡记录存在时才比较
        if (remoteItems != null) {
            for (int i = 0; i < localItems.size(); i++) {
                SyncChange<T> c = new SyncChange<T>();
                boolean find = false;
                for (int j = 0; j < remoteItems.size(); j++) {
                    T e = remoteItems.get(j);
                    T e2 = localItems.get(i);
                    // 比较账号是否相同
                    if (isSameItem(e, e2)) {
                        // 同步类型
                        c.action = "update";
                        // 比较更新时间
                        if (compare(e, e2) > 0) {
                            c.item = e;
                            c.location = 1;
                            Logger.log(TAG, "genDifferSets", "存在账号，该记录从sd卡更新到内部存储");
                            diff.add(c);
                        } else if (compare(e, e2) < 0) {
                            c.item = e2;
                            c.location = 0;
                            Logger.log(TAG, "genDifferSets", "存在账号，该记录从内部存储更新到sd卡");
                            diff.add(c);
                        }
                        // 记录已匹配的SD卡记录
                        ignoreRemoteIndex.add(j);
                        // 标记已处理了该账号
                        find = true;
                        break;
                    }
                }
                // 不存在账号
                if (!find) {
                    Logger.log(TAG, "genDifferSets", "不存在账号，该记录从内部存储插入到sd卡");
                    c.item = localItems.get(i);
                    c.location = 0;
                    c.action = "insert";
                    diff.add(c);
                }
            }
            // SD items that no local item matched exist only on the SD side and are queued for
            // insertion from location 1.
            for (int i = 0; i < remoteItems.size(); i++) {
                // 不在需要忽略的列表里
                if (!ignoreRemoteIndex.contains(i)) {
                    SyncChange<T> c = new SyncChange<T>();
                    c.location = 1;
                    c.item = remoteItems.get(i);
                    c.action = "insert";
                    diff.add(c);
                    Logger.log(TAG, "genDifferSets", "不存在账号，该记录从sd卡更新到内部存储");
                }
            }
        }
        return diff;
    }

    /**
     * 起码将localItems的数据赋值
     */
    protected abstract void load();

    /**
     * 应用差集，子类定义写入各存储位置的代码。
     */
    protected abstract void applyDiff(ArrayList<SyncChange<T>> diff);

    /**
     * 比较时间
     * 
     * @param e
     *            远程
     * @param e2
     *            本地
     */
    protected abstract int compare(T e, T e2);

    /**
     * 判断是否同一条记录，同一条记录定义是由子类定义。
     * 例如：同账号系统是账号字段相等就认为是同一条记录
     */
    protected abstract boolean isSameItem(T e, T e2);
}
