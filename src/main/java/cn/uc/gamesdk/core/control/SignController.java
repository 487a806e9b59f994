/*
 * Produces and checks MD5 or RSA signatures for caller data using a per-domain key fetched from
 * the server. The public entry points lowercase the method name and dispatch to the MD5 or RSA
 * helpers; a null or unknown method gets failure code -1. Each helper first obtains its key
 * through getDomainKey, which fetches on a cache miss and then reads from a static map keyed by
 * url and app id. Results come back as a LoginResponse whose data holds "result".
 */
package cn.uc.gamesdk.core.control;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.net.ApiClient;
import cn.uc.gamesdk.core.net.LoginResponse;
import cn.uc.gamesdk.core.net.request.CertRequest;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.core.util.crypto.PasswordCipher;
import cn.uc.gamesdk.core.util.crypto.RsaSigner;
import cn.uc.gamesdk.global.GlobalVars;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * CP签名接口的相关内容；RSA, MD5等的签名，验证逻辑
 */
public class SignController {
	private static final String TAG = "SignCtrl";
	public static final String RSA_METHOD = "rsa";
	public static final String MD5_METHOD = "md5";

	// 按 "url_appId" 缓存的域名密钥
	private static HashMap<String, String> domainKeyCache = null;

	/**
	 * 使用rsa签名 （1）先去后台取pri_key
	 * 
	 * @param data
	 * @param url
	 * @return
	 */
	private static LoginResponse signWithRsa(String data, String url,
			String gameId) {

		String privateKey = getDomainKey(url, gameId);
		Logger.debug(TAG, "SignCtrl", "private key length = "
				+ (privateKey == null ? 0 : privateKey.length()));

		LoginResponse res = null;

		// An empty or null key, including one left by a failed fetch, gives failure code -10 and
		// no signature is attempted.
		if (!StringUtils.isEmpty(privateKey)) {
			// 产生签名
			RsaSigner rsa = new RsaSigner();
			JSONObject responseData = new JSONObject();
			try {
				// RSA 生产数字签名
				String rsaSign = rsa.sign(data, privateKey);
				// 结果返回
				responseData.put("result", rsaSign);
				res = LoginResponse.success(responseData, "生成RSA签名成功");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "signResult", "生成RSA签名出错", e);
				res = LoginResponse.error("生成RSA签名出错");
			}
		} else {
			res = LoginResponse.failure(-10, "域名私钥获取失败");
		}
		return res;
	}

	/**
	 * 获取签名方式(方法)，md5/rsa
	 * <p>
	 * </p>
	 * 
	 * @param data
	 *            原数据
	 * @param url
	 *            SDK请求URL地址，用获取host（对应现在的key）
	 * @param method
	 *            签名方法
	 * @param gameId
	 *            请求发起的游戏ID
	 */
	public static LoginResponse signWithMethod(String data, String url,
			String gameId, String method) {
		LoginResponse res = null;

		if (method != null) {
			// 方法全部是小写
			method = method.toLowerCase();
			// Matching ignores case, so "RSA" and "Md5" are accepted. Any other value leaves res
			// null and falls through to the -1 failure below.
			if (MD5_METHOD.equals(method)) {
				res = signWithMd5(data, url, gameId);
			} else if (RSA_METHOD.equals(method)) {
				res = signWithRsa(data, url, gameId);
			}
		}

		// 错误情况，返回错误说明
		if (res == null) {
			res = LoginResponse.failure(-1, "签名方式错误");
		}

		return res;
	}

	/**
	 * 验证生成的签名数据是否匹配
	 * 
	 * @param data
	 *            未加密的数据
	 * @param sign
	 *            签名过的数据
	 * @param method
	 *            签名的方法 （rsa/md5）
	 * @param gameId
	 * @param url
	 * @return
	 */
	public static LoginResponse verifySign(String data, String sign,
			String method, String url, String gameId) {

		LoginResponse res = null;
		if (method != null) {
			// 方法全部是小写
			method = method.toLowerCase();
			if (MD5_METHOD.equals(method)) {
				res = verifyWithMd5(data, sign, url, gameId);
			} else if (RSA_METHOD.equals(method)) {
				res = verifyWithRsa(data, sign, url, gameId);
			}

		}
		if (res == null) {
			res = LoginResponse.failure(-1, "签名方式错误");
		}
		return res;
	}

	/**
	 * 获取密钥key
	 * <p>
	 * 如果在缓存中，直接返回缓存中数据，如果不在缓存，从服务器获取
	 * </p>
	 * @param appId
	 */
	public static String getDomainKey(String url, String appId) {
		// Fetches first when the pair is not cached, so the first call for a url and app id waits
		// on a server round trip; later calls read the map. If the fetch fails, no entry exists
		// and "" is returned, not null.
		String key = "";

		// 如果本地没有缓存，则从远程获取
		fetchAndCacheDomainKey(url, appId);

		if (hasCachedDomainKey(url, appId)) {
			// 提示获取缓存域名密钥
			Logger.debug(TAG, "getKey", "从缓存获取域名密钥");
			// 已经存在，可获取
			key = getDomainKeyCache()
					.get(SignController.createDomainKey(url, appId));
		}
		return key;
	}

	/**
	 * 缓存对象懒加载模式加载
	 * @return
	 */
	private synchronized static HashMap<String, String> getDomainKeyCache() {
		if (domainKeyCache == null) {
			domainKeyCache = new HashMap<String, String>();
		}
		return domainKeyCache;
	}
	
	/**
	 * 从服务器获取并缓存私钥
	 * @param url
	 * @param appId
	 */
	private static void fetchAndCacheDomainKey(String url, String appId){
		if (!SignController.hasCachedDomainKey(url, appId)) {
			String cerData = SignController.requestRsaCert(url, appId);
			if (cerData != null && cerData.length() > 0) {
				// Only non-empty keys are stored, so a failed fetch leaves no entry and is tried
				// again on the next getDomainKey call.
				SignController.getDomainKeyCache().put(createDomainKey(url, appId), cerData);
			}
		}
	}
	
	/**
	 * Joins with an underscore; for example, url "pay" and appId "42" give "pay_42".
	 */
	private static String createDomainKey(String url, String appId){
		StringBuffer sb = new StringBuffer();
		sb.append(url);
		sb.append("_");
		sb.append(appId);
		return sb.toString();
	}

	/**
	 * 对原始数据进行MD5签名
	 * <p>
	 * 先获取签名原始数据和次数据的KEY， 获取KEY，
	 * </p>
	 * 
	 * @param data
	 *            数据
	 * @param url
	 *            url
	 * @param gameId
	 *            发起请求的游戏ID
	 * @return 返回MD5签名后的数据
	 * 
	 */
	private static LoginResponse signWithMd5(String data, String url,
			String gameId) {
		String md5key = getDomainKey(url, gameId);

		LoginResponse res = null;

		if (!StringUtils.isEmpty(md5key)) {
			// 生产签名
			String dsign = data + md5key;
			// The key is appended to the data before hashing; for example, data "a=1" with key "k"
			// hashes "a=1k". The digest is then uppercased, so anything compared against it must
			// use the same case.
			dsign = PasswordCipher.digest(dsign);
			// 全部大写
			dsign = dsign.toUpperCase();

			JSONObject responseData = new JSONObject();
			try {
				responseData.put("result", dsign);
				res = LoginResponse.success(responseData, "生成MD5签名成功");
			} catch (Exception e) {
				e.printStackTrace();
				Logger.error(TAG, "signResult", "生成MD5签名失败", e);
				res = LoginResponse.error("生成MD5签名失败");
			}
		} else {
			res = LoginResponse.failure(-10, "域名密钥获取失败");
		}
		return res;
	}

	private static LoginResponse verifyWithRsa(String data, String sign,
			String url, String gameId) {
		return LoginResponse.error("RSA签名没有数据");
	}

	/**
	 * 再次签名并验证
	 * <p>
	 * 
	 * </p>
	 * 
	 * @param data
	 * @param sign
	 * @param url
	 * @param appId
	 * @return
	 */
	private static LoginResponse verifyWithMd5(String data, String sign,
			String url, String appId) {

		// Verification recomputes the MD5 signature from the data and the same domain key. If that
		// fails, its failure response, such as -10, is returned unchanged.
		LoginResponse lr = SignController.signWithMd5(data, url, appId);

		if (lr.isSuccess()) {

			// 重新生产sin
			JSONObject json = lr.getData();
			String signVerify = json.optString("result");
			boolean result;
			JSONObject verifyJson = new JSONObject();
			try {
				// A mismatch is still a successful call: the response is a success with "result"
				// false, so callers must read the flag rather than isSuccess.
				if (signEquals(signVerify, sign)) {
					// 验证成功
					result = true;
				} else {
					// 验证失败
					result = false;
				}

				verifyJson.put("result", result);
				lr = LoginResponse.success(verifyJson, "验证签名调用成功");
			} catch (JSONException e) {
				Logger.error(TAG, "verifySignMD5", "验证签名调用失败", e);
				lr = LoginResponse.error("验证签名调用失败");
			}

		}
		return lr;
	}

	/**
	 * Returns false if either side is null. Otherwise it compares the UTF-8 bytes with
	 * MessageDigest.isEqual, which also returns false for different lengths. Case matters, so a
	 * lowercase signature never matches the uppercased MD5 output.
	 */
	private static boolean signEquals(String expected, String actual) {
		if (expected == null || actual == null) {
			return false;
		}
		Charset utf8 = Charset.forName("UTF-8");
		return MessageDigest.isEqual(expected.getBytes(utf8),
				actual.getBytes(utf8));
	}


	/**
	 * 从服务器请求域名密钥<br/>
	 * 
	 * @param url
	 *            制定密钥的地址
	 * @param gameId
	 */
	private static String requestRsaCert(String url, String gameId) {
		CertRequest certRequest = new CertRequest();
		certRequest.setSid(GlobalVars.currentSid);
		certRequest.setDomain(url);
		certRequest.setAppId(gameId);

		// The returned response is read directly below, so this call waits for the server reply.
		LoginResponse res = ApiClient.request(
				"pay.charge.config.getRSACert", certRequest,
				"core_3.3.10");
		String key = "";
		// On success the session is refreshed from the response before the key is read.
		if (res.isSuccess()) {
			JSONObject data = res.getData();
			try {
				// 保存session
				SessionManager.updateSession(res);
				// The first two characters are dropped; for example, "xyKEY" becomes "KEY". A
				// value of two characters or fewer leaves key empty, and the cache then refuses to
				// store it.
				String certData = data.optString("certData", "");
				// 去掉前两个字符
				if (certData != null && certData.length() > 2)
					key = certData.substring(2, certData.length());
			} catch (Exception e) {
				// Any failure while reading the reply is swallowed, and the empty key is returned.
				e.printStackTrace();
			}
		}

		return key;
	}

	/**
	 * 是否存储了密钥
	 * 
	 * @param url
	 * @param gameId
	 * @return
	 */
	private static boolean hasCachedDomainKey(String url, String gameId) {
		
		return getDomainKeyCache().containsKey(createDomainKey(url, gameId));
	}

}
