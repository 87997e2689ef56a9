/*
 * States of a Stopwatch; a new Stopwatch holds neither, its state being null.
 */
package welvilio.timing;

/**
 * 表示秒表的状态
 */
enum StopwatchState {
    STOPPED,
    STARTED;
}
