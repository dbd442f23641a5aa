/*
 * Serializable snapshot of a CounterUpTimer's state. The constructor copies the start and
 * last-pause timestamps, delay time, running and paused flags, pause count, lap list and interval,
 * and the getters return those values unchanged, so the state can be written out and read back
 * later.
 */
package com.syvitor.utils;

import java.io.Serializable;
import java.util.ArrayList;

public class CounterUpTimerModel implements Serializable {

    private long startTimestamp;
    private long delayTime;
    private long lastPauseTimestamp;
    private boolean isRunning;
    private int pauseCounter;
    private ArrayList<Long> lapTimestamps;
    int interval;
    private boolean isPaused;

    /**
     * Each value is read once here, so later changes to the timer's scalar fields do not reach
     * this object. The lap list is stored as whatever reference getLapTimestamps returns.
     */
    public CounterUpTimerModel(CounterUpTimer counterUpTimer) {
        startTimestamp = counterUpTimer.getStartTimestamp();
        delayTime = counterUpTimer.getDelayTime();
        lastPauseTimestamp = counterUpTimer.getLastPauseTimestamp();
        isRunning = counterUpTimer.isRunning();
        pauseCounter = counterUpTimer.getPauseCounter();
        lapTimestamps = counterUpTimer.getLapTimestamps();
        interval = counterUpTimer.getInterval();
        isPaused = counterUpTimer.isPaused();
    }

    public long getStartTimestamp() {
        return startTimestamp;
    }

    public long getDelayTime() {
        return delayTime;
    }

    public long getLastPauseTimestamp() {
        return lastPauseTimestamp;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public int getPauseCounter() {
        return pauseCounter;
    }

    public ArrayList<Long> getLapTimestamps() {
        return lapTimestamps;
    }

    public int getInterval() {
        return interval;
    }

    public boolean isPaused() {
        return isPaused;
    }
}
