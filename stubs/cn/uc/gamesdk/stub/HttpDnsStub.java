/*
 * The table is copied at construction, so only put changes it afterwards. failing is checked first
 * and gives 500; after that, a method other than POST or a code that is not digits gives 400. Any
 * reply with no matching domain, error or not, is sent without a body.
 */
package cn.uc.gamesdk.stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the HTTP-DNS server (tests and the example only): a small HTTP server on loopback.
 * POST /httpdns/request with the body "code|domain|domain|...|"; each domain found in the table the
 * server was started with is answered as "domain_ip|", the others are left out. setFailing(true)
 * makes it answer HTTP 500 instead. DomainResolver.SERVER_URLS is pointed at getUrl().
 */
public class HttpDnsStub {

    private final Map<String, String> table;
    private final HttpServer server;
    private volatile boolean failing;

    /** Starts on 127.0.0.1 at a free port, resolving from the given domain -> IP table. */
    public HttpDnsStub(Map<String, String> table) throws IOException {
        this.table = new HashMap<String, String>(table);
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/httpdns/request", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                answer(exchange);
            }
        });
        server.start();
    }

    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/httpdns/request";
    }

    /** Changes the IP a domain resolves to. */
    public synchronized void put(String domain, String ip) {
        table.put(domain, ip);
    }

    public void setFailing(boolean failing) {
        this.failing = failing;
    }

    public void stop() {
        server.stop(0);
    }

    private void answer(HttpExchange exchange) throws IOException {
        String[] items = new String(readAll(exchange.getRequestBody()), "UTF-8").split("\\|");
        int status = 200;
        StringBuilder reply = new StringBuilder();
        if (failing) {
            status = 500;
        } else if (!"POST".equals(exchange.getRequestMethod()) || !items[0].matches("\\d+")) {
            status = 400;
        } else {
            synchronized (this) {
                for (int i = 1; i < items.length; i++) {
                    if (table.containsKey(items[i])) {
                        reply.append(items[i]).append('_').append(table.get(items[i])).append('|');
                    }
                }
            }
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] chunk = new byte[1024];
        for (int n; (n = in.read(chunk)) != -1;) {
            buf.write(chunk, 0, n);
        }
        return buf.toByteArray();
    }
}
