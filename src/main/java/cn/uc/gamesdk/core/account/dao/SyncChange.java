package cn.uc.gamesdk.core.account.dao;

/**
 * 同步差集中的一项
 */
class SyncChange<T> {

    /** "insert" 或 "update" */
    String action;

    /** 要写到另一边的记录 */
    T item;

    /** 记录所在位置：0 内部存储（写到SD卡），1 SD卡（写到内部存储） */
    int location;
}
