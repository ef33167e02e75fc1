/*
 * Helpers for gzip-encoded HTTP content built on the Apache HttpClient types: testing a header for
 * a named element, unwrapping a gzip response body, reading a stream into one UTF-8 string and
 * gzipping a string into bytes. The methods are independent static calls with no shared state, and
 * getUngzippedContent rethrows checked failures unchecked through sneakyThrow.
 */
package master.app.libcleaner.utils;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.zip.GZIPInputStream;
import java.util.zip.GZIPOutputStream;

import org.apache.http.Header;
import org.apache.http.HeaderElement;
import org.apache.http.HttpEntity;

/**
 * gzip压缩工具类
 * 
 */
public class GZIPUtil {
    private final static String TAG = "GZIPUtil";

    /**
     * Matches element names, so a header value "gzip, deflate" yields true for "gzip" or
     * "deflate"; a null header or value gives false.
     */
    public static boolean containsValue(Header header, String value) {
        if (header == null || value == null) {
            return false;
        }
        HeaderElement[] headerElements = header.getElements();
        for (HeaderElement element : headerElements) {
            if (value.equals(element.getName())) {
                return true;
            }
        }
        return false;
    }

    /**
     * 将InputStream转化成字符串
     * @param is InputStream
     * @return String
     * @throws java.io.IOException
     */
    public static String convertStreamToString(InputStream is) throws IOException {
        StringBuilder sb = new StringBuilder();
        BufferedReader reader = null;
        try {
            reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line;
            // readLine strips line breaks, so "a\nb" becomes "ab"; afterwards the reader is
            // closed, and the stream with it.
            while ((line = reader.readLine()) != null) {
                sb.append(line);
            }
        } finally {
            reader.close();
        }
        return sb.toString();
    }

    /**
     * 将gzip的HttpEntity进行解压缩
     * @param entity
     * @return InputStream
     */
    public static InputStream getUngzippedContent(HttpEntity entity) {
        InputStream responseStream = null;
        try {
            responseStream = entity.getContent();
            if (responseStream == null)
                return responseStream;
            Header header = entity.getContentEncoding();
            if (header == null)
                return responseStream;
            String contentEncoding = header.getValue();
            if (contentEncoding == null)
                return responseStream;
            // Any encoding value containing "gzip" wraps the stream, and a missing content, header
            // or value returns the stream unchanged.
            if (contentEncoding.contains("gzip"))
                responseStream = new GZIPInputStream(responseStream);
        } catch (Throwable e) {
            // Checked IOExceptions from reading the content or the gzip header leave this method
            // unchecked, although it has no throws clause.
            throw sneakyThrow(e);
        }
        return responseStream;
    }

    /**
     * 将String转换为压缩后的byte[]
     * @param str String
     * @return byte[]
     * @throws java.io.IOException
     */
    public static byte[] zipContent(String str) throws IOException {

        ByteArrayOutputStream result = new ByteArrayOutputStream();
        GZIPOutputStream gzout = new GZIPOutputStream(result);
        BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(gzout, "UTF-8"));

        writer.write(str);
        writer.flush();
        // Closing the writer closes the gzip stream and writes its trailer, so the bytes taken
        // below form a complete gzip member.
        writer.close();
        gzout.finish();
        return result.toByteArray();
    }

    // 不声明受检异常而原样抛出
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // T is inferred as RuntimeException at the call site and the cast is erased, so the
        // original throwable is thrown unchanged; the RuntimeException return type only lets
        // callers write throw sneakyThrow(e).
        throw (T) thrown;
    }
}
