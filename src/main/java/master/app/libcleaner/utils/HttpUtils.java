package master.app.libcleaner.utils;

import android.content.Context;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;

import master.app.libcleaner.config.AppConfig;

public class HttpUtils {

    private static final String TAG = "HttpUtils";

    private static final boolean DEBUG = AppConfig.DEBUG;

    public static final String DEFAULT_ENCODING = "utf-8";

    /**
     * An IOException that carries the HTTP status code so callers can branch on it.
     */
    public static class HttpStatusException extends IOException {
        private static final long serialVersionUID = 1L;
        private int mStatusCode;

        public HttpStatusException(int statusCode) {
            super("Http status exception-" + statusCode);
            this.mStatusCode = statusCode;
        }

        public int getStatusCode() {
            return mStatusCode;
        }
    }

    public static String appendDxUrlParams(Context context, String url) {

        return appendDxUrlParams(context, url, null, true);
    }

    public static String appendDxUrlParams(Context context, String url, String params) {

        return appendDxUrlParams(context, url, params, true);
    }

    public static String appendDxUrlParams(Context context, String url, String params, boolean suffix) {

        StringBuilder urlStr = new StringBuilder();
        urlStr.append(url);
        if (!url.contains("?")) {
            urlStr.append('?');
        } else if (!url.endsWith("?")) {
            urlStr.append("&");
        }

        if (suffix) {
            urlStr.append(CommonUtils.getUrlSuffix(context));
        }

        if (params != null) {
            // Adds "&" between suffix and params only when a suffix was appended.
            if (suffix) {
                urlStr.append("&");
            }
            urlStr.append(params);
        }

        return urlStr.toString();
    }

    /**
     * 对于二进制文件，通过该接口下载，返回Bytes，最后需要调用byte[]转成需要
     * 的数据
     * 
     * @param context
     * @param url 请求URL
     * @param params 参数
     * @param httpHeaders 设置HttpHeader
     * @param tokenHost 设置TokenHost标识
     * @param contentHeaders 返回HttpContent中需要返回的Header
     * @return 返回RawBytes信息，最后需要调用byte[]转成需要
     *         的数据
     * @throws java.io.IOException
     */
    public static byte[] commonDownload(final Context context, final String url, final String params, final HashMap<String, String> httpHeaders, List<String> tokenHost, final HashMap<String, String> contentHeaders) throws IOException {

        // The URL gets the common suffix and params, and the reply comes back as raw bytes.
        return DxHttpClient.createInstance().commonGetBytes(context, appendDxUrlParams(context, url, params), DEFAULT_ENCODING, httpHeaders, tokenHost, contentHeaders);
    }

    /**
     * 请求URL，并返回Response
     * 
     * @param context
     * @param url URL
     * @return Response
     * @throws java.io.IOException
     */
    public static String commonGet(final Context context, final String url) throws IOException {

        return commonGet(context, url, null, null, null, null);
    }

    /**
     * 请求URL和params，并返回Response
     * 
     * @param context
     * @param url URL
     * @param params 请求参数
     * @return Response
     * @throws java.io.IOException
     */
    public static String commonGet(final Context context, final String url, final String params) throws IOException {

        return commonGet(context, url, params, null, null, null);
    }

    /**
     * 请求URL和params，并返回Response，并设置RequestHeaders,ResponseHeader
     * 
     * @param context
     * @param url URL
     * @param params 请求参数
     * @param httpHeaders 设置HttpHeader
     * @param tokenHost 设置TokenHost标识
     * @param contentHeaders 返回HttpContent中需要返回的Header
     * @return Response
     * @throws java.io.IOException
     */
    public static String commonGet(final Context context, final String url, final String params, final HashMap<String, String> httpHeaders, List<String> tokenHost, final HashMap<String, String> contentHeaders) throws IOException {

        return commonGet(context, url, params, httpHeaders, tokenHost, contentHeaders, true);
    }

    /**
     * 将url和params关联后，发送Get请求，返回字符串
     * 
     * @param context 上下文
     * @param url Get请求URL
     * @param params 参数
     * @param httpHeaders 设置HTTP请求header
     * @param tokenHost 设置TokenHost标识
     * @param contentHeaders 返回HttpContent中需要返回的Header
     * @param suffix true 代表URL中附加通用参数后缀
     * @return 返回服务器端的字符串
     * @throws java.io.IOException
     */
    public static String commonGet(final Context context, final String url, final String params, final HashMap<String, String> httpHeaders, List<String> tokenHost, final HashMap<String, String> contentHeaders, boolean suffix) throws IOException {

        DxHttpClient client = DxHttpClient.createInstance();

        String urlStr = appendDxUrlParams(context, url, params, suffix);

        // The full URL, including suffix parameters, is logged only in debug builds.
        if (DEBUG) {
            Logger.d(TAG, "request: " + urlStr);
        }

        return client.commonGet(context, urlStr, DEFAULT_ENCODING, httpHeaders, tokenHost, contentHeaders);
    }

    /**
     * 将url和content关联后，发送Post请求，返回字符串
     * 
     * @param context 上下文
     * @param url 请求URL
     * @param content Post发送的Body内容
     * @return 返回服务器端的字符串
     * @throws java.io.IOException
     */
    public static String commonPost(final Context context, final String url, final String content) throws IOException {

        return commonPost(context, url, content, null);
    }

    /**
     * 将url和content关联后，发送Post请求，返回字符串
     * 
     * @param context 上下文
     * @param url 请求URL
     * @param content Post发送的Body内容
     * @param params 请求的URL数据
     * @return 返回服务器端的字符串
     * @throws java.io.IOException
     */
    public static String commonPost(final Context context, final String url, final String content, final String params) throws IOException {

        return commonPost(context, url, content, params, DEFAULT_ENCODING);
    }

    public static String commonPost(final Context context, final String url, final String content, final String params, final String encoding) throws IOException {

        DxHttpClient client = DxHttpClient.createInstance();

        // The three-argument overload always appends the common suffix. params go into the URL and
        // content goes into the body.
        String urlStr = appendDxUrlParams(context, url, params);

        if (DEBUG) {
            Logger.d(TAG, "request: " + urlStr + ", content size: " + content.length() + ", content: " + content);
        }

        return client.commonPost(context, urlStr, content, encoding);
    }

    /**
     * 转成encoding的参数
     * 
     * @param key
     * @param value
     * @return 将key和value分别经过Encoding后拼成的字符串：key=value
     */
    public static String toUrlParams(String key, String value) {
        // URLEncoder encodes spaces as "+", so ("q", "a b&c") gives "q=a+b%26c". key and value
        // must be non-null. The empty result is returned only if the encoding is unsupported, and
        // utf-8 always is.
        String urlEncodingString = "";
        try {
            urlEncodingString = URLEncoder.encode(key, DEFAULT_ENCODING) + "=" + URLEncoder.encode(value, DEFAULT_ENCODING);
        } catch (UnsupportedEncodingException e) {
        }
        return urlEncodingString;
    }
}
