/*
 * Per-package record filled by ProcessLoader: name, label and the distinct pids of its running
 * processes, with memory added later.
 */
package master.app.libcleaner.process;

import java.util.ArrayList;
import java.util.List;

/**
 * The running processes of one package.
 */
public class AppProcessInfo {
    public String packageName;
    public String label;
    /**
     * Memory in KB; 0 until measured.
     */
    public int memSize;
    /**
     * Distinct pids; ProcessLoader adds each one at most once.
     */
    public List<Integer> pids = new ArrayList<Integer>();
    /**
     * Set when a process is shared with other packages, so only part of its memory counts.
     */
    public boolean scaled;
}
