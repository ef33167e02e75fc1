/*
 * An eager singleton with a private constructor, so sInstance is the only object. The four getters
 * differ only in name, and the start and after readings are separate calls that can come out
 * different.
 */
package app.master.boostmaster.util;

import master.app.libcleaner.utils.SysInfoUtils;

/**
 * The CPU temperature in Celsius, as the screens ask for it. Every getter takes a fresh reading of
 * SysInfoUtils.getCpuTemperature().
 */
public class TempInfo {

    private static TempInfo sInstance = new TempInfo();

    public static TempInfo getInstance() {
        return sInstance;
    }

    private TempInfo() {
    }

    public float getTemp() {
        return SysInfoUtils.getInstance().getCpuTemperature();
    }

    public float getCurrentTemp() {
        return getTemp();
    }

    /**
     * The reading taken when a cool-down starts.
     */
    public float getTempForCooling() {
        return getTemp();
    }

    /**
     * The reading taken after a cool-down.
     */
    public float getTempAfterCooling() {
        return getTemp();
    }
}
