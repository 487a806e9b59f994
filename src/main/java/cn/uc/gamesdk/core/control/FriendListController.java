/*
 * Requests one page of the current user's friends and turns the reply into a result code sent
 * through SessionEnder. The request carries the current sid and is sent asynchronously. On success
 * the reply's sid and timeout are saved as the new session before the data is passed on. Every
 * failure is reduced to one of a few negative codes.
 */
package cn.uc.gamesdk.core.control;

import android.content.Context;

import cn.uc.gamesdk.core.callback.SessionEnder;
import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.ApiCallback;
import cn.uc.gamesdk.core.net.ApiClient;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.net.request.FriendListRequest;
import cn.uc.gamesdk.global.GlobalVars;

import org.json.JSONException;
import org.json.JSONObject;

public class FriendListController {
	
	public static final String TAG = "SnsCtrl";
	
	/**
	 * UC中心联系人获取
	 */
	public static void getFriendList(Context context, int page, int pageSize,
			int type) {
		FriendListRequest req  = new FriendListRequest();
		req.setPage(page);
		req.setPageSize(pageSize);
		req.setType(type);
		req.setSid(GlobalVars.currentSid);
		ApiClient.requestAsync("ucid.sns.getFriends", req, new ApiCallback() {
			@Override
			public void onResult(LoginResponse response) {
				if (response.isSuccess()) {
					JSONObject data = response.getData();
					try {
						// Both keys must be present: a missing sid or timeout throws, and the
						// caller receives -300 instead of the data.
						SessionManager.saveSession(data.getString("sid"), data
								.getInt("timeout"));
						SessionEnder.send(0, data);
					} catch (JSONException ex) {
						Logger.reportError(TAG, "getUCZoneFriendList", "json", data
								.toString(), null, 62,
								"core_3.3.10");
						SessionEnder.send(-300, (JSONObject) null);
					}
				} else {
					// Server codes are mapped as follows: 11 becomes -11, -4 becomes -10, -3
					// becomes -12, and any other code becomes -300.
					switch (response.getCode()) {
					case 11:
						SessionEnder.send(-11, (JSONObject) null);
						break;
					case -4:
						SessionEnder.send(-10, (JSONObject) null);
						break;
					case -3:
						SessionEnder.send(-12, (JSONObject) null);
						break;
					default:
						SessionEnder.send(-300, (JSONObject) null);
					}
				}
			}

		}, "core_3.3.10");
	}
}
