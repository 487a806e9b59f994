/*
 * Resolves host names to IP addresses through an HTTP lookup service and caches the answers in a
 * shared static map. resolveDomain posts the names to every server in SERVER_URLS at once, or only
 * to the server that answered first last time. It then blocks until one DnsRequestTask succeeds or
 * all have finished, and responseCallback parses the winning response into domainCache. getIp
 * reads from the cache and resolves on a miss, and refreshDomains re-resolves every cached name
 * against all servers.
 */
package cn.uc.gamesdk.core.dns;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.StringUtils;
import cn.uc.gamesdk.global.GlobalVars;
import cn.uc.gamesdk.global.UniversalCallback;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 域名解析类
 *	通过httpdns接口获取域名对应的ip，并缓存解析结果
 */

public class DomainResolver { 
	
	/**
	 * resolveDomain replaces REQUEST_DEFAULT with a built-in domain list and sends it as
	 * REQUEST_REFRESH; the request code is the first field of the post body.
	 */
	public static final int REQUEST_DEFAULT = 0;
	public static final int REQUEST_REFRESH = 1;
	private static final String TAG = "Tenrai";
	
	/**请求的url列表*/
	public static ArrayList<String> SERVER_URLS = new ArrayList<String>() { 
		{
        add("http://203.0.113.1:8080/httpdns/request");
        add("http://203.0.113.2:8080/httpdns/request");
        add("http://203.0.113.3:8080/httpdns/request");
		}
    };
    /**默认获取域名*/
	private static final String[] DEFAULT_DOMAINS = {
		"sdk.example"
	};
	/**测试环境域名*/
	private static final String[] DEBUG_DOMAINS = {
		"sdk.test7.example",
		"sdk.test4.example",
		"sdk.dev2.example",
		"beta.sdk.example",
		"sdk.example"
	};
	/**上次访问速度最快的请求地址*/
	private static String lastFastestHost = "";
	/**本次解析是否有请求成功返回*/
	private static volatile boolean answered;
	
	/**缓存域名解析结果*/
	private static Map<String, String> domainCache = Collections.synchronizedMap(new HashMap<String, String>());
	
	/**
	 * 异常/回调管理callback
	 */
	private static final UniversalCallback<DnsRequestTask> responseCallback = new UniversalCallback<DnsRequestTask>() {

		@Override
		public void callback(Integer code, DnsRequestTask tenrai) {
			if (tenrai.isSucceeded()) {
				
				answered = true;
				String lastUrl = tenrai.getUrl();
				String lastResult = tenrai.getResponse();
				// Only the first server to answer is remembered, and only when none is remembered
				// yet; later resolutions then post to that one server alone.
				if(StringUtils.isEmpty(lastFastestHost)){
					lastFastestHost = lastUrl;
				}
				// Only the winning task reaches this callback, so only its response updates the
				// cache.
				parseDomainList(lastResult);
			}
		}
	};
	
	public static String extractHost(String url) {
		
		// Takes the dotted name after the scheme separator, stopping at a colon or slash, so a
		// port or path is dropped; for host a.b with port 80 and path x the result is a.b. A name
		// with no dot, or a url with no scheme separator, does not match, and the whole url is
		// returned.
		String pattern = "(?<=://)([\\w-]+\\.)+[\\w-]+(?<=/?)";
        Pattern p = Pattern.compile(pattern);
        Matcher m = p.matcher(url);
        String host = m.find() ? m.group(0) : url;
        
        return host;
	}
	public static boolean isCacheEmpty() {
	    return domainCache.size() == 0;
	}
	
	/**
	 * The whole method is synchronized, so concurrent callers run one resolution at a time and
	 * never share latches.
	 */
	public synchronized static boolean resolveDomain(int requestCode, String[] domains) {
		
		Logger.debug(TAG, "resolveDomain", String.format("requestCode=%d, domains=%s", requestCode, domains == null ? "\u7a7a" : StringUtils.join(domains, ",")));
		
		CountDownLatch startSignal = new CountDownLatch(1); // 提前开始锁存器
		CountDownLatch done = new CountDownLatch(1); // 完成锁存器
		// 所有请求结束锁存器，数量与发起的请求线程数一致
		CountDownLatch finished = new CountDownLatch(StringUtils.isNotEmpty(lastFastestHost) ? 1 : SERVER_URLS.size());

		if (requestCode == REQUEST_DEFAULT) {
			domains = GlobalVars.debugMode ? DEBUG_DOMAINS : DEFAULT_DOMAINS;
			requestCode = REQUEST_REFRESH;
		}
		
		// The body is the request code and then each domain, each followed by a bar; for example
		// code 1 with domains a and b gives 1|a|b|. A null domain list sends just the code.
		StringBuffer postData = new StringBuffer();
		postData.append(requestCode + "|");
		if (domains != null) {
			for (int i = 0; i < domains.length; i++) {
				postData.append(domains[i] + "|");
			}
		}
        //访问上次连接速度最快的host
        if(StringUtils.isNotEmpty(lastFastestHost)){
        	Logger.debug(TAG, "resolveDomain", "\u8bbf\u95ee\u4e0a\u6b21\u6700\u5feb\u63a5\u53e3 : " + lastFastestHost);
        	new Thread(new DnsRequestTask(lastFastestHost, postData.toString(), responseCallback, startSignal, done,finished)).start();  
        }else {
        	//同时访问三个接口
        	Iterator<String> iter = SERVER_URLS.iterator();
        	Logger.debug(TAG, "resolveDomain", "\u540c\u65f6\u8bbf\u95ee\u4e09\u7f51\u63a5\u53e3");
            while (iter.hasNext()) {
                new Thread(new DnsRequestTask(iter.next(), postData.toString(), responseCallback, startSignal, done,finished)).start();  
            }
        }

		// 通知所有请求线程开始
		answered = false;
		// answered is reset before the start latch opens, and tasks post only after it opens, so
		// the reset can never overwrite a success from this round.
		startSignal.countDown();

		boolean result = false;
		try {
			Logger.debug(TAG, "resolveDomain", "\u7b49\u5f85\u4e00\u4e2a\u8bf7\u6c42\u8fd4\u56de,\u7ebf\u7a0b\u9501\u5b9a");
			// Returns when the first task succeeds or the last task finishes, whichever comes
			// first.
			done.await();
			Logger.debug(TAG, "resolveDomain", "\u5df2\u6709\u8bf7\u6c42\u8fd4\u56de\uff0c\u7ebf\u7a0b\u89e3\u9501");
			result = answered; // 有请求成功返回，才认为是成功
			if (!result) lastFastestHost = ""; // 全部失败时不再只访问该地址
		} catch (InterruptedException e) {
			Logger.error(TAG, "resolveDomain", "exception while threads waiting");
		}
		
		return result;
	}
	public static boolean refreshDomains(){
		boolean result = false;
		Logger.debug(TAG, "rePost", "\u91cd\u65b0\u83b7\u53d6\u7f13\u5b58\u4e2d\u57df\u540d\u5bf9\u5e94\u7684ip");
		// Clearing the remembered server makes this refresh query every server in SERVER_URLS.
		lastFastestHost = "";
		String[] hosts;
		// Iterating a synchronized map requires holding the map's own lock, which also keeps the
		// key snapshot consistent with the array size.
		synchronized (domainCache) {
			hosts = new String[domainCache.size()];
			Iterator<String> it = domainCache.keySet().iterator();
			int i =0 ;
	        while (it.hasNext()) {
	        	hosts[i] = it.next();
	            i++;
	        }
		}
        // With an empty cache no request is sent and false is returned.
        if(hosts.length > 0){
        	result = resolveDomain(REQUEST_REFRESH, hosts);
        }
        return result;
	}
	public static boolean isIpAddress(String ip) {
		// The whole string must match: four dot-separated numbers from 0 to 255 without leading
		// zeros, where the first must be 1 to 255, so a leading 0 part is rejected.
		Pattern p = Pattern.compile("([1-9]|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])" +
				"(\\.(\\d|[1-9]\\d|1\\d{2}|2[0-4]\\d|25[0-5])){3}");
		Matcher m = p.matcher(ip);
		return m.matches();
	}
	/**
	 * get domain ip
	 */
    public static String getIp(String host){
     	String ip = "";
    	if(domainCache!=null && domainCache.containsKey(host)){
    		ip = domainCache.get(host);
    	}else{
    		// A cache miss blocks the caller until the resolution ends; if it fails or the host is
    		// absent from the answer, an empty string is returned.
    		resolveDomain(REQUEST_REFRESH, new String[]{host});
    		 if(domainCache!=null && domainCache.containsKey(host)){
    			ip = domainCache.get(host);
    		 }
    	}
    	return ip;
    }
	private static Map<String, String> parseDomainList(String result) {
		synchronized (domainCache) {
			Logger.debug(TAG, "parseDomainList", "response = " + result);
			if (StringUtils.isNotEmpty(result)) {
				// Response entries are separated by bars, and each holds a name and an IP joined
				// by an underscore; for example x_y|p_q| maps x to y and p to q. Entries without
				// an underscore are skipped, parts after the second are ignored, existing names
				// are overwritten, and names absent from the response are kept.
				String[] domainAndIpArray = result.split("\\|");
				for (int i = 0; i < domainAndIpArray.length; i++) {
					// 每个单元包括域名和ip的拼装，以_分隔
					if (StringUtils.isNotEmpty(domainAndIpArray[i])) {
						String domainAndIp[] = domainAndIpArray[i].split("_");
						if (domainAndIp.length > 1)
							domainCache.put(domainAndIp[0], domainAndIp[1]);
					}
				}
			}
		}
		return domainCache;
	}

}
