/*
 * Runs one HTTP POST to a name-resolution server on its own thread, coordinated with sibling tasks
 * through three latches supplied by the caller. Each task waits on the start latch and then posts;
 * the first task to succeed reports itself through the callback and opens the done latch. Every
 * task counts down the finish latch, and the last one to finish opens the done latch too, so the
 * waiting caller is released even when every request fails.
 */
package cn.uc.gamesdk.core.dns;

import cn.uc.gamesdk.core.log.Logger;
import cn.uc.gamesdk.core.util.net.HttpRequester;
import cn.uc.gamesdk.global.UniversalCallback;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.concurrent.CountDownLatch;

import org.apache.http.client.ClientProtocolException;

/**
 * DNS请求任务的线程类
 */
public class DnsRequestTask implements Runnable  {
	private static final String TAG = "TenraiWorker";
	
	private String lastResponse = "";

	// 用来解析域名地址
	private byte[] requestBody;

	// 请求的URL
	private String url;

	// 发送请求者的http类
	private HttpRequester httpClient;
	// 存放发送结果的回调类
	private UniversalCallback<DnsRequestTask> callback;

	private CountDownLatch startLatch;
	private CountDownLatch doneLatch;
	private CountDownLatch finishLatch;
	
	private boolean succeeded;
	
	public DnsRequestTask(String url, String body,
			UniversalCallback<DnsRequestTask> callback, CountDownLatch startSignal,
			CountDownLatch doneSignal,CountDownLatch finished) {
		doneLatch = doneSignal;
		startLatch = startSignal;
		finishLatch = finished;
		this.url = url;
		this.callback = callback;
		// body must not be null; getBytes uses the platform default charset.
		this.requestBody = body.getBytes();
		this.httpClient = new HttpRequester();
	}

	/**
	 * 发送POST请求至DNS请求连接
	 * @return 请求未出现异常返回true, 出现异常返回false
	 */
	private boolean post() {
		boolean result = true;
		try {
			Logger.debug(TAG, "post", String.format("url=%s, data=%s\n", url, new String(requestBody)));
			byte[] response = httpClient.post(url, requestBody);
			int responseCode = httpClient.getResponseCode();
			Logger.debug(TAG, "post", "request code =" + responseCode);
			switch (responseCode) {
				case HttpURLConnection.HTTP_OK:
					// The response is kept only while no other task has succeeded yet; once the
					// done latch is open a late body is discarded.
					if (doneLatch.getCount()>0) {
						lastResponse = new String(response);
					}
					break;
				default:
					result = false;
					break;
			}
		} catch (ClientProtocolException e) {
			e.printStackTrace();
			result = false;
		} catch (IOException e) {
			e.printStackTrace();
			result = false;
		}
		return result;
	}

	public String getUrl() {
		return url;
	}

	public String getResponse() {
		return lastResponse;
	}
	
	public boolean isSucceeded() {
		return succeeded;
	}
	
	@Override
	public void run() {
		try {
			startLatch.await();
			long startTime, endTime;

			Logger.debug(TAG, "run", "ready to post : " + url);
			startTime = System.currentTimeMillis();
			succeeded = post();
			endTime = System.currentTimeMillis();
			
			// Locking on the shared done latch makes the check, the callback and the countdown one
			// step, so the callback runs for at most one task per resolution even when several
			// succeed together.
			synchronized (doneLatch) {
				if (succeeded && doneLatch.getCount() > 0) {
					Logger.debug(TAG, "run", String.format("Tenrai request succ. Time used : %dms , result : %s", (endTime - startTime), lastResponse));
					callback.callback(1, this);
					
					doneLatch.countDown();
				}
			}
		} catch (InterruptedException e) {
			e.printStackTrace();
		} finally {
			// 正常或异常都需要countDown，所有请求都结束时还需要把线程锁给解除
			finishLatch.countDown();
		    // When this is the last task to finish, the done latch is counted down; if a success
		    // already opened it, the extra countDown has no effect because the latch is already at
		    // zero.
		    if (finishLatch.getCount() <= 0) {
		        Logger.debug(TAG, "run", "\u65e0\u6210\u529f\u8fd4\u56de\u7684\u54cd\u5e94\uff0c\u89e3\u9501\u7ebf\u7a0b");
		        doneLatch.countDown();
		    }
		}
	}
}
