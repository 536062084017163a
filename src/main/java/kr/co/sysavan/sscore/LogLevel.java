/*
 * Six log severities, each pairing an ascending priority 1 to 6 with a value that Error and Fatal
 * share.
 */
package kr.co.sysavan.sscore;

public enum LogLevel {
    Verbose(1, 2),
    Debug(2, 3),
    Info(3, 4),
    Warning(4, 5),
    Error(5, 6),
    Fatal(6, 6);

    public final int priority;
    public final int value;

    LogLevel(int priority, int value) {
        this.priority = priority;
        this.value = value;
    }
}
