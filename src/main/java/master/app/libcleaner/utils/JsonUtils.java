/*
 * Static helpers that inspect server JSON replies given as raw strings: they pick a localized
 * value, read the lastModified, sid and session fields, and test the responseHeader status for
 * 200, 304 or 403. Each call parses the string afresh and shares no state. Most of them catch
 * parse failures and return a fallback such as -1, null or false. readFromStream turns a stream
 * into the text these helpers take.
 */
package master.app.libcleaner.utils;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Locale;

import org.json.JSONException;
import org.json.JSONObject;

public class JsonUtils {
	
	/**
	 * 处理一些对于某个字段对应的json value值中有多种语言
	 * 例如"{\"am\":\"rash\",\"zh\":\"Disesan\",\"es\":\"erupción coach\"}"
	 * 需要通过本函数将其中获取到对应的内容
	 */
	public static String decodeJsonLanguageString(String originalStr) {
		JSONObject jObject;
		// Only strings starting with "{" are parsed, and null or plain text is returned unchanged.
		// Example: locale language "fr" with {"en":"x"} gives "x" through the fallback, and if
		// neither key exists the original JSON text comes back.
		if (originalStr != null && originalStr.startsWith("{")) {
			try {
				jObject = new JSONObject(originalStr);
				originalStr = jObject.getString(getLanguage());
			} catch (Exception e) {
				try {
					jObject = new JSONObject(originalStr);
					if ("zh_TW".equals(getLanguage()) || "zh_CN".equals(getLanguage())) {
						originalStr = jObject.getString("zh");
					} else {
						originalStr = jObject.getString("en");
					}
				} catch (Exception e2) {
				}
			}

		}
		return originalStr;
	}
	
	/**
	 * 从某个Response获取到lastModified这个时戳
	 */
	public static long getJsonContentTimestamp(String jsonContent){
		// -1 is returned for null or empty input, invalid JSON, or a missing responseHeader or
		// lastModified.
		long timeStamp = -1;
		try {
			if (jsonContent != null && !"".equals(jsonContent)) {
				JSONObject jsonResponse = new JSONObject(jsonContent);
				timeStamp = jsonResponse.getJSONObject("responseHeader").getLong("lastModified");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return timeStamp;
	}
	
	/**
	 * 当前的系统语言
	 */
	public static String getLanguage() {
		// Returns the bare language code of the default locale, such as "en", without a country
		// part.
		return Locale.getDefault().getLanguage();
	}

	public static String getSID(String jsonContent){
		String sid = null;
		try {
			if (jsonContent != null && !"".equals(jsonContent)) {
				JSONObject jsonResponse = new JSONObject(jsonContent);
				sid = jsonResponse.getString("sid");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return sid;
	}
	
	/**
	 * 当前登陆的Session
	 */
	public static String getSession(String jsonContent){
		String session = null;
		try {
			if (jsonContent != null && !"".equals(jsonContent)) {
				JSONObject jsonResponse = new JSONObject(jsonContent);
				session = jsonResponse.getJSONObject("response").getString("session");
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return session;
	}
	
	/**
	 * 检查当前返回的Response中的状态位，检查是不是304
	 */
	public static boolean is304Response(String content){
		boolean result = false;
		
		// Blank input is rejected before parsing; unlike its neighbours, this method catches only
		// JSONException.
		if(content == null || content.trim().length() == 0){
			return result;
		}
		
		try {
			JSONObject jsonResponse = new JSONObject(content);
			if(jsonResponse.getJSONObject("responseHeader").getInt("status") == 304){
				result = true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	public static boolean isNewDataAvailable(String content){
		// Starts as true and is cleared when status is not 200. If status is absent or not an int,
		// errcode is checked the same way, and any failure there also gives false. Example: the
		// header {"errcode":200} passes through the fallback and returns true.
		boolean result = true;
		
		if(content == null || "".equals(content)){
			return false;
		}
		
		try {
			if ( new JSONObject(content).getJSONObject("responseHeader").getInt("status") != 200){
				result = false;
			}
		} catch (Exception e) {
			try {
				if ( new JSONObject(content).getJSONObject("responseHeader").getInt("errcode") != 200){
					result = false;
				}
			} catch (JSONException e2) {
				e.printStackTrace();
				result = false;
			}catch (Exception e3) {
				e3.printStackTrace();
				result = false;
			}
		}
		return result;
	}
	
	public static boolean isSessionTimeOut(String jsonContent){
		boolean result = false;
		try {
			if (jsonContent != null && !"".equals(jsonContent)) {
				// True only when status reads as the string "403"; any other value or a missing
				// field gives false.
				if (!new JSONObject(jsonContent).getJSONObject("responseHeader").getString("status").equals("ok")&&
						new JSONObject(jsonContent).getJSONObject("responseHeader").getString("status").equals("403")) {
					result = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return result;
	}
	

	/**
	 * 检查当前的response是否正确 通过status等于"200"来判断 最新接口用200
	 */
	public static boolean isValidResponseContent(String jsonContent){
		boolean isVaild = false;
		try {
			if (jsonContent != null && !"".equals(jsonContent)) {
				// Requires status to be an int equal to 200; errcode is not consulted here, unlike
				// in isNewDataAvailable.
				if (new JSONObject(jsonContent).getJSONObject("responseHeader").getInt("status") == 200) {
					isVaild = true;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (RuntimeException e) {
			e.printStackTrace();
		}
		return isVaild;
	}

	/**
	 * 从InputStream读取响应的字符串，出错时返回null
	 */
	public static String readFromStream(InputStream inputStream) {
        String jsonString = null;
        if (inputStream != null) {
            StringBuilder sb = new StringBuilder();

            BufferedReader bReader = new BufferedReader(new InputStreamReader(
                    inputStream));

            try {
                String curline = null;

                // Lines are joined without their breaks and decoded with the platform default
                // charset. On an IOException the partial text is dropped and null is returned, as
                // it is for a null stream.
                while ((curline = bReader.readLine()) != null) {
                    sb.append(curline);
                }
                jsonString = sb.toString();

            } catch (IOException e) {
                e.printStackTrace();
                if (e instanceof SocketException || e instanceof SocketTimeoutException) {
                }else if (e instanceof UnknownHostException) {
                }
            }
        }
        return jsonString;
    }
}
