/*
 * Measures elapsed milliseconds from a start time or from recorded marks, using the monotonic
 * System.nanoTime clock rather than wall time. reset restarts the clock and drops all marks.
 */
package com.ralvivan;

import java.util.ArrayList;
import java.util.List;

/**
 * 计时器：reset() 重新开始并清掉标记，mark() 记下当前时刻，
 * elapsed(i) 为第 i 个标记至今的毫秒数，没有第 i 个标记时为开始至今的毫秒数。
 */
public final class Stopwatch {
    private final String tag;
    private final String name;
    private long startMs = nowMs();
    private final List<Long> marks = new ArrayList<Long>();

    private Stopwatch(String tag, String name) {
        this.tag = tag;
        this.name = name;
    }

    public static Stopwatch create(String tag, String name) {
        return new Stopwatch(tag, name);
    }

    public void reset() {
        startMs = nowMs();
        marks.clear();
    }

    public void mark() {
        marks.add(nowMs());
    }

    public long elapsed(int markIndex) {
        // A mark index past the recorded marks falls back to the start time rather than throwing.
        // A negative index would still throw from List.get.
        long from = markIndex < marks.size() ? marks.get(markIndex) : startMs;
        return nowMs() - from;
    }

    @Override
    public String toString() {
        // The tag and name are used only here, for labelling.
        return tag + ":" + name + " elapsed:" + (nowMs() - startMs) + "ms marks:" + marks.size();
    }

    private static long nowMs() {
        // Truncates to whole milliseconds. Readings are only comparable with each other, not with
        // dates.
        return System.nanoTime() / 1000000L;
    }
}
