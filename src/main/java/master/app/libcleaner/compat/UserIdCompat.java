/*
 * Derives the current user's number from this process's uid: uid 1010123 gives user 10.
 */
package master.app.libcleaner.compat;

import android.os.Process;

public class UserIdCompat {
    /**
     * Each user owns a range of 100000 uids (UserHandle.PER_USER_RANGE).
     */
    private static final int PER_USER_RANGE = 100000;

    public static int myUserId() {
        return Process.myUid() / PER_USER_RANGE;
    }
}
