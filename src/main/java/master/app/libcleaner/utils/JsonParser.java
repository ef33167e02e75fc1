/*
 * Reads the server's JSON envelope, which is a responseHeader object carrying a status code and an
 * optional time, plus a response payload. parseResponse or parseResponseArray must run first to
 * fill the code and server time that the getters and isResponseOK report; the static isResponseOK
 * helpers do this on a throwaway instance. jsonToBundle separately copies flat scalar fields into
 * an Android Bundle.
 */
package master.app.libcleaner.utils;

import android.os.Bundle;

import java.util.Iterator;

import master.app.libcleaner.config.AppConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JsonParser {

    private final static String TAG = "JsonParser";
    private final static boolean DEBUG = AppConfig.DEBUG;

    private int mResponseCode;
    private long mServerTime;

    public JsonParser(){
    }

    public static boolean isResponseOK(String jsonContent) throws JSONException {
        return isResponseOK(new JSONObject(jsonContent));
    }

    public static boolean isResponseOK(JSONObject jsonRoot) throws JSONException {
        final JsonParser parser = new JsonParser();
        parser.parseHeader(jsonRoot);
        return parser.isResponseOK();
    }

    /**
     * 把JSONObject转化成对应的Bundle，只支持String\Long\Int等基本类型
     *
     * @param jsonObject JSONObject
     * @return 对应的Bundle
     */
    public static Bundle jsonToBundle(JSONObject jsonObject) throws JSONException {
        Bundle bundle = new Bundle();
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            Object value = jsonObject.get(key);
            if (value instanceof String) {
                bundle.putString(key, (String) value);
            } else if (value instanceof Long) {
                bundle.putLong(key, (Long) value);
            } else if (value instanceof Integer) {
                bundle.putInt(key, (Integer) value);
            } else if (value instanceof Double) {
                bundle.putDouble(key, (Double) value);
            } else if (value instanceof Float) {
                bundle.putFloat(key, (Float) value);
            } else {
                // Values of other types, such as Boolean, nested objects, arrays or JSON null, are
                // logged as unsupported and skipped, and the call does not fail.
                Logger.w(TAG, "not supported value: " + value);
            }
        }
        if (DEBUG) {
            Logger.d(TAG, "result bundle: " + bundle.toString());
        }
        return bundle;
    }

    /**
     * errcode wins over status when both exist. If errcode is absent or null, status must be an
     * int, or JSONException is thrown; the same happens when responseHeader is missing. time is
     * optional, so mServerTime keeps its earlier value, 0 on a fresh parser, when it is absent.
     */
    private void parseHeader(JSONObject jResult) throws JSONException {
        JSONObject jHeader = jResult.getJSONObject("responseHeader");
        if(!jHeader.isNull("errcode")) {
            mResponseCode = jHeader.getInt("errcode");
        } else {
            mResponseCode = jHeader.getInt("status");
        }
        if(!jHeader.isNull("time")) {
            mServerTime = jHeader.getLong("time");
        }
    }

    public int getResponseCode() {
        return mResponseCode;
    }

    public long getServerTime() {
        return mServerTime;
    }

    public boolean isResponseOK() {
        // Only an exact 200 counts as success; for example, errcode 304 gives false.
        return mResponseCode == 200;
    }

    public JSONObject parseResponse(String content) throws JSONException {
        JSONObject jResult = new JSONObject(content);
        parseHeader(jResult);
        // The header is parsed before the payload is read, so the getters reflect this content
        // even if getJSONObject then throws for a missing response.
        return jResult.getJSONObject("response");
    }

    public JSONArray parseResponseArray(String content) throws JSONException {
        JSONObject jResult = new JSONObject(content);
        parseHeader(jResult);
        return jResult.getJSONArray("response");
    }
}
