/*
 * HTTP client for a conversion server at a fixed base URL. upload posts a zip to "/upload" and
 * returns the trimmed reply as a ticket. query sends that ticket to "/query". down fetches a full
 * address and hands back the open body stream.
 */
package ralleza.util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 转换服务器的HTTP客户端
 */
public class WebMocker {

    private String url;

    public WebMocker(String url) {
        this.url = url;
    }

    /**
     * 上传转换包，返回任务票据
     */
    public String upload(File zip) throws IOException {
        // Every request uses a new connection.
        HttpURLConnection con = open(url + "/upload");
        con.setRequestMethod("POST");
        con.setDoOutput(true);
        con.setRequestProperty("Content-Type", "application/zip");
        OutputStream out = con.getOutputStream();
        try {
            // The request body is sent when the output stream is closed, before the response is
            // read.
            StreamUtils.copy(zip, out);
        } finally {
            out.close();
        }
        return text(con);
    }

    /**
     * 查询任务状态，返回状态码或结果地址
     */
    public String query(String ticket) throws IOException {
        // The ticket is URL-encoded so reserved characters survive in the query string.
        return text(open(url + "/query?ticket=" + URLEncoder.encode(ticket, "UTF-8")));
    }

    public InputStream down(String address) throws IOException {
        // The caller must close the returned stream.
        return body(open(address));
    }

    private HttpURLConnection open(String address) throws IOException {
        return (HttpURLConnection) new URL(address).openConnection();
    }

    private InputStream body(HttpURLConnection con) throws IOException {
        int code = con.getResponseCode();
        // Only 2xx passes: 204 / 100 is 2, so it is accepted, while 302 / 100 is 3 and throws.
        if (code / 100 != 2) {
            throw new IOException("HTTP " + code + " : " + con.getURL());
        }
        return con.getInputStream();
    }

    private String text(HttpURLConnection con) throws IOException {
        InputStream in = body(con);
        try {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            IOUtils.copy(in, out);
            // The body is decoded as UTF-8, and surrounding whitespace such as a trailing newline
            // is removed.
            return out.toString("UTF-8").trim();
        } finally {
            in.close();
        }
    }
}
