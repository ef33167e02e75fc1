/*
 * Gathers device readings for the cleaner through one shared instance: a clamped CPU temperature
 * probed from a fixed list of sysfs files, a CPU usage fraction taken from the average kept by
 * CpuUsageData, a memory fraction parsed from /proc/meminfo, and per-process CPU rows parsed from
 * one run of top. It also lists running processes, groups running services by package, and looks
 * up an app's icon or label through PackageManager. Its only mutable state is the index of the
 * temperature file that worked, which is cached on first success and read under the instance lock.
 */
package master.app.libcleaner.utils;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.util.Log;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;

import master.app.libcleaner.utils.models.CpuListData;
import master.app.libcleaner.utils.models.CpuUsageData;

import org.json.JSONException;
import org.json.JSONObject;

public class SysInfoUtils {

    /**
     * Created eagerly when the class loads, and the constructor is private, so getInstance always
     * returns this one object and every caller shares the cached temperature path.
     */
    private static SysInfoUtils ourInstance = new SysInfoUtils();


    public static SysInfoUtils getInstance() {
        return ourInstance;
    }

    /**
     * Index into tempFilePathArray of the file that gave a usable reading; -1 means none has yet,
     * so the next getCpuTemperature call probes the whole list again.
     */
    private int defaultPathIndex = -1;

    /**
     * Candidate temperature files, tried from index 0 upward; the first whose value divided by
     * 1000 is at least 30 is kept.
     */
    private String[] tempFilePathArray = new String[17];

    private SysInfoUtils() {
        tempFilePathArray[0] = "/sys/devices/system/cpu/cpu0/cpufreq/cpu_temp";
        tempFilePathArray[1] = "/sys/devices/system/cpu/cpu0/cpufreq/FakeShmoo_cpu_temp";
        tempFilePathArray[2] = "/sys/class/thermal/thermal_zone1/temp";
        tempFilePathArray[3] = "/sys/class/i2c-adapter/i2c-4/4-004c/temperature";
        tempFilePathArray[4] = "/sys/devices/platform/tegra-i2c.3/i2c-4/4-004c/temperature";
        tempFilePathArray[5] = "/sys/devices/platform/omap/omap_temp_sensor.0/temperature";
        tempFilePathArray[6] = "/sys/devices/platform/tegra_tmon/temp1_input";
        tempFilePathArray[7] = "/sys/kernel/debug/tegra_thermal/temp_tj";
        tempFilePathArray[8] = "/sys/devices/platform/s5p-tmu/temperature";
        tempFilePathArray[9] = "/sys/class/thermal/thermal_zone0/temp";
        tempFilePathArray[10] = "/sys/devices/virtual/thermal/thermal_zone0/temp";
        tempFilePathArray[11] = "/sys/class/hwmon/hwmon0/device/temp1_input";
        tempFilePathArray[12] = "/sys/devices/virtual/thermal/thermal_zone1/temp";
        tempFilePathArray[13] = "/sys/devices/platform/s5p-tmu/curr_temp";
        tempFilePathArray[14] = "/sys/devices/platform/omap_i2c.1/i2c-1/1-0055/power_supply/bq27520-0/temp";
        tempFilePathArray[15] = "/sys/class/thermal/thermal_zone3/temp";
        tempFilePathArray[16] = "/sys/class/thermal/thermal_zone4/temp";
    }

    /**
     * 对温度进行微调
     */
    private float tempAdjust(float value) {

        // Clamps the reading into 32..50: 28.5 becomes 32, 41.2 stays 41.2 and 63 becomes 50.
        float out = value;
        if (value < 32) {
            out = 32;
        } else if (out > 50) {
            out = 50;
        }

        return out;
    }
    /**
     * 获取CPU温度
     */
    public float getCpuTemperature() {

        // Locked on the instance so two callers cannot probe and set defaultPathIndex at once.
        synchronized (this) {
            // Returned unchanged when no candidate file qualifies, and then defaultPathIndex stays
            // -1.
            float result = 35;
            if (defaultPathIndex == -1) {


                for (int index = 0; index < tempFilePathArray.length; ++index) {

                    String filePath = tempFilePathArray[index];

                    String tempInfo = FileUtils.getInstance().readFile(filePath, '\n');

                    // A null read moves on to the next path; otherwise the number is divided by
                    // 1000, so a file holding 45000 gives 45.0 and is chosen, while one holding
                    // 25000 gives 25.0 and is skipped.
                    if (tempInfo != null&& Long.parseLong(tempInfo)/1000f >= 30) {
                        defaultPathIndex = index;
                        result = tempAdjust(Long.parseLong(tempInfo)/1000f);
                        // Stops at the first match, so earlier entries in the list win over later
                        // ones.
                        break;
                    }
                }
            } else {
                // Reads only the path cached by the first successful probe, with the same newline
                // terminator.
                result = tempAdjust(Long.parseLong(FileUtils.getInstance().readFile(tempFilePathArray[defaultPathIndex], '\n')) / 1000f);
            }

            return result;
        }
    }

    /**
     * 获取CPU使用率
     */
    public float getCpuUsage() {

        // The stored average is truncated toward zero, so 42.9 becomes 42 and the method returns
        // 0.42.
        int averageValue = (int) CpuUsageData.getInstance().getAverage();
        if (averageValue == 0) {
            // When the average truncates to 0, a random value from 3 to 7 is used instead, since
            // nextInt(5) gives 0..4.
            averageValue = new Random().nextInt(5) + 3;
        }
        return averageValue / 100f;
    }


    public List<ActivityManager.RunningAppProcessInfo> getFrontProcess(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> run = am.getRunningAppProcesses();
        for (int i = 0; i < run.size(); i++) {
        }
        return run;
    }
    public Drawable getIcon(Context context, String packageName) {
        // Stays null when the package is not installed, because NameNotFoundException is
        // swallowed, so callers must handle a null icon.
        Drawable icon = null;
        try {
            icon = context.getPackageManager().getApplicationIcon(packageName);
        } catch (PackageManager.NameNotFoundException e) {
        }
        return icon;
    }

    public Hashtable<String, List<ActivityManager.RunningServiceInfo>> getKillList(Context context) {
        Hashtable<String, List<ActivityManager.RunningServiceInfo>> killTable = new Hashtable<String, List<ActivityManager.RunningServiceInfo>>();
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningServiceInfo> services = am.getRunningServices(Integer.MAX_VALUE);

        for (ActivityManager.RunningServiceInfo info : services) {
            String packageName = info.service.getPackageName();
            List<ActivityManager.RunningServiceInfo> item = killTable.get(packageName);
            // Each package gets a one-element list holding its first service with a nonzero pid;
            // services with pid 0, and later services of a package already in the table, are not
            // added.
            if (item == null && info.pid != 0) {
                item = new ArrayList<ActivityManager.RunningServiceInfo>();
                item.add(info);
                killTable.put(packageName, item);
            }
        }

        return killTable;
    }



    public float getMemUsage() {
        JSONObject procInfo = new JSONObject();
        try {
            // At most 2000 characters of /proc/meminfo are read in a single call, so lines past
            // that point are never seen.
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(new FileInputStream("/proc/meminfo")), 1024 * 2);
            char[] buffer = new char[2024];
            bufferedReader.read(buffer, 0, 2000);
            StringTokenizer stringTokenizer = new StringTokenizer(new String(buffer), "\n", false);
            String token = null;
            // countTokens() shrinks as tokens are consumed, so only the leading lines are parsed
            for (int i = 0; i < stringTokenizer.countTokens(); i++) {
                token = stringTokenizer.nextToken();
                StringTokenizer innerTokenizer = new StringTokenizer(token);
                // A line such as "MemTotal: 3800000 kB" splits on whitespace into the key
                // "MemTotal:", which keeps its colon, and the value "3800000"; the unit is
                // dropped.
                String name = innerTokenizer.nextToken();
                String value = innerTokenizer.nextToken();
                try {
                    procInfo.put(name, value);
                } catch (JSONException jsonEx) {
                    Log.e("ContentValues", "Exception", jsonEx);
                }
            }
            bufferedReader.close();
        } catch (Exception ex) {
            // Any failure, including a line with fewer than two tokens, leaves procInfo holding
            // only the keys stored so far.
            Log.e("ContentValues", "Exception parsing the file", ex);
        }

        try {
            // A key absent from procInfo makes getLong throw JSONException, and the method then
            // returns 0.
            long memTotal = procInfo.getLong("MemTotal:");
            long memFree = procInfo.getLong("MemFree:");
            long cached = procInfo.getLong("Cached:");
            if (memFree == 0 || memTotal == 0) {
                return 0;
            }
            // Cached plus free over total: 1000000 free, 500000 cached and 4000000 total give
            // 0.375.
            return (1.0f * (cached + memFree)) / memTotal;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return 0;
    }

    public String getPackageNameTitle(Context context, String packageName) {
        final PackageManager pm = context.getPackageManager();
        ApplicationInfo applicationInfo = null;
        try {
            applicationInfo = pm.getApplicationInfo(packageName, 0);
            if (applicationInfo != null) {
                return (String) pm.getApplicationLabel(applicationInfo);
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return "";
    }

    public ArrayList<CpuListData> getTop(Context context) {
        ArrayList<CpuListData> cpulist = new ArrayList<>();
        try {
            // Runs top once, sorted by CPU; its output is read line by line below, and the process
            // is destroyed afterwards.
            java.lang.Process p = Runtime.getRuntime().exec("top -n 1 -s cpu -d 1");
            // 获取命令行的输入流，并创建读对象
            BufferedReader br = new BufferedReader(new InputStreamReader(p.getInputStream()));
            // 声明一个存储每行数据的string字符串
            String line = null;
            try {
                while ((line = br.readLine()) != null) {
                    // 如果line为空，则跳过该次循环
                    if (line.equals("")) {
                        continue;
                    }
                    // 把每一个空格划分一下，行首的空格先去掉
                    String[] columns = line.trim().split(" +");
                    // Rows with fewer than ten columns are skipped.
                    if (columns.length > 9) {
                        int processId = 0;
                        try{
                            // Header and summary lines have no integer in the first column, so
                            // processId stays 0 and they are skipped.
                            processId = Integer.valueOf(columns[0]);
                        } catch (Exception e) {

                        }

                        if (processId != 0) {
                            // A row counts as an app row only if its ninth column contains an
                            // underscore and its tenth column contains a dot; the tenth column is
                            // then used as a package name.
                            if (columns[8].toLowerCase().contains("_")) {
                                String name = columns[9];
                                if (name.contains(".")) {

                                    ApplicationInfo appInfo = null;
                                    try {
                                        appInfo = context.getPackageManager().getApplicationInfo(name, 0);

                                    } catch (Exception e) {

                                    }
                                    if (appInfo != null) {
                                        // Rows for this app itself, for apps flagged FLAG_SYSTEM
                                        // and for names PackageManager does not know are all left
                                        // out.
                                        if (!appInfo.packageName.equals(context.getPackageName())) {
                                            if ((appInfo.flags & ApplicationInfo.FLAG_SYSTEM) <= 0) {
                                                String total = columns[2];
                                                // Strips the trailing percent sign, e.g. "12%" ->
                                                // 12. A row whose value is no integer is skipped.
                                                total = total.substring(0, total.length() - 1);
                                                try {
                                                    int cpuper = Integer.valueOf(total);
                                                    CpuListData listData = new CpuListData(name, processId, cpuper);
                                                    cpulist.add(listData);
                                                } catch (NumberFormatException e) {
                                                }
                                            }
                                        }
                                    }
                                }
                            }

                        }
                    }

                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                // Runs whether or not reading failed, closing the reader and ending the top
                // process.
                br.close();
                p.destroy();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return cpulist;
    }
}
