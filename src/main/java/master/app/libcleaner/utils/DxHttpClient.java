/*
 * Sends GET and POST requests through HttpURLConnection with fixed timeouts, and returns the body
 * as bytes or as text in the given encoding. Every request opens a fresh connection through open()
 * and reads it through readResponse(), which turns any status but 200 into
 * HttpUtils.HttpStatusException. Each connection is disconnected in a finally block, so a failure
 * never leaves it open. Callers can collect response headers by passing a map whose keys name
 * them.
 */
package master.app.libcleaner.utils;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * HTTP客户端（HttpURLConnection），非200的返回抛出 HttpUtils.HttpStatusException
 */
public class DxHttpClient {

    /**
     * Milliseconds: 15 s to connect and 30 s between reads. When either passes, HttpURLConnection
     * throws SocketTimeoutException.
     */
    private static final int CONNECT_TIMEOUT = 15 * 1000;

    private static final int READ_TIMEOUT = 30 * 1000;

    public static DxHttpClient createInstance() {
        return new DxHttpClient();
    }

    /**
     * Get请求，返回按encoding解码的字符串
     * @param tokenHost not used: no request here carries a token header
     */
    public String commonGet(Context context, String url, String encoding, HashMap<String, String> httpHeaders,
            List<String> tokenHost, HashMap<String, String> contentHeaders) throws IOException {
        return new String(commonGetBytes(context, url, encoding, httpHeaders, tokenHost, contentHeaders), encoding);
    }

    /**
     * Get请求，返回原始Bytes；contentHeaders中的每个key填入返回的同名Header
     * @param tokenHost not used: no request here carries a token header
     */
    public byte[] commonGetBytes(Context context, String url, String encoding, HashMap<String, String> httpHeaders,
            List<String> tokenHost, HashMap<String, String> contentHeaders) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            if (httpHeaders != null) {
                for (Map.Entry<String, String> header : httpHeaders.entrySet()) {
                    conn.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            byte[] data = readResponse(conn);
            if (contentHeaders != null) {
                // Values are written back into the caller's map, and a header the response lacks
                // becomes null. This runs after readResponse, which has already received the
                // status and headers.
                for (String key : contentHeaders.keySet()) {
                    contentHeaders.put(key, conn.getHeaderField(key));
                }
            }
            return data;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Post请求，content按encoding编码作为Body，返回按encoding解码的字符串
     */
    public String commonPost(Context context, String url, String content, String encoding) throws IOException {
        HttpURLConnection conn = open(url);
        try {
            // Encoded first so that the exact byte count is known before the fixed length is set.
            byte[] body = content.getBytes(encoding);
            conn.setRequestMethod("POST");
            conn.setDoOutput(true);
            conn.setRequestProperty("Content-Type", "text/plain; charset=" + encoding);
            // Sends a Content-Length of exactly body.length; writing more or fewer bytes makes the
            // request fail.
            conn.setFixedLengthStreamingMode(body.length);
            OutputStream out = conn.getOutputStream();
            try {
                out.write(body);
            } finally {
                out.close();
            }
            // The body must be fully written and its stream closed before the response code is
            // read.
            return new String(readResponse(conn), encoding);
        } finally {
            conn.disconnect();
        }
    }

    private static HttpURLConnection open(String url) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(CONNECT_TIMEOUT);
        conn.setReadTimeout(READ_TIMEOUT);
        return conn;
    }

    private static byte[] readResponse(HttpURLConnection conn) throws IOException {
        int status = conn.getResponseCode();
        // Anything but 200 throws, even another 2xx such as 204, so callers get no body for those.
        if (status != HttpURLConnection.HTTP_OK) {
            throw new HttpUtils.HttpStatusException(status);
        }
        InputStream in = conn.getInputStream();
        try {
            return StreamUtils.readAllBytes(in);
        } finally {
            in.close();
        }
    }
}
