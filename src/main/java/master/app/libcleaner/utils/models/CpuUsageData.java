/*
 * Measures overall CPU load from /proc/stat through one shared instance.
 */
package master.app.libcleaner.utils.models;

import java.util.LinkedList;

import master.app.libcleaner.utils.FileUtils;

/**
 * CPU use in percent, from the "cpu" line of /proc/stat. Each call to getAverage takes a new
 * reading (the busy share of the time passed since the previous one) and averages the last
 * MAX_READINGS of them. Returns 0 when /proc/stat cannot be read.
 */
public class CpuUsageData {

    private static final int MAX_READINGS = 5;

    /**
     * One instance keeps one series of readings, since each reading needs the counters from the
     * call before.
     */
    private static CpuUsageData sInstance = new CpuUsageData();

    private final LinkedList<Float> mReadings = new LinkedList<>();
    private long mLastTotal;
    private long mLastIdle;

    public static CpuUsageData getInstance() {
        return sInstance;
    }

    private CpuUsageData() {
    }

    /**
     * Synchronized because callers on different threads share the last counters and the list of
     * readings.
     */
    public synchronized float getAverage() {
        String line = FileUtils.getInstance().readFile("/proc/stat", '\n');
        if (line != null && line.startsWith("cpu ")) {
            // "cpu  user nice system idle iowait irq softirq ...", in clock ticks since boot
            String[] fields = line.trim().split(" +");
            long total = 0;
            for (int i = 1; i < fields.length; i++) {
                total += Long.parseLong(fields[i]);
            }
            // Idle time counts iowait (field 5) as well as idle (field 4), so time spent waiting
            // on storage is not counted as busy.
            long idle = Long.parseLong(fields[4]) + (fields.length > 5 ? Long.parseLong(fields[5]) : 0);

            // No reading is added on the first call, when nothing is stored yet, or when the
            // counters did not move. For example, totals of 10000 then 11000 with idle of 6000
            // then 6250 give 100 × (1000 − 250) / 1000 = 75%.
            if (mLastTotal > 0 && total > mLastTotal) {
                mReadings.add(100f * ((total - mLastTotal) - (idle - mLastIdle)) / (total - mLastTotal));
                if (mReadings.size() > MAX_READINGS) {
                    mReadings.removeFirst();
                }
            }
            mLastTotal = total;
            mLastIdle = idle;
        }

        if (mReadings.isEmpty()) {
            return 0;
        }
        float sum = 0;
        for (float reading : mReadings) {
            sum += reading;
        }
        return sum / mReadings.size();
    }
}
