// Stand-in for the remote-settings (CMS) pull scheduler: the remote-settings server cannot be had,
// so a scheduled pull does nothing.
package master.app.libcleaner.update;

public class CmsPullScheduler {
    private static final CmsPullScheduler sInstance = new CmsPullScheduler();

    public static CmsPullScheduler getInstance() {
        return sInstance;
    }

    public void schedulePull() {
    }
}
