/*
 * Reads the key for the cloud rule requests from a string resource, so it can be changed without
 * touching code.
 */
package master.app.libcleaner.utils;

import android.content.Context;

import master.app.libcleaner.R;

public class TokenManager {

    /**
     * 请求与响应异或编码的密钥，取自资源 trash_cloud_token（服务器端使用同一设置）
     */
    public static String getToken(Context context) {
        return context.getString(R.string.trash_cloud_token);
    }
}
