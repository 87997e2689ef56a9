/*
 * Measures elapsed milliseconds between start and stop with SystemClock.uptimeMillis, which leaves
 * out time spent in deep sleep.
 */
package welvilio.timing;

import android.os.SystemClock;

/**
 * 秒表
 */
public final class Stopwatch {
    private long startTime;
    private long stopTime;
    private StopwatchState state;

    /**
     * 开始计时
     */
    public final void start() {
        this.state = StopwatchState.STARTED;
        this.startTime = SystemClock.uptimeMillis();
    }

    /**
     * 结束计时
     *
     * @return 计时总和，未开始计时则返回 -1
     */
    public final long stop() {
        this.stopTime = SystemClock.uptimeMillis();
        // Gives -1 before any start and on a repeated stop, since the first stop sets STOPPED;
        // stopTime is updated either way.
        if (this.state != StopwatchState.STARTED) {
            return -1;
        }
        this.state = StopwatchState.STOPPED;
        return this.stopTime - this.startTime;
    }
}
