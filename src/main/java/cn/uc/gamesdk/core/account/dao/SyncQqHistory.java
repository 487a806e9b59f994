/*
 * Syncs QQ login history records between store 0 and store 1 of QqHistoryDao by filling the hooks
 * of SyncBase. load reads both stores for the current game id, and store 1 is read only when the
 * SD store is available, else it is null. isSameItem pairs records by ucid and game id, and
 * compare orders them by last login time. applyDiff writes each change's item into the store
 * opposite its location.
 */
package cn.uc.gamesdk.core.account.dao;

import cn.uc.gamesdk.core.model.HistoryRecord;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.global.GlobalVars;

import java.util.ArrayList;

public class SyncQqHistory extends SyncBase{
	private QqHistoryDao historyDao = new QqHistoryDao();

	@Override
	protected int compare(Object o1, Object o2) {
		return compareByTime((HistoryRecord)o1, (HistoryRecord)o2);
	}

	@Override
	protected void load() {
		int gameId = GlobalVars.gameParam.getGameId();
		localItems = historyDao.queryByGameId(gameId, 0);
		// When the SD store is unavailable, remoteItems is set to null rather than left at an
		// earlier value, so an old list is not synced again.
		if (historyDao.isSdAvailable()) {
			remoteItems = historyDao.queryByGameId(gameId, 1);
		}else {
			remoteItems = null;
		}

	}

	@Override
	protected void applyDiff(ArrayList differSet) {
		Logger.log("SyncBase<T> SyncQqHistory", "doSyncJob", "differ set size:"+differSet.size());
		 for (int i=0; i<differSet.size(); i++) {
             SyncChange change = (SyncChange)differSet.get(i);
             // Location 0 copies the item into store 1 and location 1 into store 0. Any other location
             // or action is skipped.
             if (change.action.equals("insert")) {
                     if (change.location==0) //materal
                             historyDao.insert((HistoryRecord)change.item, 1);
                     else if (change.location==1) //vice
                             historyDao.insert((HistoryRecord)change.item, 0);
          } else if (change.action.equals("update")) {
		         
                     if (change.location==0) //update vice according to materal
                             historyDao.insert((HistoryRecord)change.item, 1);
                     else if (change.location==1) //update materal according to vice
                             historyDao.insert((HistoryRecord)change.item, 0);
             }

     }
		
	}
	
	protected boolean sameKey(HistoryRecord item1, HistoryRecord item2) {
		// Records match on ucid and game id only, so two records that differ only in last login
		// time still count as the same item.
		return item1.getUcid() == item2.getUcid() && item1.getGameId() == item2.getGameId();
	}
	

	protected int compareByTime(HistoryRecord item1, HistoryRecord item2) {
		// Compares with explicit tests instead of subtracting, since a difference of two long
		// times may not fit in an int; for example, 200 against 100 gives 1, 100 against 200 gives
		// -1, and equal times give 0.
		return item1.getLastLoginTime() > item2.getLastLoginTime() ? 1 : item1.getLastLoginTime() < item2.getLastLoginTime() ? -1 : 0;
	}

	@Override
	protected boolean isSameItem(Object item1, Object item2) {
		return sameKey(((HistoryRecord)item1), ((HistoryRecord)item2));
	}

}
