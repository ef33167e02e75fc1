/*
 * Value holder for one row of a per-process CPU listing; the constructor sets every field.
 */
package master.app.libcleaner.utils.models;

/**
 * One process row of a "top" snapshot: package name, pid and CPU use in percent.
 */
public class CpuListData {
    public String name;
    public int pid;
    public int cpuPercent;

    public CpuListData(String name, int pid, int cpuPercent) {
        this.name = name;
        this.pid = pid;
        this.cpuPercent = cpuPercent;
    }
}
