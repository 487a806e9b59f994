/*
 * Sends one HTTP POST per call with fixed timeouts and returns the whole response body as bytes.
 * The status of the latest call stays in responseCode for getResponseCode(), so one instance used
 * from several threads would share that value.
 */
package cn.uc.gamesdk.core.util.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 发送 HTTP POST 请求，带连接与读取超时；保存最近一次请求的响应码
 */
public class HttpRequester {

    /**
     * Timeouts are in milliseconds: 10 seconds to connect and 15 seconds for each read.
     */
    private static final int CONNECT_TIMEOUT = 10000;
    private static final int READ_TIMEOUT = 15000;

    private int responseCode = -1;

    /**
     * @return 响应体（非 200 时为错误体，可能为空）
     */
    public byte[] post(String url, byte[] body) throws IOException {
        // Reset first, so if the call throws before a status arrives getResponseCode() reports -1
        // instead of the previous call's code.
        responseCode = -1;
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        try {
            conn.setConnectTimeout(CONNECT_TIMEOUT);
            conn.setReadTimeout(READ_TIMEOUT);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            OutputStream out = conn.getOutputStream();
            out.write(body);
            out.close();
            responseCode = conn.getResponseCode();
            // Codes below 400 are read from the normal stream and 400 or above from the error
            // stream, so a redirect or 204 body is returned like a 200 one.
            InputStream in = responseCode < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream buf = new ByteArrayOutputStream();
            // getErrorStream can return null when there is no error body; the result is then an
            // empty array, not null.
            if (in != null) {
                byte[] chunk = new byte[1024];
                for (int n; (n = in.read(chunk)) != -1;) {
                    buf.write(chunk, 0, n);
                }
                in.close();
            }
            return buf.toByteArray();
        } finally {
            // Runs on success and on failure, releasing the connection either way.
            conn.disconnect();
        }
    }

    public int getResponseCode() {
        return responseCode;
    }
}
