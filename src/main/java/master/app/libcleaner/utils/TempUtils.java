/*
 * Formats temperatures given in Celsius for display, converting them to Fahrenheit when the
 * PreferencesManager setting says so; each method reads that setting afresh through isCelsius.
 */
package master.app.libcleaner.utils;

import android.content.Context;

import master.app.libcleaner.R;
import master.app.libcleaner.manager.PreferencesManager;

public class TempUtils {

    /**
     * Rounds to a whole number with grouping separators and appends the unit, e.g. 36.6 in
     * Fahrenheit mode becomes 97.88, shown as 98 plus the unit.
     */
    public static String getString(Context c, double temperature) {
        double temp = getValue(temperature);
        String unitString = getUnitString(c);
        String check = String.format("%1$,.0f", temp);
        return check + unitString;
    }

    public static String getStringWithoutUnit(Context c, double temperature) {
        double temp = getValue(temperature);
        return String.format("%1$,.1f", temp);
    }

    public static String getStringWithoutUnit2(Context c, double temperature) {
        double temp = getValue(temperature);
        return String.format("%1$,.0f", temp);
    }

    public static String getUnitString(Context c) {
        if (isCelsius()) {
            return c.getResources().getString(R.string.celsius);
        } else {
            return c.getResources().getString(R.string.fahrenheit);
        }
    }

    public static double getValue(double temperature) {
        if (isCelsius()) {
            return temperature;
        } else {
            // Fahrenheit conversion: 40 gives 32 + 360/5 = 104.
            return 32 + 9 * temperature / 5;
        }
    }

    public static boolean isCelsius() {
        return PreferencesManager.getInstance().getCelsius();
    }
}
