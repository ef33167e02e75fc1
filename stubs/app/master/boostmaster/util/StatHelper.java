// Stand-in for the usage statistics service: events are not sent anywhere.
package app.master.boostmaster.util;

public class StatHelper {

    private static StatHelper sInstance;

    public static synchronized StatHelper getInstance() {
        if (sInstance == null) {
            sInstance = new StatHelper();
        }
        return sInstance;
    }

    public void record(int event) {
    }
}
