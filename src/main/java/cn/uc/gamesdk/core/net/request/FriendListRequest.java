/*
 * Paging and filter parameters for the friend-list service; each setter overwrites its key.
 */
package cn.uc.gamesdk.core.net.request;

/**
 * ucid.sns.getFriends 的参数：页码（从 1 开始）、每页条数和好友类型
 */
public class FriendListRequest extends RequestParams {

    public void setPage(int page) {
        put("page", page);
    }

    public void setPageSize(int pageSize) {
        put("pageSize", pageSize);
    }

    public void setType(int type) {
        put("type", type);
    }
}
