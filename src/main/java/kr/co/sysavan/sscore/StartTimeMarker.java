/*
 * Records the creation time in milliseconds when asked to; otherwise startTime stays zero.
 */
package kr.co.sysavan.sscore;

public final class StartTimeMarker {
    public long startTime;

    public StartTimeMarker(boolean start) {
        if (start) {
            this.startTime = System.currentTimeMillis();
        }

    }
}
