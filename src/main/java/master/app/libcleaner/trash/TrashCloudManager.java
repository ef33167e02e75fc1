/*
 * Pulls cleaning rules for installed apps from a server and stores them in TrashDatabase.
 * onReceive counts package installs and, based on network state and times kept in TrashCloudPrefs,
 * calls startQuery, which runs one background thread at a time: buildPostBody lists each user app
 * with the date of its last stored update, the body is XOR-encoded with the token and posted, and
 * handleTrashData decodes the reply and writes cache records, residual records and new request
 * dates. Success resets the install counter and records the time; any failure records a failure
 * time that holds off further queries for two hours.
 */
package master.app.libcleaner.trash;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import master.app.libcleaner.AppApplication;
import master.app.libcleaner.compat.AppInfoCompat;
import master.app.libcleaner.compat.AppManagerCompat;
import master.app.libcleaner.config.AppConfig;
import master.app.libcleaner.space.utils.Decode;
import master.app.libcleaner.trash.impl.db.ItemRecord;
import master.app.libcleaner.trash.impl.db.PackageRecord;
import master.app.libcleaner.trash.impl.db.TrashDatabase;
import master.app.libcleaner.utils.HttpUtils;
import master.app.libcleaner.utils.JsonUtils;
import master.app.libcleaner.utils.LanguageHelper;
import master.app.libcleaner.utils.Logger;
import master.app.libcleaner.utils.NetworkUtils;
import master.app.libcleaner.utils.StringCompress;
import master.app.libcleaner.utils.TokenManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TrashCloudManager {
    /**
     * Created lazily while holding lock, so concurrent first calls share one instance.
     */
    private static TrashCloudManager instance = null;
    private static Object lock = new Object();
    private Context context;
    /**
     * Set on the caller's thread in startQuery and cleared by the worker after both success and
     * handled failures, so at most one query runs at a time.
     */
    private boolean queryInProgress = false;

    private TrashCloudManager() {
        context = AppApplication.getInstance();
    }

    public static TrashCloudManager getInstance(){
        synchronized (lock){
            if( instance == null){
                instance = new TrashCloudManager();
            }
            return instance;
        }
    }

    /**
     * save data to DB
     * @param data server response
     */
    private boolean handleTrashData(String data) {
        // Returns false only for null input or JSON that cannot be parsed, for example a missing
        // response or pkg field; an empty package array, or one that yields no records, returns
        // true without writing anything.
        if (data == null) return false;
        try {
            JSONObject jsonObject = new JSONObject(data);

            //decode data with token
            String response = jsonObject.getString("response");
            // The response field is XOR-decoded with the same token buildPostBody uses to encode
            // the request; the result must be a JSON array of package objects.
            char[] deCodeStr = StringCompress.enCodeStringByXOr(response, TokenManager.getToken(context));
            String DecodeStr = new String(deCodeStr);
            if (AppConfig.DEBUG) {
                Logger.i("TrashCloudManager", "handleTrashData response DecodeStr=" + DecodeStr);
            }

            //begin to parse data
            JSONArray pkgJsonArray = new JSONArray(DecodeStr);
            int pkgsNum = pkgJsonArray.length();
            if (pkgsNum == 0) return true;

            HashMap<String, Long> request_dates = new HashMap<String, Long>(pkgsNum);
            List<ItemRecord> cacheBeans = new ArrayList<ItemRecord>();
            List<PackageRecord> residualBeans = new ArrayList<PackageRecord>();
            for (int index = 0; index < pkgsNum; index ++) {
                JSONObject pkgObject = pkgJsonArray.getJSONObject(index);
                String pkgName = pkgObject.getString("pkg");
                if (TextUtils.isEmpty(pkgName)) {
                    continue;
                }
                // Records and request dates are keyed by Decode.encode of the lower-cased package
                // name, the same key buildPostBody uses to read dates back.
                String pkgKey = Decode.encode(pkgName.toLowerCase());
                String str_app_name = pkgObject.optString("app_name");
                long utime = pkgObject.optLong("utime");
                JSONArray pathInfosObject = pkgObject.optJSONArray("path_info");
                // Packages with no path_info are skipped before their utime is stored, so their
                // last request date stays as it was.
                if (pathInfosObject == null || pathInfosObject.length() == 0) {
                    continue;
                }
                request_dates.put(pkgKey, utime);

                int pathInfosNum = pathInfosObject.length();
                for (int i = 0; i < pathInfosNum; i++) {
                    // A malformed entry, such as one missing path, inst_sugg or unin_sugg, throws
                    // here and only that entry is dropped; the rest of the package continues.
                    try {
                        JSONObject pathInfoObject = pathInfosObject.getJSONObject(i);
                        String path = pathInfoObject.getString("path").toLowerCase();
                        // Paths containing a .. segment are dropped before any record is built.
                        if (hasParentSegment(path)) {
                            continue;
                        }
                        String path_desc = pathInfoObject.optString("desc");
                        int inst_sugg = pathInfoObject.getInt("inst_sugg");
                        String inst_desc = pathInfoObject.optString("inst_desc");
                        int unin_sugg = pathInfoObject.getInt("unin_sugg");
                        String unin_desc = pathInfoObject.optString("unin_desc");
                        int lid = pathInfoObject.optInt("lid");
                        // A missing or zero lid becomes 1.
                        if (lid == 0) {
                            lid = 1;
                        }

                        // A suggestion of -1 means no record of that kind; one path can yield a
                        // cache record, a residual record, both or neither.
                        if (inst_sugg != -1){
                            ItemRecord bean = new ItemRecord();
                            bean.installDesc = inst_desc;
                            bean.packageName = pkgKey;
                            bean.recommand = inst_sugg;
                            bean.usage = path_desc;
                            bean.path = path;
                            bean.lid = lid;
                            cacheBeans.add(bean);
                        }

                        if (unin_sugg != -1){
                            PackageRecord bean = new PackageRecord();
                            bean.label = unin_desc;
                            bean.packageName = pkgKey;
                            bean.recommand = unin_sugg;
                            bean.pkgName = str_app_name;
                            bean.desc = path;
                            bean.lid = lid;
                            residualBeans.add(bean);
                        }
                    } catch (JSONException e1) {
                        if (AppConfig.DEBUG){
                            e1.printStackTrace();
                        }
                    }
                }
            }
            // When nothing survives filtering, the request dates are not saved either.
            if (cacheBeans.isEmpty() && residualBeans.isEmpty()) {
                return true;
            }
            if (AppConfig.DEBUG) {
                Logger.i("TrashCloudManager", "before update DB,cacheBeans.size()=" + cacheBeans.size()
                        + ",residualBeans.size()=" + residualBeans.size());
            }

            //update DB
            TrashDatabase database = new TrashDatabase(context, false);
            if (!cacheBeans.isEmpty()) {
                database.saveCacheRecords(cacheBeans);
            }
            if (!residualBeans.isEmpty()) {
                database.saveResidualRecords(residualBeans);
            }
            database.saveRequestDates(request_dates);
        } catch (JSONException e){
            if (AppConfig.DEBUG){
                e.printStackTrace();
            }
            return false;
        }
        return true;
    }

    private static boolean hasParentSegment(String path) {
        // Splits on / and \ and compares trimmed segments: "sd/a/../b" and "a/ ../b" match, while
        // "a..b" does not.
        for (String segment : path.split("[/\\\\]")) {
            if ("..".equals(segment.trim())) {
                return true;
            }
        }
        return false;
    }

    private String buildPostBody() {
        //get app list
        ArrayList<AppInfoCompat> allUserApplications = AppManagerCompat.getAllUserApplications();

        //encode
        List<String> encodedNameList = new ArrayList<String>();
        // Maps each encoded key back to the original package name, since the request sends real
        // names but the database is keyed by the encoded lower-case form.
        Map<String, String> mapEncodedWithPkg = new HashMap<String, String>();
        for (AppInfoCompat appInfo : allUserApplications){
            if (AppConfig.DEBUG) {
                Logger.i("TrashCloudManager", "getPostBody add pkgName=" + appInfo.pkgName);
            }
            String encodedName = Decode.encode(appInfo.pkgName.toLowerCase());
            encodedNameList.add(encodedName);
            mapEncodedWithPkg.put(encodedName, appInfo.pkgName);
        }
        // With no user apps there is no body, and startQuery then skips the request without
        // recording success or failure.
        if (encodedNameList.isEmpty()) return null;

        int appNum = encodedNameList.size();
        StringBuilder sbRequest = new StringBuilder(appNum * 30);
        TrashDatabase database = new TrashDatabase(context, false);
        Map<String, Long> mapLastRequestDate = database.getLastRequestDates(encodedNameList);
        Long lastReqeustDate = null;
        // Builds name_date pairs joined by commas, using 0 for apps with no stored date; the last
        // pair is appended after the loop so there is no trailing comma. Example: com.a with date
        // 123 and com.b with none give "com.a_123,com.b_0".
        for (int i = 0; i < appNum - 1; i++) {
            lastReqeustDate = mapLastRequestDate.get(encodedNameList.get(i));
            sbRequest.append(mapEncodedWithPkg.get(encodedNameList.get(i))).append("_")
                    .append(lastReqeustDate == null ? 0 : lastReqeustDate)
                    .append(",");
        }
        lastReqeustDate = mapLastRequestDate.get(encodedNameList.get(appNum - 1));
        sbRequest.append(mapEncodedWithPkg.get(encodedNameList.get(appNum - 1))).append("_")
                .append(lastReqeustDate == null ? 0 : lastReqeustDate);
        if (AppConfig.DEBUG) {
            Logger.i("TrashCloudManager", "getPostBody before encodeXor :" + sbRequest.toString());
        }
        char[] cSend = StringCompress.enCodeStringByXOr(sbRequest.toString(),
                TokenManager.getToken(context));

        // A null result from the encoder also means no request is sent.
        if (cSend == null) return null;
        return new String(cSend);
    }

    /**
     * start a new thread to query
     */
    private void startQuery(final boolean startByPkgChanged) {
        if (AppConfig.DEBUG) {
            Logger.i("TrashCloudManager", "startQuery mIsQuering=" + queryInProgress
                + ",startByPkgChanged=" + startByPkgChanged);
        }
        // A call while a query runs is ignored, not queued.
        if (queryInProgress) return;
        queryInProgress = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                String body = buildPostBody();
                if (body != null) {
                    try {
                        String url = "https://trash.example/gc/get?dulocal="
                                + LanguageHelper.getLocale(context).getLanguage();
                        String content = HttpUtils.commonPost(context, url, body, null);
                        if (AppConfig.DEBUG) {
                            Logger.i("TrashCloudManager", "startQuery content=" + content
                                    + ",url=" + url);
                        }
                        // Success needs all three: a non-null reply, JsonUtils reporting new data,
                        // and handleTrashData parsing and storing it.
                        if (content != null && JsonUtils.isNewDataAvailable(content)
                                && handleTrashData(content)) {
                            // On success the install counter restarts at 0 and the pulled flag
                            // records whether this query was install-triggered, which stops
                            // onReceive from starting another install-triggered query until a
                            // time-triggered one clears the flag.
                            TrashCloudPrefs.resetPkgNum();
                            TrashCloudPrefs.setLastTime(System.currentTimeMillis());
                            TrashCloudPrefs.setHasPulledDay(startByPkgChanged);
                        } else { // network abnormal, no data or bad data: remember the failure time
                            TrashCloudPrefs.setLastFailedTime(System.currentTimeMillis());
                        }
                    } catch (IOException e) {
                        // Network errors count like a bad reply and start the two-hour back-off in
                        // onReceive.
                        TrashCloudPrefs.setLastFailedTime(System.currentTimeMillis());
                        if (AppConfig.DEBUG) {
                            Logger.i("TrashCloudManager", e.toString());
                        }
                    }
                }
                queryInProgress = false;
            }
        }).start();
    }

    /**
     * count an added package and start a cloud query when due
     * @param isPkgAdded whether a package was added
     */
    public void onReceive(boolean isPkgAdded) {
        if (AppConfig.DEBUG) {
            Logger.i("TrashCloudManager", "onReceive isPkgAdded=" + isPkgAdded
                + ",addedPkgNum=" + (TrashCloudPrefs.getPkgNum() + (isPkgAdded ? 1 : 0)));
        }

        // Installs are counted before the network check, so they still accumulate while offline.
        if (isPkgAdded) {
            TrashCloudPrefs.incrementPkgNum();
        }
        if (!NetworkUtils.isNetworkAvailable(context)) return;

        long now = System.currentTimeMillis();
        final long FAILED_LIMIT_TIME = 2 * 60 * 60 * 1000; // 2 hours avoid frequently query
        // For two hours (7,200,000 ms) after a failed query nothing starts, whatever the other
        // conditions.
        if (now - TrashCloudPrefs.getLastFailedTime() < FAILED_LIMIT_TIME) return;

        long lastTime = TrashCloudPrefs.getLastTime();
        int changedNum = TrashCloudPrefs.getPkgNum();
        // Thresholds are 7 days (604,800,000 ms) and 1 day (86,400,000 ms); otherwise 10 or more
        // installs trigger one install-driven query. Example: last success 3 hours ago, 10
        // installs, flag clear: startQuery(true) runs, and after it succeeds the counter is 0 and
        // the flag is set.
        if (now - lastTime > 7 * 24 * 60 * 60 * 1000 // long time no data
                || (now - lastTime > 24 * 60 * 60 * 1000 // more than a day
                && changedNum != 0)) { // and packages have changed
            startQuery(false);
        } else if (changedNum >= 10 && !TrashCloudPrefs.hasPulledDay()) {
            startQuery(true);
        }
    }
}
