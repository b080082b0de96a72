/*
 * 转换服务器的替身（stand-in），不做任何转换：原样返回上传的转换包。
 * 启动：java stubs/ConvertServer.java PORT   （监听 127.0.0.1:PORT）
 *   POST /upload          保存转换包，返回新的票据
 *   GET  /query?ticket=   第一次返回 -5（等待），之后返回结果地址；未知票据返回 404
 *   GET  /down?ticket=    返回上传的转换包
 */

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class ConvertServer {

    private static final Map<String, byte[]> packages = new ConcurrentHashMap<String, byte[]>();
    private static final Set<String> queried = ConcurrentHashMap.newKeySet();
    private static final AtomicInteger tickets = new AtomicInteger();

    public static void main(String[] args) throws IOException {
        int port = Integer.parseInt(args[0]);
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/upload", ex -> {
            String ticket = "T" + tickets.incrementAndGet();
            packages.put(ticket, ex.getRequestBody().readAllBytes());
            answer(ex, 200, ticket.getBytes("UTF-8"));
        });
        server.createContext("/query", ex -> {
            String ticket = ticket(ex);
            if (!packages.containsKey(ticket)) {
                answer(ex, 404, new byte[0]);
            } else if (queried.add(ticket)) {
                answer(ex, 200, "-5".getBytes("UTF-8"));
            } else {
                answer(ex, 200, ("http://127.0.0.1:" + port + "/down?ticket=" + ticket).getBytes("UTF-8"));
            }
        });
        server.createContext("/down", ex -> {
            byte[] zip = packages.get(ticket(ex));
            answer(ex, zip == null ? 404 : 200, zip == null ? new byte[0] : zip);
        });
        server.start();
        System.out.println("ConvertServer stand-in on http://127.0.0.1:" + port);
    }

    private static String ticket(HttpExchange ex) {
        String query = ex.getRequestURI().getQuery();
        return query != null && query.startsWith("ticket=") ? query.substring(7) : null;
    }

    private static void answer(HttpExchange ex, int code, byte[] body) throws IOException {
        ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
        OutputStream out = ex.getResponseBody();
        out.write(body);
        out.close();
    }
}
